/*
 * Stores a per-key "last updated" timestamp in milliseconds in a private preferences file and
 * returns it as formatted text. A stored value of 0, or no stored value, is shown as the app's
 * "none" string.
 */
package com.veldelin.image.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldelin.image.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTimeManager
{
	private static final String TIME_PREF_NAME = "list_update_time";
	private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	private static String getTimeString(Context ctx, long time)
	{
		String timeString;
		
		// Zero and negative times both fall to the "none" text rather than being formatted as
		// dates near 1970.
		if (time > 0) {
			SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
			timeString = format.format(new Date(time));
		} else {
			timeString = ctx.getString(R.string.none);
		}
		
		return timeString;
	}
	
	public static String getLastTime(Context ctx, String key)
	{
		SharedPreferences preferences = ctx.getSharedPreferences(TIME_PREF_NAME, Context.MODE_PRIVATE);
		long time = preferences.getLong(key, 0);
		return getTimeString(ctx, time);
	}
	
	public static String updateTime(Context ctx, String key, long time)
	{
		// A null key or a negative time stores nothing, but the formatted text for the given time
		// is still returned.
		if (key != null && time >= 0) {
			SharedPreferences preferences = ctx.getSharedPreferences(TIME_PREF_NAME, Context.MODE_PRIVATE);
			preferences.edit().putLong(key, time).commit();
		}
		
		return getTimeString(ctx, time);
	}
	
	/**
	 * Removes every stored key in the file, not only one list's time.
	 */
	public static void cleanAll(Context ctx)
	{
		SharedPreferences preferences = ctx.getSharedPreferences(TIME_PREF_NAME, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
}
