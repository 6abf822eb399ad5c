/*
 * Supplies PullToRefreshBase with a plain ListView and reports when the list sits at its top or
 * bottom; a list with no adapter or no items counts as at both, so either end can be pulled.
 */
package com.veldelin.image.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView: pulls at the head when the first row is fully shown and at
 * the foot when the last row is.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The first row's top must be inside the list, so a row partly scrolled off still blocks
		// the pull.
		if (refreshableView.getFirstVisiblePosition() == 0) {
			View first = refreshableView.getChildAt(0);
			return first != null && first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int count = refreshableView.getCount();
		int lastVisible = refreshableView.getLastVisiblePosition();
		if (lastVisible >= count - 1) {
			// getChildAt counts only laid-out rows, so the adapter position is shifted by the
			// first visible one.
			View last = refreshableView.getChildAt(lastVisible - refreshableView.getFirstVisiblePosition());
			return last != null && last.getBottom() <= refreshableView.getHeight();
		}
		return false;
	}
}
