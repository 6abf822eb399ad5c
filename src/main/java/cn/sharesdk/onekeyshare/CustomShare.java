package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * A share target that is an installed app (email, Gmail, MMS) rather than a ShareSDK platform: it
 * sends ACTION_SEND to the app it was made from. Two are equal when they stand for the same app.
 */
public abstract class CustomShare {
	protected Context mContext;
	protected ResolveInfo mResolveInfo;

	public CustomShare(Context context, ResolveInfo resolveInfo) {
		mContext = context;
		mResolveInfo = resolveInfo;
	}

	/** "Email", "Gmail" or "ShortMessage", as ShareAllGird tests them. */
	public abstract String getName();

	/** Starts the app's ACTION_SEND with the text under textKey and the image file if there is one. */
	protected void send(String textKey, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The intent targets the resolved activity directly, so no chooser is shown.
		intent.setClassName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name);
		intent.putExtra(textKey, text);
		// The image is attached only when the path is non-empty and the file exists. Otherwise the
		// intent is sent as plain text.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		// NEW_TASK lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public boolean equals(Object o) {
		// Classes must match, so an EmailShare and a GmailShare of the same package are never
		// equal. Only the package name is compared.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return mResolveInfo.activityInfo.packageName
				.equals(((CustomShare) o).mResolveInfo.activityInfo.packageName);
	}

	@Override
	public int hashCode() {
		// The hash uses the same field as equals.
		return mResolveInfo.activityInfo.packageName.hashCode();
	}
}
