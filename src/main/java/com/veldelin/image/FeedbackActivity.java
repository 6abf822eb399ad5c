/*
 * Feedback page: the text entered is required, the contact is optional, and the two are put into
 * an email to the developer address. The page closes only once the mail app has been started.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelin.image.util.Tools;

/**
 * 意见反馈页：内容和联系方式通过邮件发给开发者
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText mEditContent;
	private EditText mEditContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_page);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContacts = (EditText) findViewById(R.id.edit_contacts);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.button_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.button_submit:
			sendFeedback();
			break;
		}
	}

	private void sendFeedback() {
		String content = mEditContent.getText().toString().trim();
		// Input that is empty after trimming only shows a toast, and the page stays open.
		if (content.length() <= 0) {
			Toast.makeText(this, R.string.input_null, Toast.LENGTH_SHORT).show();
			return;
		}
		String contacts = mEditContacts.getText().toString().trim();

		Intent intent = Tools.getEmailIntent(this);
		// The message/rfc822 type asks for apps that send email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.develop_email_address) });
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
		// The format gets the content first and then the contacts, which may be an empty string.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_content, content, contacts));
		try {
			startActivity(intent);
			// The page finishes only after startActivity returns; if no app takes the intent, the
			// toast shows and the typed text stays.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
