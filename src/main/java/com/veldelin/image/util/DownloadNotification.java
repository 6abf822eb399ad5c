/*
 * Posts an ongoing notification that cannot be swiped away under a caller-chosen id, then rewrites
 * its text with download progress. The notification is removed when notify reports current equal
 * to total, or when cancel is called. Each instance controls only the notification with its own
 * id.
 */
package com.veldelin.image.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veldelin.image.R;

public class DownloadNotification {
	private Context mContext;
	private int mId;
	private String mTitle;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mContentIntent;

	public DownloadNotification(Context context, String title, int id) {
		this.mContext = context;
		this.mTitle = title;
		mId = id;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Display a notification in the notification bar.
		mNotification = new Notification(R.drawable.ic_launcher,
				String.format(mContext.getString(R.string.notify_download_title), title),
				System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		Intent notifyIntent = new Intent("");
		mContentIntent = PendingIntent.getBroadcast(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mContext, mNotification.tickerText, "", mContentIntent);
		// Cancelling before posting makes a leftover notification with the same id, for example
		// from an earlier download, get replaced rather than updated in place.
		mNotificationManager.cancel(mId);
		mNotificationManager.notify(mId, mNotification);
	}

	public void cancel() {
		mNotificationManager.cancel(mId);
	}

	/**
	 * Reposts the notification with the formatted title and the "current/total" counts. When
	 * current equals total it is cancelled straight after, so a finished download leaves nothing
	 * in the bar.
	 */
	public void notify(int current, int total) {
		String text = String.format(mContext.getString(R.string.notify_download_title_format),
				mTitle, current, total);
		mNotification.tickerText = text;
		mNotification.setLatestEventInfo(mContext, text, "", mContentIntent);
		mNotificationManager.notify(mId, mNotification);
		if (current == total) 
			mNotificationManager.cancel(mId);
	}
}
