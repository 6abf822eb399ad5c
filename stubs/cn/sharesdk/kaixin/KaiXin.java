// Stand-in for the ShareSDK sign-in and sharing service (not available here): the KaiXin platform.
package cn.sharesdk.kaixin;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class KaiXin extends Platform {

	public KaiXin(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "KaiXin";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
