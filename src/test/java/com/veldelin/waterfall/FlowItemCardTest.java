/*
 * Exercises the like, save and share buttons of cards on the latest tab, opened through the
 * TabsApp helpers, against the ImageServer, which is reset before each test. Each like is checked
 * in the card's count text, which changes at once, and on the server, which is polled through the
 * picture list until the change lands. Saving is tried first with external storage mounted and
 * then with it removed.
 */
package com.veldelin.waterfall;

import static com.veldelin.image.TabsApp.card;
import static com.veldelin.image.TabsApp.launch;
import static com.veldelin.image.TabsApp.text;
import static com.veldelin.image.TabsApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.veldelin.image.R;
import com.veldelin.image.TabsApp;
import com.veldelin.image.model.Picture;
import com.veldelin.net.ImageLoader;
import com.veldelin.net.WebRequest;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.ShareAllGird;
import server.ImageServer;

/** The actions on a card of the latest tab. */
@RunWith(RobolectricTestRunner.class)
public class FlowItemCardTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	@Before
	public void resetServer() {
		ImageServer.reset();
	}

	/**
	 * Reads a picture's like count from the server's picture list. Checked exceptions become
	 * runtime ones so the call fits inside a waitFor condition, and an id missing from that list
	 * fails the test.
	 */
	private static int likesOnServer(int pictureId) {
		try {
			for (Picture p : WebRequest.getPictureList(0, 3, true, true)) {
				if (p.id == pictureId) {
					return p.xihuan;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("no picture " + pictureId);
	}

	@Test
	public void likeAndUnlikeChangeTheCountShownAndOnTheServer() {
		Activity latest = TabsApp.latest(launch());
		FlowItem card = card(latest, 1);
		// The shown count comes from the card and the server count is read separately, so each
		// click is compared against its own starting value.
		int shown = card.mImage.xihuan;
		int likes = likesOnServer(card.mImage.id);
		assertEquals(String.valueOf(shown), text(card, R.id.text_like_count));

		card.findViewById(R.id.btn_like).performClick();
		assertEquals("Liked", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(shown + 1), text(card, R.id.text_like_count));
		waitFor("like on the server", () -> likesOnServer(card.mImage.id) == likes + 1);

		// A second click on the same button undoes the like and takes both counts back to where
		// they started.
		card.findViewById(R.id.btn_like).performClick();
		assertEquals("Like removed", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(shown), text(card, R.id.text_like_count));
		waitFor("unlike on the server", () -> likesOnServer(card.mImage.id) == likes);
	}

	@Test
	public void saveDownloadsThePictureFirstThenCopiesItToTheStoreFolderWhenThereIsOne() {
		Activity latest = TabsApp.latest(launch());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Picture picture = card(latest, 3).mImage;
		// The picture is not loaded yet, so the save has to download it before it can copy it.
		assertFalse(picture.isImageLoaded());
		card(latest, 3).findViewById(R.id.btn_save).performClick();
		assertEquals("Saving the picture…", ShadowToast.getTextOfLatestToast());

		File stored = new File(ImageLoader.getStorePath() + picture.getImageName());
		waitFor("saved", () -> stored.exists());
		assertTrue(picture.isImageLoaded());
		// The copy has the same length as the cached download.
		assertEquals(ImageLoader.getCacheFile(picture.imageUrl).length(), stored.length());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture saved"));

		stored.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		card(latest, 3).findViewById(R.id.btn_save).performClick();
		assertEquals("Please insert an SD card", ShadowToast.getTextOfLatestToast());
		assertFalse(stored.exists());
	}

	@Test
	public void shareOpensTheShareGrid() {
		Activity latest = TabsApp.latest(launch());
		card(latest, 1).findViewById(R.id.btn_share).performClick();
		// Share leaves an Intent for ShareAllGird as the next started activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), intent.getComponent().getClassName());
	}
}
