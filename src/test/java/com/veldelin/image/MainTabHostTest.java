/*
 * Robolectric tests that drive the app's start-up splash and its five-tab host against the local
 * image server. The splash test seeds a stored download-count index and empties the shared type
 * list. It then advances the main looper to check the two-second hand-off to the tab activity. The
 * other tests launch the tab host through the TabsApp helpers and check tab names and colours, the
 * new-pictures badge, stored type counts and the exit dialog. Several tests share static
 * VeldelinConfig data, default shared preferences and Robolectric's toast and dialog records, so
 * they seed or reset what they read first.
 */
package com.veldelin.image;

import static com.veldelin.image.TabsApp.launch;
import static com.veldelin.image.TabsApp.tab;
import static com.veldelin.image.TabsApp.text;
import static com.veldelin.image.TabsApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.veldelin.image.model.Type;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/** Splash and start-up, and the tab host. */
@RunWith(RobolectricTestRunner.class)
public class MainTabHostTest {

	@BeforeClass
	public static void startServer() {
		// Started once per class, before any activity is built, because the type list and picture
		// pages these tests wait for are loaded from this server.
		ImageServer.start();
	}

	@Test
	public void splashReadsSettingsPreloadsTypesAndOpensTabsAfterTwoSeconds() {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes the preference before the splash is built, so its start-up can read
		// index 2; the later assertion checks that the value was copied into the static setting.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(MoreTab.PREF_DOWNLOAD_COUNT, 2).commit();
		// Emptying the static list means the wait for four types proves the splash fetched them
		// itself, not that an earlier test left them behind.
		VeldelinConfig.getVeldelinData().mTypeList.clear();

		Activity splash = Robolectric.buildActivity(FullScreenActivity.class, TabsApp.launcherIntent()).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.image_logo).getVisibility());
		assertEquals(2, VeldelinConfig.Setting.downloadCountIndex);
		waitFor("type list", () -> VeldelinConfig.getVeldelinData().mTypeList.size() == 4);

		// Idling 1900 ms and then 100 ms brackets the two-second delay: nothing has started at 1.9
		// s, and at 2.0 s the tab activity has started and the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void fiveTabsShowTheirNamesAndSwitch() {
		MainTabActivity main = launch();
		TabWidget tabs = main.getTabWidget();
		String[] names = { "Latest", "Hot", "Categories", "Favourites", "More" };
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], text(tabs.getChildTabViewAt(i), R.id.tabname));
		}
		// Right after launch the first tab is current and the update service has been started.
		assertTrue(main.getCurrentActivity() instanceof LatestTab);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

		Class<?>[] screens = { LatestTab.class, HotTab.class, TypeTab.class, FavoriteTab.class, MoreTab.class };
		// The order 1, 2, 3, 4 and then 0 visits every tab and ends back on Latest; after each
		// switch, the selected tab's label must be white.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			assertTrue(screens[i].isInstance(tab(main, i)));
			assertEquals(Color.WHITE, ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabname)).getCurrentTextColor());
		}
		// With Latest selected again, the More tab's label is gray, which checks the colour an
		// unselected tab gets.
		assertEquals(Color.GRAY, ((TextView) tabs.getChildTabViewAt(4).findViewById(R.id.tabname)).getCurrentTextColor());
	}

	@Test
	public void newPicturesBadgeAndTappingTheLatestTabAgainReloadsIt() {
		// the last start saw 40 of today's 50 pictures
		Type seen = new Type(0);
		seen.setTotalCount(40);
		PageManager.saveTypeTotalCount(RuntimeEnvironment.getApplication(), seen);
		MainTabActivity main = launch();
		LatestTab latest = TabsApp.latest(main);
		View latestTab = main.getTabWidget().getChildTabViewAt(0);
		assertEquals(View.VISIBLE, latestTab.findViewById(R.id.tabhint).getVisibility());
		// The badge shows the difference between the pages' total and the saved count, 50 − 40 =
		// 10, both on the tab and in the list's count hint.
		assertEquals("10", text(latestTab, R.id.tabhint));
		assertEquals(View.VISIBLE, latest.findViewById(R.id.text_count_hint).getVisibility());
		assertEquals("10", text(latest, R.id.text_count_hint));

		ShadowToast.reset();
		// Clicking the tab that is already selected reloads it instead of switching, and the
		// "Refreshed" toast marks the end of the reload.
		latestTab.performClick();
		waitFor("reload", () -> ShadowToast.showedToast("Refreshed"));
		// the reload shows the newest page again, and the badge goes once it is seen
		waitFor("badge gone", () -> latestTab.findViewById(R.id.tabhint).getVisibility() != View.VISIBLE
				&& latest.findViewById(R.id.text_count_hint).getVisibility() == View.GONE);
		// The reload keeps Latest as the current tab.
		assertTrue(main.getCurrentActivity() instanceof LatestTab);
	}

	@Test
	public void savedCountsReadBackAsSaved() {
		Type pets = new Type(2);
		pets.setTotalCount(21);
		// Round trip of one Type, id 2 with a total of 21, through the saved count list.
		PageManager.saveCountList(RuntimeEnvironment.getApplication(), java.util.Collections.singletonList(pets));
		assertEquals(21, PageManager.getSavedTypes(RuntimeEnvironment.getApplication()).get(0).getTotalCount());
	}

	@Test
	public void backAsksToExitAndOkFinishesAndStopsTheService() {
		// The controller is kept so that the test can later run the activity through pause, stop
		// and destroy.
		ActivityController<MainTabActivity> controller = TabsApp.launchController();
		MainTabActivity main = controller.get();
		// Back does not finish the activity at once; it opens a confirmation dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit the app?", shadowOf(dialog).getTitle().toString());
		// The negative button dismisses the dialog, and the activity must stay alive.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the OK click posted before checking isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Running the lifecycle to destroy before the check records the stop of the update
		// service, whichever step issues it.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UpdateService.class.getName(), stopped.getComponent().getClassName());
	}
}
