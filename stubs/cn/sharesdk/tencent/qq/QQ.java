// Stand-in for the ShareSDK sign-in and sharing service (not available here): the QQ platform.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QQ";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
