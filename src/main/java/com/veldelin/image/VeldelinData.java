/*
 * Holds the app's in-memory data: picture lists per type, liked ids, the type list and a saved
 * type list, all filled through WebRequest and the local database. Each async method hands a
 * Runnable to loadDataAsync, which starts a new thread only when the network is up. Otherwise it
 * shows a toast and returns false, and the caller then reports onError itself. The Runnable calls
 * the matching synchronous loader and reports to the optional OnLoadCompleteListener on that
 * background thread, so listeners must post any UI work. Favorites and likes write to their table
 * first and change memory only if the write succeeded.
 */
package com.veldelin.image;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veldelin.image.db.ImageListTable;
import com.veldelin.image.db.VeldelinDB;
import com.veldelin.image.db.LikeImageTable;
import com.veldelin.image.download.DownloadService;
import com.veldelin.image.model.APP;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.Comment;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.net.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VeldelinData {
	/**
	 * Keyed by the type id as a decimal string. Static, so every VeldelinData instance shares the
	 * same lists and cleanAll on any instance empties them for all.
	 */
	private static final Map<String, List<Picture>> mImageLists = new HashMap<String, List<Picture>>();
	/**
	 * Mirrors the like table. setLikeList replaces its contents; addLike and deleteLike change it
	 * only after a successful table write.
	 */
	public List<Integer> mLikeIdList = new ArrayList<Integer>();
	/**
	 * Filled by loadTypeList and read by getTypeById, both under the instance lock.
	 */
	public List<Type> mTypeList = new ArrayList<Type>();
	/**
	 * Starts empty and is replaced from outside (VeldelinConfig.initData); cleanAll and
	 * onReceiveListUpdate dereference it.
	 */
	public List<Type> mSavedTypeList = new ArrayList<Type>(); 
	public static DownloadService downloadService = new DownloadService();

	/**
	 * 加载图片列表
	 * 
	 * @param typeid
	 * @param pageid
	 * @param front
	 *            增加到当前的前面，还是后面
	 * @param isFirstOpen
	 *            是否清空当前列表数据
	 * @param filterExists
	 *            是否过滤已存在的图片
	 * @param loadFromNet
	 *            是否再从网络加载
	 */
	synchronized boolean loadPictureList(int typeid, int pageid, boolean front,
			boolean isFirstOpen, boolean filterExists, boolean loadFromNet) {
		boolean result = false; 
		List<Picture> imgList;
		boolean theLatest = false;

		// The hot type on first open always asks for the newest data; every other case follows
		// loadFromNet. For example, HOT with isFirstOpen true and loadFromNet false gives
		// theLatest true.
		if (typeid == VeldelinConfig.TYPE_ID_HOT && isFirstOpen) {
			theLatest = true;
		}else{
			theLatest = loadFromNet;
		}
		
		imgList = null;
		// Any failure leaves imgList null, and the method returns false without touching the
		// stored list.
		try {
			imgList = WebRequest.getPictureList(typeid, pageid,
					VeldelinConfig.isEnglish, theLatest);

		} catch (VeldelinException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (imgList != null) {
			String cls = String.valueOf(typeid);
			// This is the list object held in the static map, so the edits below change the stored
			// data directly.
			List<Picture> lastImgList = getPictureList(typeid);
			
			if (lastImgList == null) {
				mImageLists.put(cls, imgList);
			} else {
				// 如果第一页，那么把原来的数据删掉吧
				if (isFirstOpen || typeid == VeldelinConfig.TYPE_ID_HOT) {
					lastImgList.clear();
				}

				// front puts the new page, in its own order, before the existing items; otherwise
				// the page is appended.
				if (front) {
					if(filterExists){
						//过滤出不存在的图片
						 List<Picture> tempList = new ArrayList<Picture>(10);
						 for(Picture p : imgList){
							 if(!lastImgList.contains(p)){
								 tempList.add(p);
							 }
						 }
						 
						 lastImgList.addAll(0, tempList);
					}else{
						lastImgList.addAll(0, imgList);
					}
					
				} else {
					lastImgList.addAll(imgList);
				}
			}
			// True even when the fetched page is empty.
			result = true;
		}
		return result;
	}
	
	public interface OnLoadCompleteListener{
		void onDataLoaded(Object data);
		void onError();
	}

	/**
	 * 加载图片列表，异步方式
	 * 
	 * @param context
	 * @param typeid
	 * @param pageid
	 * @param front
	 * @param clear
	 */
	public void loadPictureListAsync(Context context, final int typeid, final int pageid,
			final boolean front, final boolean clear, final OnLoadCompleteListener listener) {
		// clear is passed as isFirstOpen, and filterExists and loadFromNet are always false from
		// here. A hot first open still fetches the newest data.
		final boolean result = loadDataAsync(context, new Runnable() {

			@Override
			public void run() {
				if (loadPictureList(typeid, pageid, front, clear, false, false)) {
					if(listener != null){
						listener.onDataLoaded(null);
					}
				}else{
					if(listener != null){
						listener.onError();
					}
				}
			}
		});
		
		// Offline, no thread starts and onError fires on the caller's own thread. The other async
		// methods behave the same way.
		if(!result && listener != null){
			listener.onError();
		}
	}

	public VeldelinData() {
	}

	/*
	 * 喜欢的图片ID LIST
	 */
	public void setLikeList(List<Integer> list) {
		// Copies into the existing list, so references already held to mLikeIdList stay valid.
		mLikeIdList.clear();
		mLikeIdList.addAll(list);
	}

	public void setFavoriteList(List<Picture> list) {
		// A null list is ignored. The given list object itself is stored, so later add and remove
		// calls change the caller's list.
		if (list != null) {
			mImageLists.put(String.valueOf(VeldelinConfig.TYPE_ID_FAVORITE), list);
		}
	}

	public List<Picture> getFavoriteList() {
		List<Picture> favoriteList = mImageLists
				.get(String.valueOf(VeldelinConfig.TYPE_ID_FAVORITE));
		if (favoriteList == null) {
			favoriteList = new ArrayList<Picture>();
			mImageLists
					.put(String.valueOf(VeldelinConfig.TYPE_ID_FAVORITE), favoriteList);
		}
		return favoriteList;
	}

	public boolean deleteFavoriteImage(Context context, Picture image) {
		// Opens its own database for this call and closes it before returning. The in-memory
		// removal relies on Picture.equals and happens only when at least one row was deleted.
		VeldelinDB laidb = new VeldelinDB(context);
		boolean result = false;
		ImageListTable table = new ImageListTable(laidb.getDatabase());
		// 数据库中已经存在该信息，那么删除
		if (table.isImageStored(image.id)) {
			if (table.delete(image) > 0) {
				// 更新 list 中的对象
				List<Picture> favoritelist = getFavoriteList();
				favoritelist.remove(image);
				result = true;
			}
		}
		laidb.close();
		return result;
	}

	/**
	 * 添加图片到喜爱中
	 * 
	 * @param context
	 * @param image
	 */
	public boolean addFavoriteImage(Context context, Picture image) {
		VeldelinDB laidb = new VeldelinDB(context);
		boolean result = false;
		ImageListTable table = new ImageListTable(laidb.getDatabase());
		// 数据库中还未存在该信息，那么添加，否则不理
		if (!table.isImageStored(image.id)) {
			if (table.insert(image)) {
				// 更新 list 中的对象
				List<Picture> favoritelist = getFavoriteList();
				// New favorites go to the front, so the list runs newest first.
				favoritelist.add(0, image);
				result = true;
			}
		}
		laidb.close();
		return result;
	}

	public boolean isImageLiked(int id) {
		return mLikeIdList.contains(id);
	}

	public boolean addLike(Context context, int id) {
		boolean result = false;
		VeldelinDB laifudb = new VeldelinDB(context);
		LikeImageTable table = new LikeImageTable(laifudb.getDatabase());
		// The isImageLiked check short-circuits, so a duplicate like returns false without
		// inserting.
		if (!table.isImageLiked(id) && table.insert(id)) {
			mLikeIdList.add(id);
			result = true;
		}
		laifudb.close();
		return result;
	}

	public boolean deleteLike(Context context, int id) {
		boolean result = false;
		VeldelinDB laifudb = new VeldelinDB(context);
		LikeImageTable table = new LikeImageTable(laifudb.getDatabase());
		if (table.isImageLiked(id) && table.delete(id) > 0) {
			// Integer.valueOf selects remove(Object), which removes the value rather than the
			// element at index id.
			mLikeIdList.remove(Integer.valueOf(id));
			result = true;
		}
		laifudb.close();
		return result;
	}

	public boolean isImageStored(Context context, Picture image) {
		// Checks only the in-memory favorite list, using Picture.equals, and does not query the
		// database.
		return getFavoriteList().contains(image);
	}

	/**
	 * Never returns null: a missing type gets a new empty list, which is stored so later loads
	 * append to it.
	 */
	public synchronized List<Picture> getPictureList(int typeid) {
		List<Picture> list = mImageLists.get(String.valueOf(typeid));
		if (list == null) {
			list = new ArrayList<Picture>();
			mImageLists.put(String.valueOf(typeid), list);
		}
		return list;
	}

	public Map<String, List<Picture>> getPictureList() {
		// Returns the live static map, so changes to it affect every instance.
		return mImageLists;
	}

	/*
	 * 清空图片列表
	 */
	public void clearPictureList(int typeid) {
		List<Picture> imgList = mImageLists
				.get(String.valueOf(typeid));
		if (imgList != null) {
			// Empties the list in place and keeps the map entry, so views holding the list see it
			// empty.
			imgList.clear();
		}
	}

	Comment.CommentWrapper loadCommentList(final int imageid, final int pageid) {
		// Stays null on VeldelinException; loadCommentListAsync treats null as an error.
		Comment.CommentWrapper comwrapper = null;
		try {
			comwrapper = WebRequest.getCommentList(imageid, pageid,
					VeldelinConfig.isEnglish);
		} catch (VeldelinException e) {
			e.printStackTrace();
		}
		return comwrapper;
	}
	/**
	 * 加载评论列表
	 * 
	 * @param context
	 * @param imageid
	 * @param pageid
	 * @param listener
	 */
	public void loadCommentListAsync(final Context context, final int imageid,
			final int pageid, final OnLoadCompleteListener listener) {

		final boolean result = loadDataAsync(context, new Runnable() {
			public void run() {
				Comment.CommentWrapper comwrapper = loadCommentList(imageid, pageid);
				if (comwrapper != null) {
					if (listener != null){
						listener.onDataLoaded(comwrapper);
					}
				}else{
					if (listener != null){
						listener.onError();
					}
				}
			}
		});
		
		if(!result && listener != null){
			listener.onError();
		}
	}

	private synchronized boolean loadTypeList(boolean loadFromNet){
		try {
			List<Type> types = WebRequest.getTypeList(loadFromNet);
			// A null result or an exception keeps the previous mTypeList; a non-null result
			// replaces its contents in place.
			if (types != null) {
				mTypeList.clear();
				mTypeList.addAll(types);
				return true;
			}
		} catch (VeldelinException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 加载类别列表
	 */
	public synchronized void loadTypeListAsync(final Context context, final boolean loadFromNet,
			final OnLoadCompleteListener listener) {
		// The method's lock covers only starting the thread. The worker takes the lock again
		// inside loadTypeList and around the save loop.
		final boolean result = loadDataAsync(context, new Runnable() {

			@Override
			public void run() {
				// The listener hears of success before the page totals are saved and the broadcast
				// is sent.
				if(loadTypeList(loadFromNet)){
					if (listener != null){
						listener.onDataLoaded(null);
					}
					//加载最新数据的时候，保存类别总页数
					if(loadFromNet){
						PageManager pm = new PageManager(context);
						// Holds the lock loadTypeList fills mTypeList under, so another load can't
						// rebuild it meanwhile.
						synchronized(VeldelinData.this){
							for(int i = 0; i < mTypeList.size(); i++){
								Type type = mTypeList.get(i);
								// The last argument is true only for the final type. With 3 types,
								// only i = 2 passes true.
								pm.saveTypeTotalPage(type.leibieid, type.getTotalPage(), 
										i == mTypeList.size() - 1);
							}
						}
						UpdateTimeManager.updateTime(context, "com.veldelin.image.type_page", System.currentTimeMillis());
						//发送广播
						Intent intent = new Intent("com.veldelin.image.type_list_refresh");
						// MainTabActivity's receiver picks this up and recomputes the latest tab's
						// badge.
						context.sendBroadcast(intent);
					}
				}else{
					if (listener != null){
						listener.onError();
					}
				}
			}
		});
		
		if(!result && listener != null){
			listener.onError();
		}
	}

	/**
	 * Returns the first match, or null while the list is not loaded yet.
	 */
	public synchronized Type getTypeById(int id) {
		for (Type type : mTypeList) {
			if (type.leibieid == id) {
				return type;
			}
		}
		return null;
	}

	public static boolean loadDataAsync(Context context, Runnable runnable) {
		boolean result = false;
		// Runs on the calling thread; the Toast needs that thread to have a Looper, such as the UI
		// thread.
		if (VeldelinApplication.getNetWorkState()) {
			new Thread(runnable).start();
			result = true;
		} else {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		}
		return result;
	}
	
		/**
	 * 获取建议的APP
	 * @return
	 */
	public List<APP> loadSuggestApps(){
		List<APP> list = null;
		// Stays null on VeldelinException; the async wrapper reports null as onError.
		try {
			list = WebRequest.getSuggestApps(VeldelinConfig.isEnglish);
		} catch (VeldelinException e) {
			e.printStackTrace();
		}
			
		return list;
	} 
	/**
	 * 获取建议的APP, 异步
	 */
	public void loadSuggestAppsAsync(Context context, final OnLoadCompleteListener listener){
		final boolean result = loadDataAsync(context, new Runnable() {
			@Override
			public void run() {
				List<APP> list = loadSuggestApps();
				if(list != null){
					if(listener != null){
						listener.onDataLoaded(list);
					}
				}else{
					if(listener != null){
						listener.onError();
					}
				}
			}
		});

		if(!result && listener != null){
			listener.onError();
		}
	}
	
	public ClientInfo loadClientInfo() {
		ClientInfo info = null;
		try {
			// Only JSONException is caught, and it yields null.
			info = WebRequest.getClientInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void cleanAll() {
		// Clears each list in place, so outside references to them, such as a list assigned to
		// mSavedTypeList, are emptied as well.
		mImageLists.clear();
		mLikeIdList.clear();
		mTypeList.clear();
		mSavedTypeList.clear();
	}
}
