/*
 * Posts a text status, optionally with an image file, to one of several networks through a helper
 * built from the given Context. Each send method checks the helper's isVerified flag. When it is
 * false, the method only starts that helper's login and returns without posting or calling the
 * listener. When it is true, the upload runs on a new background thread, and the helper's int
 * result goes to the listener: 1001 means success, and any other value is a failure with that
 * code.
 */
package com.sytarix.share;

import android.content.Context;

import java.io.File;

public class SNSShare {

	/**
	 * @param filename
	 *            can be null
	 */
	public static void sendQQBlog(Context context,
			final String status, final String filename, final ShareListener listener) {
		final QQBloghelper mQweibo = new QQBloghelper(context);

		if (mQweibo.isVerified) {

			// The helper call blocks on the network, so it runs off the caller's thread, and the
			// listener callbacks are invoked on this worker thread, not the UI thread.
			new Thread() {
				public void run() {
					int result = 0;
					if (filename == null)
						result = mQweibo.sengBlogWithText(status);
					else
						result = mQweibo.sengBlog(status, filename);
					if (result == 1001) {
						if (listener != null)
							listener.onShareSuccess();
					} else {
						if (listener != null) {
							listener.onShareFailed(result, null);
						}
					}
				};
			}.start();

		} else {
			mQweibo.login();
		}
	}

	public static void sendSinaBlog(final Context context, final String text,
			final String filename, final ShareListener listener) {
		final SinaHelper sinaHelper = new SinaHelper(context);

		if (!sinaHelper.isVerified) {
			sinaHelper.login();
		} else {
			new Thread() {
				public void run() {
					int result = 0;
					if (filename != null) {
						File f = new File(filename);
						// images of 5 MB or more are rejected
						if (f.length() >= 5242880L) {
							// Oversized files are refused with code 1000 before any upload.
							// File.length() is 0 for a missing file, so a bad path still reaches
							// the helper.
							result = 1000;
						} else {
							result = sinaHelper
									.sendSinaBlog(context, text, filename);
						}
					} else {
						result = sinaHelper.sendSinaBlog(context, text, null);
					}
					if (result == 1001)
						listener.onShareSuccess();
					else
						listener.onShareFailed(result, "");
				};
			}.start();

		}
	}

	public static void sendRenRenBlog(final Context context, final String text,
			final String filename, final ShareListener listener) {
		final RenRenHelper helper = new RenRenHelper(context);

		if (!helper.isVerified) {
			helper.login();
		} else {
			new Thread() {
				public void run() {
					int result = 0;
					if (filename != null) {
						File f = new File(filename);
						if (f.length() >= 5242880L) {
							result = 1000;
						} else {
							result = helper
									.sendBlog(context, text, filename);
						}
					} else {
						result = helper.sendBlog(context, text, null);
					}
					if (result == 1001)
						listener.onShareSuccess();
					else
						listener.onShareFailed(result, "");
				};
			}.start();

		}
	}

	public static void sendQZoneBlog(final Context context, final String title,
			final String filename, final ShareListener listener) {
		final QZoneHelper helper = new QZoneHelper(context);

		if (!helper.isVerified) {
			helper.login();
		} else {
			new Thread() {
				public void run() {
					int result = 0;
					if (filename != null) {
						File f = new File(filename);
						if (f.length() >= 5242880L) {
							result = 1000;
						} else {
							result = helper
									.sendBlog(title, filename);
						}
					} else {
						result = helper.sendBlog(title, null);
					}
					if (result == 1001)
						listener.onShareSuccess();
					else
						listener.onShareFailed(result, "");
				};
			}.start();

		}
	}

	/**
	 * Receives the outcome of a send. onShareFailed gets the helper's result code, or 1000 for an
	 * oversized file, and a message that the send methods pass as null or empty.
	 */
	public interface ShareListener {
		public void onShareSuccess();

		public void onShareFailed(int errcode, String msg);
	}

}
