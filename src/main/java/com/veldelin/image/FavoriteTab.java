/*
 * Shows the TYPE_ID_FAVORITE picture list from VeldelinConfig's data as a waterfall of columns,
 * with pull-to-refresh turned off. The column count and width come from the screen width. Each
 * onResume posts MSG_DATA_LOADED, so AddItemToContainer adds the entries past the view's
 * loaded_count. AddImage places each entry into a column and updates the view's height and index
 * bookkeeping. Orientation changes recompute the columns and re-lay out the items.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;

import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.FlowView;
import com.veldelin.waterfall.WaterFallOption;
import com.veldelin.waterfall.WaterFallView;

import java.util.List;

/**
 * 收藏页面
 *
 */
public class FavoriteTab extends Activity implements PullToRefreshBase.OnRefreshListener {
	private static final String TAG = "FavoriteTab";
	
	/**
	 * Posted on each resume and handled on the main thread by adding any pictures not yet shown.
	 */
	protected static final int MSG_DATA_LOADED = 1000;
	
	protected static final int STATE_SUCCESS = 0;
	protected static final int STATE_FAILED = 1;
	
	private PullToRefreshWaterFallView mPullWaterfallScroll;
	private WaterFallView mWaterfallScroll;
	
	private int mPage = 1;
	private boolean mIsLoading = false;
	
	/**
	 * Set by computeWaterfallParam before initLayout builds the WaterFallOption, so these defaults
	 * are replaced before use.
	 */
	private int item_width = 0;
	private int column_count = 2;
	
	/**
	 * Last seen orientation, compared in onResume to catch a change made while this screen was not
	 * in front.
	 */
	private int mOritation;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				AddItemToContainer();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tab);
		mOritation = Tools.getOrientationBySize(this);
		computeWaterfallParam();
		initLayout();
	}
	
	private void computeWaterfallParam() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The column count is the width divided by a minimum item width, and the pad minimum is
		// used above the pad threshold. For example, a 720 px width with a 240 minimum gives 3
		// columns, each 240 px wide.
		column_count = width / (width > VeldelinApplication.mPadScreenWidth ? VeldelinApplication.mMinWidthPad 
				: VeldelinApplication.mMinWidth);
		item_width = width / column_count;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so pictures added to the list while this tab was hidden appear;
		// only entries beyond loaded_count are added.
		mHandler.obtainMessage(MSG_DATA_LOADED).sendToTarget();
		
		int oritation = Tools.getOrientationBySize(this);
		if (oritation != mOritation) {
			relayoutImages();
			mOritation = oritation;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Records the new orientation and rebuilds the columns at once.
		mOritation = newConfig.orientation;
		
		relayoutImages();
	}
	
	/**
	 * Recomputes the column count and width, passes them to the view's reLayout, then adds any
	 * entries not yet loaded.
	 */
	private void relayoutImages() {
		computeWaterfallParam();
		mWaterfallScroll.reLayout(item_width, column_count);
		AddItemToContainer();
	}
	
	private void initLayout() {
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		mPullWaterfallScroll = (PullToRefreshWaterFallView) findViewById(R.id.waterfall_scroll);
		// Pull-to-refresh is disabled; onRefresh only completes the refresh state without loading
		// anything.
		mPullWaterfallScroll.setPullToRefreshEnabled(false);
		mWaterfallScroll = mPullWaterfallScroll.getRefreshableView();
		WaterFallOption fallOption = new WaterFallOption(item_width, column_count);
		mWaterfallScroll.commitWaterFall(fallOption, mWaterfallScroll);
	}
	
	private void AddItemToContainer() {
		// imagecount is read before resetContent. loaded_count is incremented before each add, so
		// ids and row numbers start at 1.
		int imagecount = VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_FAVORITE).size();
		mWaterfallScroll.resetContent();
		
		List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_FAVORITE);
		for (int i = mWaterfallScroll.loaded_count; i < imagecount; i++) {
			mWaterfallScroll.loaded_count++;
			
			// The row is the 1-based id divided by the column count and rounded up; with 2
			// columns, ids 1 and 2 are row 1 and id 3 is row 2.
			AddImage(list.get(i), 
					(int) Math.ceil(mWaterfallScroll.loaded_count / (double) column_count),
					mWaterfallScroll.loaded_count);
		}
		
		mWaterfallScroll.requestLayout();
	}
	
	private void AddImage(Picture picture, int rowIndex, int id) {
		Logs.d(TAG, "Add Imagem, row = " + rowIndex + "; id = " + id);
		
		FlowItem item = new FlowItem(FavoriteTab.this,
				rowIndex, id, item_width, picture);

		
		item.getFlowView().setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flow ids are 1-based, so subtracting 1 gives the picture's index in the list
				// passed to ViewImagePage.
				int index = ((FlowView) v).getIndexID() - 1;
				ViewImagePage.viewPictures(FavoriteTab.this, VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_FAVORITE), index);
			}		
		});
		
		// FlowView.GetMinIndex picks the column from the current column heights, and the chosen
		// column's height then grows by the item's height.
		int columnIndex = FlowView.GetMinIndex(mWaterfallScroll.column_height);

		item.setColumnIndex(columnIndex);
		mWaterfallScroll.mWaterfallItems.get(columnIndex).addView(item);

		mWaterfallScroll.column_height[columnIndex] += item.getItemHeight();
		// pin_mark stores the column's running height at the current line index, and bottomIndex
		// keeps the last line placed. lineIndex is advanced last, so the next item in this column
		// gets the next line.
		mWaterfallScroll.pin_mark[columnIndex].put(mWaterfallScroll.lineIndex[columnIndex],
				mWaterfallScroll.column_height[columnIndex]);
		mWaterfallScroll.bottomIndex[columnIndex] = mWaterfallScroll.lineIndex[columnIndex];
		// pins and iviews are keyed by the same 1-based id that the click handler turns back into
		// a list index.
		mWaterfallScroll.pins.put(id, item.getFileName());
		mWaterfallScroll.iviews.put(id, item);

		mWaterfallScroll.lineIndex[columnIndex]++;
	}
	
	@Override
	public void onRefresh(int type) {
		mPullWaterfallScroll.onRefreshComplete();
	}
}
