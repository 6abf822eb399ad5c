/*
 * Holds app-wide constants (item-width thresholds, file-size steps, category ids and broadcast
 * action strings) along with the single shared VeldelinData instance that other classes reach
 * through getVeldelinData. initData must run first at startup. It checks the locale, and if the
 * language flag differs from the previous run, it wipes preferences, stored data and caches. Only
 * then does it load favorites, liked ids and the saved type list into the shared data.
 */
package com.veldelin.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.veldelin.image.db.ImageListTable;
import com.veldelin.image.db.VeldelinDB;
import com.veldelin.image.db.LikeImageTable;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.net.ImageLoader;

import java.util.List;
import java.util.Locale;

public class VeldelinConfig {

	private static final String TAG = "VeldelinConfig";
	
	public final static float MIN_ITEM_WIDTH = 160;
	public final static float MIN_ITEM_WIDTH_PAD = 210;
	public final static float WIDTH_PAD = 600;

	/**
	 * A mutable static, so other code can change the page size at runtime.
	 */
	public static int IMAGE_COUNT_ONE_PAGE = 20;
	
	public static boolean isEnglish = false;
	private static final String PREF_IS_ENGLISH = "is_english";
	
	/**
	 * Category keys passed to the data layer: favorites and hot use negative ids, latest uses 0.
	 * They are not final, so they can be reassigned.
	 */
	public static int TYPE_ID_FAVORITE = -2;//收藏的ID
	public static int TYPE_ID_HOT = -1;//热门的ID
	public static int TYPE_ID_LATEST = 0;//最新的ID
	
	/**
	 * 1,048,576 bytes; the other steps are multiples of it, so FILE_SIZE_8M is 8,388,608.
	 */
	public static final long FILE_SIZE_1M = 1024 * 1024;
	public static final long FILE_SIZE_2M = FILE_SIZE_1M * 2;
	public static final long FILE_SIZE_3M = FILE_SIZE_1M * 3;
	public static final long FILE_SIZE_4M = FILE_SIZE_1M * 4;
	public static final long FILE_SIZE_8M = FILE_SIZE_1M * 8;
	
	public static final String ACTION_REFRESH_LATEST_LIST = "com.veldelin.image.refresh_latest";

	public final static String ACTION_REFRESH_UI_STATE = "com.veldelin.image.refresh_uistate";
	public final static String ACTION_FAVORITE_IMAGE = "com.veldelin.image.favourite_image";
	public final static String ACTION_CLEAN_IMAGE_CACHE = "com.veldelin.image.cache_cleared";
	public final static String ACTION_REFRESH_HOT_LIST = "com.veldelin.image.refresh_hot";
	public final static String ACTION_LIKE_IMAGE = "com.veldelin.image.like_image";

	public final static String ACTION_IMAGE_LOADED = "com.veldelin.image.image_loaded";
	public static final String ACTION_LIKE_COMMENT = "com.veldelin.image.like_comment";
	
	public final static String ACTION_UPDATE_TYPE_LIST = "com.veldelin.image.update_type_list";
	public final static String ACTION_TYPE_LIST_REFRESH = "com.veldelin.image.type_list_refresh";
	
	/**
	 * Global user options held in static fields; they default to false and 0 until other code sets
	 * them.
	 */
	public static class Setting {
		public static boolean showComment = false;
		
		public static boolean shareWhileFavourite = false;
		
		public static boolean shareWhileComment = false;
		
		public static int downloadCountIndex = 0;
	}
	
	/**
	 * Created when the class loads and never reassigned here, so every caller shares the same
	 * instance.
	 */
	private static VeldelinData mVeldelinData = new VeldelinData();
	
	public static boolean isShowAd = false;
	
	public final static String TAG_TYPE_LIST = "com.veldelin.image.type_page";

	public static void initData(Context context) {
		// Runs first because a language change clears mVeldelinData, and the favorites loaded
		// below must survive that.
		checkLanguage(context);
		initFavoriteList(context);
		mVeldelinData.mSavedTypeList = PageManager.getSavedTypes(context);
		Logs.d("Test", "Loaded type list from preference, size = " + mVeldelinData.mSavedTypeList.size());
	}
	
	private static String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		// Builds a tag such as "en-US" or "zh-CN" from the default locale.
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}

    private static void checkLanguage(Context context) {
    	String loc = getLocaleLanguage();
		// zh-CN keeps Chinese. zh-TW also keeps Chinese but forces the resources to Locale.CHINA.
		// Every other locale counts as English.
		if(loc.equalsIgnoreCase("zh-CN")) {
			isEnglish = false;
		} else if(loc.equalsIgnoreCase("zh-TW")) {
			isEnglish = false;
			Configuration config = context.getResources().getConfiguration();
			DisplayMetrics display = context.getResources().getDisplayMetrics();
			//force common chinese
			config.locale = Locale.CHINA;
			context.getResources().updateConfiguration(config, display);
		} else {
			isEnglish = true;
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	// The language flag from the previous run; it defaults to the current value on first
    	// launch so nothing is wiped.
    	boolean savedIsEnglish = pref.getBoolean(PREF_IS_ENGLISH, VeldelinConfig.isEnglish);
    	// Only a change between runs triggers the wipe; on the very first launch, the default
    	// makes both values equal.
    	if(savedIsEnglish != VeldelinConfig.isEnglish) {
    		Log.d(TAG, "Language changed, clear all data!");
    		// Clears every default preference, including this flag, which is why it is written
    		// again at the end.
    		pref.edit().clear().commit();
    		try {
    			mVeldelinData.cleanAll();
    			PageManager.cleanAll(context);
    			UpdateTimeManager.cleanAll(context);
    			
    			// Deleting the cache folder runs on its own thread and is not waited for, so
    			// startup continues while the files are removed.
    			new Thread() {
    				public void run() {
    					Tools.deleteFolder(ImageLoader.getDataCachePath());
    				}
    			}.start();
    			
    			SuggestAppActivity.cleanCache();
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	pref.edit().putBoolean(PREF_IS_ENGLISH, VeldelinConfig.isEnglish).commit();
    }
    
    /**
     * 初始化收藏列表
     * @param context
     */
    public static void initFavoriteList(Context context) {
    	// Opens the database, reads the pictures stored under TYPE_ID_FAVORITE and the liked ids,
    	// hands both lists to the shared data, and then closes the database.
    	VeldelinDB db = new VeldelinDB(context);
    	ImageListTable imageTable = new ImageListTable(db.getDatabase());
    	LikeImageTable likeTable = new LikeImageTable(db.getDatabase());
    	List<Picture> list = imageTable.query(TYPE_ID_FAVORITE);
    	List<Integer> likeList = likeTable.getLikeIdList();
    	mVeldelinData.setFavoriteList(list);
    	mVeldelinData.setLikeList(likeList);
    	db.close();
    }
    
    public static VeldelinData getVeldelinData() {
    	return mVeldelinData;
    }
}
