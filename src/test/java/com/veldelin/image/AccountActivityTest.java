/*
 * Tests, under Robolectric, the account screen AccountActivity: logging in through OptionDialog,
 * logging out through an AlertDialog, logging in when another screen asks for it, and binding a
 * platform on OAuthSettingPage. openAccount reaches the screen from MoreTab's account row, and
 * answerOptionDialog plays the OptionDialog that the screen started for a result, then hands that
 * result back. The tests check the stored user in the default SharedPreferences and the binding
 * through ShareSDK's Platform.isValid. These values stay between openAccount calls in one test,
 * which lets a second visit check what the first one saved.
 */
package com.veldelin.image;

import static com.veldelin.image.TabsApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/** The account (login through OptionDialog, logout) and binding accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	/** The More tab's account row opens AccountActivity; returns it set up. */
	private static AccountActivity openAccount() {
		MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		more.findViewById(R.id.layout_setting_sns).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	/** Answers the OptionDialog the account screen opened: row (0-based) or back when row < 0. */
	private static void answerOptionDialog(AccountActivity account, int row) {
		// The account screen opens the dialog with startActivityForResult, so the request is read
		// from the result queue, not from the plain started activities.
		Intent request = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(OptionDialog.class.getName(), request.getComponent().getClassName());
		OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, request).setup().get();
		assertEquals(account.getString(R.string.account_login), dialog.getTitle().toString());
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.layout_option_container);
		// The dialog lists two logins: row 0 leads to QZone and row 1 to SinaWeibo, as the tests
		// below check.
		assertEquals(2, rows.getChildCount());
		if (row < 0) {
			dialog.onBackPressed();
		} else {
			rows.getChildAt(row).performClick();
		}
		assertTrue(dialog.isFinishing());
		// Robolectric does not send the dialog's result back by itself; receiveResult delivers its
		// code and intent to onActivityResult, and idle runs whatever that posts.
		shadowOf(account).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginShowsAndSavesTheUserAndLogoutClearsIt() {
		AccountActivity account = openAccount();
		assertEquals(View.GONE, account.findViewById(R.id.layout_login_user).getVisibility());
		account.findViewById(R.id.layout_setting_login).performClick();
		// Row 1 logs in through SinaWeibo.
		answerOptionDialog(account, 1);

		assertEquals(account.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Platform.TEST_USER_NAME, text(account, R.id.text_login_username));
		assertEquals(View.GONE, account.findViewById(R.id.image_setting_login).getVisibility());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(account);
		assertEquals("SinaWeibo", pref.getString(AccountActivity.PREF_LOGIN_USER_PLATFORM, null));
		assertEquals(Platform.TEST_USER_ID, pref.getString(AccountActivity.PREF_LOGIN_USER_ID, null));
		// A SinaWeibo login stores the sex as "0", while the QZone login in the next test stores
		// "1".
		assertEquals("0", pref.getString(AccountActivity.PREF_LOGIN_USER_SEX, null));
		// Opened from MoreTab without EXTRA_AUTOLOGIN, the screen stays open after a login.
		assertFalse(account.isFinishing());

		// Shown again on the next visit; tapping the row then asks to log out.
		account = openAccount();
		assertEquals(Platform.TEST_USER_NAME, text(account, R.id.text_login_username));
		account.findViewById(R.id.layout_setting_login).performClick();
		AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog clears the stored login and hides the user row again.
		logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pref.getString(AccountActivity.PREF_LOGIN_USER_PLATFORM, null));
		assertNull(pref.getString(AccountActivity.PREF_LOGIN_USER_NAME, null));
		assertEquals(View.GONE, account.findViewById(R.id.layout_login_user).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.image_setting_login).getVisibility());
	}

	@Test
	public void loginAskedByAnotherScreenClosesOnCancelAndAfterLogin() {
		Intent ask = new Intent().putExtra(AccountActivity.EXTRA_AUTOLOGIN, true);
		// With EXTRA_AUTOLOGIN the screen opens OptionDialog during setup by itself, so no row is
		// clicked before answering.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, ask).setup().get();
		// Going back without a choice closes the screen as well.
		answerOptionDialog(account, -1);
		assertTrue(account.isFinishing());

		account = Robolectric.buildActivity(AccountActivity.class, ask).setup().get();
		answerOptionDialog(account, 0);
		assertTrue(account.isFinishing());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(account);
		// Row 0 logs in through QZone.
		assertEquals("QZone", pref.getString(AccountActivity.PREF_LOGIN_USER_PLATFORM, null));
		assertEquals("1", pref.getString(AccountActivity.PREF_LOGIN_USER_SEX, null));
	}

	@Test
	public void bindAccountsBindsAndUnbindsAPlatform() {
		AccountActivity account = openAccount();
		account.findViewById(R.id.layout_setting_bind_account).performClick();
		Intent intent = shadowOf(account).getNextStartedActivity();
		OAuthSettingPage page = Robolectric.buildActivity(OAuthSettingPage.class, intent).setup().get();
		CheckedTextView sina = (CheckedTextView) page.findViewById(R.id.ctvSw);
		// SinaWeibo is not yet bound, so its row is unchecked and its label says
		// not_yet_authorized.
		assertFalse(sina.isChecked());
		assertTrue(sina.getText().toString().contains(page.getString(R.string.not_yet_authorized)));

		// The click starts authorization, and idle lets it finish before the toast and isValid are
		// checked.
		sina.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page.getString(R.string.oauth_success), ShadowToast.getTextOfLatestToast());
		assertTrue(ShareSDK.getPlatform(page, "SinaWeibo").isValid());

		// Kept: a new visit shows it bound, with the user's name; a tap unbinds it.
		page = Robolectric.buildActivity(OAuthSettingPage.class, intent).setup().get();
		sina = (CheckedTextView) page.findViewById(R.id.ctvSw);
		assertTrue(sina.isChecked());
		assertTrue(sina.getText().toString().contains(Platform.TEST_USER_NAME));
		assertFalse(((CheckedTextView) page.findViewById(R.id.ctvQz)).isChecked());
		// Unbinding needs no idle: the row and isValid change as soon as the row is clicked.
		sina.performClick();
		assertFalse(sina.isChecked());
		assertFalse(ShareSDK.getPlatform(page, "SinaWeibo").isValid());
	}
}
