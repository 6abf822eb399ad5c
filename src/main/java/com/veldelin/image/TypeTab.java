/*
 * Shows the image categories as a pull-to-refresh list and opens the grid page for the category
 * the user taps. The screen keeps its own copy of the shared VeldelinData category list, without
 * the entry for VeldelinConfig.TYPE_ID_LATEST. That copy is filled at layout time and again each
 * time an asynchronous load completes. Load results are passed to mHandler as a message, and the
 * handler ends the refresh, redraws the rows and shows a success or failure toast.
 */
package com.veldelin.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.image.adapter.TypeAdapter;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.Tools;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别标签
 * 
 */
public class TypeTab extends Activity implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	/** 更新列表 */
	protected static final int MSG_UPDATE_LIST = 1000;

	/** 刷新列表失败 */
	protected static final int STATE_FAILED = 0;
	/** 刷新列表成功 */
	protected static final int STATE_SUCCESS = 1;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Built once over mTypeList, so loads change that list's contents in place rather than
	 * replacing the list.
	 */
	TypeAdapter mAdapter;
	List<Type> mTypeList = new ArrayList<Type>();

	private ImageButton mBtnRefresh;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_UPDATE_LIST: // 更新列表
					mPullListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					// On success, the current time is stored and shown under the page's own key,
					// so the "last updated" label stays separate from other lists.
					if (msg.arg1 == STATE_SUCCESS) {
						mPullListView.setRefreshTime(true,
								UpdateTimeManager.updateTime(getApplicationContext(), "com.veldelin.image.type_page", System.currentTimeMillis()));
						Toast.makeText(getApplicationContext(), R.string.refresh_list_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.refresh_list_fail, Toast.LENGTH_SHORT).show();
					}
					break;

			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_list_page);
		initLayout();

		// The first load is started 500 ms after creation. The spinner is shown only when nothing
		// is cached yet, so a screen with cached categories refreshes quietly.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checks the shared VeldelinData list, not the local copy, to decide whether the user
				// sees the spinner.
				if (VeldelinConfig.getVeldelinData().mTypeList.size() == 0) {
					mPullListView.setRefreshing();
				}
				loadTypeList();
			}
		}, 500);
	}

	protected void onResume() {
		super.onResume();
		// Redraws the rows on return to this screen, in case they should now appear differently.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	};

	protected synchronized void loadTypeList() {
		VeldelinConfig.getVeldelinData().loadTypeListAsync(getApplicationContext(), true, new VeldelinData.OnLoadCompleteListener() {

			@Override
			public void onError() {
				mHandler.obtainMessage(MSG_UPDATE_LIST, STATE_FAILED, 0).sendToTarget();
			}

			@Override
			public void onDataLoaded(Object value) {
				// If the shared list is empty, the old local copy is kept, yet the load is still
				// reported as a success.
				if (VeldelinConfig.getVeldelinData().mTypeList.size() > 0) {
					mTypeList.clear();
					mTypeList.addAll(VeldelinConfig.getVeldelinData().mTypeList);

					// 移除 id 为 0 的类别
					mTypeList.remove(new Type(VeldelinConfig.TYPE_ID_LATEST));
				}
				mHandler.obtainMessage(MSG_UPDATE_LIST, STATE_SUCCESS, mTypeList.size()).sendToTarget();
			}
		});
	}

	private void initLayout() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setOnRefreshListener(this);
		mPullListView.setRefreshTime(true, UpdateTimeManager.getLastTime(this, "com.veldelin.image.type_page"));
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line_gray));
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		
		mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);

		if (VeldelinConfig.getVeldelinData().mTypeList.size() > 0) {
			mTypeList.clear();
			mTypeList.addAll(VeldelinConfig.getVeldelinData().mTypeList);

			// 移除 id 为 0 的类别
			mTypeList.remove(new Type(VeldelinConfig.TYPE_ID_LATEST));
		}
		
		// Created after the copy above, so cached categories are visible as soon as the layout
		// appears.
		mAdapter = new TypeAdapter(getApplicationContext(), mTypeList);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onRefresh(int state) {
		loadTypeList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the list view count its header rows. With one header, tapping position 1
		// opens mTypeList entry 0.
		Type item = mTypeList.get(position - mListView.getHeaderViewsCount());
		TypeGridPage.loadImageInType(this, item.leibieid);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRefresh) {
			// A tap on the refresh button spins it, shows the pull spinner and starts the same
			// load as a pull.
			Tools.rotateView(v);
			mPullListView.setRefreshing();
			loadTypeList();
		}
	}
}
