/*
 * Lists the seven ShareSDK platforms as checkable rows, each showing its name and either its
 * nickname or "not yet authorized". A tap on an unbound row starts authorization with this page as
 * listener, and a tap on a bound row removes the account. Rows are redrawn on create, after an
 * unbind and after each authorize result.
 */
package com.veldelin.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.util.Tools;

import java.util.HashMap;

/**
 * Bind accounts: each share platform with its state (bound, with its user name, or not yet
 * authorized). A tap binds an unbound platform or unbinds a bound one.
 */
public class OAuthSettingPage extends Activity implements View.OnClickListener, PlatformActionListener {
	/**
	 * Parallel to PLATFORMS: the row at index i stands for the platform at index i, so the two
	 * arrays must stay the same length and order.
	 */
	private static final int[] ROW_IDS = { R.id.ctvSw, R.id.ctvTc, R.id.ctvQz, R.id.ctvRr,
			R.id.ctvKaixin, R.id.ctvFb, R.id.ctvTw };
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Renren",
			"KaiXin", "Facebook", "Twitter" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_setting_page);
		for (int id : ROW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		updateRows();
	}

	private void updateRows() {
		for (int i = 0; i < ROW_IDS.length; i++) {
			Platform platform = ShareSDK.getPlatform(this, PLATFORMS[i]);
			CheckedTextView row = (CheckedTextView) findViewById(ROW_IDS[i]);
			boolean bound = platform.isValid();
			// A bound row shows the "nickname" saved in the platform's db.
			String state = bound ? platform.getDb().get("nickname") : getString(R.string.not_yet_authorized);
			row.setChecked(bound);
			row.setText(Tools.getWeiboName(this, platform) + " (" + state + ")");
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROW_IDS.length; i++) {
			if (v.getId() == ROW_IDS[i]) {
				Platform platform = ShareSDK.getPlatform(this, PLATFORMS[i]);
				if (platform.isValid()) {
					platform.removeAccount();
					// Unbinding takes effect at once, so the rows are redrawn here; a bind waits
					// for onComplete or onError.
					updateRows();
				} else {
					platform.setPlatformActionListener(this);
					platform.authorize();
				}
			}
		}
	}

	private void showResult(final int textId) {
		// The callback may come on any thread, so the redraw and toast are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateRows();
				Toast.makeText(OAuthSettingPage.this, textId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		showResult(R.string.oauth_success);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		showResult(R.string.oauth_failed);
	}

	/**
	 * A cancelled authorization leaves the rows as they were and shows nothing.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}
}
