/*
 * Runs an OAuth login in a WebView. It loads the URL passed as EXTRA_OAUTH_URL and watches each
 * page start for one of three callback prefixes. On a match it stops loading and hands the URL to
 * the matching handler, which parses the token with SNSConfig.parseUrl, stores it and finishes the
 * activity. Page starts and finishes post messages to mHandler, which shows and hides a progress
 * dialog. A handler that finds no usable token leaves the activity open on the callback page.
 */
package com.sytarix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veldelin.image.VeldelinException;
import com.veldelin.image.R;

public class WeiboOAuthActivity extends Activity {

	protected static final int MSG_START_LOADING = 1000;
	protected static final int MSG_STOP_LOADING = 1001;
	private static final String TAG = "OAuthActivity";
	public static final String OAUTH_ACTIVITY = "WeiboOAuthActivity";
	public static final String EXTRA_OAUTH_URL = "oauth_url";
	WebView mWebView;
	ProgressDialog mDialog;
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there. show and dismiss
	 * are wrapped because they can throw once the activity's window is gone, and onDestroy still
	 * posts a stop message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_LOADING:
				try{
					mDialog.show();
				}catch(Exception e){
				}
				break;
			case MSG_STOP_LOADING:
				try{
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
				}catch(Exception e){
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oauth_activity);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.dialog_loading));
		mWebView = (WebView) findViewById(R.id.webView_oauth);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished():" + hideFragment(url));
				super.onPageFinished(view, url);
				mHandler.sendEmptyMessage(MSG_STOP_LOADING);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "onPageStarted():" + hideFragment(url));
				mHandler.sendEmptyMessage(MSG_START_LOADING);
				// Callbacks are caught in onPageStarted, before the redirect page loads. The token
				// itself is in the URL fragment.
				if (url.startsWith("http://share-callback.example/qq#access_token")) {
					Log.d(TAG, "got qq call back");
					view.stopLoading();
					getQQPin(url);
				} else if (url.startsWith(SinaHelper.CALLBACK_URL_WITH_TOKEN)) {
					Log.d(TAG, "got sina call back");
					view.stopLoading();
					getSinaPin(url);
				} else if(url.startsWith("http://other-callback.example/renren")){
					view.stopLoading();
					getRenRenPin(url);
				}
			}
		});
		String url = getIntent().getStringExtra(EXTRA_OAUTH_URL);
		mWebView.loadUrl(url);

	}

	// the fragment of a callback url carries the access token, keep it out of the log
	private static String hideFragment(String url) {
		if (url == null)
			return null;
		int index = url.indexOf('#');
		return index < 0 ? url : url.substring(0, index);
	}

	protected void getQQPin(String uri) {
		Log.d(TAG, "url = " + hideFragment(uri));
		Bundle params = SNSConfig.parseUrl(uri);
		String access_token = params.getString("access_token");
		String expires_in = params.getString("expires_in");
		String name = params.getString("name");
		String openid = params.getString("openid");
		Log.d(TAG, "access_token received = " + (access_token != null));
		Log.d(TAG, "expires_in = " + params.getString("expires_in"));
		Log.d(TAG, "openid = " + params.getString("openid"));
		Log.d(TAG, "name = " + params.getString("name"));
		Log.d(TAG, "nick = " + params.getString("nick"));

		// Without a token nothing is stored and the activity is not finished.
		if (access_token != null && access_token.length() > 0) {
			mHandler.sendEmptyMessage(MSG_STOP_LOADING);
			// store the access token
			QQTokenStore.store(this, name, access_token, expires_in, openid);
			Toast.makeText(this, getString(R.string.qq_blog_login_ok),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void getSinaPin(String uri) {

		Bundle values = SNSConfig.parseUrl(uri);

		String error = values.getString("error");
		String error_code = values.getString("error_code");

		// Any error or error_code in the callback skips storing entirely. For access_denied
		// nothing further is done, so the user stays on the page.
		if (error == null && error_code == null) {
			mHandler.sendEmptyMessage(MSG_STOP_LOADING);
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uidString = values.getString("uid");
			// The lookups go to the network, so they run on a thread of their own and what follows
			// them comes back to the UI thread.
			new Thread() {
				public void run() {
					long uid = -1;
					// A uid sent with the callback spares the getUserID request; -1 marks it as
					// unknown.
					if(uidString != null){
						uid = Long.parseLong(uidString);
					}
			
					String name = null;
					// The loop runs at most three rounds: retry drops from 3 to 2 to 1 to 0, and
					// the loop stops early once a name is found. If getUserID returns 0, as it
					// does for an empty token, neither lookup runs again and the remaining rounds
					// do nothing.
					int retry = 3;
					do{
						try{
							if(uid < 0){
								uid = SinaHelper.getUserID(token);
							}
							if(uid > 0){
								name = SinaHelper.getUserName(uid, token);
							}
						}catch(VeldelinException e){
							e.printStackTrace();
						}
						retry--;
					}while((retry > 0) && name == null);
					final String found = name;
					runOnUiThread(new Runnable() {
						public void run() {
							// The token is saved only when a name was found, but the activity
							// finishes either way, so a failed lookup ends the login without a
							// stored token.
							if(found != null){
								Toast.makeText(WeiboOAuthActivity.this, getString(R.string.sina_blog_login_ok),
										Toast.LENGTH_SHORT).show();
								SinaTokenStore.store(WeiboOAuthActivity.this, found, token, expires_in);
							}
							finish();
						}
					});
				}
			}.start();
		} else {

			if ("access_denied".equals(error)) {
				// 用户或授权服务器拒绝授权
			} 
		}
	}
	
	private void getRenRenPin(String uri){
		// Parsing and storing for this network happen inside RenRenHelper.getRenRenPin. A false
		// result keeps the activity open.
		if(RenRenHelper.getRenRenPin(this, uri)){
			Log.d(TAG, "Login to renren success");
			finish();
		}else{
			Log.d(TAG, "Login to renren failed");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.sendEmptyMessage(MSG_STOP_LOADING);
	}
	
}
