/*
 * Shows a popup list of page numbers inside a TipWindow, ordered newest first: position 0 is page
 * mTotal and the last position is page 1. Tapping a row passes the total and the chosen page
 * number to the listener, then closes the popup. The current page is highlighted, and two buttons
 * jump the list to either end. show must be called to display the popup after construction.
 */
package com.veldelin.image.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.R;
import com.veldelin.image.util.Tools;

public class SelectPageView {
	private TipWindow mTipWindow;

	private View mView;
	private Context mContext;
	private int mTotal;
	private int mCurrent;

	public interface OnPageSelectListener {
		void onPageSelect(int total, int page);
	}

	private class PageListAdapter extends BaseAdapter {
		private String pageFormat;
		public PageListAdapter() {
			super();
			pageFormat = mContext.getString(R.string.page_indicator);
		}

		public int getCount() {
			return mTotal;
		}

		/**
		 * Reverses the order. Example: with mTotal=10, position 0 gives page 10 and position 9
		 * gives page 1.
		 */
		public Integer getItem(int position) {
			return mTotal - position;
		}

		/**
		 * The id equals the page number, which is what onItemClick passes to the listener.
		 */
		public long getItemId(int position) {
			return (long) (mTotal - position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(mContext);
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 30));
				convertView.setLayoutParams(p);
				convertView.setBackgroundColor(0xffffffff);
				((TextView)convertView).setTextColor(0xff000000);
				((TextView)convertView).setGravity(Gravity.CENTER);
			}
			((TextView)convertView).setText(String.format(pageFormat, getItem(position)));
			// Recycled rows may still carry the grey highlight from another page, so the
			// background is reset to white before the current-page check.
			convertView.setBackgroundColor(0xffffffff);
			if (mCurrent == getItem(position).intValue()) {
				convertView.setBackgroundColor(0xff888888);
			}
			return convertView;
		}
	}

	public SelectPageView(View parentView, int totalPage, int currentPage, final OnPageSelectListener listener) {
		super();
		mTotal = totalPage;
		mCurrent = currentPage;
		mContext = parentView.getContext();
		mView = LayoutInflater.from(mContext).inflate(R.layout.page_picker, null);
		final ListView listview = (ListView) mView.findViewById(R.id.listView_page);
		listview.setAdapter(new PageListAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				if (listener != null)
					listener.onPageSelect(mTotal, (int)id);
				// mTipWindow is assigned at the end of the constructor; this only runs on a tap,
				// after the window exists.
				mTipWindow.close();
			}
		});

		listview.setVerticalFadingEdgeEnabled(false);
		// Scrolls so the current page is visible. Example: total 10 and current 7 selects position
		// 3, which is page 7.
		listview.setSelection(mTotal - mCurrent);

		mView.findViewById(R.id.btn_move_to_latest).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listview.setSelection(0);
				listview.postInvalidate();
			}
		});
		mView.findViewById(R.id.btn_move_to_oldest).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The last position holds page 1, the oldest page.
				listview.setSelection(mTotal - 1);
				listview.postInvalidate();
			}
		});

		mTipWindow = new TipWindow(parentView, mView);
		mTipWindow.setStyle(2);
	}

	/**
	 * Size is applied before showing so the window opens at the requested dimensions at (x, y).
	 */
	public void show(int x, int y, int width, int height) {
		mTipWindow.setSize(width, height);
		mTipWindow.show(x, y);
	}
}
