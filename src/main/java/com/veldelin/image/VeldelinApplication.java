package com.veldelin.image;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldelin.net.ImageLoader;

/**
 * Sets up the process (data, image paths, crash handler, suggested-app warm-up) and keeps the
 * screen sizes and network state the pages read.
 */
public class VeldelinApplication extends Application {

	/**
	 * The application context is kept statically so that getNetWorkState can be static. It is set
	 * before anything below uses it.
	 */
	private static Context mContext;

	public static boolean mIsWifiEnabled = false;

	public static int mPadScreenWidth;
	public static int mMinWidth;
	public static int mMinWidthPad;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		float density = getResources().getDisplayMetrics().density;
		// dp values are converted to pixels, e.g. 100 dp at density 1.5 gives 150 px.
		mPadScreenWidth = (int) (VeldelinConfig.WIDTH_PAD * density);
		mMinWidth = (int) (VeldelinConfig.MIN_ITEM_WIDTH * density);
		mMinWidthPad = (int) (VeldelinConfig.MIN_ITEM_WIDTH_PAD * density);

		// The handler is installed before the rest of setup, so a crash there reaches it.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		ImageLoader.setAppContext(mContext);
		VeldelinConfig.initData(mContext);
		getNetWorkState();
		SuggestAppActivity.initAppList();
	}

	/**
	 * True when a network is connected; also notes whether it is wifi.
	 */
	public static boolean getNetWorkState() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network.
		if (info == null || !info.isConnected()) {
			mIsWifiEnabled = false;
			return false;
		}
		// The wifi flag is refreshed on every call.
		mIsWifiEnabled = info.getType() == ConnectivityManager.TYPE_WIFI;
		return true;
	}
}
