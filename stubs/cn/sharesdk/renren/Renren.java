// Stand-in for the ShareSDK sign-in and sharing service (not available here): the Renren platform.
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {

	public Renren(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Renren";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
