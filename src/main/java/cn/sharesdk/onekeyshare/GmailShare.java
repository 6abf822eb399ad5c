/*
 * Gmail target; it reuses sendEmail but compares unequal to an EmailShare, since equality needs
 * the same class.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.pm.ResolveInfo;

/** Shares by the Gmail app. */
public class GmailShare extends EmailShare {

	public GmailShare(Context context, ResolveInfo resolveInfo) {
		super(context, resolveInfo);
	}

	@Override
	public String getName() {
		return "Gmail";
	}
}
