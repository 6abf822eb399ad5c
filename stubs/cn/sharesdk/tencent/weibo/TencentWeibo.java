// Stand-in for the ShareSDK sign-in and sharing service (not available here): the TencentWeibo platform.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "TencentWeibo";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
