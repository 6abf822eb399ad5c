package com.veldelin.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Download progress of a picture, 0-100; the layout gives it the horizontal bar style.
 */
public class LoadingProgress extends ProgressBar {

	public LoadingProgress(Context context) {
		this(context, null);
	}

	public LoadingProgress(Context context, AttributeSet attrs) {
		// The platform horizontal style is the default unless the layout sets another.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// The maximum of 100 makes setProgress take a percentage.
		setMax(100);
	}
}
