/*
 * Opens the categories tab against the ImageServer and waits for its first list. It then drags the
 * list down past its header and follows the header text from refreshing back to the pull label
 * while the success toast appears.
 */
package com.veldelin.image.view.pull;

import static com.veldelin.image.TabsApp.drag;
import static com.veldelin.image.TabsApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.veldelin.image.R;
import com.veldelin.image.TypeTab;

import java.time.Duration;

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

	@Test
	public void pullingTheListDownReloadsTheCategories() {
		final TypeTab activity = Robolectric.buildActivity(TypeTab.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);
		final TextView head = (TextView) pull.getHeaderView().findViewById(R.id.pull_to_refresh_text);
		final String pullLabel = activity.getString(R.string.pull_to_refresh_pull_label);
		// The pull label shows that the first load has finished, so the drag starts from an idle
		// list.
		waitFor("categories", () -> pull.getRefreshableView().getCount() > 0 && head.getText().toString().equals(pullLabel));
		ShadowToast.reset();

		// The header follows the finger at half its speed and reads "release" once wholly shown.
		drag(pull, 50, 50 + pull.getHeaderView().getHeight() * 2 + 40);
		// The drag is twice the header height plus 40 px, so at half speed the header moves its
		// own height plus 20 px. For a 60 px header that is 80 px, and the refresh has begun by
		// the time the finger is released.
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), head.getText().toString());
		waitFor("refreshed", () -> activity.getString(R.string.refresh_list_success).equals(ShadowToast.getTextOfLatestToast())
				&& head.getText().toString().equals(pullLabel));
		// and goes back out of sight
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, pull.getScrollY());
	}
}
