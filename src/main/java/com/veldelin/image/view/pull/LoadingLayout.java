/*
 * Inflates the pull-to-refresh layout into itself and switches its label, arrow and spinner
 * between three looks: pulling, ready to release, and refreshing. Header and footer share this
 * layout with mirrored arrows chosen by isHead. reset returns to the pulling look, and both the
 * constructor and setLabels call it so the current labels show at once.
 */
package com.veldelin.image.view.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.image.R;

/**
 * Header or footer of a PullToRefreshBase (layout pull_to_refresh_header): an arrow, the pull /
 * release / refreshing label, a progress circle while refreshing and the last refresh time.
 */
public class LoadingLayout extends FrameLayout {

	private final ImageView mArrowImage;
	private final View mProgress;
	private final TextView mText;
	private final TextView mTimeLabel;
	private final TextView mTime;
	private final int mArrowPull;
	private final int mArrowRelease;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	/**
	 * @param isHead the header (arrow down while pulling) or the footer (arrow up while pulling)
	 */
	public LoadingLayout(Context context, boolean isHead) {
		super(context);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mArrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		mProgress = header.findViewById(R.id.pull_to_refresh_progress);
		mTimeLabel = (TextView) header.findViewById(R.id.pull_time_label);
		mTime = (TextView) header.findViewById(R.id.pull_header_time);
		// The header shows the down arrow while pulling and the up arrow once release would
		// refresh; the footer the reverse.
		mArrowPull = isHead ? R.drawable.blue_arrow_down : R.drawable.blue_arrow_up;
		mArrowRelease = isHead ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down;
		mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		reset();
	}

	public void reset() {
		mText.setText(mPullLabel);
		mArrowImage.setImageResource(mArrowPull);
		// refreshing hides the arrow and shows the progress circle, so reset has to undo both.
		mArrowImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Only the label and arrow change; visibility stays as set before.
	 */
	public void releaseToRefresh() {
		mText.setText(mReleaseLabel);
		mArrowImage.setImageResource(mArrowRelease);
	}

	public void pullToRefresh() {
		mText.setText(mPullLabel);
		mArrowImage.setImageResource(mArrowPull);
	}

	public void refreshing() {
		mText.setText(mRefreshingLabel);
		// INVISIBLE keeps the arrow's space in the layout while the progress circle shows.
		mArrowImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void setLabels(String pullLabel, String refreshingLabel, String releaseLabel) {
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;
		mReleaseLabel = releaseLabel;
		reset();
	}

	public void setRefreshTimeLabel(String label) {
		mTimeLabel.setText(label);
	}

	public void setRefreshTime(String time) {
		mTime.setText(time);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
		mTimeLabel.setTextColor(color);
		mTime.setTextColor(color);
	}
}
