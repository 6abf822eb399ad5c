/*
 * Static helpers that build endpoint URLs from BASE_URL and call WebUtility, picking an English or
 * default variant by a flag. The like and comment senders post form fields and return the raw
 * response, or null when the post fails. The loaders turn JSON into model lists through the
 * models' static constructors, and a parse error becomes a VeldelinException. getPictureList and
 * getTypeList can read a file cache keyed by the full URL and write network results back to it.
 * Because the private get wrappers turn network failure into null, every loader tests its string
 * with isEmptyString before parsing.
 */
package com.veldelin.net;

import android.text.TextUtils;

import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.VeldelinException;
import com.veldelin.image.model.APP;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.Comment;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest {
    /**
     * Every endpoint is this prefix plus a path, and the full URL doubles as the cache key for
     * Tools.getCachedString and Tools.cacheStringToFile.
     */
    public static final String BASE_URL = "http://api.funnypics.example";

    /**
     * Posts the image id to the like or unlike endpoint. Returns the raw response, or null when
     * the post throws VeldelinException.
     */
    public static String sendLikeImageRequest(int imageId, boolean like) {
        String result = null;
        String url;
        Map<String, String> params = new HashMap<String, String>(3);
        // The id travels as its decimal text, so 42 becomes "42".
        params.put("id", "" + imageId);
        // The two endpoints receive identical parameters; only the path tells the server whether
        // to like or unlike.
        if (like) {
            url = BASE_URL + "/pictures/xihuan_nr.asp";
        } else {
            url = BASE_URL + "/pictures/xihuan_nr_qx.asp";
        }

        try {
            result = WebUtility.doPost(url, params);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like sendLikeImageRequest but for the comment id pId, and returns null when the post
     * fails.
     */
    public static String sendLikeCommentRequest(int pId, boolean like) {
        String result = null;
        String url;
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("id", "" + pId);
        if (like) {
            url = BASE_URL + "/pictures/xihuan_pl.asp";
        } else {
            url = BASE_URL + "/pictures/xihuan_pl_qx.asp";
        }
        try {
            result = WebUtility.doPost(url, params);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the raw server reply, or null when WebUtility.doPost throws.
     */
    public static String sendComment(int id, String userType, String userId, String user, String comment, boolean isEnglish) {
        String result = null;
        String url;
        if (isEnglish) {
            url = BASE_URL + "/pictures/pinglun_save_en.asp";
        } else {
            url = BASE_URL + "/pictures/pinglun_save.asp";
        }

        Map<String, String> params = new HashMap<String, String>(3);
        params.put("id", "" + id);
        params.put("yonghu", user);
        params.put("neirong", comment);
        // The extra pair uses the caller's userType as its key, so a userType equal to "id",
        // "yonghu" or "neirong" overwrites that field in the map.
        params.put(userType, userId);

        try {
            result = WebUtility.doPost(url, params);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取图片列表
     */
    public static List<Picture> getPictureList(int typeId, int page, boolean isEnglish,
                                               boolean forceLoadFromnet) throws VeldelinException {
        Logs.d("getPictureList", "id = " + typeId + "; page = " + page);
        List<Picture> result = null;
        String url;
        boolean getFromCache = true;
        String resultString = null;

        // The hot list ignores page and has one URL per language; other types embed type and page,
        // so typeId 7, page 2 and English give "/pictures/7_2_en.json".
        if (typeId == VeldelinConfig.TYPE_ID_HOT) {
            if (isEnglish) {
                url = BASE_URL + "/pictures/zuire_en.json";
            } else {
                url = BASE_URL + "/pictures/zuire.json";
            }
        } else {
            // Only negative pages are rejected, with an unchecked exception rather than
            // VeldelinException; page 0 passes.
            if (page < 0) {
                throw new IllegalArgumentException("Page can not be less than 1");
            }
            if (isEnglish) {
                url = BASE_URL + "/pictures/" + typeId + "_" + page + "_en.json";
            } else {
                url = BASE_URL + "/pictures/" + typeId + "_" + page + ".json";
            }
        }

        // Unless forced, the cached copy for this exact URL is tried first; a forced load leaves
        // resultString null so the network branch runs.
        if (!forceLoadFromnet) {
            resultString = Tools.getCachedString(url);

            Logs.w("WebRequest",
                    "Got cache for:" + url + "\n" + (TextUtils.isEmpty(resultString) ? "none" : "found result."));
        } else {
            Logs.w("WebRequest", "Force load from network!");
        }

        // A missing or empty cache falls back to the network, and getFromCache is cleared so the
        // fetched string is written to the cache later; if the fetch also fails the loop is
        // skipped.
        if (isEmptyString(resultString)) {
            getFromCache = false;
            resultString = get(url);
        }

        // The loop runs at most twice: only the refresh branch can continue, and that branch
        // clears getFromCache, so every second pass ends in a return.
        while (!isEmptyString(resultString)) {
            try {
                JSONArray jArray = new JSONArray(resultString);
                result = Picture.constructPictureList(jArray);

                if (result != null) {
                    //如果是加载缓存的图片列表，说明图片非常少了（少于一页的数量）
                    //尝试重新加载，以获取更多
                    if (getFromCache && result.size() < VeldelinConfig.IMAGE_COUNT_ONE_PAGE) {
                        Logs.d("WebRequest", "Cache too old, need to refresh it!, " +
                                "dataSize = " + result.size() + ", url = " + url);

                        Type type = VeldelinConfig.getVeldelinData().getTypeById(typeId);
                        // An unknown type, or a page at or beyond the type's total page count,
                        // keeps the short cached list without refetching.
                        if (type != null && page < type.getTotalPage()) {
                            Logs.d("WebRequest", "Cache too old, try to refresh it!, " +
                                    "dataSize = " + result.size() + ", url = " + url);

                            // Clearing getFromCache makes sure the second pass writes the new
                            // string to the cache and cannot refetch again. A failed refresh keeps
                            // the cached list.
                            String freshString = get(url);
                            if (!isEmptyString(freshString)) {
                                getFromCache = false;
                                resultString = freshString;
                                continue;
                            }
                        }
                    }

                    // Only network data is written back, so a list served from the cache never
                    // rewrites its file; a null list is neither cached nor replaced.
                    if (!getFromCache) {
                        Tools.cacheStringToFile(url, resultString, true);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure becomes VeldelinException 5001, unlike network failures, which only
                // yield null.
                throw new VeldelinException(VeldelinException.ERROR_JSON, e);
            }

            return result;
        }
        // Reached only when neither the cache nor the network produced a string.
        return null;
    }

    /**
     * 获取评论列表
     */
    public static Comment.CommentWrapper getCommentList(int imageId, int page, boolean isEnglish) throws VeldelinException {
        // Comments are always fetched from the network and never cached; image 15, page 1,
        // non-English maps to "/pictures/pl_15_1.json".
        String resultString;
        Comment.CommentWrapper result = null;

        String url;

        if (isEnglish) {
            url = BASE_URL + "/pictures/pl_" + imageId + "_" + page + "_en.json";
        } else {
            url = BASE_URL + "/pictures/pl_" + imageId + "_" + page + ".json";
        }

        Logs.d("Test", "Load comment list: page:" + page + "; url = " + url);

        resultString = get(url);
        if (!isEmptyString(resultString)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(resultString);
                result = Comment.constructCommentWrapper(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new VeldelinException(VeldelinException.ERROR_JSON, e);
            }
        }
        return result;
    }

    /**
     * Returns null when the fetch fails; a malformed body throws JSONException directly instead of
     * being wrapped in VeldelinException.
     */
    public static ClientInfo getClientInfo() throws JSONException {
        String url = BASE_URL + "/pictures/banben_android.json";
        String result = get(url);

        if (!isEmptyString(result)) {
            return ClientInfo.constructClientInfo(new JSONObject(result));
        }
        return null;
    }

    /**
     * 获取所有栏目列表
     */
    public static List<Type> getTypeList(boolean loadFromNet) throws VeldelinException {
        // With loadFromNet false the cache is tried first and the network is the fallback.
        List<Type> result = null;
        String url = BASE_URL + "/pictures/lanmu.json";
        String resultString = null;
        if (!loadFromNet) {
            resultString = Tools.getCachedString(url);
        }

        if (isEmptyString(resultString)) {
            resultString = get(url);
        }

        if (isEmptyString(resultString)) {
            return null;
        }

        try {
            JSONArray jArray = new JSONArray(resultString);
            result = Type.constructTypeList(jArray);
            // The string is cached only on an explicit network load with a non-empty list, so a
            // network fallback after a cache miss is not stored.
            if (result != null && result.size() > 0 && loadFromNet) {
                Tools.cacheStringToFile(url, resultString, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new VeldelinException(VeldelinException.ERROR_JSON, e);
        }
        return result;
    }


    /**
     * 获取推荐的app列表
     */
    public static List<APP> getSuggestApps(boolean isEnglish) throws VeldelinException {
        // Always fetched from the network; a non-empty result is cached here, but this method
        // never reads that cache.
        List<APP> result = null;
        String url;
        if (isEnglish) {
            url = BASE_URL + "/pictures/tuijian_android_en.json";
        } else {
            url = BASE_URL + "/pictures/tuijian_android.json";
        }

        String resultString = get(url);
        if (isEmptyString(resultString)) {
            return null;
        }

        try {
            JSONArray jArray = new JSONArray(resultString);
            result = APP.constructAPPList(jArray);
            if (result != null && result.size() > 0) {
                Tools.cacheStringToFile(url, resultString, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new VeldelinException(VeldelinException.ERROR_JSON, e);
        }

        return result;
    }

    /**
     * Posts with no parameters and returns null in place of a VeldelinException.
     */
    private static String post(String url) {
        String result = null;
        try {
            result = WebUtility.doPost(url, null);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null signals a failed request, which is why callers check isEmptyString instead of catching
     * exceptions.
     */
    private static String get(String url) {
        String result = null;
        try {
            result = WebUtility.doGet(url, null);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String get(String url, Map<String, String> params) {
        String result = null;
        try {
            result = WebUtility.doGet(url, params);
        } catch (VeldelinException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only null or zero-length strings count as empty, so " " is non-empty and would be handed to
     * the JSON parser.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
