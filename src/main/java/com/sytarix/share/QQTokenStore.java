/*
 * Saves a QQ login's name, access token, expiry and openid through TokenStore, under this
 * subclass's file name and prefix.
 */
package com.sytarix.share;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the QQ login that WeiboOAuthActivity reads from QQ's callback.
 */
public class QQTokenStore extends TokenStore {

	@Override
	protected String getFileName() {
		return "qq_token_store";
	}

	@Override
	protected String getPrefix() {
		return "qq_oauth_";
	}

	/**
	 * Packs the four values under fixed keys and hands them to a fresh store.
	 */
	public static void store(Context activity, String name, String token, String expirein, String openid) {
		Bundle values = new Bundle();
		values.putString("name", name);
		values.putString("access_token", token);
		values.putString("expires_in", expirein);
		values.putString("openid", openid);
		new QQTokenStore().store(activity, values);
	}
}
