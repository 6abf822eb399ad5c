/*
 * Handles Weibo sharing. The constructor loads a stored token through SinaTokenStore and sets
 * isVerified from it, login() opens WeiboOAuthActivity on the authorize page, and sendSinaBlog
 * posts a status with the token. The static getUserID and getUserName are lookups that
 * WeiboOAuthActivity uses after login to find the account name before it stores the token. Every
 * network call here blocks, so callers run it off the UI thread.
 */
package com.sytarix.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldelin.image.VeldelinException;
import com.veldelin.net.WebUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaHelper {
	private Context mContext;
	private static final String TAG = "SinaHelper";
	public static String SERVER = "https://api.weibo.com/2/";

	private String mAccessToken;
	public boolean isVerified = false;
	public static final boolean LOGIN_IN_WEB = true;
	public static final String CALLBACK_URL = "http://share-callback.example";
	public static final String CALLBACK_URL_WITH_TOKEN = "http://share-callback.example/#access_token";
	public SinaHelper(Context context){
		mContext = context;
		
		String[] tokenInfo = SinaTokenStore.fetch(mContext);
		// fetch returns nulls once the stored lifetime has passed, so an expired token leaves the
		// helper unverified and the caller must log in again.
		if(tokenInfo.length < 2 || TextUtils.isEmpty(tokenInfo[0]) || TextUtils.isEmpty(tokenInfo[1])){
			isVerified = false;
			return;
		}
		mAccessToken = tokenInfo[0];
		if (TextUtils.isEmpty(mAccessToken))
			isVerified = false;
		else
			isVerified = true;
	}

	public void login() {
		// response_type=token makes the server put the token in the fragment of the redirect to
		// CALLBACK_URL, which WeiboOAuthActivity recognises by the CALLBACK_URL_WITH_TOKEN prefix.
		String url = String.format("https://api.weibo.com/oauth2/authorize?client_id=%s&response_type=token&redirect_uri=%s&display=mobile&forcelogin=true", 
				"YOUR_SINA_APP_KEY", CALLBACK_URL);
		
		Intent intent = new Intent(mContext, WeiboOAuthActivity.class);
		intent.putExtra(WeiboOAuthActivity.EXTRA_OAUTH_URL, url);
		mContext.startActivity(intent);
	}
	
	public int sendSinaBlog(Context context,final String text, String filename)
	{
		// 1003 stays the result for an empty reply, a reply without a positive id, or any
		// exception from the post or the JSON parsing. Only a parsed id greater than 0 gives 1001.
		int result = 1003;
		if(TextUtils.isEmpty(mAccessToken))
			result = 1006;
		else if(text == null)
			result = 1002;
		else {
			try {
				String ret = null;
				Map<String, String> params = new HashMap<String, String>();
				params.put("source", "YOUR_SINA_APP_KEY");
				params.put("access_token", mAccessToken);
				params.put("status", text);
				String url;
				// With a file the upload endpoint is used, otherwise the text-only one. filename
				// goes to doPost either way, as null for text.
				if(filename != null)
					url = SERVER + "statuses/upload.json";
				else {
					url = SERVER + "statuses/update.json";
				}
				ret = WebUtility.doPost(url,params, "pic",filename);
			
				if(!TextUtils.isEmpty(ret)){
					JSONObject json_obj = new JSONObject(ret);
				    long blog_id = json_obj.getLong("id");
				    if(blog_id > 0){
						result = 1001;
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		return result;
	}
	
	
	/**
	 * Matches zero or more digits, so an empty string counts as numeric while "-1" or "1.5" do
	 * not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Returns 0 for an empty token. A reply that is not JSON or has no uid ends as code 5001, any
	 * other failure as code 5003.
	 */
	public static long getUserID(String accesstoken) throws VeldelinException {
		long userid = 0;
		if(TextUtils.isEmpty(accesstoken))
			return userid;
		try {
			String url = String
					.format("https://api.weibo.com/2/account/get_uid.json?access_token=%s",
							accesstoken);
			String rlt = WebUtility.doGet(url);
			if (rlt == null) {
				throw new VeldelinException(VeldelinException.IOEXCEPTION,
						"Get response from network failed");
			}
			try {
				JSONObject json = new JSONObject(rlt);
				userid = json.getLong("uid");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new VeldelinException(VeldelinException.ERROR_JSON, e);
			}
		} catch (VeldelinException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new VeldelinException(VeldelinException.IOEXCEPTION,
					"Get response from network failed");
		}
		return userid;
	}

	public static String getUserName(long uid, String accesstoken)
			throws VeldelinException {
		String name = null;
		if(TextUtils.isEmpty(accesstoken))
			return name;
		try {
			String url = String
					.format("https://api.weibo.com/2/users/show.json?uid=%s&access_token=%s",
							String.valueOf(uid), accesstoken);
			String rlt = WebUtility.doGet(url);
			if (rlt == null) {
				throw new VeldelinException(VeldelinException.IOEXCEPTION,
						"Get response from network failed");
			}
			JSONObject json = new JSONObject(rlt);
			name = json.getString("name");
		} catch (Exception e) {
			throw new VeldelinException(5001, e);
		}
		return name;
	}
}
