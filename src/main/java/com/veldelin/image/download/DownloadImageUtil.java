/*
 * Downloads a batch of pictures through the shared download service and reports running success
 * and fail counts to one listener. downloadImage resets the counters and the batch id list, then
 * registers a single service listener. Pictures already cached count as successes at once, and the
 * rest are queued as tasks. Service callbacks for ids in the batch raise one counter, and when the
 * two counters together reach the batch size the service listener is removed. All batch state
 * lives in the instance, so a new call on the same instance replaces the earlier batch.
 */
package com.veldelin.image.download;

import com.veldelin.image.VeldelinData;
import com.veldelin.image.model.Picture;
import com.veldelin.net.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadImageUtil {

	private DownloadCountListener mCountListener;

	private int total;
	private ArrayList<Integer> mIds;
	private volatile int successCount = 0;
	private volatile int failCount = 0;

	public interface DownloadCountListener {
		void onTaskFinish(int success, int fail, int total, int id, boolean isOK);
	}
	
	public void downloadImage(List<Picture> images, DownloadCountListener countListener){
		// A null or empty list returns before anything is registered, so no callbacks follow.
		if(images == null || images.isEmpty()){
			return ;
		}
		mCountListener = countListener;
		total = images.size();
		successCount = 0;
		failCount = 0;
		mIds = new ArrayList<Integer>(total);
		VeldelinData.downloadService.addDownLoadListener(mDownloadListener);
		for (Picture picture : images) {
			mIds.add(picture.id);
			// A cached picture is counted as a success and skips the queue. If every picture is
			// cached, the last count inside this loop already unregisters the listener.
			if(picture.isImageLoaded()){
				notifyCountChange(picture.id, true);
				continue;
			}
			VeldelinData.downloadService.addDownloadTask(picture.id, picture.imageUrl,
					ImageLoader.getCachePath(), ImageLoader.getMD5String(picture.imageUrl), 0);
		}
	}

	private DownloadService.DownloadListener mDownloadListener = new DownloadService.DownloadListener() {

		@Override
		public void onTaskWaiting(int fileID, String fileURL) {

		}

		@Override
		public void onTaskStart(int fileID, String fileURL, int fileSize) {

		}

		@Override
		public void onTaskCancel(int fileID, String fileURL, int errorcode, String errstr) {
			notifyCountChange(fileID, false);
			
		}

		@Override
		public void onError(int fileID, String fileURL, int errorcode, String errstr) {
			notifyCountChange(fileID, false);
			
		}

		@Override
		public void onDownloading(int fileID, String fileURL, int progress, int downloadSize) {
			// A task counts as successful once its reported progress reaches 100.
			if(progress >= 100){
				notifyCountChange(fileID,true);
			}
			
		}
		
	};
	
	private synchronized void notifyCountChange(int id ,boolean ok){
		// Events for ids outside the current batch are ignored, because the service listener hears
		// every download.
		if(mIds.contains(id)){
			if(ok){
				successCount++;
			}else{
				failCount++;
			}
			if(mCountListener != null){
				mCountListener.onTaskFinish(successCount, failCount, total, id, ok);
			}
			// With total 3, two successes plus one failure give 3, so the listener is removed.
			if((successCount + failCount) >= total){
				VeldelinData.downloadService.removeDownloadListener(mDownloadListener);
			}
		}
	}

}
