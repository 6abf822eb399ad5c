/*
 * Loads images by URL into Drawables, backed by an in-memory map of soft references keyed by URL
 * and by disk files under an external-storage cache folder, each named by the MD5 hex of its URL.
 * When a URL is not in memory, loadDrawable records a view/callback pair in a per-URL waiting list
 * and returns null. A Handler created on the calling thread later delivers the drawable to every
 * waiter (what 0), drops the list on failure (what 1), or forwards progress (what 2). One overload
 * hands the fetch to the shared download service and filters its listener events by file id; the
 * other decodes on a new thread through ImageHelper, which reads local paths, the disk cache or
 * the network and writes fetched data back to the cache.
 */
package com.veldelin.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.veldelin.image.VeldelinData;
import com.veldelin.image.download.DownloadService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/**
	 * Target height in pixels for images on local storage, which generateImageBitmap decodes
	 * through getFixedHeightImage; it is changed only through setLocalFileThumbnailHeight.
	 */
	private static int LOCAL_FILE_DECODE_SIZE = 100;
	/**
	 * While false, a repeat request for a URL whose load is still pending replaces the waiting
	 * list with only the newest view/callback pair and starts another load, instead of joining the
	 * pending one.
	 */
	private static boolean ENABLE_CALLBACK_CACHE = false; //Enable/Disable the call back cache, default is disabled
	/**
	 * Bundle key under which the URL travels on a what 0 message, so the handler can find that
	 * URL's waiting list.
	 */
	private static final String IMAGE_URL = "image_url";
	private static Context appContext = null;
	private static String APP_FOLDER = "/Laifudao";
	/**
	 * Read once, when the class loads; all four folder paths below are built from it.
	 */
	private static String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Set only by generateFilePath; each value ends with a slash, so a file name can be appended
	 * directly.
	 */
	private static String STORE_PATH, SHARE_PATH, CACHE_PATH, DATA_CACHE_PATH;
	
	private static void generateFilePath() {
		STORE_PATH = ROOT + APP_FOLDER + "/images/";
        CACHE_PATH = ROOT + APP_FOLDER + "/cache/";
        SHARE_PATH = ROOT + APP_FOLDER + "/share/";
        DATA_CACHE_PATH = ROOT + APP_FOLDER + "/data/";
	}
	
	public static String getCachePath() {
		return CACHE_PATH; 
	}
	
	public static String getStorePath() {
		return STORE_PATH; 
	}
	
	public static String getSharePath() {
		return SHARE_PATH; 
	}

	public static String getDataCachePath() {
	        return DATA_CACHE_PATH; 
	}
	
	public static void setAppContext(Context ctx){
		appContext = ctx;
	}
	
	private static void setLocalFileThumbnailHeight(int size){
		LOCAL_FILE_DECODE_SIZE = size;
	}
	
	static {
		// Runs once at class load, so the path getters return built paths from their first use.
		generateFilePath();
	}
	
	/**
	 * Caching drawable, key is image URL
	 */
	private static Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	/**
	 * Clean up the memory cache, those cached drawables will be collected by GC if no reference exist.
	 */
	public static void cleanMemoryCache(){
	    // Only the memory map is cleared; pending waiting lists in cacheMap and files on disk stay
	    // as they are.
	    imageCache.clear();
	}
	
	/**
	 * Memory-only lookup that never starts a load; it returns null for a null or empty URL, a
	 * missing key, or a cleared soft reference.
	 */
	public static Drawable getDrawable(String imageUrl) {
		Drawable drawable = null;
		
		if((null == imageUrl) || imageUrl.length() == 0){
			Log.e(TAG,"loadDrawable(), url is null");
			return drawable;
		}
		
		
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			drawable = ref.get();
			
			if (drawable != null) 
				return drawable;
		}
		
		return null;
	}
	
	/**
	 * The id is the download task id; listener events carrying any other file id are ignored. The
	 * method returns a drawable only on a memory hit; otherwise it returns null and reports the
	 * result later through the callback.
	 */
	public static Drawable loadDrawable(final int id, final String imageUrl, ImageView view, final ImageCallback imageCallback) {
        Drawable drawable = null;
		
		if((null == imageUrl) || imageUrl.length() == 0){
			Log.e(TAG,"loadDrawable(), url is null");
			return drawable;
		}
		
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			drawable = ref.get();
			
			if (drawable != null) 
				return drawable;				
		}
		
		// CallbackCache equality compares both the view and the callback by reference, so
		// contains() skips only an exact repeat of the same pair.
		CallbackCache callback = new CallbackCache(view, imageCallback);
		if(cacheMap.containsKey(imageUrl)){
		    ArrayList<CallbackCache> cacheList = cacheMap.get(imageUrl);
		    // With the callback cache enabled, a second request joins the pending load and returns
		    // null without starting another download.
		    if(ENABLE_CALLBACK_CACHE){
		        if(!cacheList.contains(callback)){
		            cacheList.add(callback);
		            cacheMap.put(imageUrl, cacheList);
		        }
		        return drawable;
		    }else{
		        // The earlier waiters for this URL are dropped, so only the newest pair will be
		        // notified, and control falls through to start a fresh load.
		        cacheList.clear();
		        cacheList.add(callback);
		        cacheMap.put(imageUrl, cacheList);
		    }
		    
		}else{
		    ArrayList<CallbackCache> cacheList = new ArrayList<CallbackCache>(3);
		    cacheList.add(callback);
		    cacheMap.put(imageUrl, cacheList);
		}
		
		// new Handler() binds to the calling thread's Looper, so callbacks run on the thread that
		// called loadDrawable; calling from a thread without a Looper throws.
		final Handler handler = new Handler() {
	            @Override
	            public void handleMessage(Message message) {
	                switch (message.what) {
	                case 0:
	                    Bundle bundle = message.getData();
	                    String image_url = bundle.getString(IMAGE_URL);
	                    // After every waiter has been called, the list is removed so that the next
	                    // request for this URL starts from an empty state.
	                    if((null != image_url) && cacheMap.containsKey(image_url)) {
	                        ArrayList<CallbackCache> cacheList = cacheMap.get(image_url);
	                        for(CallbackCache cache : cacheList) {
	                            ((ImageCallback) cache.imageCallback).imageLoaded((Drawable) message.obj, cache.imageView, image_url);
	                        }
	                        //drawable is already in the memory cache, so just clear the callbacks for this url
	                        cacheMap.remove(image_url);
	                    }
	                    break;
	                case 1:
	                    // A failure message carries the URL in obj; the waiting list is discarded
	                    // and no callback method is invoked.
	                    cacheMap.remove(message.obj.toString());
	                    break;
	                case 2:
	                    // For a progress message, arg1 holds the file id, arg2 the progress and
	                    // obj the URL; the list is kept because the load is still running.
	                    String imageUrl = message.obj.toString();
                    if((null != imageUrl) && cacheMap.containsKey(imageUrl)) {
                        ArrayList<CallbackCache> cacheList = cacheMap.get(imageUrl);
                        for(CallbackCache cache : cacheList) {
                            ((ImageCallback) cache.imageCallback).imageLoading(message.arg1, cache.imageView, imageUrl, message.arg2);
                        }
                    }
                    break;
	                default:
	                    break;
	                }
	            }
		};
		
		// The disk file is named by the MD5 of the URL, the same name passed to addDownloadTask
		// below, so a finished download lands exactly here.
		File cacheFile = new File(CACHE_PATH, getMD5String(imageUrl));
		File cacheFile_info = new File(CACHE_PATH, getMD5String(imageUrl)+".info");
		// A cache file is used only when no sibling ".info" file exists; if one is present,
		// control goes to the download branch.
		if(cacheFile.exists() && !cacheFile_info.exists()){
		    // Catching Error covers an OutOfMemoryError thrown while decoding; drawable then stays
		    // null and a what 1 message is sent.
		    try{
	                drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
		    }catch(Error e){
		        e.printStackTrace();
		    }
                if(drawable != null){
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    // Even a disk hit is delivered through the handler, so the callback runs after
                    // this method has already returned null, not inline.
                    Message message = handler.obtainMessage(0, drawable);
		    Bundle bundle = new Bundle();
		    bundle.putString(IMAGE_URL, imageUrl);
		    message.setData(bundle);
                    handler.sendMessage(message);
                }else{
                    handler.obtainMessage(1, imageUrl).sendToTarget();
                    }
                    return null;
		}else{
		    // The listener is registered on a shared service that reports every task, so each
		    // method filters on fileID == id; the error, cancel and completion paths remove the
		    // listener once this task has finished.
		    VeldelinData.downloadService.addDownLoadListener(new DownloadService.DownloadListener(){

	            @Override
	            public void onTaskStart(int fileID, String url, int fileSize) {
	                
	            }

                    @Override
                    public void onError(int fileID, String url, int errcode, String errmsg) {
                        if(fileID == id){
                            handler.obtainMessage(1,imageUrl).sendToTarget();
                            VeldelinData.downloadService.removeDownloadListener(this);
                        }
                    }

                    @Override
                    public void onTaskCancel(int fileID, String url, int errcode, String reason) {
                        if(fileID == id){
                            handler.obtainMessage(1,imageUrl).sendToTarget();
                            VeldelinData.downloadService.removeDownloadListener(this);
                        }
                    }

                   
                    @Override
                    public void onDownloading(final int fileId, final String url,
                                              final int progress,
                                              final int downloadSize) {
                        Log.d(TAG, "Imageloader onDownloading.....fileid = " + fileId + "; progress = " + progress);
                        if(fileId == id){
                            // Progress is forwarded on every event for this id; at 100 or more the
                            // file is decoded from the path derived from the service's url, while
                            // the memory cache and messages stay keyed by imageUrl.
                            handler.obtainMessage(2, fileId, progress, url).sendToTarget();
                            if(progress >= 100){
                                File cacheFile = new File(CACHE_PATH, getMD5String(url));
                                // When the file is absent, neither what 0 nor what 1 is sent; only
                                // the listener removal below still runs.
                                if(cacheFile.exists()){
                                    Drawable drawable = null;
                                    try{
                                    drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
                                        }catch(Error e){
                                     e.printStackTrace();
                                    }
                                    if(drawable != null){
                                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                                        Message message = handler.obtainMessage(0, drawable);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(IMAGE_URL, imageUrl);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }else{
                                        handler.obtainMessage(1,imageUrl).sendToTarget();
                                    }
                                }
                                VeldelinData.downloadService.removeDownloadListener(this);
                            }
                        }
                    }
            
                    @Override
                    public void onTaskWaiting(int fileID, String url) {
                   
                    }
		    });
		    // The task is queued after the listener is registered, and with the same MD5 file name
		    // that the disk-hit check above looks for.
		    VeldelinData.downloadService.addDownloadTask(id, imageUrl, CACHE_PATH, getMD5String(imageUrl), 0);
		}
		
		return null;   
	}
	
	/**
	 * Maps a URL to the view/callback pairs waiting on its load. It is read and written only by
	 * loadDrawable and the handlers, never by the background thread or the download listener.
	 */
	private static HashMap<String, ArrayList<CallbackCache> > cacheMap = new HashMap<String, ArrayList<CallbackCache>>();
	/** 
     * Load image from the url,return the soft reference drawable, then the programmer as caller need to control the drawable,
     *	the drawable will be collected by gc if no reference exist. 
     *	@param imageUrl
     * @param view
     * @param imageCallback
     * @return
     */  
	public static Drawable loadDrawable(final String imageUrl,
	                                        ImageView view, final ImageCallback imageCallback) {
		// Unlike the overload with an id, a repeat request for a URL that is already pending
		// always joins the list and returns null, so only one thread per URL runs until the
		// handler removes the entry.
		Drawable drawable = null;
		
		if((null == imageUrl) || imageUrl.length() == 0){
			Log.e(TAG,"loadDrawable(), url is null");
			return drawable;
		}
		
		
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			drawable = ref.get();
			
			if (drawable != null) 
				return drawable;				
		}
		
		final CallbackCache callback = new CallbackCache(view, imageCallback);
		if(cacheMap.containsKey(imageUrl)){
		    ArrayList<CallbackCache> cacheList = cacheMap.get(imageUrl);
		    if(!cacheList.contains(callback)){
		        cacheList.add(callback);
		        cacheMap.put(imageUrl, cacheList);
		    }
		    return drawable;
		}else{
		    ArrayList<CallbackCache> cacheList = new ArrayList<CallbackCache>();
		    cacheList.add(callback);
		    cacheMap.put(imageUrl, cacheList);
		}
		
		// Handles the same what 0 and what 1 cases as above, with no progress case, because this
		// path reports no progress.
		final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 0:
                Bundle bundle = message.getData();
                String image_url = bundle.getString(IMAGE_URL);
                if((null != image_url) && cacheMap.containsKey(image_url)) {
                    ArrayList<CallbackCache> cacheList = cacheMap.get(image_url);
                    for(CallbackCache cache : cacheList) {
                        ((ImageCallback) cache.imageCallback).imageLoaded((Drawable) message.obj, cache.imageView, image_url);
                    }
                    cacheMap.remove(image_url);
                }
                break;
            case 1:
                cacheMap.remove(message.obj.toString());
                break;
            default:
                break;
            }
        }
};
		
		// Network access and decoding run off the caller's thread; the thread touches only the
		// synchronized imageCache and posts messages to the handler.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				
				if(drawable != null){
					// The drawable goes into the memory cache before the message is sent, so a
					// getDrawable call made from inside imageLoaded already finds it.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					Bundle bundle = new Bundle();
					bundle.putString(IMAGE_URL, imageUrl);
					message.setData(bundle);
					handler.sendMessage(message);
				}else{
					handler.obtainMessage(1, imageUrl).sendToTarget();	
    				}
			}
		}.start();

		return null;   
	}  
	
	
	/**
	 * Uses the bitmap path of generateImageDrawable; any exception, including the Exception raised
	 * for out-of-memory, is printed and turned into null, which the caller reports as a what 1
	 * failure.
	 */
	private static Drawable loadImageFromUrl(String url) {  
		Drawable d = null; 
		if((null != url) && url.length() != 0){
			try {  
				d = ImageHelper.generateImageDrawable(url, false);
			} catch(MalformedURLException e){
				e.printStackTrace();
			} catch (Exception e) {  
				e.printStackTrace();
			} 
		}
			
		return d;
	} 

	/**
	 * Reads the whole response into a buffer sized by Content-Length; when that length is -1,
	 * nothing is decoded and null is returned.
	 */
	private Bitmap loadImageFromUrl(String url, boolean forceCache) {  
		Bitmap d = null; 
		
		try {  	
			File file = new File(CACHE_PATH + url);
			
			URL m = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) m
		        .openConnection();
		    InputStream is = conn.getInputStream();
		    
		    byte [] tempArray = null;
		    int nFullLength = conn.getContentLength();
		    if (nFullLength != -1) {
		    	tempArray = new byte [nFullLength];
		    	
		    	byte[] retArray = new byte[512];
			    int nLen = 0;
			    int nPos = 0;
			    
			    // Reads in 512-byte chunks until Content-Length bytes have arrived or the stream
			    // ends; for 1300 bytes the reads are 512, 512 and 276.
			    for (;;) {
			    	int nRemain = nFullLength - nPos;
			    	if (nRemain <= 0) break;
			    	nLen = is.read(retArray, 0, Math.min(retArray.length, nRemain));
			    	if (nLen <= 0) break;
			    	System.arraycopy(retArray, 0, tempArray, nPos, nLen);
			    	nPos += nLen;
			    }
			    
			    d = BitmapFactory.decodeByteArray(tempArray, 0, tempArray.length );
		    }
		    if (is != null)
		    	is.close();
		    
		    if (conn != null)
		    	conn.disconnect();
		} catch(MalformedURLException e){
			e.printStackTrace();
		} catch (IOException e) {  
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} 
			
		return d;
	} 
	
	/**
	 * imageLoaded is called once for each waiting view; imageLoading is sent only by the
	 * download-service overload of loadDrawable.
	 */
	public static interface ImageCallback {  
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,  
		        String imageUrl);
		
		public void imageLoading(int fileId, ImageView imageView,  
		        String imageUrl, int progress);		
	}  
	
	/**
	 * True when a cache file named by the URL's MD5 already exists on disk.
	 */
	public static  boolean isCacheFileExist(String url){
		return null != getCacheFile(url);		
	}
	
	public static File  getCacheFile(String url){
		return ImageHelper.checkCacheFile(url);		
	}
	
    /**
     * Pairs a view with its callback. Only equals is overridden, which is enough for
     * ArrayList.contains, the only lookup done on it.
     */
    private static class CallbackCache {
        public Object imageCallback; 
        public ImageView imageView;
        
        public CallbackCache(ImageView view, Object callback) {
            this.imageCallback = callback;
            this.imageView = view;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }else if (o instanceof CallbackCache) {
                CallbackCache cache = (CallbackCache) o;
                if ((cache.imageCallback == this.imageCallback) && (cache.imageView == this.imageView))
                    return true;
            }
            return false;
        }
    }
	
	/**
	 * Decodes in two passes: the first reads only the bounds, the second subsamples. For example,
	 * a height of 1000 with outSize 100 gives factor 10; if the decoded bitmap comes out 125
	 * pixels tall, the matrix step scales it by 0.8 to reach 100.
	 */
	public static Bitmap getFixedHeightImage(String filePath, int outSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;		
		Bitmap retBitmap = null;		
		try {
			BitmapFactory.decodeFile(filePath, opts);
			
			opts.inJustDecodeBounds = false;
			// Integer division: an image shorter than outSize gives a factor of 0, which the
			// decoder treats as no subsampling. An outSize of 0 throws ArithmeticException, which
			// is caught below and leaves null.
			int factor = opts.outHeight / outSize;

			opts.inSampleSize = factor;
			
			retBitmap = BitmapFactory.decodeFile(filePath, opts);
			
			if (retBitmap != null && retBitmap.getHeight() != outSize) {
				float scale = (float)outSize / retBitmap.getHeight(); 
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				
				Bitmap oldBitmap = retBitmap;
				retBitmap = Bitmap.createBitmap(retBitmap, 0, 0, retBitmap.getWidth(), retBitmap.getHeight(), matrix, true);
				// createBitmap can return the same object, so the source is recycled only when a
				// new bitmap was actually made.
				if (retBitmap != oldBitmap && !oldBitmap.isRecycled())
					oldBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		return retBitmap;
	}
	

	/** 
   	 * Resize a specify bitmap, and return a new bitmap  
   	 * @param bitmapOrg 
   	 * @param newWidth 
   	 * @param newHeight 
   	 * @return 
   	 */  
	private static Bitmap resizeBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {  
		// Width and height are scaled independently, so the aspect ratio can change; for example,
		// 200x100 resized to 100x100 uses scales of 0.5 and 1.0.
		int width = bitmapOrg.getWidth();  
		int height = bitmapOrg.getHeight(); 
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();   
		matrix.postScale(scaleWidth, scaleHeight);  

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);  
		return resizedBitmap;   
	}   
   
	/**
	 * Returns the lowercase hex MD5 of the key's UTF-8 bytes, always 32 characters (16 bytes, two
	 * digits each). If the digest or encoding is unavailable, the key itself is returned; a null
	 * key throws from getBytes.
	 */
	public static String getMD5String(String key) {
		String cacheKey = key;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = mDigest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(md5Bytes.length << 1);
			for (int i = 0; i < md5Bytes.length; i++) {
				// Writes the high nibble, then the low one. The & 0x0f removes sign extension, so
				// byte -91 (0xA5) gives -6 & 0x0f = 10, which is 'a', then 5, making "a5".
				sb.append(Character
						.forDigit((md5Bytes[i] >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(md5Bytes[i] & 0x0f, 16));
			}
			cacheKey = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return cacheKey;

	}
		

	public static class ImageHelper {  
		/**
		 * When byteArrayWay is true, raw bytes come from generateImage; otherwise
		 * generateImageBitmap is used, which also handles local storage paths. A null appContext
		 * gives the BitmapDrawable null resources.
		 */
		public static  Drawable generateImageDrawable(String url, boolean byteArrayWay) throws Exception {
			Drawable imageDrawable = null;
			Bitmap bitmap = null;
			
			if(byteArrayWay){
				byte[] imgData = generateImage(url);		
				if (imgData != null) {	
					try{
						bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length); 	//decode compress data
					}catch(Error e){
						e.printStackTrace();
					}
				}
			}else{
				bitmap = generateImageBitmap(url);
			}
						
			if (bitmap != null) {
				imageDrawable = new BitmapDrawable(appContext != null ? appContext.getResources() : null, bitmap);									
			}
						
			return imageDrawable;
		}
		
	        /**
	         * Checks existence only and returns null when the file is missing, using the same MD5
	         * name as every other cache path.
	         */
	        protected static File checkCacheFile(String fileUrl) {
                String fileName = getFileName(fileUrl);
            File cacheFile = new File(CACHE_PATH, fileName);
            if(cacheFile == null || !cacheFile.exists()){
                return null;
            }
            return cacheFile;
        }
	        
		/**
		 * An existing cache file is returned without any network access; otherwise the body is
		 * downloaded and written to the cache. OutOfMemoryError is turned into a checked Exception
		 * so that callers see the failure.
		 */
		private static File generateImageFile(String fileUrl) throws Exception { 	
			File cacheFile = null;
			try {  	
				URL m = new URL(fileUrl);
				
				String fileName = getFileName(fileUrl);
				cacheFile = new File(CACHE_PATH, fileName);  
					
				if (cacheFile == null || !cacheFile.exists()) {
					HttpURLConnection conn = (HttpURLConnection) m.openConnection();
					conn.setReadTimeout(60000);
	
					InputStream is = conn.getInputStream();
						
					byte [] tempArray = null;
					int nFullLength = conn.getContentLength();
					if (nFullLength != -1) {
						tempArray = new byte [nFullLength];
						    	
						byte[] retArray = new byte[512];
						int nLen = 0;
						int nPos = 0;
						    
						for (;;) {
							int nRemain = nFullLength - nPos;
							if (nRemain <= 0) break;
							nLen = is.read(retArray, 0, Math.min(retArray.length, nRemain));
							if (nLen <= 0) break;
							System.arraycopy(retArray, 0, tempArray, nPos, nLen);
						    	nPos += nLen;
						}
					
						// cached only when read whole
						cacheFile = nPos == nFullLength ? writeBitmapToCache(tempArray, cacheFile) : null;
					}
					if (is != null)
						is.close();
						    
					if (conn != null)
						conn.disconnect();
				}
			} catch(MalformedURLException e){
				cacheFile = null;
				e.printStackTrace();
			} catch (IOException e) {  
				cacheFile = null;
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				throw new Exception("Out of memory!");
			} 
				
			return cacheFile;
		} 
		
		/**
		 * Treats paths under the two fixed sdcard prefixes, or under the external storage root
		 * followed by a slash, as local files rather than URLs.
		 */
		private static boolean islocalStoragePath(String path) {
			return path.startsWith("/mnt/sdcard") || path.startsWith("/sdcard") || path.startsWith(ROOT + "/");
		}
		
		
		private static Bitmap generateImageBitmap(String fileUrl) throws Exception { 	
			Bitmap bitmap = null;
			try {  	
				String fileName = getFileName(fileUrl);
				File cacheFile = new File(CACHE_PATH, fileName);  
							
				// A local file is decoded at the fixed thumbnail height and never copied into the
				// cache; a remote URL is served from the cache or fetched from the network.
				if (islocalStoragePath(fileUrl)) {
					File file = new File(fileUrl);
					if (file.exists() && file.length() != 0 && isImageFile(fileUrl)) {
						bitmap = getFixedHeightImage(fileUrl, LOCAL_FILE_DECODE_SIZE);
					}
				} else {
					if (cacheFile != null && cacheFile.exists()) {
						bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
					} else {
						URL m = new URL(fileUrl);
						HttpURLConnection conn = (HttpURLConnection) m.openConnection();
						InputStream is = conn.getInputStream();
						    	
						// Decodes straight from the connection. On success the bitmap is
						// re-encoded as PNG into the cache, so the cached bytes can differ from
						// the ones the server sent.
						bitmap = BitmapFactory.decodeStream(is);
						if (bitmap != null)
							writeBitmapToCache(bitmap, cacheFile);
						
		                if (is != null)
		                	is.close();
		                
		                if (conn != null)
		                	conn.disconnect();
				    }
				}
			} catch(MalformedURLException e){
				e.printStackTrace();
			} catch (IOException e) {  
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// The URL is added to the message; loadImageFromUrl catches this Exception and
				// returns null.
				throw new Exception("Out of memory! url = " + fileUrl);
			} 
				
			return bitmap;
		}
		
		private static boolean isImageFile(String fileName) {
			//TODO, compare file extension name
			return true;
		}
		
		/**
		 * Returns the cached bytes when the file exists, or else the downloaded bytes. Only a
		 * complete read is written to the cache, but a short read is still returned with
		 * zero-filled trailing bytes.
		 */
		private static byte[] generateImage(String fileUrl) throws Exception { 	
			byte[] imgData = null; 
			try {  	
				String fileName = getFileName(fileUrl);
				
				File cacheFile = new File(CACHE_PATH, fileName);  
				
				if (cacheFile != null && cacheFile.exists()) {
					imgData = getImageFileBytes(cacheFile);
				} else {				
					URL m = new URL(fileUrl);
					HttpURLConnection conn = (HttpURLConnection) m
				        .openConnection();
				    InputStream is = conn.getInputStream();
				    		    
				    int nFullLength = conn.getContentLength();
				    if (nFullLength != -1) {				    	
				    	imgData = new byte [nFullLength];
				    	
				    	byte[] retArray = new byte[512];
					    int nLen = 0;
					    int nPos = 0;
					    
					    for (;;) {
					    	int nRemain = nFullLength - nPos;
					    	if (nRemain <= 0) break;
					    	nLen = is.read(retArray, 0, Math.min(retArray.length, nRemain));
					    	if (nLen <= 0) break;
					    	System.arraycopy(retArray, 0, imgData, nPos, nLen);
					    	nPos += nLen;
					    }
					
					    if (nPos == nFullLength)
					    	writeBitmapToCache(imgData, cacheFile); // cache file, only when read whole
				    }
				    if (is != null)
				    	is.close();
				    
				    if (conn != null)
				    	conn.disconnect();
			    }
			} catch(MalformedURLException e){
				e.printStackTrace();
			} catch (IOException e) {  
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				throw new Exception("Out of memory!");
			} 
				
			return imgData;
		} 
				
		/**
		 * Cache names are the MD5 hex of the URL, matching the name loadDrawable gives the
		 * download service, so both load paths share the same files.
		 */
		private static String getFileName(String key) {
			return getMD5String(key);
		}
		
		/**
		 * Creates the parent folders, then writes the bitmap as PNG; try-with-resources closes the
		 * stream, and an IOException makes the method return null.
		 */
		private static File writeBitmapToCache(Bitmap bitmap, File cacheFile) {
			if (cacheFile != null) {
				File parentFile = cacheFile.getParentFile();
				if (parentFile != null) {
					parentFile.mkdirs();
				}
			}
			
		    try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
		    	bitmap.compress(Bitmap.CompressFormat.PNG, 85 /*ignored for PNG*/, fos);
			} catch (IOException e) {
				e.printStackTrace();
				cacheFile = null;
			} 

			return cacheFile;
		}
		
		/**
		 * Writes the bytes unchanged, with no re-encoding. It returns null if cacheFile is null or
		 * the write fails, and closes both streams in finally.
		 */
		private static File writeBitmapToCache(byte[] bitmap, File cacheFile) {			
			if (cacheFile != null) {
				File parentFile = cacheFile.getParentFile();
				if (parentFile != null) {
					parentFile.mkdirs();
				}
			}
			
			FileOutputStream fos = null;
			BufferedOutputStream outPutBuffer = null;
			
			if (cacheFile != null) {
			    try{
				fos = new FileOutputStream(cacheFile);
				outPutBuffer = new BufferedOutputStream(fos);
				outPutBuffer.write(bitmap);
				outPutBuffer.flush();
				fos.flush();
			    }catch (IOException e) {
				e.printStackTrace();
				cacheFile = null;
			    }finally{	
				try{
				    if(fos != null)
					fos.close();
				    if(outPutBuffer != null)
					outPutBuffer.close();
				}catch (IOException e) {
				    e.printStackTrace();
				}
			    }   
			}
			return cacheFile;		
		}
	    
		/**
		 * Reads the whole file into memory in 512-byte chunks; returns null if the file cannot be
		 * opened or a read fails, and always closes the stream once it has been opened.
		 */
		public static byte[] getImageFileBytes(File file){
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if(stream == null) return null;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(512);  
			byte[] buffer = new byte[512];  
			int len;  
			try {
				while((len = stream.read(buffer)) >= 0){  
				  outStream.write(buffer, 0, len);  
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			byte[] data = outStream.toByteArray();
			return data;
		}
	}  
}
