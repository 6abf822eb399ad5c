/*
 * Submission page: the user picks an image, enters a title and nickname, marks ownership and
 * chooses a type. Submit checks the input and sends it as an email with the image attached to the
 * work address. The image URI comes back through onActivityResult, and the type index through the
 * single-choice dialog.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.util.Tools;

/**
 * 投稿页：选择图片，填写标题、昵称、类型，通过邮件附图发送
 */
public class SubmitActivity extends Activity implements View.OnClickListener {

	/**
	 * Lets onActivityResult tell the image picker's result apart.
	 */
	private static final int REQUEST_SELECT_IMAGE = 1;

	private EditText mEditTitle;
	private EditText mEditNick;
	private CheckBox mCheckOwner;
	private ImageView mImageContent;
	private TextView mTextType;
	private String[] mTypes;
	/**
	 * Index into mTypes; the first type is chosen until the user picks another.
	 */
	private int mTypeIndex = 0;
	/**
	 * Null until the picker returns an image; submit refuses to send while it is null.
	 */
	private Uri mImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_page);

		mEditTitle = (EditText) findViewById(R.id.edit_title);
		mEditNick = (EditText) findViewById(R.id.edit_nick);
		mCheckOwner = (CheckBox) findViewById(R.id.checkBox_is_owner);
		mImageContent = (ImageView) findViewById(R.id.image_submit_content);
		mTextType = (TextView) findViewById(R.id.text_image_type);
		mTypes = getResources().getStringArray(R.array.image_types);
		mTextType.setText(mTypes[mTypeIndex]);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.layout_submit_image).setOnClickListener(this);
		findViewById(R.id.layout_select_type).setOnClickListener(this);
		findViewById(R.id.button_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_submit_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_SELECT_IMAGE);
			break;
		case R.id.layout_select_type:
			// The dialog opens with the current type already checked, and a choice closes it at
			// once.
			new AlertDialog.Builder(this).setTitle(R.string.select_type)
					.setSingleChoiceItems(mTypes, mTypeIndex, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTypeIndex = which;
							mTextType.setText(mTypes[which]);
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.button_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the earlier image, if any, in place.
		if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			mImageUri = data.getData();
			mImageContent.setImageURI(mImageUri);
		}
	}

	private void submit() {
		String title = mEditTitle.getText().toString().trim();
		String nick = mEditNick.getText().toString().trim();
		// The checks run in order title, nickname, image, and only the first one that fails shows
		// its toast.
		if (title.length() <= 0) {
			Toast.makeText(this, R.string.msg_title_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (nick.length() <= 0) {
			Toast.makeText(this, R.string.msg_nick_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mImageUri == null) {
			Toast.makeText(this, R.string.msg_image_null, Toast.LENGTH_SHORT).show();
			return;
		}

		String owner = getString(mCheckOwner.isChecked() ? R.string.yes : R.string.no);
		Intent intent = Tools.getEmailIntent(this);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.work_email_address) });
		// The subject is the upload_image string with the title appended.
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.upload_image) + title);
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.upload_image_content, title, nick, owner, mTypes[mTypeIndex]));
		intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
		try {
			startActivity(intent);
			// The page closes only once the mail app has started, so a failure keeps all the
			// input.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
