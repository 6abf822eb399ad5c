package com.sytarix.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads a RenRen login from its callback URL and keeps it.
 */
public class RenRenHelper {
	/**
	 * One store is shared by every call; only its file name and prefix are set here.
	 */
	private static final TokenStore TOKEN_STORE = new TokenStore() {
		@Override
		protected String getFileName() {
			return "renren_token_store";
		}

		@Override
		protected String getPrefix() {
			return "renren_oauth_";
		}
	};

	/**
	 * Returns true when the callback carries an access token, which is then kept.
	 */
	public static boolean getRenRenPin(Context context, String uri) {
		// Every pair from the query and the fragment is kept, not only the token.
		Bundle values = SNSConfig.parseUrl(uri);
		// When access_token is missing or empty, nothing is stored.
		if (TextUtils.isEmpty(values.getString("access_token")))
			return false;
		TOKEN_STORE.store(context, values);
		return true;
	}
}
