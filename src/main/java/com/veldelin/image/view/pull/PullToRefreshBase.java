/*
 * Wraps a subclass's view in a vertical LinearLayout with a LoadingLayout above and below, hidden
 * by negative padding so that scrolling this layout reveals them. onInterceptTouchEvent claims a
 * vertical drag only when the subclass reports its view at the matching end, onTouchEvent turns
 * finger travel into scrollY through pullEvent, and release either starts a refresh or scrolls
 * back. mState goes from PULL_TO_REFRESH to RELEASE_TO_REFRESH to REFRESHING or MANUAL_REFRESHING;
 * while refreshing, touches pass through until onRefreshComplete resets both ends and scrolls
 * back. Animated scrolls run through one SmoothScrollRunnable at a time.
 */
package com.veldelin.image.view.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldelin.image.R;

/**
 * A vertical layout of a header, the refreshable view and a footer. Header and footer sit just out
 * of sight; dragging the view down past its top (or up past its bottom) pulls one into sight, and
 * releasing it far enough calls OnRefreshListener.onRefresh(0) for the head or onRefresh(1) for
 * the foot. Which ends can be pulled comes from the PullToRefresh "mode" attribute.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/**
		 * @param type 0 pulled down at the head, 1 pulled up at the foot
		 */
		void onRefresh(int type);
	}

	static final float FRICTION = 2.0f;
	static final int ANIMATION_DURATION = 190;

	/**
	 * Bits of the mode attribute; both set lets either end be pulled.
	 */
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;
	static final int MANUAL_REFRESHING = 0x3;

	T refreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Measured once from the header and used as both the hiding padding and the pull threshold,
	 * for the footer too.
	 */
	private int mHeaderHeight;

	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	/**
	 * The end of the current or latest pull, always a single mode bit.
	 */
	private int mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	private boolean mPullToRefreshEnabled = true;
	private boolean mIsBeingDragged = false;
	private float mInitialMotionY;
	private float mLastMotionY;
	private int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Builds the view that is refreshed (a ListView, a WaterFallView...).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Without the attribute only the head can be pulled.
		mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view whatever height header and footer
		// leave.
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		mHeaderLayout = new LoadingLayout(context, true);
		addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterLayout = new LoadingLayout(context, false);
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unspecified before any layout pass, so the height is known in time for the
		// padding.
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();

		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			int color = a.getColor(R.styleable.PullToRefresh_headerTextColor, 0xff000000);
			mHeaderLayout.setTextColor(color);
			mFooterLayout.setTextColor(color);
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			int background = a.getResourceId(R.styleable.PullToRefresh_headerBackground, 0);
			// A resource id of 0 means the attribute holds a plain colour rather than a drawable.
			if (background != 0) {
				mHeaderLayout.setBackgroundResource(background);
				mFooterLayout.setBackgroundResource(background);
			} else {
				int color = a.getColor(R.styleable.PullToRefresh_headerBackground, 0);
				mHeaderLayout.setBackgroundColor(color);
				mFooterLayout.setBackgroundColor(color);
			}
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			int background = a.getResourceId(R.styleable.PullToRefresh_adapterViewBackground, 0);
			if (background != 0) {
				refreshableView.setBackgroundResource(background);
			} else {
				refreshableView.setBackgroundColor(a.getColor(R.styleable.PullToRefresh_adapterViewBackground, 0));
			}
		}
		a.recycle();
		updateUIForMode();
	}

	/**
	 * Hides the ends the mode does not pull and moves the shown ones just out of sight.
	 */
	private void updateUIForMode() {
		mHeaderLayout.setVisibility((mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility((mMode & MODE_PULL_UP_TO_REFRESH) != 0 ? View.VISIBLE : View.GONE);
		// Padding of minus the header height pushes the header above the top edge and the footer
		// below the bottom; negative scrollY reveals the header, positive the footer.
		setPadding(0, (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? -mHeaderHeight : 0, 0,
				(mMode & MODE_PULL_UP_TO_REFRESH) != 0 ? -mHeaderHeight : 0);
		// With both bits set the head is chosen.
		mCurrentMode = (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? MODE_PULL_DOWN_TO_REFRESH : MODE_PULL_UP_TO_REFRESH;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getHeaderView() {
		return mHeaderLayout;
	}

	public final LoadingLayout getFootView() {
		return mFooterLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	/**
	 * Shows the time of the last refresh under the header (head true) or the footer.
	 */
	public final void setRefreshTime(boolean head, String time) {
		(head ? mHeaderLayout : mFooterLayout).setRefreshTime(time);
	}

	/**
	 * Shows the header refreshing, scrolled into sight, as if it had been pulled.
	 */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Shows the header refreshing; doScroll false leaves it where it is.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			mCurrentMode = (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? MODE_PULL_DOWN_TO_REFRESH : MODE_PULL_UP_TO_REFRESH;
			setRefreshingInternal(doScroll);
			// Set after setRefreshingInternal, which writes REFRESHING; both values count as
			// refreshing.
			mState = MANUAL_REFRESHING;
		}
	}

	private boolean isRefreshing() {
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}

	/**
	 * Ends a refresh: header and footer go back to their pull labels and out of sight.
	 */
	public final void onRefreshComplete() {
		// Calling it when idle does nothing, so no second scroll starts.
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	private void resetHeader() {
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		// Both ends are reset, since either may be showing the refreshing look.
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	private void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;
		if (mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) {
			mHeaderLayout.refreshing();
			if (doScroll) {
				// Scrolling by exactly the header height brings the whole header into sight.
				smoothScrollTo(-mHeaderHeight);
			}
		} else {
			mFooterLayout.refreshing();
			if (doScroll) {
				smoothScrollTo(mHeaderHeight);
			}
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || isRefreshing()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every later move is taken without checking again.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				final float dy = event.getY() - mLastMotionY;
				// The slop is measured from the down position, and its sign picks the end; a view
				// ready at both ends, such as a short list, pulls whichever way the finger goes.
				if (Math.abs(dy) > mTouchSlop) {
					if (dy >= 0.0001f && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
						// mInitialMotionY stays at the down position, so the pulled distance
						// includes the slop.
						mLastMotionY = event.getY();
						mIsBeingDragged = true;
						mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
					} else if (dy <= -0.0001f && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
						mLastMotionY = event.getY();
						mIsBeingDragged = true;
						mCurrentMode = MODE_PULL_UP_TO_REFRESH;
					}
				}
				break;
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || isRefreshing()) {
			return false;
		}
		// A down flagged as touching a screen edge is left to others.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// Claiming the down when the view is at an end makes the following moves arrive
				// here even if no child took it.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// A pull past the threshold with a listener starts a refresh, shown before the
					// listener is told; otherwise the end scrolls back.
					if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
						setRefreshingInternal(true);
						mOnRefreshListener.onRefresh(mCurrentMode == MODE_PULL_DOWN_TO_REFRESH ? 0 : 1);
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * On a down either end will do, since the direction is not yet known.
	 */
	private boolean isReadyForPull() {
		return ((mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown())
				|| ((mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp());
	}

	/**
	 * Follows the finger (at half its speed) and switches the label between pull and release once
	 * the whole header or footer is in sight.
	 */
	private void pullEvent() {
		final int newHeight;
		if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			// Footer: finger travel upward, never below 0, halved; 300 px up gives scrollY 150.
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			// Header: downward travel as a negative value, halved; 300 px down gives -150.
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		scrollTo(0, newHeight);
		if (newHeight != 0) {
			LoadingLayout layout = mCurrentMode == MODE_PULL_UP_TO_REFRESH ? mFooterLayout : mHeaderLayout;
			// Release needs more than the header height of scroll, so twice that of finger travel:
			// a 120 px header needs over 240 px.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	private void smoothScrollTo(int y) {
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
		}
		// A running scroll is stopped first; if already at y, nothing new starts.
		if (getScrollY() != y) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(mSmoothScrollRunnable);
		}
	}

	/**
	 * Scrolls from one place to another in ANIMATION_DURATION, a step every 16 ms.
	 */
	private final class SmoothScrollRunnable implements Runnable {
		private final int mScrollFromY;
		private final int mScrollToY;
		/**
		 * The clock starts at the first run, so any delay before the first frame does not shorten
		 * the animation.
		 */
		private long mStartTime = -1;
		private boolean mContinueRunning = true;

		SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			}
			long elapsed = SystemClock.uptimeMillis() - mStartTime;
			float fraction = Math.min(1f, elapsed / (float) ANIMATION_DURATION);
			// Linear: from -120 to 0 at 95 ms the fraction is 0.5 and y is -60.
			int y = mScrollFromY + Math.round((mScrollToY - mScrollFromY) * fraction);
			scrollTo(0, y);
			// The frame with fraction 1 lands exactly on the target and posts nothing more; stop()
			// clears the flag and drops any queued frame.
			if (mContinueRunning && fraction < 1f) {
				postDelayed(this, 16);
			}
		}

		void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
