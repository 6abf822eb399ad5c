/*
 * Shows the account settings screen, lets the user log in through QZone or SinaWeibo via ShareSDK
 * or log out, and keeps the logged-in user's platform, name, id, sex and avatar in default shared
 * preferences. A login choice goes to OptionDialog through startActivityForResult.
 * onActivityResult maps the chosen option to a platform and calls authorize. The callbacks then
 * arrive in onComplete, which first requests the user's info and then hands the built User to
 * updateCurrentUser on the main thread. A null mLoginPlatform is the logged-out state that
 * onCreate, onClick and the logout dialog test and set. When opened with the auto-login extra, the
 * screen finishes itself after a successful login or a cancelled choice.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.model.User;
import com.veldelin.image.util.Logs;
import com.veldelin.net.WebUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener, PlatformActionListener {
	/**
	 * Request code matched in onActivityResult to recognise the answer from the login choice
	 * dialog.
	 */
	private static final int REQUEST_CHOOSE_LOGIN = 1;
	private static final String TAG = "AccountActivity";
	
	/**
	 * Shared preference keys for the logged-in user, written together in updateCurrentUser and
	 * removed together on logout; the platform key alone decides whether someone counts as logged
	 * in.
	 */
	static final String PREF_LOGIN_USER_ID = "login_user_id";
	static final String PREF_LOGIN_USER_NAME = "login_user_name";
	static final String PREF_LOGIN_USER_SEX = "login_user_sex";
	static final String PREF_LOGIN_USER_PLATFORM = "login_user_platform";
	static final String PREF_LOGIN_USER_AVATAR = "login_user_avatar";
	
	/**
	 * Intent boolean extra; when it is true and no one is logged in, onCreate opens the login
	 * choice at once, and the screen closes itself after login or cancel.
	 */
	static final String EXTRA_AUTOLOGIN = "show_login_dialog";

	private TextView mTextUserName;
	private ImageView mImageUserPlatform;
	private String mLoginPlatform;
	private String mLoginUserName;
	private ImageView mImageLoginIndicator;
	private View mUserInfoLayout;
	private ProgressDialog mDialog;

	/**
	 * Read from the intent only in the logged-out branch of onCreate, so it stays false when the
	 * screen opens with a user already logged in.
	 */
	private boolean mAutoLogin = false;


	/**
	 * Message codes for mHandler that show or hide the shared loading dialog, so callbacks on
	 * other threads can drive it.
	 */
	static final int MSG_SHOW_DIALOG = 1000;
	static final int MSG_HIDE_DIALOG = 1001;
	
	/**
	 * Created while the activity is constructed, so its messages and posted Runnables run on the
	 * main thread; the dialog and view changes from the ShareSDK callbacks and the login thread go
	 * through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				// The progress dialog is created on the first show and reused by later show and
				// hide messages.
				if (mDialog == null) {
					mDialog = new ProgressDialog(AccountActivity.this);
					mDialog.setMessage(getString(R.string.dialog_loading));
				}
				// show can throw if the window can no longer be used; the exception is only
				// printed, so message handling goes on.
				try {
					mDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_HIDE_DIALOG:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);

		findViewById(R.id.btn_back).setOnClickListener(this);

		findViewById(R.id.layout_setting_login).setOnClickListener(this);
		findViewById(R.id.layout_setting_bind_account).setOnClickListener(this);

		mUserInfoLayout = findViewById(R.id.layout_login_user);
		mTextUserName = (TextView) findViewById(R.id.text_login_username);
		mImageUserPlatform = (ImageView) findViewById(R.id.image_login_icon);

		mImageLoginIndicator = (ImageView) findViewById(R.id.image_setting_login);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		mLoginPlatform = pref.getString(PREF_LOGIN_USER_PLATFORM, null);
		mLoginUserName = pref.getString(PREF_LOGIN_USER_NAME, null);
		
		// With no saved platform, hide the user panel, show the login indicator, and possibly
		// start login at once.
		if (mLoginPlatform == null) {
			mUserInfoLayout.setVisibility(View.GONE);
			mImageLoginIndicator.setVisibility(View.VISIBLE);
			
			mAutoLogin = getIntent().getBooleanExtra(EXTRA_AUTOLOGIN, false);
			if (mAutoLogin) {
				createLoginDialog();
			}
		}
		else {
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mImageLoginIndicator.setVisibility(View.GONE);
			mTextUserName.setText(mLoginUserName);
			mImageUserPlatform.setImageResource(getPlatformIconId(mLoginPlatform));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismisses any loading dialog left open by an unfinished login when the screen stops.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.layout_setting_login:
			// The same row toggles: it logs in when logged out and otherwise asks to confirm
			// logout.
			if (mLoginPlatform == null) {
				createLoginDialog();
			}
			else {
				createLogoutDialog();
			}
			break;

		case R.id.layout_setting_bind_account:
			Intent intent = new Intent(this, OAuthSettingPage.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * The answer comes back to onActivityResult under REQUEST_CHOOSE_LOGIN as an "option_id" int.
	 */
	private void createLoginDialog() {
		final String[] loginOptions = getResources().getStringArray(R.array.acount_login_types);
		
		Intent intent = new Intent(this, OptionDialog.class);
		intent.putExtra("extra_params", loginOptions);
		intent.putExtra("extra_title", getString(R.string.account_login));
		
		startActivityForResult(intent, REQUEST_CHOOSE_LOGIN);
	}

	private void createLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.logout_dialog_title);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the in-memory login, blanks the user views and removes every stored user
				// key in one commit, which returns the screen to the logged-out state.
				mLoginPlatform = null;
				mLoginUserName = null;
				mTextUserName.setText("");
				mImageUserPlatform.setImageDrawable(null);
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AccountActivity.this);
				pref.edit().remove(PREF_LOGIN_USER_PLATFORM)
				.remove(PREF_LOGIN_USER_NAME).remove(PREF_LOGIN_USER_ID)
				.remove(PREF_LOGIN_USER_AVATAR)
				.remove(PREF_LOGIN_USER_SEX).commit();
				
				mImageLoginIndicator.setVisibility(View.VISIBLE);
				mUserInfoLayout.setVisibility(View.GONE);
				
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than OK ends an auto-login screen before the default handling runs.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_LOGIN) {
				// Option 1 picks QZone and option 2 picks SinaWeibo; any other value, including
				// the default 0 when the extra is missing, counts as no choice.
				int item = data.getIntExtra("option_id", 0);
				
				Platform platform;
				if (item == 1) {
					platform = ShareSDK.getPlatform(this, "QZone");
				}
				else if (item == 2) {
					platform = ShareSDK.getPlatform(this, "SinaWeibo");
				}
				else {
					if (mAutoLogin) {
						finish();
					}
					return;
				}
				
				// Both branches register this activity as the listener and then authorize; the end
				// of authorization arrives in onComplete as ACTION_AUTHORIZING.
				if (platform.isValid()) {
					platform.setPlatformActionListener(this);
					platform.authorize();
				}
				else {
					platform.setPlatformActionListener(this);
					platform.authorize();
				}
			}
		}
		else {
			if (mAutoLogin) {
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info request hides the dialog, because that request is the step
		// that showed it.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Second step: the user info has arrived, so the dialog is hidden and a User is built from
		// the response; a null User leaves the screen unchanged.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
			final User user = User.constructUser(platform, res);
			if (user != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateCurrentUser(platform, user);
					}
				});
			}
		}
		else if (action == Platform.ACTION_AUTHORIZING) {
			// First step: authorization has finished, so the loading dialog is shown and
			// showUser(null) requests the user's info, whose result returns here as
			// ACTION_USER_INFOR.
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
			platform.showUser(null);
		}
	}

	/**
	 * Registers the user with the server on a new thread by posting the user's fields to a login
	 * URL for the platform, then on the main thread either applies the login or toasts the
	 * server's report.
	 */
	protected void loginUser(final Platform platform, final User user) {
		Thread t = new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

				String result = null;
				// Only QZone and SinaWeibo are handled; any other platform leaves result null, so
				// nothing is parsed and the dialog is just hidden.
				if (platform.getName().equals("QZone")) {
					String url = "http://khd.example/login/qq/";
					Map<String, String> params = new HashMap<String, String>(5);
					params.put("yonghu", user.nickname);
					params.put("qqid", user.id);
					params.put("touxiang", user.touxiang);
					params.put("sex", user.sex);
					params.put("app", getPackageName());

					try {
						result = WebUtility.doPost(url, params);
					} catch (VeldelinException e) {
						e.printStackTrace();
					}
				}
				else if (platform.getName().equals("SinaWeibo")) {
					String url = "http://khd.example/login/weibo/";
					Map<String, String> params = new HashMap<String, String>(5);
					params.put("yonghu", user.nickname);
					params.put("weiboid", user.id);
					params.put("touxiang", user.touxiang);
					params.put("sex", user.sex);
					params.put("app", getPackageName());

					try {
						result = WebUtility.doPost(url, params);
					} catch (VeldelinException e) {
						e.printStackTrace();
					}
				}

				if (!TextUtils.isEmpty(result)) {
					Logs.d(TAG, "register user, result = " + result);

					try {
						JSONObject json = new JSONObject(result);
						// status is true only when "jieguo" equals "chenggong"; a missing key
						// throws JSONException, which is printed and skips the posted update.
						final boolean status = json.getString("jieguo").equals("chenggong");
						final String report = json.getString("fankui");

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (status) {
									updateCurrentUser(platform, user);
								}
								else {
									Toast.makeText(AccountActivity.this, report, Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Also reached after a failed request, an empty result or bad JSON, so the dialog
				// shown at the start is hidden in those cases too.
				mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
			}
		};
		t.start();
	}

	private void updateCurrentUser(Platform platform, User user) {
		// The login is applied only while the platform reports a valid authorization; otherwise
		// nothing changes.
		if (platform.isValid()) {
			Logs.d(TAG, "updateCurrentUser, platform = " + platform.getName()
					+ "; userId = " + platform.getDb().getUserId());

			Toast.makeText(AccountActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
			
			String platformName = platform.getName();
			
			mLoginPlatform = platformName;
			mLoginUserName = user.nickname;
			mTextUserName.setText(mLoginUserName);
			
			int iconId = getPlatformIconId(platformName);
			// getIdentifier returns 0 when no matching drawable exists, and in that case the
			// current icon is kept.
			if (iconId != 0) {
				mImageUserPlatform.setImageResource(iconId);
			}
			mImageLoginIndicator.setVisibility(View.GONE);
			mUserInfoLayout.setVisibility(View.VISIBLE);
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Stores the same keys that onCreate reads back and logout removes; commit writes them
			// synchronously.
			pref.edit().putString(PREF_LOGIN_USER_PLATFORM, platform.getName())
			.putString(PREF_LOGIN_USER_NAME, user.nickname)
			.putString(PREF_LOGIN_USER_ID, user.id)
			.putString(PREF_LOGIN_USER_SEX, user.sex)
			.putString(PREF_LOGIN_USER_AVATAR, user.touxiang)
			.commit();
			
			if (mAutoLogin) {
				finish();
			}
		}
	}

	/**
	 * Looks up the drawable "logo_" plus the lowercased name, with QZone mapped to QQ. For
	 * example, "SinaWeibo" gives logo_sinaweibo and "QZone" gives logo_qq. The result is 0 when no
	 * such drawable exists.
	 */
	private int getPlatformIconId(String platformName) {
		String name = platformName.equals("QZone") ? "QQ" : platformName;
		return getResources().getIdentifier("logo_" + name.toLowerCase(),
				"drawable", getPackageName());
	}

	/**
	 * Reads the nickname stored in the platform's database and turns null, an empty value or the
	 * literal text "null" into an empty string.
	 */
	private String getUserName(Platform platform) {
		String name = platform.getDb().get("nickname");
		if (name == null || name.length() <= 0 || "null".equals(name)) {
			name = "";
		}

		return name;
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// As in onCancel, only a failed user-info request hides the dialog; errors in other
		// actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
		}
	}
}
