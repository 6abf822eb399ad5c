package com.veldelin.image.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veldelin.waterfall.WaterFallView;

/**
 * PullToRefreshBase around a WaterFallView: pulls at the head when it is scrolled to the top and
 * at the foot when it is scrolled to the bottom.
 */
public class PullToRefreshWaterFallView extends PullToRefreshBase<WaterFallView> {

	public PullToRefreshWaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WaterFallView createRefreshableView(Context context, AttributeSet attrs) {
		return new WaterFallView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Counts as the top only at a scroll of exactly 0.
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View content = refreshableView.getChildAt(0);
		// No content counts as being at the bottom.
		if (content == null) {
			return true;
		}
		// Content 3000 high in a view 1800 high is at the bottom from scrollY 1200.
		return refreshableView.getScrollY() >= content.getHeight() - refreshableView.getHeight();
	}
}
