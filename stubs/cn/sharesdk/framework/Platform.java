// Stand-in for the ShareSDK sign-in and sharing service (not available here). A platform is valid
// once authorized; the stand-in signs in its own fixed test user, kept in the platform's db
// (SharedPreferences, so it survives restarts). share() on a valid platform keeps the last share in
// the db (shared_text, shared_image, shared_count) and reports onComplete, else onError. Listeners
// are called at once on the calling thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	public static final int ACTION_USER_INFOR = 8;

	public static final String TEST_USER_ID = "10001";
	public static final String TEST_USER_NAME = "Test User";

	private final PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.db = new PlatformDb(context.getApplicationContext(), getName());
	}

	public abstract String getName();

	/** The user info the real platform sends for showUser, made from the stand-in's test user. */
	protected HashMap<String, Object> getUserInfo() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", TEST_USER_ID);
		res.put("name", TEST_USER_NAME);
		return res;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Signs in the fixed test user at once, with no login page, unlike the real SDK, which asks
	 * the user to sign in.
	 */
	public void authorize() {
		db.put("userID", TEST_USER_ID);
		db.put("nickname", TEST_USER_NAME);
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, null);
		}
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		if (isValid()) {
			listener.onComplete(this, ACTION_USER_INFOR, getUserInfo());
		} else {
			listener.onError(this, ACTION_USER_INFOR, new Throwable("not authorized"));
		}
	}

	public void share(ShareParams params) {
		if (!isValid()) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new Throwable("not authorized"));
			}
			return;
		}
		db.put("shared_text", params.text != null ? params.text : params.title);
		db.put("shared_image", params.imagePath != null ? params.imagePath : params.imageUrl);
		String count = db.get("shared_count");
		db.put("shared_count", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What a share carries; each platform's ShareParams is one of these. */
	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String url;
		public String imagePath;
		public String imageUrl;
		public String comment;
		public int shareType;
	}

	/** The platform's saved account, in the preferences file "sharesdk_<name>". */
	public static class PlatformDb {
		private final SharedPreferences pref;

		PlatformDb(Context context, String name) {
			pref = context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
		}

		public String get(String key) {
			return pref.getString(key, null);
		}

		public void put(String key, String value) {
			pref.edit().putString(key, value).commit();
		}

		public String getUserId() {
			return get("userID");
		}

		public void removeAccount() {
			pref.edit().clear().commit();
		}
	}
}
