/*
 * Hosts the app's five tabs through MyTabctivity with the main_tab layout. It starts UpdateService
 * and ShareSDK on create and stops both on destroy. A receiver for type_list_refresh and
 * update_type_list recomputes the new-item badge on tab "1" by comparing the latest type's current
 * total with the saved one; the same check also runs once at startup. The banner ad is shown two
 * seconds after create and again on each resume, analytics pause/resume follow the lifecycle, and
 * the back key asks for confirmation before finishing.
 */
package com.veldelin.image;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.model.Type;
import com.veldelin.image.util.Advertisement;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends MyTabctivity{
	private static final String TAG = "MainTabActivity";
	
	/**
	 * Both actions route to the same badge recomputation. It is unregistered first thing in
	 * onDestroy.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveListUpdate();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ShareSDK.initSDK(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.image.type_list_refresh");
		filter.addAction("com.veldelin.image.update_type_list");
		registerReceiver(mReceiver, filter);
		
		// Delayed so the layout exists before the ad is attached. onResume also shows it every
		// time the activity returns.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				LinearLayout adDiv = (LinearLayout)findViewById(R.id.layout_ad);
				Advertisement.showGoogleAd(0, adDiv, MainTabActivity.this);
			}}, 2000);

		startUpdateService();

		//检查是否有新的图片列表更新到来
		onReceiveListUpdate();
	}
	
	private void startUpdateService() {
		Intent intent_update = new Intent(this, UpdateService.class);
		// startService returns the service's ComponentName, or null when the service can't be
		// found; the log tells these two cases apart.
		if(startService(intent_update) != null){
			Log.i(TAG, "start UpdateService success!");
		}else{
			Log.i(TAG, "start UpdateService failed!");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout adDiv = (LinearLayout)findViewById(R.id.layout_ad);
		Advertisement.showGoogleAd(0, adDiv, MainTabActivity.this);
		
		MobclickAgent.onResume(this);
	}

	public MainTabActivity() {
		super(R.layout.main_tab);
	}

	/**
	 * Every back-key ACTION_DOWN is consumed to open the exit dialog. The matching ACTION_UP and
	 * all other keys fall through to the default dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 点返回键, 确定退出
				createExitDialog();
				result = true;
			}
		}
		if(!result){
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private void createExitDialog() {
		// Cancel only dismisses the dialog. OK finishes the activity, which leads to the cleanup
		// in onDestroy.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.confirm_exit))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainTabActivity.this.finish();
							}
						});
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops late broadcasts from reaching a destroyed activity. The try
		// block prints any exception from stopping the service or ShareSDK, so super.onDestroy
		// still runs.
		unregisterReceiver(mReceiver);
		try {
			Intent intent_update = new Intent(this, UpdateService.class);
			stopService(intent_update);
			ShareSDK.stopSDK(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

		@Override
	public List<MyTabSpec> getMyTabList() {
		// The order of adding sets the order of the tabs.
		List<MyTabSpec> list = new ArrayList<MyTabctivity.MyTabSpec>();

		list.add(new MyTabSpec(R.drawable.tab_item_latest,
				getString(R.string.tab_latest), LatestTab.class));
		list.add(new MyTabSpec(R.drawable.tab_item_hot,
				getString(R.string.tab_hot), HotTab.class));
		list.add(new MyTabSpec(R.drawable.tab_item_type,
				getString(R.string.tab_type), TypeTab.class));
		list.add(new MyTabSpec(R.drawable.tab_item_favourite,
				getString(R.string.tab_favorite), FavoriteTab.class));
		list.add(new MyTabSpec(R.drawable.tab_item_more,
				getString(R.string.tab_more), MoreTab.class));
		return list;
	}
	
	/**
	 * Shows on the first tab (tag "1") how many items the latest type gained since the saved
	 * count. For example, current 120 and saved 100 shows 20. With no saved type it stores the current count as the
	 * new baseline and shows nothing. A null list or type is caught and logged.
	 */
	private void onReceiveListUpdate() {
		try {
			Type savedType = null;
			// There is no break, so if several saved types carry the latest id, the last one wins.
			for(Type t : VeldelinConfig.getVeldelinData().mSavedTypeList){
				if(t.leibieid == VeldelinConfig.TYPE_ID_LATEST){
					savedType = t;
				}
			}
			TabView tabView = tabViewMap.get("1");
			// Returns null before the type list has loaded. The exception then falls to the catch,
			// and the badge keeps its previous state.
			Type type = VeldelinConfig.getVeldelinData().getTypeById(VeldelinConfig.TYPE_ID_LATEST);
			int newCount = type.getTotalCount();
			if(savedType != null){
				newCount -= savedType.getTotalCount(); 
			}else{
				newCount = 0;
				PageManager.saveTypeTotalCount(getApplicationContext(),
						VeldelinConfig.getVeldelinData().getTypeById(VeldelinConfig.TYPE_ID_LATEST));
			}
			
			if(tabView != null){
				// A zero or negative difference, as when the count shrank, hides the badge.
				if(newCount > 0){
					tabView.setCountHint(newCount);
					tabView.showCountHint(true);
				}else{
					tabView.showCountHint(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
