/*
 * Tests, under Robolectric, the share screen ShareAllGird opened from the first waterfall card of
 * LatestTab, and the share made without asking when a picture is favourited. Before each test,
 * openFirstCard resets ImageServer, sets up LatestTab, waits until the waterfall holds card 1, and
 * clears the started activities so that openShareGrid reads the share intent. The tests check
 * their results through each platform's db keys (shared_count, shared_text, shared_image), the
 * ticker text of the notifications, toasts and started intents. Much of this ends on other
 * threads, so the checks go through waitFor.
 */
package cn.sharesdk.onekeyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.LatestTab;
import com.veldelin.image.R;
import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.WaterFallView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ImageServer;

/** Sharing a picture from a card through ShareAllGird, and the silent share on favouriting. */
@RunWith(RobolectricTestRunner.class)
public class ShareAllGirdTest {
	private Application app;
	private FlowItem card;

	/**
	 * Runs once for the whole class; openFirstCard calls ImageServer.reset() before each test.
	 */
	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	@Before
	public void openFirstCard() {
		ImageServer.reset();
		app = RuntimeEnvironment.getApplication();
		LatestTab latest = Robolectric.buildActivity(LatestTab.class).setup().get();
		WaterFallView waterfall = ((PullToRefreshWaterFallView) latest.findViewById(R.id.waterfall_scroll))
				.getRefreshableView();
		// The card only exists once the waterfall has loaded its pictures, so the test waits for
		// key 1 in iviews before taking it.
		waitFor(() -> waterfall.iviews.get(1) != null);
		card = waterfall.iviews.get(1);
		// Removes any activity LatestTab started during setup, so the next started activity is the
		// one the share button starts.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Polls up to 400 times, advancing the main looper 20 ms and sleeping 20 ms each round, so
	 * both posted callbacks and real threads move on: about 400 × 20 = 8000 ms of sleep at most.
	 * The final assertTrue fails the test if done still answers false.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** The share button of the card opens ShareAllGird; returns it set up. */
	private ShareAllGird openShareGrid() {
		card.findViewById(R.id.btn_share).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShareAllGird.class, intent).setup().get();
	}

	/**
	 * Grid items are Platform or CustomShare objects, matched by getName(). The method returns -1
	 * when no item has that name.
	 */
	private static int position(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (name.equals(item instanceof Platform ? ((Platform) item).getName()
					: ((CustomShare) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(ShareAllGird share, String name) {
		GridView grid = (GridView) share.findViewById(R.id.grid_apps);
		// Clicks through the GridView's item listener with no child view and id 0; only the
		// position is taken from the name.
		grid.performItemClick(null, position(grid, name), 0);
	}

	private String latestNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Takes the ticker text of the first notification in the shadow's list, or null when none
		// were posted.
		return all.isEmpty() ? null : String.valueOf(all.get(0).tickerText);
	}

	@Test
	public void shareToBoundPlatformIsHeldByTheStandInAndNotified() {
		Platform sina = ShareSDK.getPlatform(app, "SinaWeibo");
		sina.authorize();
		ShareAllGird share = openShareGrid();
		tap(share, "SinaWeibo");
		assertTrue(share.isFinishing());

		// Not yet cached: downloaded first, then shared with the copied file.
		String done = String.format(app.getString(R.string.share_completed_with), "Sina Weibo");
		// The notification text is share_completed_with formatted with the display name "Sina
		// Weibo", not the platform key.
		waitFor(() -> done.equals(latestNotification()));
		assertEquals("1", sina.getDb().get("shared_count"));
		assertEquals(share.getIntent().getStringExtra("text"), sina.getDb().get("shared_text"));
		assertTrue(new File(sina.getDb().get("shared_image")).exists());
	}

	@Test
	public void unboundPlatformsAreRefusedOrFail() {
		// QQ was never authorized, so the share is refused with a toast and no shared_count is
		// written.
		tap(openShareGrid(), "QQ");
		waitFor(() -> app.getString(R.string.qq_client_inavailable).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShareSDK.getPlatform(app, "QQ").getDb().get("shared_count"));

		// A platform the code does not check first reports the stand-in's error.
		tap(openShareGrid(), "TencentWeibo");
		// TencentWeibo is not checked before sharing, so the failure shows up as a notification
		// built from share_failed_with.
		String failed = String.format(app.getString(R.string.share_failed_with), "Tencent Weibo");
		waitFor(() -> failed.equals(latestNotification()));
	}

	@Test
	public void emailAppIsListedOnceAndGetsTextAndImage() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		for (String cls : new String[] { "com.android.email.Compose", "com.android.email.Forward" }) {
			ComponentName c = new ComponentName("com.android.email", cls);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
		}
		ShareAllGird share = openShareGrid();
		GridView grid = (GridView) share.findViewById(R.id.grid_apps);
		// Every platform plus exactly one entry: the two email activities show up as a single
		// Email item.
		assertEquals(ShareSDK.getPlatformList(app).length + 1, grid.getAdapter().getCount());
		int email = position(grid, "Email");
		TextView label = (TextView) grid.getAdapter().getView(email, null, grid).findViewById(R.id.text_weibo_name);
		assertEquals(app.getString(R.string.email), label.getText().toString());

		tap(share, "Email");
		// The send intent is started after the image is ready, so the test waits for it instead of
		// reading it right away.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.android.email", sent.getComponent().getPackageName());
		assertEquals(share.getIntent().getStringExtra("text"), sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).exists());
	}

	@Test
	public void favouritingSharesSilentlyToBoundPlatformsOnly() {
		// Turns on sharing while favouriting for this test only; it is set back to false at the
		// end.
		VeldelinConfig.Setting.shareWhileFavourite = true;
		Platform sina = ShareSDK.getPlatform(app, "SinaWeibo");
		Platform qq = ShareSDK.getPlatform(app, "QQ");
		sina.authorize();
		qq.authorize();
		card.findViewById(R.id.btn_favourite).performClick();
		assertEquals(app.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());

		waitFor(() -> sina.getDb().get("shared_count") != null);
		assertNotNull(sina.getDb().get("shared_text"));
		// QQ and WeChat are never shared to silently; unbound platforms are left out.
		assertNull(qq.getDb().get("shared_count"));
		assertNull(ShareSDK.getPlatform(app, "TencentWeibo").getDb().get("shared_count"));
		VeldelinConfig.Setting.shareWhileFavourite = false;
	}
}
