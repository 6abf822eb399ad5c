/*
 * Keeps one Weibo token in a private preferences file, along with its name, its lifetime in
 * seconds and the time it was saved. fetch hands the token back only while that lifetime has not
 * run out, and clear() wipes the whole file.
 */
package com.sytarix.share;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaTokenStore {
	private static final String fileName = "sina_token_store";
	private static final String OAUTH_TOKEN = "sina_oauth_token";	
	private static final String OAUTH_EXPIRE = "sina_oauth_expire";
	private static final String OAUTH_NAME = "sina_oauth_username";
	private static final String OAUTH_TIME = "sina_oauth_time";
    public static void store(Context activity,String name, String token, String expirein) {  
    	SharedPreferences settings = activity.getSharedPreferences(fileName, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putString(OAUTH_TOKEN, token);  
        editor.putString(OAUTH_EXPIRE, expirein);  
        editor.putString(OAUTH_NAME, name);  
        // fetch measures the lifetime from this save time, so every store restarts the expiry
        // clock.
        editor.putLong(OAUTH_TIME, System.currentTimeMillis());
        editor.commit();     
    }  
      
    public static String[] fetch(Context activity) {  
    	SharedPreferences settings = activity.getSharedPreferences(fileName, 
                Context.MODE_PRIVATE);  
    	long oathTime = settings.getLong(OAUTH_TIME, 0);
    	long time = System.currentTimeMillis();
    	long expire = Long.parseLong(settings.getString(OAUTH_EXPIRE, "0"));	
    	String oauth_token = null;
    	String expiresIn = null;
    	// Elapsed seconds are compared with the stored lifetime. For a token saved with "7200", a
    	// fetch 3600 s later returns both values, while one 7300 s later returns two nulls. With
    	// nothing stored, both defaults are 0 and the check fails.
    	if((time - oathTime) / 1000 < expire){
    		oauth_token = settings.getString(OAUTH_TOKEN, null);
    		expiresIn = settings.getString(OAUTH_EXPIRE, null);
    	}
        return new String[]{oauth_token,expiresIn};  
    }  
    
    public static void clear(Context activity){
    	SharedPreferences settings = activity.getSharedPreferences(fileName, 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit(); 
        editor.clear();
        editor.commit();   
    }
}
