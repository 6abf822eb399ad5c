// Stand-in for the ShareSDK sign-in and sharing service (not available here): the Facebook platform.
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public Facebook(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Facebook";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
