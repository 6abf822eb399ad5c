/*
 * Persists per-type paging and item-count data in two private SharedPreferences files: one holds
 * total and displayed page numbers, the other holds each type's total count plus a comma-joined id
 * list. Keys are built by appending the numeric typeId or leibieid to a fixed prefix, so all
 * values for one type share that suffix. The static methods open the file and commit on every
 * call, while an instance keeps one Editor that can batch several writes before committing.
 * getSavedTypes rebuilds Type objects by reading the id list first and then each id's count key.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.veldelin.image.model.Type;
import com.veldelin.image.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class PageManager {
    
    private static final String PREF_FILE_NAME = "image_type_page_manager";
    private SharedPreferences mPref;
    /**
     * Shared by every write made through this instance, so values put with save set to false stay
     * pending until a later call commits.
     */
    private Editor mEditor;
    
    private static final String PREF_COUNT_FILE_NAME = "image_type_ids";
    
    public PageManager(Context ctx){
        this.mPref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        mEditor = mPref.edit();
    }
    
    /**
     * With save false the value is only queued on mEditor; reads through mPref do not see it until
     * some later call commits.
     */
    public void saveTypeTotalPage(int typeId, int totalPage, boolean save){
        mEditor.putInt(PREF_TOTAL_PAGE_ + typeId, totalPage);
        if(save) mEditor.commit();
    }
    
    public int getTypeTotalPage(int typeId){
        // A type whose total page was never saved reads as 0.
        return mPref.getInt(PREF_TOTAL_PAGE_ + typeId, 0);
    }
    
    private static final String PREF_TOTAL_PAGE_  = "type_totalpage_";
    private static final String PREF_DISPLAY_PAGE_FROM_ = "type_displaypage_from_";
    private static final String PREF_DISPLAY_PAGE_TO_ = "type_displaypage_to_";
    private static final String PREF_TOTAL_COUNT_ = "type_totalcount_";
    private static final String PREF_IDS = "all_ids";
    
    public static void saveTypeTotalPage(Context ctx, int typeId, int totalPage){
        SharedPreferences pref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(PREF_TOTAL_PAGE_ + typeId, totalPage).commit();
    }
    
    public static void saveTypeDisplayPage(Context ctx, int typeId, int fromPage, int toPage){
        SharedPreferences pref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(PREF_DISPLAY_PAGE_FROM_ + typeId, fromPage);
        editor.putInt(PREF_DISPLAY_PAGE_TO_ + typeId, toPage).commit();
    }
    
    public static int getTypeTotalPage(Context ctx, int typeId){
        SharedPreferences pref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        return pref.getInt(PREF_TOTAL_PAGE_ + typeId, 0);
    }
    
    public static int[] getTypeDisplayPage(Context ctx, int typeId){
        SharedPreferences pref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        // Both entries default to 0, so a type never saved returns {0, 0} as {from, to}.
        int[] page = {pref.getInt(PREF_DISPLAY_PAGE_FROM_ + typeId, 0), 
            pref.getInt(PREF_DISPLAY_PAGE_TO_ + typeId, 0)};
        return page;
    }
    
    /**
     * Overwrites the stored id list with exactly the ids of typelist; count keys of ids no longer
     * listed stay in the file but are no longer read.
     */
    public static void saveCountList(Context ctx, List<Type> typelist){
        SharedPreferences pref = ctx.getSharedPreferences(PREF_COUNT_FILE_NAME, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        
        StringBuilder ids = new StringBuilder();
        for(Type type : typelist){
            //Save id list
            ids.append(type.leibieid).append(",");
            //Save count
            editor.putInt(PREF_TOTAL_COUNT_ + type.leibieid, type.getTotalCount());
        }
        
        // Drops the trailing comma, so "3,7," becomes "3,7"; an empty list stores an empty string,
        // which getSavedTypes reads back as no types.
        if(ids.length() > 0) ids.deleteCharAt(ids.length() - 1);
        editor.putString(PREF_IDS, ids.toString()).commit();
    }
    
    public static void saveTypeTotalCount(Context ctx, Type type){
        if(type == null || VeldelinConfig.getVeldelinData().mSavedTypeList == null){
            return;
        }
        // Any in-memory entry found by indexOf with a Type built from the same leibieid is
        // removed, and the given type is then appended at the end.
        int index = VeldelinConfig.getVeldelinData().mSavedTypeList.indexOf(new Type(type.leibieid));
        if(index >= 0){
            VeldelinConfig.getVeldelinData().mSavedTypeList.remove(index);
        }
        VeldelinConfig.getVeldelinData().mSavedTypeList.add(type);
        
        SharedPreferences pref = ctx.getSharedPreferences(PREF_COUNT_FILE_NAME, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        
        String idStr = pref.getString(PREF_IDS, "");
        String id = String.valueOf(type.leibieid);
        if(TextUtils.isEmpty(idStr)){
            idStr = id;
        } else if(!("," + idStr + ",").contains("," + id + ",")){
            idStr = idStr + "," + id;
        }
        
        Logs.d("Test", "save id string:" + idStr);
        editor.putString(PREF_IDS, idStr);
        editor.putInt(PREF_TOTAL_COUNT_ + type.leibieid, type.getTotalCount()).commit();
    }
    
    public static List<Type> getSavedTypes(Context ctx){
        List<Type> typelist = new ArrayList<Type>(8);
        SharedPreferences pref = ctx.getSharedPreferences(PREF_COUNT_FILE_NAME, Activity.MODE_PRIVATE);
        
        String idStr = pref.getString(PREF_IDS, "");
        Logs.d("Test", "Got saved types:" + idStr);
        // An empty string yields an empty list; otherwise each comma-separated piece is parsed
        // with Integer.parseInt, which throws on a piece that is not a number.
        if(idStr.length() > 0){
            String[] ids = idStr.split(",");
            if(ids != null && ids.length > 0){
                for(String id : ids){
                    Type type = new Type(Integer.parseInt(id));
                    // The id string itself forms the key, matching the key the save methods build
                    // from the int leibieid.
                    int count = pref.getInt(PREF_TOTAL_COUNT_ + id, 0);
                    type.setTotalCount(count);
                    typelist.add(type);
                }
            }
        }
        
        return typelist;
    }

    /**
     * Clears both preference files; the in-memory mSavedTypeList updated by saveTypeTotalCount is
     * not touched here.
     */
    public static void cleanAll(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        pref.edit().clear().commit();
        
        pref = ctx.getSharedPreferences(PREF_COUNT_FILE_NAME, Activity.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
