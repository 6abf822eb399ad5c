package com.veldelin.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.image.view.SlipPage;
import com.veldelin.image.view.pull.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp), not part of the test run: starts the
 * server stand-in, then the app as the launcher does, and shows what the latest tab shows (the
 * texts on screen, and a screenshot PNG, by default target/screenshot.png), then the picture page
 * of its second card, one with comments (target/screenshot-picture.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@BeforeClass
	public static void startServer() {
		server.ImageServer.start();
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FullScreenActivity.class.getName());
		Activity splash = Robolectric.buildActivity(FullScreenActivity.class, launch).setup().get();
		// 2 s of looper time is the splash's hand-off delay, after which it has started the tabs.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Robolectric only records startService, so the service is built and started here by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

		LatestTab latest = (LatestTab) main.getCurrentActivity();
		// Up to 300 rounds of 100 ms of looper time plus a 100 ms sleep, until at least one card
		// is loaded.
		for (int i = 0; i < 300 && latest.mPullWaterfallScroll.getRefreshableView().loaded_count == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		// the thumbnails load on their own threads
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}

		show(main, "Screen of " + main.getTitle() + ", tab " + latest.getClass().getSimpleName(),
				System.getProperty("screenshot", "target/screenshot.png"));

		// the second card tapped opens its picture page
		latest.mPullWaterfallScroll.getRefreshableView().iviews.get(2).getFlowView().performClick();
		Intent picture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ViewImagePage page = Robolectric.buildActivity(ViewImagePage.class, picture).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		// the picture's buttons sit under it: the page scrolled to show them
		View pageView = ((SlipPage) page.findViewById(R.id.slipPage)).getCurrentScreenView();
		int[] like = new int[2];
		// The list is scrolled by the button's y minus half the window height, which brings the
		// button to mid-screen. At 720×1280 px (360×640 dp at xhdpi), a button at y 1100 scrolls
		// by 460.
		pageView.findViewById(R.id.btn_like).getLocationInWindow(like);
		((PullToRefreshListView) pageView.findViewById(R.id.pullToRefreshListView_comment)).getRefreshableView()
				.scrollListBy(like[1] - page.getWindow().getDecorView().getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
		show(page, "Picture page", System.getProperty("screenshot.picture", "target/screenshot-picture.png"));
	}

	/** Prints the activity's texts on screen and writes its screenshot to the path. */
	private static void show(Activity activity, String title, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		System.out.println(title + ":");
		printTexts(screen);
		// The bitmap is sized to the decor view, which is 720×1280 px with the configured
		// qualifiers.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is made absolute so getParentFile() is not null for a bare file name. mkdirs
		// creates target/ on a clean checkout.
		File file = new File(path).getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}

	private static void printTexts(View v) {
		// Subtrees that are INVISIBLE or GONE print nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
