// Stand-in for the ShareSDK sign-in and sharing service (not available here): the SinaWeibo platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}

	/** The user info fields Sina Weibo sends (User.constructSinaUser reads them). */
	@Override
	protected HashMap<String, Object> getUserInfo() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", TEST_USER_ID);
		res.put("name", TEST_USER_NAME);
		res.put("profile_image_url", "http://weibo.example/avatar/" + TEST_USER_ID);
		res.put("gender", "f");
		return res;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
