package com.veldelin.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldelin.image.util.Tools;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.net.ImageLoader;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.WaterFallView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, for the tests of the tab screens. */
public class TabsApp {

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FullScreenActivity.class.getName());
	}

	/** The splash, its 2 s hand-off (its type list preload given the time it has on a device), then the tabs. */
	public static MainTabActivity launch() {
		return launchController().get();
	}

	public static ActivityController<MainTabActivity> launchController() {
		// as just installed: no pictures or lists cached by an earlier run
		Tools.deleteFolder(ImageLoader.getCachePath());
		Tools.deleteFolder(ImageLoader.getDataCachePath());
		Activity splash = Robolectric.buildActivity(FullScreenActivity.class, launcherIntent()).setup().get();
		// Up to 40 × 50 ms of real time for the type list loaded on the splash's own thread. The
		// looper clock does not move meanwhile.
		for (int i = 0; i < 40 && VeldelinConfig.getVeldelinData().getTypeById(0) == null; i++) {
			sleep(50);
		}
		// Then comes the 2 s hand-off on the looper clock.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash opens the tabs", next);
		return Robolectric.buildActivity(MainTabActivity.class, next).setup();
	}

	/** The latest tab once it shows its newest page and, that one being short, the page before. */
	public static LatestTab latest(MainTabActivity main) {
		final LatestTab latest = (LatestTab) main.getCurrentActivity();
		// 30 = the newest page's 10 pictures (50 − 2 × 20) plus the 20 of the page before.
		waitFor("latest pictures", () -> waterfall(latest).loaded_count == 30);
		return latest;
	}

	public static Activity tab(MainTabActivity main, int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		// Runs the click's work so the chosen tab's activity becomes current.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getCurrentActivity();
	}

	public static PullToRefreshWaterFallView pull(Activity a) {
		return (PullToRefreshWaterFallView) a.findViewById(R.id.waterfall_scroll);
	}

	public static WaterFallView waterfall(Activity a) {
		return pull(a).getRefreshableView();
	}

	/** The card of the n-th picture shown (1 = the first). */
	public static FlowItem card(Activity a, int n) {
		// n is used as the index as it stands; index 0 is not the first picture.
		return waterfall(a).iviews.get(n);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger dragged over the view from fromY to toY in ten moves, then lifted. */
	public static void drag(View view, float fromY, float toY) {
		// All events share down time t: moves come 10 ms apart and the lift at 120 ms, with x
		// fixed at 50. From 100 to 600, the moves go to 150, 200, … 600.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Runs the main looper (and its clock) until done, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		// Each round moves the looper clock 50 ms and sleeps 50 ms, so 300 rounds are 15 s of
		// looper time. Delayed tasks run here, unlike in ServerDataTest.waitFor.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return;
			}
			sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so the waits can be called from lambdas and from methods without
			// throws.
			throw new RuntimeException(e);
		}
	}
}
