/*
 * Shows a list of suggested apps and offers to open a chosen app's download link. The app list is
 * a static list shared by every instance: initAppList can fill it early on a background thread,
 * and loadAppList either reuses it or fetches a new one on a worker thread. The worker posts its
 * result to mHandler, which replaces the list's contents, builds or refreshes the adapter, closes
 * the progress dialog and ends the pull-to-refresh. A pull gesture calls onRefresh, which forces a
 * new fetch.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.model.APP;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshListView;
import com.veldelin.net.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用页
 */
public class SuggestAppActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener {
	protected static final String TAG = "SuggestAppActivity";
	protected static final int MSG_DATA_LOADED = 10000;
	protected static final int MSG_UPDATE_REFRESH_TIME = 10001;

	/**
	 * Static, so apps loaded by one instance or by initAppList are reused the next time the page
	 * opens until cleanCache empties the list.
	 */
	private static List<APP> mList = new ArrayList<APP>();

	private PullToRefreshListView mPullRefreshList;
	private ListView mListView;
	private AppListAdapter mAdapter;

	private ProgressDialog mLoadingDialog;

	public static List<APP> getList() {
		return mList;
	}

	public static void cleanCache() {
		mList.clear();
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_DATA_LOADED:
					// A refresh's apps replace the list here, on the UI thread, so the list view
					// never sees its data change unnotified.
					if (msg.obj != null) {
						synchronized (mList) {
							mList.clear();
							mList.addAll((List<APP>) msg.obj);
						}
					}
					// A null obj means either a cache hit or a failed fetch; in both cases the
					// list keeps what it already holds, and rows are shown only if it has at least
					// one app.
					if (mList != null && mList.size() > 0) {
						if (mAdapter == null) {
							mAdapter = new AppListAdapter(SuggestAppActivity.this, mList);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
					
					// The pull-to-refresh is ended even when nothing was loaded, so a failed pull
					// does not keep spinning.
					mPullRefreshList.onRefreshComplete();
					break;
				case MSG_UPDATE_REFRESH_TIME:
					// Only a fetch that returned apps sends this message, so the time shown and
					// stored under TAG changes only on success.
					mPullRefreshList.setRefreshTime(true, UpdateTimeManager.updateTime(SuggestAppActivity.this.getApplicationContext(), TAG, System.currentTimeMillis()));
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_suggest_page);

		initUI();

		loadAppList(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the progress dialog while the page is hidden, so it is not left showing after the
		// user leaves.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	private void initUI() {

		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullRefreshList.setOnRefreshListener(this);
		mPullRefreshList.setRefreshTime(true, UpdateTimeManager.getLastTime(this, TAG));
		
		mListView = mPullRefreshList.getRefreshableView();
		mListView.setDivider(this.getResources().getDrawable(R.drawable.line_gray));
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Can be called without an instance: it fetches only when the shared list is empty and leaves
	 * the list untouched if the fetch returns nothing.
	 */
	public static void initAppList() {
		Thread task = new Thread() {
			public void run() {
				// Locks on the shared list so a warm-up and a refresh cannot clear and fill it at
				// once.
				synchronized (mList) {
					if (mList == null || mList.size() <= 0) {
						List<APP> apps = VeldelinConfig.getVeldelinData().loadSuggestApps();
						if (apps != null && apps.size() > 0) {
							mList.clear();
							mList.addAll(apps);
							Logs.d(TAG, "suggest app list loaded!");
						}
					}
				}
			};
		};
		task.start();
	}

	public synchronized void loadAppList(boolean forceRefresh) {
		// Example: with five apps cached and forceRefresh false, no dialog or thread is created;
		// an empty MSG_DATA_LOADED builds the adapter over those five rows.
		if (forceRefresh || mList == null || mList.size() <= 0) {
			if (mLoadingDialog == null) {
				mLoadingDialog = new ProgressDialog(this);
				mLoadingDialog.setMessage(getString(R.string.dialog_loading));
			}
			mLoadingDialog.show();

			Thread task = new Thread() {
				@Override
				public void run() {
					List<APP> apps = VeldelinConfig.getVeldelinData().loadSuggestApps();
					if (apps != null && apps.size() > 0) {
						mHandler.sendEmptyMessage(MSG_UPDATE_REFRESH_TIME);
					} else {
						// An empty result is sent as null, so the handler keeps the old list
						// instead of clearing the page.
						apps = null;
					}
					// This message follows the refresh-time message, so the handler processes the
					// time update first.
					mHandler.obtainMessage(MSG_DATA_LOADED, apps).sendToTarget();
				}
			};
			task.start();
		} else {
			mHandler.sendEmptyMessage(MSG_DATA_LOADED);
		}
	}

	class AppListAdapter extends ArrayAdapter<APP> {
		private LayoutInflater mLayoutInflater;

		public AppListAdapter(Context context, List<APP> objects) {
			super(context, 0, objects);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated on every call, and the recycled convertView is not used.
			View view = mLayoutInflater.inflate(R.layout.app_list_item, parent, false);

			TextView title = (TextView) view.findViewById(R.id.app_title);
			TextView feature = (TextView) view.findViewById(R.id.app_feature);
			ImageView icon = (ImageView) view.findViewById(R.id.app_icon);

			APP app = this.getItem(position);
			title.setText(app.title);
			feature.setText(app.feature);

			// If this call returns a drawable, it is shown at once. Otherwise the default
			// thumbnail is shown until the callback supplies the image, or the default again if
			// the image is null.
			Drawable draw = ImageLoader.loadDrawable(app.imgUrl, icon, new ImageLoader.ImageCallback() {

				@Override
				public void imageLoading(int imgSize, ImageView view, String imageUrl, int totalSize) {
				}

				@Override
				public void imageLoaded(Drawable imageDraw, ImageView view, String imageUrl) {
					if (imageDraw != null) {
						view.setImageDrawable(imageDraw);
					} else {
						view.setImageResource(R.drawable.default_thumbnail);
					}
				}
			});

			if (draw != null) {
				icon.setImageDrawable(draw);
			} else {
				icon.setImageResource(R.drawable.default_thumbnail);
			}

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Copied to a final local so the dialog's button listener can use the tapped position
		// later.
		final int index = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.down_load_app);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				downloadAPK(index);
			}
		});

		builder.show();
	}

	private void downloadAPK(int index) {
		// The bounds check matters because a refresh may shrink the list between the tap and the
		// press of the download button.
		if (mList != null && index < mList.size()) {
			Uri uri = Uri.parse(mList.get(index).apkUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// Opens the app's apkUrl with ACTION_VIEW. If no activity can handle it, the
				// exception is printed rather than crashing the page.
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
		}
	}

	@Override
	public void onRefresh(int state) {
		// Always forces a new fetch, whatever the pull state.
		loadAppList(true);
	}
}
