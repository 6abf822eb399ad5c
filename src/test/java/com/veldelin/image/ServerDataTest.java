/*
 * Checks the app's data layer against a local ImageServer that setUp resets before every test.
 * Loads go through synchronous VeldelinData calls or through async loaders, whose callbacks a
 * Result records. waitFor pumps the Robolectric main looper and polls until that Result, or a
 * broadcast counter, shows the work has ended. All tests share the VeldelinData instance held by
 * VeldelinConfig. Its type and picture lists therefore carry over between calls within one test,
 * and the file cache keeps earlier pages for later loads.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.veldelin.image.adapter.CommentAdapter;
import com.veldelin.image.model.APP;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.Comment;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Tools;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.net.WebRequest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
 * The data side of the jobs against the server stand-in: types and pages, hot list, comments,
 * likes and comment posts, client info, suggested apps, the update service and a language change.
 * The app runs in English here (Robolectric's locale), so the _en answers are used.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

	private Application app;
	/**
	 * Fetched again in every setUp because the language test swaps in a new instance through
	 * reflection, and later tests must use whatever VeldelinConfig now holds.
	 */
	private VeldelinData data;

	@BeforeClass
	public static void startServer() {
		// Started once for the whole class. Each test then begins with setUp's reset, so the
		// counts asserted below, such as 50 pictures in type 0, hold for every test.
		ImageServer.start();
	}

	@Before
	public void setUp() {
		ImageServer.reset();
		app = RuntimeEnvironment.getApplication();
		data = VeldelinConfig.getVeldelinData();
	}

	/**
	 * Polls at most 300 times with a 20 ms sleep, which is about 6 s of real time. Each round
	 * idles the main looper so callbacks posted there can run. The last idle runs anything posted
	 * during the final sleep before the check fails the test with "timed out".
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Records what an async loader reports. */
	static class Result implements VeldelinData.OnLoadCompleteListener {
		/**
		 * Volatile so the test thread, while polling, sees values that a loader thread writes.
		 */
		volatile boolean done, ok;
		volatile Object data;

		public void onDataLoaded(Object data) {
			this.data = data;
			ok = true;
			done = true;
		}

		/**
		 * Leaves ok false and data null, so a failure is told apart from success after done turns
		 * true.
		 */
		public void onError() {
			done = true;
		}

		Result await() throws InterruptedException {
			waitFor(() -> done);
			return this;
		}
	}

	private Result loadPage(int type, int page, boolean front, boolean clear) throws InterruptedException {
		Result r = new Result();
		data.loadPictureListAsync(app, type, page, front, clear, r);
		// Blocks until the callback arrives, so each call returns a finished load.
		return r.await();
	}

	private Comment.CommentWrapper comments(int id, int page) throws InterruptedException {
		Result r = new Result();
		data.loadCommentListAsync(app, id, page, r);
		// The cast holds only on success; on error data is null and the cast yields null.
		return (Comment.CommentWrapper) r.await().data;
	}

	/**
	 * The receiver stays registered for the rest of the test, so the count also picks up later
	 * broadcasts of the same action.
	 */
	private AtomicInteger countBroadcasts(String action) {
		final AtomicInteger count = new AtomicInteger();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				count.incrementAndGet();
			}
		}, new IntentFilter(action));
		return count;
	}

	@Test
	public void typeListAndPagesMergeNewestFirst() throws Exception {
		Result types = new Result();
		data.loadTypeListAsync(app, true, types);
		assertTrue(types.await().ok);
		// 50 pictures at 20 a page give 3 pages: 20, 20 and 10 (ceil of 50/20). Type 2's 2 pages
		// mean it holds between 21 and 40 pictures.
		assertEquals(50, data.getTypeById(0).getTotalCount());
		assertEquals(3, data.getTypeById(0).getTotalPage());
		assertEquals("Pets", data.getTypeById(2).getTypeName());
		assertEquals(2, data.getTypeById(2).getTotalPage());

		// the middle page first, then the newest page on top and the oldest below
		assertTrue(loadPage(0, 2, false, true).ok);
		assertEquals(20, data.getPictureList(0).size());
		// Page 3 is the newest. front=true puts it above page 2, and page 1 then goes below with
		// front=false. All three together hold the 50 pictures, newest (id 55) first.
		assertTrue(loadPage(0, 3, true, false).ok);
		assertTrue(loadPage(0, 1, false, false).ok);
		List<Picture> list = data.getPictureList(0);
		assertEquals(50, list.size());
		assertEquals(55, list.get(0).id);
		for (int i = 1; i < list.size(); i++) {
			// Both ids and dates must strictly fall down the list, so a page placed on the wrong
			// side or merged twice fails here.
			assertTrue(list.get(i - 1).id > list.get(i).id);
			assertTrue(list.get(i - 1).getOriginalDate().compareTo(list.get(i).getOriginalDate()) > 0);
		}
		// a page past the last one fails and leaves the list as it was
		assertFalse(loadPage(0, 4, false, false).ok);
		assertEquals(50, data.getPictureList(0).size());
	}

	@Test
	public void likesReachServerAndCachedPageIsReusedUntilForced() throws Exception {
		// Only the last flag changes between the loads in this test. With true the page is fetched
		// from the server; with false the cached copy is used.
		assertTrue(data.loadPictureList(0, 1, false, true, false, true));
		Picture picture = data.getPictureList(0).get(0);
		int likes = picture.xihuan;
		AtomicInteger liked = countBroadcasts(VeldelinConfig.ACTION_LIKE_IMAGE);

		Tools.doLikeImage(app, new ImageButton(app), picture);
		waitFor(() -> liked.get() == 1);
		// The broadcast is the only sign that the like request has ended, so the wait keys on it
		// before the liked state is checked.
		assertTrue(data.isImageLiked(picture.id));

		// the cached copy of page 1 still has the old count, a forced load the new one
		assertTrue(data.loadPictureList(0, 1, false, true, false, false));
		assertEquals(likes, data.getPictureList(0).get(0).xihuan);
		assertTrue(data.loadPictureList(0, 1, false, true, false, true));
		assertEquals(likes + 1, data.getPictureList(0).get(0).xihuan);

		// Liking the same picture a second time takes the like back, so the forced load finds the
		// starting count again.
		Tools.doLikeImage(app, new ImageButton(app), picture);
		waitFor(() -> liked.get() == 2);
		assertTrue(data.loadPictureList(0, 1, false, true, false, true));
		assertEquals(likes, data.getPictureList(0).get(0).xihuan);
	}

	@Test
	public void shortCachedPageIsKeptWhenItsRefreshFails() throws Exception {
		Result types = new Result();
		data.loadTypeListAsync(app, true, types);
		assertTrue(types.await().ok);
		// The type list and a forced page 1 are loaded first, so a cache file for page 1 exists to
		// be rewritten.
		assertTrue(data.loadPictureList(0, 1, false, true, false, true));
		String url = WebRequest.BASE_URL + "/pictures/0_1_en.json";
		JSONArray page = new JSONArray(Tools.getCachedString(url));
		// Rewrites the cached page 1 to hold only its first two pictures, a page shorter than the
		// 20 a full page has.
		Tools.cacheStringToFile(url, new JSONArray().put(page.get(0)).put(page.get(1)).toString(), true);
		// the refresh finds no network
		System.setProperty("http.proxyPort", "1");
		try {
			// The refresh cannot reach the server, so the two pictures must come from the
			// shortened cache file.
			assertEquals(2, WebRequest.getPictureList(0, 1, true, false).size());
		} finally {
			ImageServer.start();
		}
	}

	@Test
	public void hotListIsMostLikedFirst() throws Exception {
		assertTrue(data.loadPictureList(VeldelinConfig.TYPE_ID_HOT, 0, false, true, false, false));
		List<Picture> hot = data.getPictureList(VeldelinConfig.TYPE_ID_HOT);
		// The hot list takes page 0 and holds 20 pictures. Ties in xihuan are allowed, hence >=
		// below.
		assertEquals(20, hot.size());
		for (int i = 1; i < hot.size(); i++) {
			assertTrue(hot.get(i - 1).xihuan >= hot.get(i).xihuan);
		}
	}

	@Test
	public void commentsArePagedAndPostsAndLikesChangeThem() throws Exception {
		Comment.CommentWrapper first = comments(54, 1);
		// 12 comments at 10 a page give 2 pages. The first page holds floors 12 down to 3, and
		// page 2 holds the remaining 2.
		assertEquals(12, first.zongshu);
		assertEquals(2, first.zongyeshu);
		assertEquals(10, first.commentList.size());
		assertEquals(12, first.commentList.get(0).floor);
		assertEquals(2, comments(54, first.getNextPage()).commentList.size());
		// A picture without comments gives a wrapper with a zero total and an empty, non-null
		// list.
		Comment.CommentWrapper none = comments(1, 1);
		assertEquals(0, none.zongshu);
		assertTrue(none.commentList.isEmpty());

		// liking the newest comment from its row
		Comment comment = first.commentList.get(0);
		AtomicInteger liked = countBroadcasts(VeldelinConfig.ACTION_LIKE_COMMENT);
		// The new ArrayList holds the same Comment objects as first.commentList. Whatever count
		// the row's click leaves on them is seen through comment, which must equal the count the
		// server now returns.
		CommentAdapter adapter = new CommentAdapter(app, 54, new ArrayList<Comment>(first.commentList));
		adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.btn_like).performClick();
		waitFor(() -> liked.get() == 1);
		assertEquals(comment.likeCount, comments(54, 1).commentList.get(0).likeCount);
		assertEquals(app.getString(R.string.add_like_finish), ShadowToast.getTextOfLatestToast());

		// a blank comment is refused before it is sent; a real one is posted and shown
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Result blank = new Result();
		Tools.sendComment(activity, "   ", 1, "qqid", "42", "tester", blank);
		// No await: the blank text is refused before sendComment returns, so onError has already
		// run.
		assertTrue(blank.done && !blank.ok);
		Result sent = new Result();
		Tools.sendComment(activity, " Nice one ", 1, "qqid", "42", "tester", sent);
		assertEquals(Boolean.TRUE, sent.await().data);
		assertTrue(activity.isFinishing());
		Comment.CommentWrapper after = comments(1, 1);
		assertEquals(1, after.zongshu);
		// The posted text is trimmed, so " Nice one " is stored as "Nice one". Picture 1 goes from
		// 0 comments to 1.
		assertEquals("Nice one", after.commentList.get(0).comment);
		assertEquals("tester", after.commentList.get(0).user);
	}

	@Test
	public void clientInfoAndSuggestedApps() throws Exception {
		ClientInfo info = data.loadClientInfo();
		assertEquals(2, info.version);
		// Loading the client info also sets the static VeldelinConfig.isShowAd.
		assertTrue(info.showAd && VeldelinConfig.isShowAd);
		assertTrue(info.getUpdateMessage().startsWith("New version"));
		List<APP> apps = data.loadSuggestApps();
		assertEquals(3, apps.size());
		assertEquals("Daily Jokes", apps.get(0).title);
		// the application's start-up warm-up fills the suggested-app page's list
		waitFor(() -> SuggestAppActivity.getList().size() == 3);
	}

	@Test
	public void updateServiceBroadcastsNewTypeListWhileStarted() throws Exception {
		AtomicInteger updates = countBroadcasts(VeldelinConfig.ACTION_UPDATE_TYPE_LIST);
		// Emptying the type list means the 50 checked below can only come from a reload the
		// service performs.
		data.mTypeList.clear();
		UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		// Moves the looper clock 11 minutes ahead, so delayed work the service posted comes due
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		waitFor(() -> updates.get() == 1);
		assertEquals(50, data.getTypeById(0).getTotalCount());

		// After onDestroy, 30 more minutes of looper time plus a real sleep for background threads
		// must bring no second broadcast.
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, updates.get());
	}

	@Test
	public void languageChangeAtProcessStartClearsSavedData() throws Exception {
		assertTrue(data.loadPictureList(0, 3, false, true, false, true));
		// The page is cached under a file name ending in _en, the English answer.
		assertTrue(Tools.getCachedString(WebRequest.BASE_URL + "/pictures/0_3_en.json") != null);
		PageManager.saveTypeTotalPage(app, 0, 3);
		// The saved page total and update time give the language change something to clear.
		UpdateTimeManager.updateTime(app, VeldelinConfig.TAG_TYPE_LIST, System.currentTimeMillis());
		String none = app.getString(R.string.none);
		// getLastTime returns the none string when no time is saved, so it must differ from none
		// now.
		assertFalse(none.equals(UpdateTimeManager.getLastTime(app, VeldelinConfig.TAG_TYPE_LIST)));

		// a new process whose last run was in English now starts in Chinese
		Field holder = VeldelinConfig.class.getDeclaredField("mVeldelinData");
		holder.setAccessible(true);
		// A fresh VeldelinData in the static holder makes initData run as it would in a new
		// process.
		holder.set(null, new VeldelinData());
		Locale locale = Locale.getDefault();
		try {
			// The default locale is restored in finally, so later tests still run in English.
			Locale.setDefault(Locale.CHINA);
			VeldelinConfig.initData(app);
		} finally {
			Locale.setDefault(locale);
		}
		assertFalse(VeldelinConfig.isEnglish);
		assertTrue(VeldelinConfig.getVeldelinData().getPictureList(0).isEmpty());
		assertEquals(0, new PageManager(app).getTypeTotalPage(0));
		assertEquals(none, UpdateTimeManager.getLastTime(app, VeldelinConfig.TAG_TYPE_LIST));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_english", true));
		// The English cache file is removed off the main thread, so the check waits for it instead
		// of testing once.
		waitFor(() -> Tools.getCachedString(WebRequest.BASE_URL + "/pictures/0_3_en.json") == null);
	}
}
