/*
 * Shows an HTML banner by loading a URL into a WebView that sits inside a Toast, kept as one
 * process-wide instance. A finished page load schedules a show message; the handler re-shows the
 * toast every 500 ms while showing is enabled, until about DURATION has passed since the first
 * show. hideAd, or a load error, drops pending show messages and cancels the toast. A separate
 * static part keeps one AdMob AdView per caller id and moves it between parent views.
 */
package com.veldelin.image.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.veldelin.image.VeldelinApplication;
import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.R;

import java.util.HashMap;

public class Advertisement
{
	

	/**
	 * Static and overwritten by showAd(String), so a new URL also changes what loadAdToWebview and
	 * the no-argument showAd load.
	 */
	public static String AD_URL = "http://ads.example/android/banner.htm";
	
	private View mView;
	private WebView mWebview;
	private Context mContext;
	protected static final String TAG = "Advertisement";
	protected static final int MSG_SHOW_TOAST = 10000;
	protected static final int HIDE_TOAST = 10001;
	private static final int DELAY = 2000;
	private static final int DURATION = 3000;
	Toast mToast;
	protected long mStartTime;
	protected boolean mLoadfinished;
	private boolean mShow;
	/**
	 * Created once by getADInstance; the context passed on that first call is the one kept for the
	 * whole process.
	 */
	private static Advertisement mInstance = null;

	private Advertisement(Context context)
	{
		this.mContext = context;
		mToast = new Toast(mContext);
		mView = LayoutInflater.from(mContext).inflate(R.layout.ad_view,
				null, false);
		mWebview = (WebView) mView.findViewById(R.id.webView_ad);
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadfinished = true;
				// mStartTime is set to the moment of the first show, not the load moment. Example:
				// a load finishing at t=0 gives mStartTime=2000 and a first show at 2000, so the
				// repeats stop once a show runs at or after about t=5000.
				mStartTime = System.currentTimeMillis() + DELAY;
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, DELAY);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadfinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only hides. A later successful load still schedules shows if mShow is true.
				mHandler.sendEmptyMessage(HIDE_TOAST);
			}
		});
		mToast.setView(mView);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
	}
	
	public static synchronized Advertisement getADInstance(Context context)
	{
		if(mInstance==null)
		{
			mInstance = new Advertisement(context);
			
		}
		return mInstance;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this handler already exists when the
	 * WebViewClient callbacks use it. The no-argument Handler binds to the Looper of the thread
	 * that creates the instance.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// Pending show messages still arrive after hideAd, and this check turns them into
				// no-ops.
				if(mShow==true)
				{
					mToast.show();
					long endTime = System.currentTimeMillis();
					if (endTime - mStartTime < DURATION) {
	
						// A LENGTH_SHORT toast would vanish on its own, so it is shown again every
						// 500 ms to keep it on screen for the whole DURATION window.
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, 500);
					} else {
						mHandler.removeMessages(MSG_SHOW_TOAST);
						mToast.cancel();
					}
				}
				break;
			case HIDE_TOAST:
				//Remove SHOW_TOAST messages in queue
				mHandler.removeMessages(MSG_SHOW_TOAST);
				mToast.cancel();
				
			}
		}
	};

	public void showAd(String url)
	{
		AD_URL = url;
		// Clears the finished flag and enables showing before the load starts. The toast only
		// appears once onPageFinished fires, and it never appears if the network check fails.
		mLoadfinished= false;
		mShow = true;
		if(VeldelinApplication.getNetWorkState()&&mWebview!=null)
		{
			mWebview.loadUrl(AD_URL);
		}
	}
	public void showAd()
	{
		mShow = true;
		if(VeldelinApplication.getNetWorkState()&&mWebview!=null)
		{
			mWebview.loadUrl(AD_URL);
		}
	}
	public void hideAd()
	{
		mShow = false;
		mHandler.sendEmptyMessage(HIDE_TOAST);
	}
	
	public String getUrl()
	{
		return AD_URL;
	}

	/**
	 * With ads switched off the view is hidden. With ads on but no network, the view keeps
	 * whatever visibility it had.
	 */
	public static void loadAdToWebview(Context ctx, WebView v)
	{
		if(!VeldelinConfig.isShowAd) {
			Log.d("", "No ad version!");
			v.setVisibility(View.GONE);
		} else if (VeldelinApplication.getNetWorkState())
		{
			v.loadUrl(AD_URL);
			v.setVisibility(View.VISIBLE);
		}	
	}

	/**
	 * Cache of banners keyed by the id the caller chooses, so each id reuses one AdView across
	 * screens until cleanAdviews runs.
	 */
	private static HashMap<Integer, AdView> adViews = new HashMap<Integer, AdView>(3);  

	/**
	 * Detaches every cached banner from its parent before clearing, so the next showGoogleAd call
	 * for any id builds a new AdView.
	 */
	public static void cleanAdviews() {
		for (AdView a : adViews.values()) {
			ViewGroup oldParent = (ViewGroup) a.getParent();
			if (oldParent != null) {
				oldParent.removeView(a);
			}
		}
		adViews.clear();
	}

	public static void showGoogleAd(int id, ViewGroup parent, Activity act) {
		if(!VeldelinConfig.isShowAd)
			return;
		
		AdView adView = adViews.get(id);  
		// A cached view can belong to only one parent. It is moved when attached elsewhere, and
		// left alone when already attached to the target.
		if (adView != null) {
			ViewGroup oldParent = (ViewGroup) adView.getParent();
			if (oldParent == null) {
				parent.addView(adView);
			} else if (oldParent != parent) {
				oldParent.removeView(adView);
				parent.addView(adView);
			}
		} else {
			adView = new AdView(act, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			parent.addView(adView);
			adViews.put(id, adView);

			adView.setAdListener(new AdListener() {
				public void onReceiveAd(Ad ad) {
					Log.d(TAG, "onReceiveAd()");
				}
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					Log.d(TAG, "onFailedToReceiveAd()");
				}
				public void onPresentScreen(Ad ad) {
					Log.d(TAG, "onPresentScreen()");
				}
				public void onDismissScreen(Ad ad) {
					Log.d(TAG, "onDismissScreen()");
				}
				public void onLeaveApplication(Ad ad) {
					Log.d(TAG, "onLeaveApplication()");
				}
			});
		}
		
		// A fresh ad request is sent on every call, including when a cached view is reused.
		AdRequest adRequest = new AdRequest();
		adRequest.setTesting(false);
		adView.loadAd(adRequest);
	}
}
