/*
 * App-recommendation dialog: the suggestion text is copied to the clipboard, or put into an email
 * or SMS. Every tap closes the dialog.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.veldelin.image.util.Tools;

/**
 * 推荐给朋友：复制推荐语，或通过邮件、短信发送
 */
public class ShareAppDialog extends Activity implements View.OnClickListener {

	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_suggest_dialog);

		mContent = getString(R.string.app_suggest_content);
		findViewById(R.id.button_copy_app_info).setOnClickListener(this);
		findViewById(R.id.button_via_email).setOnClickListener(this);
		findViewById(R.id.button_via_mms).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent stays null for copy and cancel, so those only close the dialog.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.button_copy_app_info:
			Tools.copyTextToClipboard(this, mContent);
			Toast.makeText(this, R.string.copy_to_clipboard_complete, Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_via_email:
			intent = Tools.getEmailIntent(this);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_suggest_title));
			intent.putExtra(Intent.EXTRA_TEXT, mContent);
			break;
		case R.id.button_via_mms:
			// "smsto:" without a number opens the messaging app, where the user picks the
			// recipient.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", mContent);
			break;
		}
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
		}
		// The dialog closes on every button, even when no app could take the intent.
		finish();
	}
}
