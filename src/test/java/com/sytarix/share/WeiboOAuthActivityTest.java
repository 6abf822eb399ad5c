package com.sytarix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.veldelin.image.R;
import com.veldelin.image.TabsApp;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The web login screen that SinaHelper.login() starts. Robolectric's WebView loads no page,
 * so the test does the host's part and hands the screen's client each callback redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboOAuthActivityTest {

	/**
	 * Each call starts a fresh login from a new caller, then gives url to the screen's client as
	 * if the WebView had been redirected there.
	 */
	private WeiboOAuthActivity redirect(String url) {
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		new SinaHelper(caller).login();
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertTrue(intent.getStringExtra(WeiboOAuthActivity.EXTRA_OAUTH_URL)
				.startsWith("https://api.weibo.com/oauth2/authorize"));
		WeiboOAuthActivity screen = Robolectric.buildActivity(WeiboOAuthActivity.class, intent).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.webView_oauth);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		return screen;
	}

	/**
	 * Null when the key is not stored.
	 */
	private static String kept(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void callbacksKeepTheirTokensAndCloseTheScreen() throws Exception {
		WeiboOAuthActivity qq = redirect(
				"http://share-callback.example/qq#access_token=QQT&expires_in=7776000&openid=OPEN1&name=Tom+Li");
		assertTrue(qq.isFinishing());
		assertEquals(qq.getString(R.string.qq_blog_login_ok), ShadowToast.getTextOfLatestToast());
		// The + in the redirect's name is decoded to a space.
		assertEquals("QQT", new QQTokenStore().fetch(qq).getString("access_token"));
		assertEquals("Tom Li", new QQTokenStore().fetch(qq).getString("name"));
		assertEquals("OPEN1", kept(qq, "qq_token_store", "qq_oauth_openid"));

		WeiboOAuthActivity renren = redirect("http://other-callback.example/renren#access_token=RRT&expires_in=2592000");
		assertTrue(renren.isFinishing());
		assertEquals("RRT", kept(renren, "renren_token_store", "renren_oauth_access_token"));
		// a RenRen redirect without a token keeps the screen open
		assertFalse(redirect("http://other-callback.example/renren?error=login_denied").isFinishing());
	}

	@Test
	public void sinaErrorKeepsTheScreenOpenAndAnUnknownUserKeepsNoToken() throws Exception {
		// an error code without an error name
		assertFalse(redirect("http://share-callback.example/#access_token=&error_code=21330").isFinishing());

		// Sina's API is slow: https goes through a local port that takes the connection and says
		// nothing, then closes
		ServerSocket silent = new ServerSocket(0);
		// These proxy settings apply to the whole JVM, so they are cleared in finally.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			WeiboOAuthActivity sina = redirect("http://share-callback.example/#access_token=SINAT&expires_in=7200&uid=5001");
			// the callback has returned while a lookup still waits for Sina
			assertFalse(sina.isFinishing());
			// Waits up to 10 s for the lookup to connect; closing the connection then makes the
			// lookup fail.
			silent.setSoTimeout(10000);
			silent.accept().close();
			silent.close();
			TabsApp.waitFor("the screen to close", sina::isFinishing);
			// A failed user lookup keeps no token.
			assertNull(SinaTokenStore.fetch(sina)[0]);
		} finally {
			// Closing again is harmless; this close matters when something above has thrown.
			silent.close();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
