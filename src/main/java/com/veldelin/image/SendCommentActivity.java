/*
 * Comment box that sends its text for the given picture under the logged-in user's id and name
 * read from default preferences. It counts characters against 140 and disables Send while a
 * request is running. If the send succeeds and share-while-comment is on, the trimmed comment is
 * also shared to every bound ShareSDK platform. In both cases the button is then reset.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Tools;

import java.util.ArrayList;

/**
 * Comment box for the picture in "extra_picture", sent as the user AccountActivity logged in.
 */
public class SendCommentActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the counter's denominator, e.g. 12 characters show "12/140".
	 */
	private static final int MAX_LENGTH = 140;

	private Picture mPicture;
	private EditText mEditComment;
	private TextView mTextCounter;
	private Button mBtnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
		mPicture = getIntent().getParcelableExtra("extra_picture");
		mEditComment = (EditText) findViewById(R.id.edit_comment);
		mTextCounter = (TextView) findViewById(R.id.text_word_counter);
		mBtnSend = (Button) findViewById(R.id.button_send_comment);
		mBtnSend.setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		mTextCounter.setText("0/" + MAX_LENGTH);
		mEditComment.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				mTextCounter.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			finish();
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String platform = pref.getString(AccountActivity.PREF_LOGIN_USER_PLATFORM, null);
		// AccountActivity logs in with the QQ id for QZone and the Weibo id for SinaWeibo.
		String userType = "SinaWeibo".equals(platform) ? "weiboid" : "qqid";
		final String content = mEditComment.getText().toString();
		// Send is disabled until a result comes back, so one tap cannot start a second request.
		mBtnSend.setEnabled(false);
		mBtnSend.setText(R.string.sending_comment);
		// When no one is logged in, the user id and name fall back to empty strings.
		Tools.sendComment(this, content, mPicture.id, userType, pref.getString(AccountActivity.PREF_LOGIN_USER_ID, ""),
				pref.getString(AccountActivity.PREF_LOGIN_USER_NAME, ""), new VeldelinData.OnLoadCompleteListener() {
					public void onDataLoaded(Object data) {
						// The data is read as a Boolean success flag; the share runs only when it
						// is true and the setting is on.
						if ((Boolean) data && VeldelinConfig.Setting.shareWhileComment) {
							shareComment(content.trim());
						}
						// Called after success as well, so the button always returns to "send" and
						// the page stays open.
						onError();
					}

					public void onError() {
						mBtnSend.setEnabled(true);
						mBtnSend.setText(R.string.send_comment);
					}
				});
	}

	/** The comment goes to every platform the user has bound. */
	private void shareComment(String content) {
		Platform[] platforms = ShareSDK.getPlatformList(this);
		ArrayList<Platform> bound = new ArrayList<Platform>();
		// A null platform list is treated as empty, so nothing is shared.
		if (platforms != null) {
			for (Platform platform : platforms) {
				if (platform.isValid()) {
					bound.add(platform);
				}
			}
		}
		Tools.sharePictureWithContent(this, bound.toArray(new Platform[0]), mPicture, content);
	}
}
