/*
 * Drives ViewImagePage against the local ImageServer, reset before each test, with page 3 of type
 * 0 fetched straight from WebRequest as the picture list. Each test opens the page through
 * ViewImagePage.viewPictures from a plain caller activity, then works on the current SlipPage
 * screen. That screen's comment ListView wraps a CommentAdapter in a HeaderViewListAdapter whose
 * first row is the picture header and whose last two rows are footers. Swipes are built from touch
 * events, and the looper is run without moving its clock. Results are checked on the views and
 * also through fresh WebRequest calls against what the server stored.
 */
package com.veldelin.image;

import static com.veldelin.image.TabsApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.veldelin.image.adapter.CommentAdapter;
import com.veldelin.image.model.Comment;
import com.veldelin.image.model.Picture;
import com.veldelin.image.view.LoadingProgress;
import com.veldelin.image.view.SlipPage;
import com.veldelin.image.view.pull.PullToRefreshListView;
import com.veldelin.net.WebRequest;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.ImageServer;

/** Picture page, single picture, comments and writing a comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImagePageTest {
	/**
	 * Indexes into this list match the page's positions, since the same list is handed to
	 * viewPictures.
	 */
	private List<Picture> mList;
	private ViewImagePage mPage;

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	@Before
	public void resetServer() throws Exception {
		ImageServer.reset();
		// The same call serverPicture makes. Page 3 is the newest page of type 0, the one open()
		// starts from.
		mList = WebRequest.getPictureList(0, 3, VeldelinConfig.isEnglish, true);
	}

	/**
	 * No bound check: the id must be in mList, or get throws IndexOutOfBoundsException.
	 */
	private int indexOf(int pictureId) {
		int index = 0;
		while (mList.get(index).id != pictureId) {
			index++;
		}
		return index;
	}

	/** Opens the newest page of all pictures at the given picture, the way TypeGridPage does. */
	private void open(int pictureId) {
		openAt(indexOf(pictureId));
	}

	private void openAt(int index) {
		// Exists only to capture the Intent viewPictures starts. The page is then built from that
		// Intent.
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		ViewImagePage.viewPictures(caller, mList, index);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		mPage = Robolectric.buildActivity(ViewImagePage.class, intent).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper without moving its clock, unlike TabsApp.waitFor: a moving clock lets the
	 * page's delayed work (the header rebuild 1 s after a picture loads) run while a test still
	 * checks the header views it holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 30 ms, about 9 s of real time.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private SlipPage slipPage() {
		return (SlipPage) mPage.findViewById(R.id.slipPage);
	}

	private ListView list() {
		return ((PullToRefreshListView) slipPage().getCurrentScreenView()
				.findViewById(R.id.pullToRefreshListView_comment)).getRefreshableView();
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
	 * which makes this cast hold.
	 */
	private HeaderViewListAdapter adapter() {
		return (HeaderViewListAdapter) list().getAdapter();
	}

	private View header() {
		// For a header position HeaderViewListAdapter returns the header view itself, so this is
		// the same View object the page updates, not a copy.
		return adapter().getView(0, null, list());
	}

	private View commentFooter() {
		// Of the two footers, count - 2 is the comment-load footer; count - 1 is the write-comment
		// footer used in writeCommentNeedsLoginThenSends.
		return adapter().getView(adapter().getCount() - 2, null, list());
	}

	private int commentCount() {
		// Counts only the loaded comments, leaving out the header and footers.
		return ((CommentAdapter) adapter().getWrappedAdapter()).getCount();
	}

	private String title() {
		return text(mPage, R.id.text_title);
	}

	private void swipeLeft() {
		SlipPage page = slipPage();
		long t = SystemClock.uptimeMillis();
		int y = page.getHeight() / 2;
		// A fast finger moving from x 300 to 40 across the middle height in 150 ms, a leftward
		// move of 260 px.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 40, y, 0));
		idle();
	}

	@Test
	public void swipeShowsNextPictureAndStopsAtTheEnd() throws Exception {
		// Opening at the next-to-last picture means one swipe reaches the last picture and a
		// second tests the end.
		openAt(mList.size() - 2);
		assertEquals(mList.get(mList.size() - 2).biaoti, title());
		// The header must follow the shown picture, so its title has to match the page title.
		assertEquals(title(), text(header(), R.id.text_title));

		swipeLeft();
		assertEquals(mList.get(mList.size() - 1).biaoti, title());
		assertEquals(title(), text(header(), R.id.text_title));

		swipeLeft();
		assertEquals(mList.get(mList.size() - 1).biaoti, title());
		assertEquals(mPage.getString(R.string.got_last_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureDownloadsWithProgressAndOpensSinglePicture() throws Exception {
		open(54);
		final Picture picture = mList.get(indexOf(54));
		final View header = header();
		final LoadingProgress progress = (LoadingProgress) header.findViewById(R.id.loadingProgress);
		// Progress is hidden once the download ends; it must then read 100.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(100, progress.getProgress());
		assertTrue(picture.isImageLoaded());
		assertNotNull(((ImageView) header.findViewById(R.id.image_content)).getDrawable());

		header.findViewById(R.id.image_content).performClick();
		Intent intent = shadowOf(mPage).getNextStartedActivity();
		assertEquals(ViewSingleImageActivity.class.getName(), intent.getComponent().getClassName());
		ViewSingleImageActivity single = Robolectric.buildActivity(ViewSingleImageActivity.class, intent).setup().get();
		assertFalse(single.isFinishing());
		assertNotNull(((ImageView) single.findViewById(R.id.image)).getDrawable());

		// a file that can't be decoded is refused
		intent.putExtra("image_file_path", "/no/such/file.jpg");
		// Same Intent with a file path that cannot be decoded, so the activity must finish at once
		// with the decode error toast.
		single = Robolectric.buildActivity(ViewSingleImageActivity.class, intent).setup().get();
		assertTrue(single.isFinishing());
		assertEquals(single.getString(R.string.decode_image_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gifIsShownInTheWebView() throws Exception {
		// Picture 45 is shown in the WebView; the image view is set INVISIBLE rather than GONE.
		open(45);
		final View header = header();
		waitFor(() -> header.findViewById(R.id.image_content_webview).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, header.findViewById(R.id.image_content).getVisibility());
	}

	@Test
	public void commentsLoadPageByPageAndCanBeLiked() throws Exception {
		open(54);
		// Comments load only after this button is pressed. The first page brings 10 of the 12.
		header().findViewById(R.id.btn_show_comment).performClick();
		waitFor(() -> commentCount() == 10);
		assertEquals("(12)", text(header(), R.id.text_comment_count));
		assertEquals(View.VISIBLE, commentFooter().getVisibility());

		// The footer loads page 2, so 10 + 2 = 12. A further click finds no page 3 and only shows
		// a toast.
		commentFooter().performClick();
		waitFor(() -> commentCount() == 12);
		commentFooter().performClick();
		idle();
		assertEquals(mPage.getString(R.string.no_more_comment), ShadowToast.getTextOfLatestToast());
		// refresh loads page 1 again in place of what is shown
		mPage.findViewById(R.id.btn_refresh).performClick();
		// Refresh replaces the 12 shown with page 1's 10, instead of adding to them.
		waitFor(() -> commentCount() == 10);

		// liking the first row counts on the server
		CommentAdapter comments = (CommentAdapter) adapter().getWrappedAdapter();
		final Comment first = comments.getItem(0);
		final int likes = first.likeCount;
		View row = comments.getView(0, null, list());
		row.findViewById(R.id.btn_like).performClick();
		// The shown count goes up at once, before the server answers; the wait below checks the
		// server as well.
		assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.text_like_count)).getText());
		waitFor(() -> serverLikes(54, first.pid) == likes + 1);
	}

	@Test
	public void commentsArrivingAfterTheSwipeStayWithTheirPicture() throws Exception {
		open(54);
		ListView list = list();
		ListAdapter comments54 = list.getAdapter();
		// the server answers nothing until the page view of picture 54 shows another picture
		synchronized (ImageServer.class) {
			// While the test holds the lock the comment request cannot be answered, so both swipes
			// happen before any comments arrive.
			header().findViewById(R.id.btn_show_comment).performClick();
			swipeLeft();
			swipeLeft();
			// list is still the ListView that showed picture 54; after two swipes it holds another
			// adapter.
			assertNotSame(comments54, list.getAdapter());
		}
		// the comment load ends
		((TestVeldelinApplication) mPage.getApplication()).afterTest(null);
		idle();
		// None of picture 54's 12 comments may land in the adapter now in that list.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	private static int serverLikes(int pictureId, int pid) {
		try {
			// Looks only at page 1 and returns -1 when the comment is not there.
			for (Comment c : WebRequest.getCommentList(pictureId, 1, VeldelinConfig.isEnglish).commentList) {
				if (c.pid == pid) {
					return c.likeCount;
				}
			}
		} catch (VeldelinException e) {
			throw new RuntimeException(e);
		}
		return -1;
	}

	@Test
	public void likeAndFavouriteFromThePage() throws Exception {
		open(55);
		final Picture picture = mList.get(indexOf(55));
		final int likes = picture.xihuan;
		header().findViewById(R.id.btn_like).performClick();
		// Text shows the new count at once; the wait then checks that the server stored it too.
		assertEquals(String.valueOf(likes + 1), ((TextView) header().findViewById(R.id.text_like_count)).getText());
		waitFor(() -> serverPicture(55).xihuan == likes + 1);

		header().findViewById(R.id.btn_favourite).performClick();
		assertTrue(VeldelinConfig.getVeldelinData().isImageStored(mPage, picture));
	}

	private Picture serverPicture(int id) {
		try {
			// Fetches page 3 again on every call and returns null when the id is missing.
			for (Picture p : WebRequest.getPictureList(0, 3, VeldelinConfig.isEnglish, true)) {
				if (p.id == id) {
					return p;
				}
			}
		} catch (VeldelinException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	@Test
	public void pictureWithoutCommentsShowsTheNoCommentState() throws Exception {
		open(55);
		View header = header();
		// With no comments the page shows the no-comment image and hides the show button
		// (INVISIBLE) and the load footer (GONE).
		assertEquals(View.VISIBLE, header.findViewById(R.id.image_no_comment).getVisibility());
		assertEquals(View.INVISIBLE, header.findViewById(R.id.btn_show_comment).getVisibility());
		assertEquals(View.GONE, commentFooter().getVisibility());
	}

	@Test
	public void writeCommentNeedsLoginThenSends() throws Exception {
		open(53);
		View footer = adapter().getView(adapter().getCount() - 1, null, list());
		// With no saved login the click opens AccountActivity and asks it to show the login
		// dialog.
		footer.findViewById(R.id.btn_send_comment).performClick();
		Intent intent = shadowOf(mPage).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("show_login_dialog", false));

		// Writing the three login preferences directly acts as a finished sign-in, so the same
		// footer click now opens SendCommentActivity.
		PreferenceManager.getDefaultSharedPreferences(mPage).edit().putString("login_user_platform", "SinaWeibo")
				.putString("login_user_id", "u42").putString("login_user_name", "tester").commit();
		footer.findViewById(R.id.btn_send_comment).performClick();
		intent = shadowOf(mPage).getNextStartedActivity();
		assertEquals(SendCommentActivity.class.getName(), intent.getComponent().getClassName());
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
		EditText edit = (EditText) send.findViewById(R.id.edit_comment);

		edit.setText("   ");
		send.findViewById(R.id.button_send_comment).performClick();
		assertEquals(send.getString(R.string.comment_invalid_null), ShadowToast.getTextOfLatestToast());
		// A blank comment only shows a toast; the activity stays open.
		assertFalse(send.isFinishing());

		// with "share while comment" on, the comment also goes to the bound platform
		final Platform weibo = ShareSDK.getPlatform(send, "SinaWeibo");
		weibo.authorize();
		// A static setting, so it is set back to false in finally to keep later tests unaffected.
		VeldelinConfig.Setting.shareWhileComment = true;
		try {
			edit.setText("Nice one");
			// "Nice one" is 8 characters, out of a limit of 140.
			assertEquals("8/140", text(send, R.id.text_word_counter));
			send.findViewById(R.id.button_send_comment).performClick();
			waitFor(send::isFinishing);
			// The newest comment comes first on page 1, so index 0 is the one just sent.
			Comment comment = WebRequest.getCommentList(53, 1, VeldelinConfig.isEnglish).commentList.get(0);
			assertEquals("Nice one", comment.comment);
			assertEquals("tester", comment.user);
			waitFor(() -> "Nice one".equals(weibo.getDb().get("shared_text")));
		} finally {
			VeldelinConfig.Setting.shareWhileComment = false;
		}
	}
}
