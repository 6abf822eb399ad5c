/*
 * Shows an adapter's data one page at a time with three reused child views for the previous,
 * current and next item, placed side by side by translation rather than by scrolling.
 * enableLoopMode must be called first; it creates and loads the views, and until then onTouchEvent
 * ignores touches. A horizontal drag sets mOffset so every view follows the finger. On release
 * switchPage may rotate the views and mShown together, and settle animates mOffset back to 0.
 * indexAt decides wrapping or edges for every neighbour lookup.
 */
package com.veldelin.image.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Horizontal pager over the adapter's data with three reused page views: the previous, the current
 * and the next one. A swipe past a quarter of the width (or a fling) moves one page.
 */
public class SlipPage extends FrameLayout {
	private static final int SCREEN_COUNT = 3;

	/**
	 * createView is called three times per enableLoopMode, loadData fills a view for one data
	 * index, onEdgeReached gets isHead true when a switch runs past the start, and getDataSize is
	 * read on every neighbour lookup.
	 */
	public static abstract class SlipPageAdapter {
		protected abstract View createView();

		protected abstract void loadData(View view, int dataIndex);

		protected abstract void onEdgeReached(boolean isHead);

		public abstract int getDataSize();

		protected void onPageSwitch(int currentPage) {
		}
	}

	private SlipPageAdapter mAdapter;
	/** mScreens[0] previous, [1] current, [2] next */
	private View[] mScreens = new View[SCREEN_COUNT];
	/** data index each screen shows, -1 for none */
	private int[] mShown = new int[SCREEN_COUNT];
	/**
	 * Data index of the middle view, mScreens[1].
	 */
	private int mCurrentIndex;
	private boolean mViewLoop = true;

	/**
	 * Pixel shift added to every view's place; non-zero only while dragging or settling.
	 */
	private float mOffset;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private int mTouchSlop;
	private int mMinFling;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;

	public SlipPage(Context context) {
		this(context, null);
	}

	public SlipPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		// Four times the platform's fling speed, so only a quick flick switches a page on a drag
		// shorter than a quarter width.
		mMinFling = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void enableLoopMode(SlipPageAdapter adapter, int startIndex) {
		mAdapter = adapter;
		mCurrentIndex = startIndex;
		removeAllViews();
		for (int i = 0; i < SCREEN_COUNT; i++) {
			mScreens[i] = adapter.createView();
			addView(mScreens[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		reloadScreens();
	}

	/**
	 * false: the first and the last item are edges; true: they wrap to each other.
	 */
	public void enableViewLoop(boolean loop) {
		mViewLoop = loop;
		if (mAdapter != null) {
			// Only the neighbours depend on wrapping; without force a slot reloads only if its
			// index changed, e.g. at index 0 of 5 items, turning loop on makes slot 0 show 4.
			loadScreen(0, false);
			loadScreen(2, false);
		}
	}

	/** Lays the pages out again and reloads them, e.g. after the width changed. */
	public void refreshLoopLayout() {
		requestLayout();
		reloadScreens();
	}

	public View getCurrentScreenView() {
		return mScreens[1];
	}

	/** Data index shown at slot (-1, 0, 1) from the current one, or -1 when there is none. */
	private int indexAt(int slot) {
		int size = mAdapter.getDataSize();
		int index = mCurrentIndex + slot;
		if (size <= 0) {
			return -1;
		}
		if (mViewLoop) {
			// Adding size first keeps one step before the start positive: index -1 with 5 items
			// gives 4.
			return (index + size) % size;
		}
		return index >= 0 && index < size ? index : -1;
	}

	private void reloadScreens() {
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < SCREEN_COUNT; i++) {
			loadScreen(i, true);
		}
		placeScreens();
	}

	private void loadScreen(int i, boolean force) {
		int index = indexAt(i - 1);
		mScreens[i].setVisibility(index < 0 ? View.INVISIBLE : View.VISIBLE);
		if (index >= 0 && (force || mShown[i] != index)) {
			mAdapter.loadData(mScreens[i], index);
		}
		// -1 is recorded even when nothing loads, so a later change of index is noticed.
		mShown[i] = index;
	}

	private void placeScreens() {
		int width = getWidth();
		for (int i = 0; i < SCREEN_COUNT; i++) {
			if (mScreens[i] != null) {
				// Slot 0 sits one width left and slot 2 one width right, e.g. width 1080 and
				// offset -200 give -1280, -200 and 880.
				mScreens[i].setTranslationX((i - 1) * width + mOffset);
			}
		}
	}

	/**
	 * Translations depend on the width, so they are recomputed on resize.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeScreens();
	}

	/** Moves one page forward (1) or back (-1); the views are rotated, only the new neighbour loads. */
	private void switchPage(int step) {
		int index = indexAt(step);
		if (index < 0) {
			mAdapter.onEdgeReached(step < 0);
			return;
		}
		mCurrentIndex = index;
		// Adding the width keeps the old current view at the same pixel after it moves into slot
		// 0, whose base place is one width further left; settle then slides everything to 0.
		if (step > 0) {
			View first = mScreens[0];
			mScreens[0] = mScreens[1];
			mScreens[1] = mScreens[2];
			mScreens[2] = first;
			mShown[0] = mShown[1];
			mShown[1] = mShown[2];
			mOffset += getWidth();
		} else {
			View last = mScreens[2];
			mScreens[2] = mScreens[1];
			mScreens[1] = mScreens[0];
			mScreens[0] = last;
			mShown[2] = mShown[1];
			mShown[1] = mShown[0];
			mOffset -= getWidth();
		}
		mAdapter.onPageSwitch(mCurrentIndex);
		// The slot rotated to the far side still holds a stale view, so it is loaded with force.
		loadScreen(step > 0 ? 2 : 0, true);
		placeScreens();
	}

	/**
	 * Animates from wherever the offset is to 0, whether or not the page changed.
	 */
	private void settle() {
		mAnimator = ValueAnimator.ofFloat(mOffset, 0);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				placeScreens();
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// The drag is claimed only when horizontal motion passes the slop and beats the
			// vertical motion, so children keep taps and vertical scrolls.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		}
		// Moves before the drag is claimed never reach onTouchEvent, so the tracker records them
		// here.
		mVelocityTracker.addMovement(ev);
		return mDragging;
	}

	private void startTouch(MotionEvent ev) {
		if (mAnimator != null) {
			// end() jumps a running settle to its final offset of 0 before the new touch starts.
			mAnimator.end();
		}
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		// When no child takes the down it comes here without passing through
		// onInterceptTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		}
		mVelocityTracker.addMovement(ev);
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Past an edge the page only follows the finger by a third.
			mOffset = indexAt(dx < 0 ? 1 : -1) < 0 ? dx / 3 : dx;
			placeScreens();
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Forward when dragged left more than a quarter width, or past the slop with a fast
			// leftward fling; width 1080 needs -270 px.
			if (dx < -getWidth() / 4 || (dx < -mTouchSlop && velocity < -mMinFling)) {
				switchPage(1);
			} else if (dx > getWidth() / 4 || (dx > mTouchSlop && velocity > mMinFling)) {
				switchPage(-1);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Settling also runs after a page switch, sliding the rotated views into place.
			mDragging = false;
			settle();
			break;
		}
		return true;
	}
}
