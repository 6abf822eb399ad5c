package com.veldelin.image.util;

import android.util.Log;

import com.veldelin.image.BuildConfig;

/**
 * Debug logging, on only in debug builds.
 */
public class Logs {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Warnings are logged in every build, not only debug ones.
	 */
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
