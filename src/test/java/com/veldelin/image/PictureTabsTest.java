/*
 * Robolectric tests for the picture tabs and the category pages against the local ImageServer.
 * They use TabsApp helpers to launch the tab host, switch tabs and fetch waterfall views and
 * numbered cards. The tests check which server pages reach the waterfall and in what order, the
 * page picker, category counts and filtering, ordering by likes, favourites, and the download flow
 * with its network check and notification. Loaded pictures live in static VeldelinConfig data
 * keyed by type id, which tests read to cross-check the views. Pages load on their own threads, so
 * tests advance the main looper through waitFor or, for the download, one task at a time.
 */
package com.veldelin.image;

import static com.veldelin.image.TabsApp.card;
import static com.veldelin.image.TabsApp.launch;
import static com.veldelin.image.TabsApp.tab;
import static com.veldelin.image.TabsApp.text;
import static com.veldelin.image.TabsApp.waitFor;
import static com.veldelin.image.TabsApp.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelin.image.model.Picture;
import com.veldelin.image.view.pull.PullToRefreshListView;
import com.veldelin.waterfall.WaterFallView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/** The picture tabs: latest, a category, hot, categories, favourites, download. */
@RunWith(RobolectricTestRunner.class)
public class PictureTabsTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	@Test
	public void latestShowsTheNewestPagesPullAtTheFootAddsOlderAndThePickerJumps() {
		final LatestTab latest = TabsApp.latest(launch());
		// the server has a newer version of the app
		waitFor("update check", () -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("A new version is available", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
		// A top-level tab hides its return button.
		assertEquals(View.INVISIBLE, latest.findViewById(R.id.btn_return).getVisibility());
		assertEquals("Latest", text(latest, R.id.text_layout_title));
		// page 3 (the 10 newest) is short, so page 2 came after it
		assertEquals("Square dancers", text(card(latest, 1), R.id.text_title));
		// Cards are numbered from 1: cards 1 to 10 are page 3, and card 11 is the first picture of
		// page 2.
		assertEquals("Husky wrecks the room", text(card(latest, 11), R.id.text_title));

		// onRefresh(1) is a pull at the foot, which appends the next older page: 10 + 20 + 20 = 50
		// pictures once page 1 arrives.
		latest.onRefresh(1);
		waitFor("page 1", () -> waterfall(latest).loaded_count == 50);
		assertEquals("Lazy ginger cat", text(card(latest, 50), R.id.text_title));
		// With no page older than page 1, a second pull at the foot only toasts.
		latest.onRefresh(1);
		assertEquals("No more pictures", ShadowToast.getTextOfLatestToast());

		// Tapping the title opens the page picker as a popup window.
		latest.findViewById(R.id.text_layout_title).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pages = (ListView) picker.getContentView().findViewById(R.id.listView_page);
		assertEquals(3, pages.getAdapter().getCount());
		// newest first, each row named by its page
		assertEquals("Page 1", ((TextView) pages.getAdapter().getView(2, null, pages)).getText().toString());
		// Choosing page 1 replaces the shown pages with that page alone: 20 pictures, the first
		// being its newest.
		pages.performItemClick(null, 2, pages.getAdapter().getItemId(2));
		assertEquals("Select page:1", ShadowToast.getTextOfLatestToast());
		waitFor("page 1 alone", () -> waterfall(latest).loaded_count == 20
				&& "Cat opens the door".equals(text(card(latest, 1), R.id.text_title)));
	}

	@Test
	public void categoriesListTheirCountsAndOneOpensItsPages() {
		MainTabActivity main = launch();
		final TypeTab types = (TypeTab) tab(main, 2);
		final ListView list = ((PullToRefreshListView) types.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Header and footer rows are subtracted, so the count is the number of categories, which
		// must be 3.
		waitFor("categories", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		int first = list.getHeaderViewsCount();
		View pets = list.getAdapter().getView(first + 1, null, list);
		assertEquals("Pets", text(pets, R.id.text_type_name));
		// The row shows the category's picture total in parentheses.
		assertEquals("(21)", text(pets, R.id.text_type_item_count));

		list.performItemClick(pets, first + 1, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final TypeGridPage page = Robolectric.buildActivity(TypeGridPage.class, intent).setup().get();
		// the newest page holds one picture, so the older one follows
		waitFor("pets", () -> waterfall(page).loaded_count == 21);
		assertEquals("Pets", text(page, R.id.text_layout_title));
		// Every cached picture of type 2 must belong to category 2, so no other category's
		// pictures are mixed in.
		for (Picture p : VeldelinConfig.getVeldelinData().getPictureList(2)) {
			assertEquals(2, p.leibieid);
		}
		page.findViewById(R.id.btn_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aCategoryTheReloadedListLacksClosesWithAMessage() {
		// Type id 99 is not in the type list, so after the list is reloaded the page finishes
		// itself with load_type_fail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeGridPage.class).putExtra("type_id", 99);
		final TypeGridPage page = Robolectric.buildActivity(TypeGridPage.class, intent).setup().get();
		page.preloadType();
		waitFor("closed", page::isFinishing);
		assertEquals(page.getString(R.string.load_type_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotListsTheMostLikedFirst() {
		final HotTab hot = (HotTab) tab(launch(), 1);
		waitFor("hot", () -> waterfall(hot).loaded_count == 20);
		assertEquals("The night before the exam", text(card(hot, 1), R.id.text_title));
		List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_HOT);
		// Likes must not increase from one picture to the next across the whole loaded list.
		for (int i = 1; i < list.size(); i++) {
			assertTrue(list.get(i - 1).xihuan >= list.get(i).xihuan);
		}
	}

	@Test
	public void aFavouriteAddedFromACardShowsInTheFavouritesTab() {
		MainTabActivity main = launch();
		LatestTab latest = TabsApp.latest(main);
		// Favouriting card 2 toasts at once, and the Favourites tab then expects exactly that
		// picture as its only card, matched by title.
		card(latest, 2).findViewById(R.id.btn_favourite).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());

		FavoriteTab favourites = (FavoriteTab) tab(main, 3);
		assertEquals(1, waterfall(favourites).loaded_count);
		assertEquals(text(card(latest, 2), R.id.text_title), text(card(favourites, 1), R.id.text_title));
	}

	/**
	 * Makes the given network type the active, connected one, which is what the download button
	 * checks before starting.
	 */
	private static void network(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	@Test
	public void downloadOffWifiAsksFirstThenDownloadsTheOlderPagesWithANotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// On mobile data, the download button warns first, and only the positive button starts the
		// download.
		network(ConnectivityManager.TYPE_MOBILE);
		final LatestTab latest = TabsApp.latest(launch());
		final WaterFallView waterfall = waterfall(latest);
		latest.findViewById(R.id.btn_download).performClick();
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Not on Wi-Fi", shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// one main-thread task at a time, so the download is seen before it ends
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop stops as soon as the download is seen, or after 300 idle pauses or 100000
		// tasks. SystemClock.sleep moves Robolectric's clock so that delayed main-thread tasks
		// come due.
		for (int sleeps = 0, tasks = 0; !waterfall.isDownloading() && sleeps < 300 && tasks < 100000;) {
			if (looper.isIdle()) {
				SystemClock.sleep(50);
				Thread.sleep(50); // real time for the page loads on their own threads
				sleeps++;
			} else {
				looper.runOneTask();
				tasks++;
			}
		}
		assertTrue(waterfall.isDownloading());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the tab's type id, and its ticker names the tab.
		Notification notification = shadowOf(nm).getNotification(VeldelinConfig.TYPE_ID_LATEST);
		assertNotNull(notification);
		assertEquals("Downloading Latest", notification.tickerText.toString());
		// on wifi it asks nothing, and a second download waits for the first
		network(ConnectivityManager.TYPE_WIFI);
		latest.findViewById(R.id.btn_download).performClick();
		assertEquals("Already downloading, please wait", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the first warning, so the second click showed no new one.
		assertEquals(warning, ShadowAlertDialog.getLatestDialog());

		waitFor("download end", () -> !waterfall.isDownloading());
		// page 1 (the 20 oldest) was added below the shown pages and downloaded
		assertEquals(50, waterfall.loaded_count);
		List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_LATEST);
		for (int i = 30; i < 50; i++) {
			assertTrue(list.get(i).biaoti, list.get(i).isImageLoaded());
		}
		waitFor("offline flags", () -> card(latest, 50).findViewById(R.id.image_offline_flag).getVisibility() == View.VISIBLE);
		// Once the download ends, the offline flag shows on the last card and no notification
		// remains.
		assertEquals(0, shadowOf(nm).size());
	}
}
