package com.veldelin.image;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * While started, reloads the type list from the server now and then and tells the pages
 * (ACTION_UPDATE_TYPE_LIST) when a new one has arrived, so they can show the new-picture counts.
 */
public class UpdateService extends Service {

	/**
	 * 10 * 60 * 1000 = 600000 ms, that is ten minutes.
	 */
	private static final long UPDATE_INTERVAL = 10 * 60 * 1000;

	private final Handler mHandler = new Handler();
	private boolean mStopped = false;

	private final Runnable mUpdate = new Runnable() {
		public void run() {
			VeldelinConfig.getVeldelinData().loadTypeListAsync(UpdateService.this, true,
					new VeldelinData.OnLoadCompleteListener() {
						public void onDataLoaded(Object data) {
							// A load that finishes after onDestroy sends no broadcast.
							if (!mStopped) {
								sendBroadcast(new Intent(VeldelinConfig.ACTION_UPDATE_TYPE_LIST));
							}
						}

						public void onError() {
						}
					});
			// The next run is due ten minutes after this one starts, whether or not the load
			// succeeds.
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps a single pending update however often the service is started. The
		// first load comes after one interval, not at once.
		mHandler.removeCallbacks(mUpdate);
		mHandler.postDelayed(mUpdate, UPDATE_INTERVAL);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mStopped = true;
		mHandler.removeCallbacks(mUpdate);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
