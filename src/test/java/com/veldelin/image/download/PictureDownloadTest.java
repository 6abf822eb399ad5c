/*
 * Sends one batch of pictures through DownloadImageUtil, which downloads through the shared
 * VeldelinData.downloadService, and then reads a saved file back with ImageLoader. A listener on
 * the service records progress and which thread each call arrives on. The count listener keeps the
 * latest success and fail totals in a two-slot array that waitFor polls. The batch mixes a JPEG
 * and a GIF from the first picture page with an id the server does not hold, so both outcomes get
 * counted.
 */
package com.veldelin.image.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.veldelin.image.VeldelinData;
import com.veldelin.image.model.Picture;
import com.veldelin.net.ImageLoader;
import com.veldelin.net.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ImageServer;

/**
 * DownloadService through the app's batch download (DownloadImageUtil) and ImageLoader, against
 * the server stand-in's picture files.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDownloadTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start();
	}

	/**
	 * Polls up to 300 times, about 6 seconds in all: each round idles the main looper so posted
	 * callbacks run, then sleeps 20 ms. It fails with "timed out" if the condition still does not
	 * hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * ImageLoader keeps a picture under the MD5 of its URL in the cache folder, plus an optional
	 * suffix such as ".info".
	 */
	private static File cacheFile(Picture p, String suffix) {
		return new File(ImageLoader.getCachePath(), ImageLoader.getMD5String(p.imageUrl) + suffix);
	}

	@Test
	public void batchDownloadSavesFilesThatImageLoaderFinds() throws Exception {
		Picture jpg = null, gif = null;
		for (Picture p : WebRequest.getPictureList(0, 1, true, true)) {
			if (p.isGif()) {
				gif = p;
			} else if (p.imageUrl.endsWith(".jpg")) {
				jpg = p;
			}
		}
		List<Picture> batch = new ArrayList<Picture>();
		batch.add(jpg);
		batch.add(gif);
		Picture missing = new Picture();
		missing.id = 999;
		missing.imageUrl = WebRequest.BASE_URL + "/pictures/img/999.jpg";
		batch.add(missing);
		// The cached files are removed first, so each picture is fetched again rather than counted
		// from the cache.
		for (Picture p : batch) {
			cacheFile(p, "").delete();
		}

		final Picture watched = jpg;
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		final AtomicInteger offMainThread = new AtomicInteger();
		DownloadService.DownloadListener listener = new DownloadService.DownloadListener() {
			public void onTaskWaiting(int fileID, String url) {
			}

			public void onTaskStart(int fileID, String url, int fileSize) {
			}

			public void onDownloading(int fileID, String url, int p, int downloadSize) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					offMainThread.incrementAndGet();
				}
				// Only the JPEG's progress is kept, so the order check below looks at a single
				// download.
				if (url.equals(watched.imageUrl)) {
					progress.add(p);
				}
			}

			public void onError(int fileID, String url, int errcode, String errmsg) {
			}

			public void onTaskCancel(int fileID, String url, int errcode, String reason) {
			}
		};
		VeldelinData.downloadService.addDownLoadListener(listener);
		final int[] counts = new int[2];
		DownloadImageUtil.DownloadCountListener counter = new DownloadImageUtil.DownloadCountListener() {
			public void onTaskFinish(int success, int fail, int total, int id, boolean isOK) {
				counts[0] = success;
				counts[1] = fail;
			}
		};
		DownloadImageUtil util = new DownloadImageUtil();
		util.downloadImage(batch, counter);
		// Each onTaskFinish overwrites the totals, so the batch is done once they add up to its 3
		// pictures.
		waitFor(() -> counts[0] + counts[1] == 3);
		VeldelinData.downloadService.removeDownloadListener(listener);

		assertEquals(2, counts[0]);
		assertEquals(1, counts[1]);
		// a second batch counts afresh: its two pictures are cached now
		util.downloadImage(batch.subList(0, 2), counter);
		// These totals are checked without waiting, so a batch whose pictures are already cached
		// reports 2 successes and 0 failures during the downloadImage call itself.
		assertEquals(2, counts[0]);
		assertEquals(0, counts[1]);
		assertTrue(jpg.isImageLoaded() && gif.isImageLoaded());
		assertFalse(cacheFile(missing, "").exists() || cacheFile(missing, ".info").exists());
		// Zero means every onDownloading call arrived on the main looper.
		assertEquals(0, offMainThread.get());
		assertEquals(100, (int) progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i - 1) <= progress.get(i));
		}

		// the picture page's loader then shows the saved file
		ImageLoader.cleanMemoryCache();
		final AtomicReference<Drawable> shown = new AtomicReference<Drawable>();
		// The memory cache was emptied just before, so this drawable has to come from the saved
		// file.
		ImageLoader.loadDrawable(jpg.id, jpg.imageUrl, new ImageView(RuntimeEnvironment.getApplication()),
				new ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						shown.set(imageDrawable);
					}

					public void imageLoading(int fileId, ImageView imageView, String imageUrl, int p) {
					}
				});
		waitFor(() -> shown.get() != null);
		assertNotNull(shown.get());
	}
}
