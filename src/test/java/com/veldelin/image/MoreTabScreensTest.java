/*
 * Robolectric tests for the screens reached from rows of the More tab: suggested apps, sharing the
 * app, feedback and picture submission. Two ImageLoader checks cover caching a downloaded icon and
 * loading a picture from a local path. Each screen test builds a fresh MoreTab, clicks a row and
 * then builds the target activity from the very intent that click started, so the screen gets the
 * extras the app sent. Waiting uses MoreTabTest.waitFor, which idles the main looper between real
 * sleeps so that background loads against the local ImageServer can post their results. Form tests
 * set text directly and read the outcome from Robolectric's latest toast and next started
 * activity.
 */
package com.veldelin.image;

import static com.veldelin.image.MoreTabTest.str;
import static com.veldelin.image.MoreTabTest.waitFor;
import static com.veldelin.image.TabsApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.model.APP;
import com.veldelin.image.view.pull.PullToRefreshListView;
import com.veldelin.net.ImageLoader;
import com.veldelin.net.WebRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/** The screens the More tab opens (suggested apps, share the app, feedback, submit). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabScreensTest {

	@BeforeClass
	public static void startServer() {
		// The suggested-app list and the app icon are fetched from this server, so it must be
		// running before any test.
		ImageServer.start();
	}

	/** Taps the row of the More tab and starts the screen it asks for. */
	private static <T extends Activity> T open(int rowId, Class<T> type) {
		// A new MoreTab on each call keeps its started-activity queue down to this one click's
		// intent.
		MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		more.findViewById(rowId).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		// Checking the target class first fails with a clear message if the row opens a different
		// screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the captured intent, so any extras the row put on it reach the
		// activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Replaces the whole text of the EditText with the given id; the cast fails if that view is
	 * not an EditText.
	 */
	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void suggestedAppsListedFromTheServerAndTapAsksToOpenTheLink() throws Exception {
		// Clears the static app list, so that the list checked below comes from the server and not
		// from an earlier test.
		SuggestAppActivity.cleanCache();
		SuggestAppActivity page = open(R.id.layout_setting_app_suggest, SuggestAppActivity.class);
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView))
				.getRefreshableView();
		// The adapter appears only once the server's apps have been posted, so the wait needs both
		// a non-null adapter and at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(3, SuggestAppActivity.getList().size());
		// The first data row comes after the pull-to-refresh header rows, so positions are offset
		// by the header count.
		int first = list.getHeaderViewsCount();
		TextView title = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.app_title);
		assertEquals("Daily Jokes", title.getText().toString());

		// Tapping an app row first asks for confirmation; only the positive button starts the
		// ACTION_VIEW intent with the app's download link.
		list.performItemClick(null, first, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.down_load_app), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/jokes.apk", view.getDataString());

		// a pull's apps take the list's place on the UI thread, where the list view learns of them
		APP shown = SuggestAppActivity.getList().get(0);
		page.onRefresh(0);
		((TestVeldelinApplication) page.getApplication()).afterTest(null);
		assertSame(shown, SuggestAppActivity.getList().get(0));
		// waitFor idles the main looper, which lets the posted swap run; object identity, not the
		// app's fields, tells the new list from the old one even if the reloaded first app carries
		// the same data.
		waitFor(() -> SuggestAppActivity.getList().get(0) != shown);
		assertNotSame(shown, SuggestAppActivity.getList().get(0));
	}

	@Test
	public void appIconIsCachedAndItsFileClosed() throws Exception {
		// The cache file is named by the MD5 string of the URL under the cache path, and deleting
		// it first forces a real download and write.
		String url = WebRequest.BASE_URL + "/pictures/app/1.png";
		File cached = new File(ImageLoader.getCachePath(), ImageLoader.getMD5String(url));
		cached.delete();
		// A non-null drawable together with a non-empty file shows that the image was both decoded
		// and written to the cache.
		assertNotNull(ImageLoader.ImageHelper.generateImageDrawable(url, false));
		assertTrue(cached.length() > 0);
		// /proc/self/fd lists the descriptors the process holds open, so no entry resolving to the
		// cached file means its stream was closed.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(cached.getCanonicalPath().equals(fd.getCanonicalPath()));
		}
	}

	@Test
	public void savedPictureLoadsFromItsLocalPath() throws Exception {
		// A real 20×20 PNG is written into the store path, so the loader is given a file path
		// rather than a URL and must decode the picture from disk.
		File saved = new File(ImageLoader.getStorePath(), "saved.png");
		saved.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(saved)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(ImageLoader.ImageHelper.generateImageDrawable(saved.getPath(), false));
	}

	@Test
	public void shareTheAppCopiesItsText() {
		ShareAppDialog dialog = open(R.id.layout_setting_share_app, ShareAppDialog.class);
		// The copy button puts the suggestion text on the clipboard, shows a toast and closes the
		// dialog.
		dialog.findViewById(R.id.button_copy_app_info).performClick();
		ClipboardManager clip = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(str(R.string.app_suggest_content), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(str(R.string.copy_to_clipboard_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void shareTheAppByEmailOrMessage() {
		ShareAppDialog dialog = open(R.id.layout_setting_share_app, ShareAppDialog.class);
		dialog.findViewById(R.id.button_via_email).performClick();
		Intent email = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(str(R.string.app_suggest_content), email.getStringExtra(Intent.EXTRA_TEXT));

		// A fresh dialog for the second button, so that the started-activity check sees only that
		// button's intent.
		dialog = open(R.id.layout_setting_share_app, ShareAppDialog.class);
		dialog.findViewById(R.id.button_via_mms).performClick();
		Intent sms = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// For ACTION_SENDTO the text travels in the "sms_body" extra, which messaging apps read,
		// not in EXTRA_TEXT.
		assertEquals(str(R.string.app_suggest_content), sms.getStringExtra("sms_body"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheEmail() {
		FeedbackActivity page = open(R.id.layout_setting_feedback, FeedbackActivity.class);
		// Whitespace alone counts as empty: it shows the input_null toast and starts no email.
		setText(page, R.id.edit_content, "  ");
		page.findViewById(R.id.button_submit).performClick();
		assertEquals(str(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		setText(page, R.id.edit_content, "More cats please");
		// The contact is optional, but when given it must appear in the body next to the content.
		setText(page, R.id.edit_contacts, "me@example.org");
		page.findViewById(R.id.button_submit).performClick();
		Intent email = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { str(R.string.develop_email_address) },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(str(R.string.feedback_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// Passing the body as the message prints it if the check fails.
		assertTrue(body, body.contains("More cats please") && body.contains("me@example.org"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void submitRefusesEachMissingFieldAndSendsThePicture() {
		SubmitActivity page = open(R.id.layout_setting_submit, SubmitActivity.class);
		// Each step presses submit while the field is still empty, expects that field's toast and
		// then fills it, so the title is checked before the nickname: first press gives
		// msg_title_null, second press gives msg_nick_null.
		int[][] steps = { { R.id.edit_title, R.string.msg_title_null }, { R.id.edit_nick, R.string.msg_nick_null } };
		for (int[] step : steps) {
			page.findViewById(R.id.button_submit).performClick();
			assertEquals(str(step[1]), ShadowToast.getTextOfLatestToast());
			setText(page, step[0], "Sleepy cat");
		}
		// With title and nickname filled, the missing picture is the last field refused, and still
		// no email starts.
		page.findViewById(R.id.button_submit).performClick();
		assertEquals(str(R.string.msg_image_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		page.findViewById(R.id.layout_submit_image).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("file:///sdcard/DCIM/cat.jpg");
		// receiveResult hands back the chosen picture URI as if the content picker had returned
		// it.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		page.findViewById(R.id.layout_select_type).performClick();
		// Item 1 of the type dialog must show the label at the same index of image_types.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String type = page.getResources().getStringArray(R.array.image_types)[1];
		assertEquals(type, text(page, R.id.text_image_type));

		page.findViewById(R.id.button_submit).performClick();
		Intent email = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { str(R.string.work_email_address) },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The picked URI is attached as EXTRA_STREAM, and the body carries the title and the
		// chosen type.
		assertEquals(picture, email.getParcelableExtra(Intent.EXTRA_STREAM));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Sleepy cat") && body.contains(type));
	}
}
