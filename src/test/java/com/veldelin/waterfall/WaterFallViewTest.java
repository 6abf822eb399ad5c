/*
 * Resets the ImageServer and opens the latest tab before each test, keeping its pull view and
 * waterfall in fields. The tests pull at the foot and at the head to load pages. They change the
 * screen width to force a re-layout into more columns, and scroll a card out of sight and back.
 * assertPlacedInLowestColumns replays the placement rule from the card heights and checks each
 * card's column against it.
 */
package com.veldelin.waterfall;

import static com.veldelin.image.TabsApp.drag;
import static com.veldelin.image.TabsApp.text;
import static com.veldelin.image.TabsApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.veldelin.image.LatestTab;
import com.veldelin.image.R;
import com.veldelin.image.TabsApp;
import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/**
 * The waterfall and its pull view as the latest-pictures page (a TypeGridPage) uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterFallViewTest {
	private LatestTab activity;
	private PullToRefreshWaterFallView pull;
	private WaterFallView waterfall;

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	@Before
	public void openLatestPage() {
		ImageServer.reset();
		activity = Robolectric.buildActivity(LatestTab.class).setup().get();
		pull = TabsApp.pull(activity);
		waterfall = pull.getRefreshableView();
		// The newest page, then (with 20 or fewer shown) the page before it.
		waitFor("newest pages", () -> waterfall.loaded_count > 20 && waterfall.loaded_count == listSize()
				&& headText().equals(activity.getString(R.string.pull_to_load_new)));
	}

	private String footText() {
		return text(pull.getFootView(), R.id.pull_to_refresh_text);
	}

	private String headText() {
		return text(pull.getHeaderView(), R.id.pull_to_refresh_text);
	}

	private String pullLabel() {
		return activity.getString(R.string.pull_to_load_old);
	}

	/**
	 * The number of pictures the app holds for the latest list, which the loaded card count should
	 * match once a load ends.
	 */
	private int listSize() {
		return VeldelinConfig.getVeldelinData().getPictureList(VeldelinConfig.TYPE_ID_LATEST).size();
	}

	/** Every card sits in the column that was lowest when it was added, in the order of ids. */
	private void assertPlacedInLowestColumns() {
		// One running height per column, each starting at 0.
		int[] heights = new int[waterfall.mWaterfallItems.size()];
		for (int id = 1; id <= waterfall.loaded_count; id++) {
			FlowItem item = waterfall.iviews.get(id);
			int column = 0;
			// Strict less-than keeps the leftmost of equal columns: heights [300, 300] give column
			// 0, and [300, 250] give column 1.
			for (int c = 1; c < heights.length; c++) {
				if (heights[c] < heights[column]) {
					column = c;
				}
			}
			assertTrue("card " + id, item.getParent() == waterfall.mWaterfallItems.get(column));
			heights[column] += item.getItemHeight();
		}
		// Only column 0 is compared with the waterfall's own total.
		assertEquals(heights[0], waterfall.column_height[0]);
	}

	@Test
	public void pullAtFootLoadsOlderPageAndAtHeadNewer() {
		int shown = waterfall.loaded_count;
		// Scrolling far past the end leaves the grid at its bottom, so the upward drag from 400 to
		// 100 pulls the footer.
		waterfall.scrollTo(0, 1000000);
		drag(pull, 400, 100);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), footText());
		waitFor("older page", () -> waterfall.loaded_count > shown && footText().equals(pullLabel()));
		// After the older page loads, every picture in the list is on screen.
		assertEquals(listSize(), waterfall.loaded_count);

		// Nothing is newer than the newest page: it is checked again and the grid rebuilt, no
		// older page added.
		int all = waterfall.loaded_count;
		waterfall.scrollTo(0, 0);
		ShadowToast.reset();
		// At the top, the downward drag from 100 to 400 pulls the header.
		drag(pull, 100, 400);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), headText());
		waitFor("newest page checked", () -> activity.getString(R.string.load_success).equals(ShadowToast.getTextOfLatestToast())
				&& headText().equals(activity.getString(R.string.pull_to_load_new)));
		assertEquals(all, waterfall.loaded_count);
		// A short drag neither loads nor leaves the header out.
		drag(pull, 100, 120);
		assertEquals(activity.getString(R.string.pull_to_load_new), headText());
	}

	@Test
	public void cardsGoToTheLowestColumnAndReLayoutPlacesEveryCardAgain() {
		assertEquals(2, waterfall.mWaterfallItems.size());
		assertPlacedInLowestColumns();

		// A 640 dp width turns the two columns into three once the configuration change is
		// delivered.
		RuntimeEnvironment.setQualifiers("w640dp-h470dp");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(3, waterfall.mWaterfallItems.size());
		assertEquals(listSize(), waterfall.loaded_count);
		int placed = 0;
		for (LinearLayout column : waterfall.mWaterfallItems) {
			placed += column.getChildCount();
		}
		// After the rebuild, the child counts of the columns add up to the list size.
		assertEquals(listSize(), placed);
		assertPlacedInLowestColumns();
	}

	@Test
	public void scrolledOutCardIsRecycledAndReloadedWhenBack() {
		final FlowView first = waterfall.iviews.get(1).getFlowView();
		waitFor("first picture", () -> first.getDrawable() != null);
		waterfall.scrollTo(0, 1000000);
		// Idling for MESSAGE_DELAY plus 50 ms lets the delayed message after a scroll run and
		// recycle the cards out of sight, which clears the first card's drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.MESSAGE_DELAY + 50));
		assertNull(first.getDrawable());

		waterfall.scrollTo(0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.MESSAGE_DELAY + 50));
		// Back at the top the picture is loaded again, which can take longer than the idle, so the
		// test waits for it.
		waitFor("first picture reloaded", () -> first.getDrawable() != null);
	}
}
