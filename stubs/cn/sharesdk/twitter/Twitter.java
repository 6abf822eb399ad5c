// Stand-in for the ShareSDK sign-in and sharing service (not available here): the Twitter platform.
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public Twitter(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Twitter";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
