/*
 * Email target whose send puts the text under EXTRA_TEXT and attaches the image when its file
 * exists.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/** Shares by the stock email app. */
public class EmailShare extends CustomShare {

	public EmailShare(Context context, ResolveInfo resolveInfo) {
		super(context, resolveInfo);
	}

	@Override
	public String getName() {
		return "Email";
	}

	/**
	 * Sends through CustomShare.send with EXTRA_TEXT as the text key.
	 */
	public void sendEmail(String text, String imagePath) {
		send(Intent.EXTRA_TEXT, text, imagePath);
	}
}
