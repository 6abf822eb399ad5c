/*
 * Shows the picture grid for the latest type. It hides the return button and, when no Type is set
 * yet, either starts a pull-refresh and preload (online) or builds a Type from the locally saved
 * page total (offline). A refresh_latest broadcast runs the refresh-button path. Two seconds after
 * creation it reloads the type list from the network, which on success broadcasts
 * type_list_refresh to MainTabActivity.
 */
package com.veldelin.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.veldelin.image.model.Type;
import com.veldelin.image.util.Advertisement;
import com.veldelin.image.util.Tools;

public class LatestTab extends TypeGridPage {
	private static final String TAG = "LatestTab";


	@Override
	protected int getTypeId() {
		return VeldelinConfig.TYPE_ID_LATEST;
	}

	/**
	 * Any broadcast matching the filter registered in onCreate takes the same path as pressing the
	 * refresh button.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onClickRefreshButton();
		}
	};

	@Override
	protected String getTitleName() {
		return getString(R.string.latest_page_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//left button not display
		findViewById(R.id.btn_return).setVisibility(View.INVISIBLE);
		// Only when the base page holds no Type yet. The offline branch gives the grid a paging
		// total without a network call.
		if (mType == null) {
			// 启动自动刷新
			if (VeldelinApplication.getNetWorkState()) {
				mPullWaterfallScroll.setRefreshing();
				preloadType();
			} else {
				//无网络时，使用本地保存的总页数
				int total = PageManager.getTypeTotalPage(this, VeldelinConfig.TYPE_ID_LATEST);
				mType = new Type(VeldelinConfig.TYPE_ID_LATEST);
				mType.setTotalCount(total);
			}
		}
		//refresh this page
		IntentFilter filter = new IntentFilter(
				"com.veldelin.image.refresh_latest");
		// Registered here and unregistered in onDestroy. The pair must stay balanced, because
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(mRefreshReceiver, filter);

		Tools.checkUpdate(this, false);

		// The true argument makes loadTypeListAsync save every type's page total and send
		// type_list_refresh when it succeeds.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				VeldelinConfig.getVeldelinData().loadTypeListAsync(getApplicationContext(), true, null);
			}},2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
		
		Advertisement.cleanAdviews();
	}

	@Override
	protected void onDataLoaded() {
		super.onDataLoaded();
	}
}
