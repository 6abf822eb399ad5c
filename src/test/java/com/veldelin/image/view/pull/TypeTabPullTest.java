package com.veldelin.image.view.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.veldelin.image.R;
import com.veldelin.image.TypeTab;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/**
 * The pull-to-refresh list as the categories tab uses it, pulled by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeTabPullTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void drag(PullToRefreshListView pull, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void pullingTheListDownReloadsTheCategories() {
		final TypeTab activity = Robolectric.buildActivity(TypeTab.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);
		final TextView head = (TextView) pull.getHeaderView().findViewById(R.id.pull_to_refresh_text);
		final String pullLabel = activity.getString(R.string.pull_to_refresh_pull_label);
		waitFor(() -> pull.getRefreshableView().getCount() > 0 && head.getText().toString().equals(pullLabel));
		ShadowToast.reset();

		// The header follows the finger at half its speed and reads "release" once wholly shown.
		drag(pull, 50, 50 + pull.getHeaderView().getHeight() * 2 + 40);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), head.getText().toString());
		waitFor(() -> activity.getString(R.string.refresh_list_success).equals(ShadowToast.getTextOfLatestToast())
				&& head.getText().toString().equals(pullLabel));
		// and goes back out of sight
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, pull.getScrollY());
	}
}
