/*
 * Robolectric tests for the More tab's settings, cache size and clearing, update check and picture
 * search, against the local ImageServer. The class also provides waitFor and str, which
 * MoreTabScreensTest imports. The settings test goes through the static VeldelinConfig.Setting
 * fields and default shared preferences. Clicks on the page store choices, MoreTab.initAllSettings
 * reads them back into the statics, and a rebuilt page shows them. Cache size, version check and
 * search deliver their results to the UI through the main looper, so each assertion follows a
 * waitFor that idles it.
 */
package com.veldelin.image;

import static com.veldelin.image.TabsApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veldelin.image.model.Picture;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.net.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.ImageServer;

/** Settings and search of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	/**
	 * Polls up to 400 times, idling the main looper and sleeping 20 ms of real time in between, so
	 * it waits about 8 s at most. It never fails on timeout, which is why callers assert the
	 * condition again afterwards. The final idle runs anything posted after the last check.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resolves a string resource so that toasts, titles and labels are compared with the app's own
	 * text.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void settingsAreSavedAndReadBackByInitAllSettings() {
		MoreTab.initAllSettings(RuntimeEnvironment.getApplication()); // as the splash does
		MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		// The version label is the current_version prefix followed by the version name "1.0".
		assertEquals(str(R.string.current_version) + "1.0", text(more, R.id.text_setting_version));
		CheckBox showComment = (CheckBox) more.findViewById(R.id.checkBox_setting_show_comment);
		// Show-comment starts checked; the two clicks turn it and comment-share off and store the
		// new values.
		assertTrue(showComment.isChecked());
		showComment.performClick();
		((CheckBox) more.findViewById(R.id.checkBox_setting_comment_share)).performClick();

		more.findViewById(R.id.layout_setting_download_count).performClick();
		// Picking item 2 of the download-count dialog shows counts[2] as the hint at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		String[] counts = more.getResources().getStringArray(R.array.download_counts);
		assertEquals(counts[2], text(more, R.id.text_setting_download_count_hint));

		// The statics are set against the stored choices, so initAllSettings must overwrite them:
		// showComment and shareWhileComment become false, and the index becomes 2.
		VeldelinConfig.Setting.showComment = true;
		VeldelinConfig.Setting.shareWhileComment = true;
		VeldelinConfig.Setting.downloadCountIndex = 0;
		MoreTab.initAllSettings(more);
		assertFalse(VeldelinConfig.Setting.showComment);
		assertFalse(VeldelinConfig.Setting.shareWhileComment);
		// Share-while-favourite was never touched, so it keeps its default of true.
		assertTrue(VeldelinConfig.Setting.shareWhileFavourite);
		assertEquals(2, VeldelinConfig.Setting.downloadCountIndex);
		// The count choice is stored as its index, an int under PREF_DOWNLOAD_COUNT.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(more)
				.getInt(MoreTab.PREF_DOWNLOAD_COUNT, 0));

		// a reopened page shows the stored choices
		MoreTab again = Robolectric.buildActivity(MoreTab.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox_setting_show_comment)).isChecked());
		assertEquals(counts[2], text(again, R.id.text_setting_download_count_hint));
	}

	@Test
	public void cacheSizeShownAndClearCacheEmptiesIt() throws Exception {
		File cache = new File(ImageLoader.getCachePath());
		delete(cache); // pictures other tests cached in this process
		cache.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			FileOutputStream out = new FileOutputStream(new File(cache, name));
			// Two files of 1536 bytes make 3072 bytes, which is 3 KB, so the label must read
			// "3.00KB" once the background size count is posted.
			out.write(new byte[1536]);
			out.close();
		}
		final MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		waitFor(() -> text(more, R.id.text_setting_cache_size).equals("3.00KB"));
		assertEquals("3.00KB", text(more, R.id.text_setting_cache_size));

		more.findViewById(R.id.layout_setting_clean_cache).performClick();
		// After OK the clear runs in the background; the test waits for the completion toast, then
		// checks that the directory is empty and that the label drops to "0B".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> str(R.string.clear_cache_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(str(R.string.clear_cache_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.listFiles().length);
		waitFor(() -> text(more, R.id.text_setting_cache_size).equals("0B"));
		assertEquals("0B", text(more, R.id.text_setting_cache_size));

		// nothing left: no progress, just the message
		more.findViewById(R.id.layout_setting_clean_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A single idle, with no waiting, is expected to be enough for this message when the cache
		// is empty.
		assertEquals(str(R.string.no_image_to_clean), ShadowToast.getTextOfLatestToast());
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, and the loop guard covers
		// that. Children are deleted before their parent, so each directory is empty when its own
		// delete runs.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	@Test
	public void checkForUpdateOffersOnlyANewerVersion() throws Exception {
		final MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		more.findViewById(R.id.layout_setting_check_version).performClick();
		// The installed version starts below the server's, so the check ends in the update dialog
		// whose title is update_content.
		waitFor(() -> str(R.string.update_content).equals(latestDialogTitle()));
		assertEquals(str(R.string.update_content), latestDialogTitle());

		// the server's version 2 is not newer than an installed version 2
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionCode = 2;
		// Resetting the toasts makes the wait for a non-null toast see only this check's message.
		ShadowToast.reset();
		more.findViewById(R.id.layout_setting_check_version).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(str(R.string.check_version_already_latest), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns null when no dialog or title exists yet, so a waitFor can poll it without throwing.
	 */
	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence title = dialog == null ? null : shadowOf(dialog).getTitle();
		return title == null ? null : title.toString();
	}

	@Test
	public void searchFromTheMoreTabListsMatchingLoadedPictures() throws Exception {
		MainTabActivity main = TabsApp.launch();
		TabsApp.latest(main); // the pictures a user has seen are the ones searched
		// Index 4 of the tab host is the More tab.
		MoreTab more = (MoreTab) TabsApp.tab(main, 4);

		more.findViewById(R.id.btn_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText key = (EditText) dialog.findViewById(R.id.serach_keyword);
		// Blank input is refused with input_null, and the dialog stays open for another try.
		key.setText("   ");
		dialog.findViewById(R.id.search_ok).performClick();
		assertEquals(str(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// The keyword is trimmed before it is sent, so " CAT " reaches the result screen as "CAT".
		key.setText(" CAT ");
		dialog.findViewById(R.id.search_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CAT", intent.getStringExtra(SearchResultActivity.EXTRA_KEYWORD));

		// The expected ids are every loaded picture whose title contains "cat" in any case, which
		// shows the search ignores case. The set counts a picture once even if it sits in more
		// than one list.
		Set<Integer> expected = new HashSet<Integer>();
		for (List<Picture> list : VeldelinConfig.getVeldelinData().getPictureList().values()) {
			for (Picture p : list) {
				if (p.biaoti.toLowerCase().contains("cat")) {
					expected.add(p.id);
				}
			}
		}
		assertFalse(expected.isEmpty());
		final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent)
				.setup().get();
		final PullToRefreshWaterFallView pull = TabsApp.pull(result);
		waitFor(() -> pull.getRefreshableView().loaded_count > 0);
		// The result waterfall must hold one view per distinct matching picture.
		assertEquals(expected.size(), pull.getRefreshableView().iviews.size());
		assertFalse(result.isFinishing());
	}

	@Test
	public void searchWithNoMatchClosesWithTheMessage() throws Exception {
		// Built directly with a keyword that no title contains; the screen finishes itself and
		// toasts search_result_null.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.EXTRA_KEYWORD, "no such picture title");
		final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent)
				.setup().get();
		waitFor(() -> result.isFinishing());
		assertTrue(result.isFinishing());
		assertEquals(str(R.string.search_result_null), ShadowToast.getTextOfLatestToast());
	}
}
