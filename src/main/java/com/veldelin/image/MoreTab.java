/*
 * Settings tab activity that shows three switches and a download-count choice taken from
 * VeldelinConfig.Setting. Each change goes both to that static field and to the default
 * SharedPreferences, so initAllSettings can restore it at the next start. It also shows the app
 * version and the image cache size, which is measured on a worker thread in onResume and again
 * after the cache is cleared. Rows open other activities or dialogs through one shared onClick.
 * Clearing the cache deletes files on a background thread and reports progress to a Handler on the
 * UI thread.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.util.FileSizeUtil;
import com.veldelin.image.util.Tools;
import com.veldelin.net.ImageLoader;

import java.io.File;

/**
 * Settings screen: mirrors the VeldelinConfig.Setting fields into SharedPreferences under the PREF_*
 * keys, and initAllSettings reads them back.
 */
public class MoreTab extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	/**
	 * These keys are written by onCheckedChanged and the download-count dialog and read by
	 * initAllSettings, so a key changed here no longer finds values saved under the old one.
	 */
	public static final String PREF_SHARE_ON_SAVE = "setting_share_while_save";
	public static final String PREF_SHARE_ON_COMMENT = "setting_share_while_comment";
	public static final String PREF_SHOW_COMMENT = "setting_auto_show_comment";
	public static final String PREF_DOWNLOAD_COUNT = "setting_download_count";
	
	private CheckBox mCheckShowComment;
	private CheckBox mCheckShareWhileSave;
	private CheckBox mCheckShareWhileComment;
	private TextView mTextCacheSize;
	private TextView mTextVersion;
	private TextView mTextDownLoadCount;
	/**
	 * Labels from R.array.download_counts; the stored index picks one, so the dialog and this
	 * array must use the same resource.
	 */
	private String[] mDownloadCountStrings; 
	private SharedPreferences mPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tab);
		
		// This is the same store initAllSettings reads, so values committed here are the ones
		// loaded at the next start.
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so mTextCacheSize is already set; measuring on every
		// resume picks up files added while another screen was showing.
		calculateCacheSize();
	}

	private void calculateCacheSize() {
		// Walking the cache directory can be slow, so it runs on a new thread and hands the result
		// back through runOnUiThread, because views may only be changed on the UI thread. A
		// failure is only printed, and the label keeps its previous text.
		new Thread() {
			public void run() {
				try {
					final String size = FileSizeUtil.getFileSizeString(new File(
							ImageLoader.getCachePath()));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mTextCacheSize.setText(size);
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void initViews() {

		mCheckShowComment = (CheckBox) findViewById(R.id.checkBox_setting_show_comment);
		mCheckShareWhileSave = (CheckBox) findViewById(R.id.checkBox_setting_save_share);
		mCheckShareWhileComment = (CheckBox) findViewById(R.id.checkBox_setting_comment_share);
		// The checkboxes are set before their listeners are attached, so restoring the saved state
		// does not fire onCheckedChanged and rewrite the preferences.
		mCheckShowComment.setChecked(VeldelinConfig.Setting.showComment);
		mCheckShareWhileSave.setChecked(VeldelinConfig.Setting.shareWhileFavourite);
		mCheckShareWhileComment.setChecked(VeldelinConfig.Setting.shareWhileComment);
		mCheckShowComment.setOnCheckedChangeListener(this);
		mCheckShareWhileSave.setOnCheckedChangeListener(this);
		mCheckShareWhileComment.setOnCheckedChangeListener(this);
		
		mTextDownLoadCount = (TextView)findViewById(R.id.text_setting_download_count_hint);
		mDownloadCountStrings = getResources().getStringArray(R.array.download_counts);	
		// The index comes from preferences and may exceed the array; in that case the hint keeps
		// its layout text instead of throwing ArrayIndexOutOfBoundsException.
		if(VeldelinConfig.Setting.downloadCountIndex < mDownloadCountStrings.length){
			mTextDownLoadCount.setText(mDownloadCountStrings[VeldelinConfig.Setting.downloadCountIndex]);
		}
		
		mTextVersion = (TextView) findViewById(R.id.text_setting_version);
		try {
			// The label is the current_version string followed by versionName; if the package
			// lookup fails, the label keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			
			mTextVersion.setText(getString(R.string.current_version)+ pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTextCacheSize = (TextView) findViewById(R.id.text_setting_cache_size);
		// This placeholder stays until the worker thread started in onResume posts the measured
		// size.
		mTextCacheSize.setText(R.string.calculating_size);
		
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.layout_setting_sns).setOnClickListener(this);
		findViewById(R.id.layout_setting_download_count).setOnClickListener(this);
		findViewById(R.id.layout_setting_clean_cache).setOnClickListener(this);
		findViewById(R.id.layout_setting_app_suggest).setOnClickListener(this);
		findViewById(R.id.layout_setting_submit).setOnClickListener(this);
		findViewById(R.id.layout_setting_share_app).setOnClickListener(this);
		findViewById(R.id.layout_setting_feedback).setOnClickListener(this);
		findViewById(R.id.layout_setting_check_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent variable declared in the sns case is reused by later cases, because all cases
		// share the switch's scope.
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;
		case R.id.layout_setting_sns:
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setting_download_count:
			createSelectDownloadCountDialog();
			break;
		case R.id.layout_setting_clean_cache:
			createCleanCacheDialog();
			break;
		case R.id.layout_setting_app_suggest:
			intent = new Intent(this, SuggestAppActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setting_submit:
			upload();
			break;
		case R.id.layout_setting_share_app:
			shareApp();
			break;
		case R.id.layout_setting_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setting_check_version:
			createCheckVersionDialog();
			break;
		}
	}

	private void search() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.serach_input_dialog, null, false);
		final EditText key = (EditText) view.findViewById(R.id.serach_keyword);
		final Button search = (Button) view.findViewById(R.id.search_ok);
		final Button cancel = (Button) view.findViewById(R.id.search_cancel);
		final AlertDialog dialog = builder.create();
		// Zero view spacing and a null window background let the inflated layout supply the
		// dialog's whole look. Its buttons come from that layout, not from the builder, so they
		// are wired here by hand.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.show();
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so a keyword of only spaces counts as empty: it shows
				// input_null and leaves the dialog open. Otherwise "  cat " is sent as "cat" under
				// extra_keyword.
				String k = key.getText().toString().trim();
				if (k.length() <= 0) {
					Toast.makeText(getApplicationContext(), R.string.input_null,
							Toast.LENGTH_SHORT).show();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					Intent intent = new Intent(MoreTab.this,
							SearchResultActivity.class);
					intent.putExtra("extra_keyword", k);
					startActivity(intent);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

	}

	private void shareApp() {
		Intent intent = new Intent(this, ShareAppDialog.class);
		startActivity(intent);
	}

	private void createSelectDownloadCountDialog() {
		// The checked row starts at the stored index. Picking a row updates the static setting,
		// the hint and the preferences, then closes the dialog. which indexes the same array as
		// mDownloadCountStrings, so the lookup stays in range.
		new AlertDialog.Builder(this).setSingleChoiceItems(R.array.download_counts, 
				VeldelinConfig.Setting.downloadCountIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VeldelinConfig.Setting.downloadCountIndex = which;
				mTextDownLoadCount.setText(mDownloadCountStrings[which]);
				// commit() writes to storage before returning, here on the UI thread.
				mPref.edit().putInt(PREF_DOWNLOAD_COUNT, which).commit();
				dialog.dismiss();
			}
		}).show();
	}
	
	private void createCheckVersionDialog() {
		Tools.checkUpdate(this, true);
	}

	private void createCleanCacheDialog() {
		// Deletion starts only from the positive button; the negative button's empty listener just
		// lets the dialog close.
		new AlertDialog.Builder(this)
				.setTitle(R.string.setting_clear_cache_warn)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearImageCache();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	protected void clearImageCache() {
		// The bar's max is the number of top-level cache entries, and each deleted entry advances
		// it by one. For example, 40 entries give max 40 and 40 progress messages before the
		// finish message.
		final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		final AlertDialog dialog = new AlertDialog.Builder(MoreTab.this)
				.setTitle(R.string.setting_clear_cache).setView(progressBar).create();
		dialog.setCanceledOnTouchOutside(false);

		File cache = new File(ImageLoader.getCachePath());
		// A missing directory, or one with no entries, shows no_image_to_clean; if listFiles
		// returns null, nothing is shown.
		if (cache.exists() && cache.isDirectory()) {
			final File[] files = cache.listFiles();
			if (files != null) {
				int count = files.length;
				if (count > 0) {
					progressBar.setMax(count);
					dialog.show();
					// what 0: progress update, what 1: deletion finished
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								progressBar.setProgress(msg.arg1);
							} else if (msg.what == 1) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(),
										R.string.clear_cache_complete,
										Toast.LENGTH_SHORT).show();
								// After deletion, two broadcasts tell other components the cache
								// changed, the size label is measured again, and ImageLoader's
								// in-memory images are dropped too.
								sendBroadcast(new Intent("com.veldelin.image.cache_cleared"));
								sendBroadcast(new Intent("com.veldelin.image.refresh_uistate"));
								calculateCacheSize();
								ImageLoader.cleanMemoryCache();
							}
						};
					};
					new Thread() {
						public void run() {
							int progress = 0;
							// The data cache folder is removed first and outside the count; only
							// entries of the image cache directory advance the progress.
							Tools.deleteFolder(ImageLoader.getDataCachePath());
							for (File file : files) {
								// Subdirectories go through Tools.deleteFolder by path, and plain
								// files are deleted directly. A failed delete is not checked and
								// still counts as progress.
								if (file.isDirectory()) {
									Tools.deleteFolder(file.getAbsolutePath());
								} else {
									file.delete();
								}
								progress++;
								handler.obtainMessage(0, progress, 0)
										.sendToTarget();
							}
							// This is sent from the same thread after the loop, so it is queued
							// behind the last progress message.
							handler.obtainMessage(1, progress, 0).sendToTarget();
						};
					}.start();
				} else {
					Toast.makeText(this, R.string.no_image_to_clean,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.no_image_to_clean,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch updates the static field that other screens read and commits the same value
		// under its PREF_ key, keeping memory and storage in step.
		switch (buttonView.getId()) {
		case R.id.checkBox_setting_show_comment:
			VeldelinConfig.Setting.showComment = isChecked;
			mPref.edit().putBoolean(PREF_SHOW_COMMENT, isChecked).commit();
			break;
		case R.id.checkBox_setting_save_share:
			VeldelinConfig.Setting.shareWhileFavourite = isChecked;
			mPref.edit().putBoolean(PREF_SHARE_ON_SAVE, isChecked).commit();
			break;
		case R.id.checkBox_setting_comment_share:
			VeldelinConfig.Setting.shareWhileComment = isChecked;
			mPref.edit().putBoolean(PREF_SHARE_ON_COMMENT, isChecked).commit();
			break;
		}
	}
	
	/**
	 * Loads the saved settings into VeldelinConfig.Setting. The switches default to true and the
	 * download index to 0. It needs to run before any screen reads those fields.
	 */
	public static void initAllSettings(Context context) {
		// Any Context works here, because this reads the same default preferences file that mPref
		// writes.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		VeldelinConfig.Setting.showComment = pref.getBoolean(PREF_SHOW_COMMENT, true);
		VeldelinConfig.Setting.shareWhileFavourite = pref.getBoolean(PREF_SHARE_ON_SAVE, true);
		VeldelinConfig.Setting.shareWhileComment = pref.getBoolean(PREF_SHARE_ON_COMMENT, true);
		VeldelinConfig.Setting.downloadCountIndex = pref.getInt(PREF_DOWNLOAD_COUNT, 0);
	}
	
	public void upload() {
		Intent intent = new Intent(this, SubmitActivity.class);
		startActivity(intent);
	}

}
