package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.pm.ResolveInfo;

/** Shares by the messaging (MMS) app; it reads the text from "sms_body". */
public class MMSShare extends CustomShare {

	public MMSShare(Context context, ResolveInfo resolveInfo) {
		super(context, resolveInfo);
	}

	@Override
	public String getName() {
		return "ShortMessage";
	}

	/**
	 * The text goes under "sms_body" instead of EXTRA_TEXT. The image is attached as it is for
	 * email.
	 */
	public void sendMMS(String text, String imagePath) {
		send("sms_body", text, imagePath);
	}
}
