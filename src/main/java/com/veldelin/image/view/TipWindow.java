package com.veldelin.image.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup showing a content view at a place on the anchor's window; a touch outside closes it.
 */
public class TipWindow {
	private View mAnchor;
	private PopupWindow mPopup;

	public TipWindow(View anchor, View content) {
		mAnchor = anchor;
		mPopup = new PopupWindow(content);
		// Focusable, and given a transparent background, so that outside touches reach the popup
		// and close it.
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Chooses how the popup comes and goes: 1 fades, 2 grows like a dialog, others none.
	 */
	public void setStyle(int style) {
		switch (style) {
		case 1:
			mPopup.setAnimationStyle(android.R.style.Animation_Toast);
			break;
		case 2:
			mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			break;
		default:
			mPopup.setAnimationStyle(-1);
			break;
		}
	}

	/**
	 * Must be called before show. A PopupWindow built from a view alone has a width and height of
	 * 0.
	 */
	public void setSize(int width, int height) {
		mPopup.setWidth(width);
		mPopup.setHeight(height);
	}

	/**
	 * Shows the content with its top left corner at (x, y) of the anchor's window.
	 */
	public void show(int x, int y) {
		mPopup.showAtLocation(mAnchor, Gravity.LEFT | Gravity.TOP, x, y);
	}

	public void close() {
		mPopup.dismiss();
	}
}
