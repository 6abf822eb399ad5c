/*
 * Shows the hot picture list as a pull-to-refresh waterfall grid. onCreate sizes the columns from
 * the screen width, builds the views, registers for refresh broadcasts, and after a short delay
 * starts the first load. loadData either reuses the shared hot list or fetches the next page
 * asynchronously. Its result is posted as MSG_DATA_LOADED, so mHandler stops the refresh
 * indicator, records the update time and appends the new pictures. AddItemToContainer and AddImage
 * drop each picture into the shortest column and record where it went in the waterfall view's
 * shared arrays and maps.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.FlowView;
import com.veldelin.waterfall.WaterFallOption;
import com.veldelin.waterfall.WaterFallView;

import java.util.List;

public class HotTab extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private static final String TAG = "HotTab";
	
	protected static final int MSG_DATA_LOADED = 1000;
	/**
	 * Defined relative to MSG_DATA_LOADED so the two message codes can never collide.
	 */
	protected static final int MSG_REFRESH_UI = MSG_DATA_LOADED + 1;
	
	protected static final int STATE_SUCCESS = 0;
	protected static final int STATE_FAILED = 1;
	
	private PullToRefreshWaterFallView mPullWaterfallScroll;
	private WaterFallView mWaterfallScroll;

	/**
	 * Page number passed to the next fetch; it starts at 1 and advances only after a successful
	 * load, so a failed page is requested again.
	 */
	private int mPage = 1;
	/**
	 * Orientation the grid was last laid out for; onResume compares against it to decide whether
	 * to rebuild the columns.
	 */
	private int mOritation;
	
	/**
	 * Set before an async fetch and cleared in both callbacks, so loadData ignores calls while a
	 * fetch is still running.
	 */
	private boolean mIsLoading = false;
	private int item_width = 0;
	/**
	 * The default of 2 only lasts until computeWaterfallParam runs in onCreate.
	 */
	private int column_count = 2;

	/**
	 * The load callbacks and the broadcast receiver never touch views directly; they post here
	 * instead. For MSG_DATA_LOADED, arg1 carries STATE_SUCCESS or STATE_FAILED.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_DATA_LOADED:
				mPullWaterfallScroll.onRefreshComplete();
				if(msg.arg1 == STATE_SUCCESS) {
					Toast.makeText(getApplicationContext(), R.string.load_success, Toast.LENGTH_SHORT).show();
					// Stores the current time under the key "HotTab" and shows it as the last
					// refresh time; initLayout reads the same key.
					mPullWaterfallScroll.setRefreshTime(true, UpdateTimeManager.updateTime(getApplicationContext(), "HotTab", System.currentTimeMillis()));
					AddItemToContainer();
				} else {
					Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_REFRESH_UI:
				if(mWaterfallScroll != null) {
					mWaterfallScroll.refreshUIState();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A UI-state broadcast only repaints the existing items, while a hot-list broadcast forces a
	 * full reload, just like the refresh button.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(VeldelinConfig.ACTION_REFRESH_UI_STATE.equals(action)) {
				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			} else if(VeldelinConfig.ACTION_REFRESH_HOT_LIST.equals(action)) {
				onClickRefreshButton();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_tab);

		mOritation = Tools.getOrientationBySize(this);
		// Must run before initLayout, because the WaterFallOption built there uses item_width and
		// column_count.
		computeWaterfallParam();
		initLayout();
		
		IntentFilter filter = new IntentFilter(VeldelinConfig.ACTION_REFRESH_HOT_LIST);
		filter.addAction(VeldelinConfig.ACTION_REFRESH_UI_STATE);
		// Unregistered in onDestroy so the receiver does not outlive the activity.
		registerReceiver(mRefreshReceiver, filter);
		
		// After 300 ms, shows the refresh indicator and loads with refresh=false, so a hot list
		// that is already in memory is shown without a network request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullWaterfallScroll.setRefreshing();
				loadData(false);
			}
		}, 300);
	}

    @Override
    protected void onResume() {
        super.onResume();
        int oritation = Tools.getOrientationBySize(this);
        // If the activity was rotated while paused, the columns are rebuilt; otherwise only the
        // item states are repainted.
        if(oritation != mOritation) {
        	relayoutImages();
        	mOritation = oritation;
        } else {
	        mHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * Picks the pad minimum width on screens wider than mPadScreenWidth, then splits the width
	 * evenly. For example, a 720-pixel width with a 160-pixel minimum gives 4 columns of 180
	 * pixels each.
	 */
	private void computeWaterfallParam() {
		Display display = getWindowManager().getDefaultDisplay(); 
		int total = display.getWidth();
		column_count = total / (total > VeldelinApplication.mPadScreenWidth ? VeldelinApplication.mMinWidthPad : VeldelinApplication.mMinWidth);
		item_width = total / column_count;
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {//横竖屏切换跳转
		super.onConfigurationChanged(newConfig);
		mOritation = newConfig.orientation;
		relayoutImages();
	}
	
	/**
	 * Recomputes the column parameters, hands them to the waterfall view, then refills it from the
	 * shared hot list.
	 */
	private void relayoutImages() {
		computeWaterfallParam();
		mWaterfallScroll.reLayout(item_width, column_count);
		AddItemToContainer();
	}
	
	/**
	 * With refresh=false and a non-empty cached list, success is posted straight away. Otherwise
	 * page mPage is requested, and the result reaches the UI through MSG_DATA_LOADED.
	 */
	private void loadData(boolean refresh) {
		if(!mIsLoading) {
			if(!refresh && VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_HOT).size() > 0) {
				mHandler.obtainMessage(MSG_DATA_LOADED, STATE_SUCCESS, 0).sendToTarget();
			} else {
				mIsLoading = true;
				VeldelinConfig.getVeldelinData().loadPictureListAsync(getApplicationContext(), VeldelinConfig.TYPE_ID_HOT, mPage, false, refresh,
						new VeldelinData.OnLoadCompleteListener() {
							@Override
							public void onError() {
								mIsLoading = false;
								mHandler.obtainMessage(MSG_DATA_LOADED, STATE_FAILED, 0).sendToTarget();
							}

							@Override
							public void onDataLoaded(Object data) {
								mIsLoading = false;
								// The page advances only here, so the next fetch asks for the
								// following page.
								mPage++;
								mHandler.obtainMessage(MSG_DATA_LOADED, STATE_SUCCESS, 0).sendToTarget();
							}
						});
			}
		}
	}
	
	private void initLayout() {
		mPullWaterfallScroll = (PullToRefreshWaterFallView) findViewById(R.id.waterfall_scroll);
		mPullWaterfallScroll.setPullToRefreshEnabled(true);
		mPullWaterfallScroll.setOnRefreshListener(this);
		mPullWaterfallScroll.setRefreshTime(true, UpdateTimeManager.getLastTime(this, "HotTab"));
		mWaterfallScroll = mPullWaterfallScroll.getRefreshableView();
		WaterFallOption fallOption = new WaterFallOption(item_width, column_count);
		// Applies the column count and item width that computeWaterfallParam produced.
		mWaterfallScroll.commitWaterFall(fallOption, mWaterfallScroll);
		
		findViewById(R.id.btn_download).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
	}

	/**
	 * Content is reset only when the list has items, so an empty list leaves the grid untouched.
	 * The loop starts at loaded_count, so only pictures not yet shown are appended. Each row index
	 * is ceil(loaded_count / column_count): with 3 columns, items 1–3 fall in row 1 and item 4 in
	 * row 2.
	 */
	private void AddItemToContainer() {
		int imagecount;
		List<Picture> hotList = VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_HOT);
		imagecount = hotList.size();
		Logs.d(TAG, "Got hot image count:" + imagecount);
		if (imagecount > 0) {
			mWaterfallScroll.resetContent();
		}

		for (int i = mWaterfallScroll.loaded_count; i < imagecount; i++) {
			mWaterfallScroll.loaded_count++;
			// The 1-based loaded_count doubles as the item id that is passed to AddImage.
			AddImage(hotList.get(i),
					(int) Math.ceil((double) mWaterfallScroll.loaded_count / column_count),
					mWaterfallScroll.loaded_count);
		}
		mWaterfallScroll.requestLayout();
	}

	/**
	 * Places one picture in the currently shortest column, then updates that column's height, its
	 * mark at the current line, its bottom index and its line counter, and registers the item
	 * under its id.
	 */
	private void AddImage(Picture picture, final int rowIndex, int id) {

		// 根据给定的参数值得到一个Item
		FlowItem item = new FlowItem(this, rowIndex, id, item_width, picture);
		// 处理Item的动作：
		item.getFlowView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Item ids are 1-based, while list positions are 0-based, hence the minus one.
				int index = ((FlowView) v).getIndexID() - 1;
				ViewImagePage.viewPictures(HotTab.this, VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_HOT), index);
			}
		});

		// 选择当前最短的列
		int columnIndex = FlowView.GetMinIndex(mWaterfallScroll.column_height);

		item.setColumnIndex(columnIndex);

		mWaterfallScroll.mWaterfallItems.get(columnIndex).addView(item);
		mWaterfallScroll.column_height[columnIndex] += item.getItemHeight();
		// Records the column's new total height against the line this item occupies.
		mWaterfallScroll.pin_mark[columnIndex].put(mWaterfallScroll.lineIndex[columnIndex], mWaterfallScroll.column_height[columnIndex]);
		mWaterfallScroll.bottomIndex[columnIndex] = mWaterfallScroll.lineIndex[columnIndex];

		// 保持本页面所有的ID值：
		mWaterfallScroll.pins.put(id, item.getFileName());
		mWaterfallScroll.iviews.put(id, item);

		// 改变当前视图索引：
		mWaterfallScroll.lineIndex[columnIndex]++;

	}

	@Override
	public void onRefresh(int type) {
		loadData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With no network, shows a toast and does nothing else. On Wi-Fi, the download starts at
		// once. On any other connection, the user must confirm first.
		case R.id.btn_download:
			if (!VeldelinApplication.getNetWorkState())
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
			else {
				if (VeldelinApplication.mIsWifiEnabled) {//wifi无限制下载
					mWaterfallScroll.downLoadImageInCurrentList(getString(R.string.hot_page_title), VeldelinConfig.TYPE_ID_HOT, 0);
				} else {//3G/2G网络提示用户注意流量
					creatDownloadWaringDialog();
				}
			}
			break;
		case R.id.btn_refresh:
			Tools.rotateView(v);
			onClickRefreshButton();
			break;
		default:
			break;
		}

	}

	/**
	 * Cancel does nothing; OK starts the same download that the Wi-Fi path does.
	 */
	private void creatDownloadWaringDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.download_waring_title)
				.setMessage(R.string.download_waring_content)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mWaterfallScroll.downLoadImageInCurrentList(getString(R.string.hot_page_title), VeldelinConfig.TYPE_ID_HOT, 0);
					}
				});
		builder.show();
	}

	/**
	 * Shared by the refresh button and the hot-list broadcast: shows the indicator, then reloads
	 * with refresh=true so the cached list is bypassed.
	 */
	private void onClickRefreshButton() {
		mPullWaterfallScroll.setRefreshing(false);
		loadData(true);
	}
}
