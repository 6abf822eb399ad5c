package com.veldelin.image.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.veldelin.image.MainTabActivity;
import com.veldelin.image.R;
import com.veldelin.image.VeldelinConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ImageServer;

/** The banner slot of the tab host is filled only when the server's client info turns ads on. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	/** Opens the tab host (its latest tab checks the client info) and returns the ads in its slot. */
	private static int bannersAfterClientInfo() throws InterruptedException {
		// Drops dialogs from an earlier call so the wait below sees only this tab host's.
		ShadowAlertDialog.reset();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The server offers a newer version: the update dialog tells the client info arrived.
		for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
		// Runs the work posted for the next 2.1 s so the slot is filled before it is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ViewGroup slot = (ViewGroup) main.findViewById(R.id.layout_ad);
		int banners = 0;
		for (int i = 0; i < slot.getChildCount(); i++) {
			banners += slot.getChildAt(i) instanceof AdView ? 1 : 0;
		}
		return banners;
	}

	@Test
	public void bannerShownOnlyWhenClientInfoTurnsAdsOn() throws Exception {
		// With ads off and no banner kept, a banner can only come from the client info.
		VeldelinConfig.isShowAd = false;
		Advertisement.cleanAdviews();
		File adsOff = File.createTempFile("data", ".txt");
		String data = new String(Files.readAllBytes(new File("stubs/server/data.txt").toPath()), "UTF-8");
		// Copies the server data with the fourth field of each client line changed from 1 to 0,
		// turning ads off.
		Files.write(adsOff.toPath(), data.replaceAll("(?m)^(client\t[^\t]*\t[^\t]*\t)1\t", "$10\t").getBytes("UTF-8"));
		// The property takes effect only on the next reset().
		System.setProperty("server.data", adsOff.getPath());
		try {
			ImageServer.reset();
			assertEquals(0, bannersAfterClientInfo());
		} finally {
			System.clearProperty("server.data");
			ImageServer.reset();
		}
		// With the default data, whose client info turns ads on, exactly one banner is shown.
		assertEquals(1, bannersAfterClientInfo());
		// Puts the static ad state back so later tests start without ads.
		VeldelinConfig.isShowAd = false;
		Advertisement.cleanAdviews();
	}
}
