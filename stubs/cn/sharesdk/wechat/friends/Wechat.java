// Stand-in for the ShareSDK sign-in and sharing service (not available here): the Wechat platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
