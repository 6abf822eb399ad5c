// Stand-in for the ShareSDK sign-in and sharing service (not available here): the WechatMoments platform.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "WechatMoments";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
