// Stand-in for the ShareSDK sign-in and sharing service (not available here): the QZone platform.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QZone extends Platform {

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QZone";
	}

	/** The user info fields QZone sends (User.constructQQUser reads them). */
	@Override
	protected HashMap<String, Object> getUserInfo() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", TEST_USER_NAME);
		res.put("figureurl_qq_1", "http://qzapp.example/avatar/" + TEST_USER_ID);
		res.put("gender", "男");
		return res;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
