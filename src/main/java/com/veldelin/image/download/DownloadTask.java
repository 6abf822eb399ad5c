/*
 * Holds one download's source, destination, sizes and progress, plus an integer state from the
 * constants 1 to 11. resetState, cancelSelf and deleteSelf change the state and return whether the
 * caller should act at once. getStateStringResId maps the state to a display string. The fields
 * are package-private, so other classes in this package update them directly.
 */
package com.veldelin.image.download;

import com.veldelin.image.R;

public class DownloadTask {
	public static final int STATE_WAIT = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_CANCELED = 5;
	public static final int STATE_FAILED_NETWORK = 6;
	public static final int STATE_DESTINATION_ERROR = 7;
	public static final int STATE_PAUSED = 8;
	
	/**
	 * Canceling marks a task that was still downloading when cancel was asked.
	 */
	public static final int STATE_CANCELING = 9;
	public static final int STATE_DELETED = 10;
	public static final int STATE_NO_SPACE = 11;
	
	int state;
	
	String url;
	String locpath; //本地路径
	String filename;
	String message;
	int fileID;
	int progress;
	int tryTime=0; //尝试次数
	
	int realSize;
	int downloadSize;
	int fileSize;
    
    public DownloadTask(int fileID, String url, String locpath, String filename, int realSize) {
    	this.fileID = fileID;
    	this.url = url;
        // Every new task starts waiting, with zero progress, download size and file size.
        this.state = this.STATE_WAIT;
        this.progress = 0;
        this.locpath = locpath;
        this.filename = filename;
        this.downloadSize = 0;
        this.fileSize = 0;
		this.realSize = realSize;
    }
    
    /**
     * fileID is not compared, so tasks with different ids but the same url and path, in any letter
     * case, are equal.
     */
    @Override
    public boolean equals(Object another){
    	boolean r = false;
    	if(this == another){
    		r = true;
    	}else{
    		if(another instanceof DownloadTask){
    			DownloadTask at = (DownloadTask)another;
    			if(this.url.equalsIgnoreCase(at.url) &&
    					at.locpath.equalsIgnoreCase(this.locpath)){
    				r = true;
    			}
    		}
    	}
    	return r;
    }
    

    void setState(int state){
    	this.state = state;
    }
    /**
     * 下载中或已完成时不重置，返回false；其他情况重置为等待状态并返回true
     * @return
     */
    protected boolean resetState() {
    	//不重置状态
    	boolean r = false;
    	switch(state){
    	case DownloadTask.STATE_DOWNLOADING:
    	case DownloadTask.STATE_FINISHED:
    		r = false;
    		break;   		
    	case DownloadTask.STATE_FAILED:
    	case DownloadTask.STATE_FAILED_NETWORK:
    	case DownloadTask.STATE_NO_SPACE:
    		//可重试
    		state = DownloadTask.STATE_WAIT;
    		r = true;
    		break;
    	// This branch covers canceled, paused, canceling, deleted and destination-error tasks,
    	// which all go back to waiting.
    	default: //其他状态，重置为等待
    		state = DownloadTask.STATE_WAIT;
    		r = true;
    		break;
    	}
    	// The message is cleared in every branch, including the downloading and finished cases
    	// that keep their state.
    	message = "";

		return r;
	}
        
    private static final String FORMAT = 
    		"DownloadTask:id=%d;url=%s;localpath=%s;filesize=%d;msg=%s;try time=%s";
    @Override
    public String toString(){
    	// The "filesize" slot prints realSize, the value given to the constructor, not fileSize.
    	return String.format(FORMAT, fileID, url, locpath, realSize, message, tryTime);
    }
    

	public int getFileID() {
		
		return fileID;
	}

	public String getUrl() {
		return url;
	}
	
	//返回值表示目前状态是否该立即删除
	boolean deleteSelf(){
		state = DownloadTask.STATE_DELETED;
		return true;
	}
	
	//设置状态为等待删除/取消
	//返回值表示目前状态是否该立即删除
	boolean cancelSelf() {
		boolean r = false;
		// A running download is only marked canceling and returns false. A waiting or paused task
		// becomes canceled and returns true. Any other state, such as finished or failed, stays
		// unchanged and returns false.
		switch (state) {
		case DownloadTask.STATE_DOWNLOADING:
			state = DownloadTask.STATE_CANCELING;
			r = false;
			break;
		case DownloadTask.STATE_PAUSED:
		case DownloadTask.STATE_WAIT:
			state = DownloadTask.STATE_CANCELED;
			r = true;
			break;
		default:
			r = false;
			break;
		}
		return r;
	}


	public int getStateStringResId() {

		// A state with no case below, such as deleted or an unknown value, keeps this unknown
		// string.
		int resid = R.string.task_state_unknown;
		switch (state) {
		case DownloadTask.STATE_WAIT:
			resid = R.string.task_waiting;
			break;
		case DownloadTask.STATE_DOWNLOADING:
			resid = R.string.task_downloading;
			break;
		case DownloadTask.STATE_FINISHED:
			resid = R.string.task_finished;
			break;
		case DownloadTask.STATE_FAILED:
		case DownloadTask.STATE_FAILED_NETWORK:
		case DownloadTask.STATE_DESTINATION_ERROR:
		case DownloadTask.STATE_NO_SPACE:
			resid = R.string.task_failed;
			break;
		case DownloadTask.STATE_CANCELED:
			resid = R.string.task_canceled;
			break;
		// A paused task is shown with the waiting text.
		case DownloadTask.STATE_PAUSED:
			resid = R.string.task_waiting;
			break;
		case DownloadTask.STATE_CANCELING:
			resid = R.string.task_canceling;
			break;
		}
		return resid;
	}
	

  
}
