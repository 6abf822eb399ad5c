/*
 * Builds a User from the profile map a ShareSDK platform returns, choosing the map keys and the
 * gender encoding by platform name. Only "QZone" and "SinaWeibo" are handled; any other platform
 * name yields null. The id always comes from the platform's own store rather than the map, and
 * absent map values become empty strings through getValue.
 */
package com.veldelin.image.model;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class User {
	public String id = "";
	public String nickname = "";
	public String touxiang = "";
	public String sex = "";

	/**
	 * Dispatches on the exact platform name string, so a name with other spelling or case falls
	 * through to null.
	 */
	public static User constructUser(Platform p, HashMap<String, Object> hash) {
		if (p.getName().equals("QZone"))
			return constructQQUser(p.getDb().getUserId(), hash);
		else if (p.getName().equals("SinaWeibo"))
			return constructSinaUser(p.getDb().getUserId(), hash);

		return null;
	}

	public static User constructQQUser(String id, HashMap<String, Object> hash) {
		if (hash == null)
			return null;

		User u = new User();
		u.id = id;
		u.nickname = getValue(hash, "nickname");
		u.touxiang = getValue(hash, "figureurl_qq_1");

		// 1男，0女，2未知
		String sex = getValue(hash, "gender");
		// QQ reports gender as Chinese text for male and female; anything else, including an empty
		// value from a missing key, maps to "2".
		if (sex.equals("男"))
			u.sex = "1";
		else if (sex.equals("女"))
			u.sex = "0";
		else
			u.sex = "2";

		return u;
	}

	public static User constructSinaUser(String id, HashMap<String, Object> hash) {
		if (hash == null)
			return null;

		User u = new User();
		u.id = id;
		u.nickname = getValue(hash, "name");
		u.touxiang = getValue(hash, "profile_image_url");

		String sex = getValue(hash, "gender");
		// Weibo reports gender as "m" or "f"; anything else maps to "2".
		if (sex.equals("m"))
			u.sex = "1";
		else if (sex.equals("f"))
			u.sex = "0";
		else
			u.sex = "2";

		return u;
	}

	/**
	 * Returns "" for a missing key or a null value, so callers can call equals on the result
	 * without a null check.
	 */
	static String getValue(HashMap<String, Object> hash, String key) {
		Object v = hash.get(key);

		if (v != null)
			return v.toString();
		else
			return "";
	}
}
