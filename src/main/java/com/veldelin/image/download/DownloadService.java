/*
 * Single-worker download queue. addDownloadTask queues a task and starts a worker thread if none
 * is running. The worker takes tasks through nextTask until the queue is empty, then clears itself
 * so the next add starts a new one. Each download writes the url to a .info file, streams the body
 * with progress reports, and then deletes the .info file. On an IOException the partial file and
 * the .info file are deleted and listeners are told. Every notification is posted to the main
 * looper.
 */
package com.veldelin.image.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads queued files one by one on a worker thread. A file is written as dir/fileName with
 * "fileName.info" beside it until it is complete. Listeners are called on the main thread, and
 * the second argument of every callback is the task's url.
 */
public class DownloadService {

	private static final int TIMEOUT = 20000;

	public interface DownloadListener {
		void onTaskWaiting(int fileID, String url);

		void onTaskStart(int fileID, String url, int fileSize);

		void onDownloading(int fileID, String url, int progress, int downloadSize);

		void onError(int fileID, String url, int errcode, String errmsg);

		void onTaskCancel(int fileID, String url, int errcode, String reason);
	}

	/**
	 * Copy-on-write, so the main-thread loops can iterate while listeners are added or removed
	 * from other threads.
	 */
	private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
	private final LinkedList<DownloadTask> mQueue = new LinkedList<DownloadTask>();
	private DownloadTask mCurrent;
	private Thread mWorker;

	/**
	 * A listener already present is not added twice, so it is never called twice for one event.
	 */
	public void addDownLoadListener(DownloadListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeDownloadListener(DownloadListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Queues a download; a task equal to one waiting or running is not queued again.
	 */
	public synchronized void addDownloadTask(int id, String url, String dir, String fileName, int realSize) {
		DownloadTask task = new DownloadTask(id, url, dir, fileName, realSize);
		// Duplicates are judged by DownloadTask's equals against the running task and every
		// waiting one.
		if (task.equals(mCurrent) || mQueue.contains(task)) {
			return;
		}
		mQueue.add(task);
		notifyWaiting(task);
		// mWorker is checked and set under this lock, so at most one worker runs at a time.
		if (mWorker == null) {
			mWorker = new Thread("DownloadService") {
				public void run() {
					DownloadTask next;
					while ((next = nextTask()) != null) {
						download(next);
					}
				}
			};
			mWorker.start();
		}
	}

	/**
	 * Clearing mWorker under the same lock as addDownloadTask means a task added after the queue
	 * empties starts a new worker instead of waiting forever.
	 */
	private synchronized DownloadTask nextTask() {
		mCurrent = mQueue.poll();
		if (mCurrent == null) {
			mWorker = null;
		}
		return mCurrent;
	}

	private void download(DownloadTask task) {
		File file = new File(task.locpath, task.filename);
		File info = new File(task.locpath, task.filename + ".info");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			// The .info file holding the url is written before any data, so one left beside a file
			// marks it as unfinished.
			OutputStream infoOut = new FileOutputStream(info);
			infoOut.write(task.url.getBytes("UTF-8"));
			infoOut.close();

			task.setState(DownloadTask.STATE_DOWNLOADING);
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 reply goes to the IOException path, which deletes the file and reports an
			// error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length, and progress then stays 0 until the end.
			task.fileSize = conn.getContentLength();
			notifyStart(task);

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			int lastProgress = -1;
			try {
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					task.downloadSize += read;
					// Progress stops at 99 until the stream is closed, e.g. 500 of 1000 bytes
					// gives 49; the long multiply keeps large sizes from overflowing.
					task.progress = task.fileSize > 0 ? (int) (task.downloadSize * 99L / task.fileSize) : 0;
					// Listeners are notified only when the percentage changes, not once per 8 KB
					// buffer.
					if (task.progress != lastProgress) {
						lastProgress = task.progress;
						notifyProgress(task, task.progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The .info file is deleted only after both streams are closed, and only then is 100
			// reported.
			info.delete();
			task.setState(DownloadTask.STATE_FINISHED);
			task.progress = 100;
			notifyProgress(task, 100);
		} catch (IOException e) {
			// The partial file and its .info file are both removed, so no half-finished file
			// remains.
			file.delete();
			info.delete();
			task.setState(DownloadTask.STATE_FAILED_NETWORK);
			task.message = e.toString();
			notifyError(task);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(Runnable runnable) {
		// Posting to the main looper puts every listener call on the main thread, whatever thread
		// it is posted from.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private void notifyWaiting(final DownloadTask task) {
		post(new Runnable() {
			public void run() {
				for (DownloadListener l : mListeners) {
					l.onTaskWaiting(task.fileID, task.url);
				}
			}
		});
	}

	private void notifyStart(final DownloadTask task) {
		// The size is copied now, because the runnable runs later on the main thread.
		final int size = task.fileSize;
		post(new Runnable() {
			public void run() {
				for (DownloadListener l : mListeners) {
					l.onTaskStart(task.fileID, task.url, size);
				}
			}
		});
	}

	private void notifyProgress(final DownloadTask task, final int progress) {
		// The byte count is copied at post time because the worker keeps adding to downloadSize.
		final int size = task.downloadSize;
		post(new Runnable() {
			public void run() {
				for (DownloadListener l : mListeners) {
					l.onDownloading(task.fileID, task.url, progress, size);
				}
			}
		});
	}

	private void notifyError(final DownloadTask task) {
		post(new Runnable() {
			public void run() {
				for (DownloadListener l : mListeners) {
					// The task's state is passed as errcode; after a failed download it is
					// STATE_FAILED_NETWORK.
					l.onError(task.fileID, task.url, task.state, task.message);
				}
			}
		});
	}
}
