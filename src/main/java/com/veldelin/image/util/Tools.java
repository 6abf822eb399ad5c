/*
 * Static helpers for a picture-browsing Android app: decoding and copying image files, a small
 * on-disk string cache, and the share, favourite, like, save, comment and update-check actions a
 * picture screen triggers. Every share path builds its extras through getShareContentIntent, which
 * copies the cached image into the share folder; saveImage copies from the same cache and, when
 * the image is not cached yet, downloads it and then calls itself again. doLikeImage, checkUpdate
 * and sendComment change the UI at once, run their request off the calling thread, and then return
 * through a Handler or runOnUiThread to broadcast or show the result. Because they create a
 * Handler or show Toasts, these methods need a calling thread with a Looper, such as the UI
 * thread.
 */
package com.veldelin.image.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomShare;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.veldelin.image.VeldelinApplication;
import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.VeldelinData;
import com.veldelin.image.R;
import com.veldelin.image.download.DownloadImageUtil;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.Picture;
import com.veldelin.net.ImageLoader;
import com.veldelin.net.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Tools
{
    /**
     * Log tag used by checkUpdate when it logs the installed version code.
     */
    protected static final String TAG = "Tools";

    /**
     * Maximum number of characters of the nickname sent with a comment; sendComment cuts longer
     * names to this length.
     */
    private final static int NICK_LENTH_LIMIT = 12;

    /**
     * Resolved once, when the class loads. Each cache file name is appended to it directly, with
     * no separator added.
     */
    private static final String DATA_CACHE_PATH = ImageLoader.getDataCachePath();

    /**
     * 解码图片，内存不足时加大采样率重试
     */
    public static Bitmap tryToDecodeImageFile(String path, int scale, boolean autoCompress)
    {
        Bitmap result = null;
        try
        {
            // A scale of 1 means full size, so no Options object is needed.
            if (scale == 1)
            {
                result = BitmapFactory.decodeFile(path);
            } else
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = scale;
                result = BitmapFactory.decodeFile(path, opts);
            }
        } catch (OutOfMemoryError oe)
        {
            if (autoCompress && scale < 20)
            {
                int increaseRatio = 2;
                result = tryToDecodeImageFile(path, scale * increaseRatio, true);
            } else
            {
                oe.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest value for positive
     * input. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue* scale + 0.5f);
    }

    /**
     * 检测SD卡是否存在
     */
    public static boolean checkSDCard()
    {
        // True only when external storage is mounted read-write; the read-only mounted state does
        // not count.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 文件拷贝
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try
        {
            myInput = new FileInputStream(oldPath);
            String outFileName = newPath;
            // Deletes any old file at the target and recreates it empty, along with missing parent
            // folders, so the copy never appends to stale data.
            createFile(outFileName, true);
            myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (myOutput != null) myOutput.close();
                if (myInput != null) myInput.close();
                return false;
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 创建文件，如果refresh为true，则删除旧文件
     * @return 文件是否已存在且被保留
     */
    public static boolean createFile(String filePath, boolean refresh) {
        boolean ifFileExist = false;

        File file = new File(filePath);
        if (file.exists())
        {
            boolean ifDelSuccess = false;

            if (refresh)
            {
                file.delete();
                // Set without checking the delete's result, so a refresh always takes the recreate
                // path below.
                ifDelSuccess = true;
            }

            if (!ifDelSuccess)
            {
                ifFileExist = true;
            }
        }
        if (!ifFileExist)
        {
            try
            {
                File parent = file.getParentFile();
                // A bare file name has no parent, so mkdirs is skipped for it.
                if (parent != null) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e)
            {
                System.out.println("Create file failed:" + file.getPath());
            }
        }

        return ifFileExist;
    }

    /**
     * 获取分享用的intent
     * @param context
     * @param picture
     * @return
     */
    public static Intent getShareContentIntent(Context context, Picture picture)
    {
        Intent intent = new Intent(context, ShareAllGird.class);
        intent.putExtra("picture", picture);
        intent.putExtra("notif_icon", R.drawable.ic_launcher);
        String appName = context.getString(R.string.app_name);
        intent.putExtra("notif_title", appName);
        intent.putExtra("title", context.getString(R.string.share_comment) + "\"" + picture.biaoti + "\"");
        intent.putExtra("titleUrl", "http://www.picsite.example/tupian/" + picture.id + ".htm");
        intent.putExtra("text", picture.biaoti);
        intent.putExtra("imageUrl", picture.imageUrl);
        intent.putExtra("url", "http://www.picsite.example");
        intent.putExtra("comment", context.getString(R.string.share_comment));
        intent.putExtra("site", context.getString(R.string.share_site));
        intent.putExtra("siteUrl", "http://www.picsite.example");
        intent.putExtra("image_id", picture.id);
        
        if (picture.isImageLoaded())
        {
            // The cached image is copied into the share folder under the picture's image name, so
            // the share target gets its own copy rather than the cache file.
            File cacheFile = ImageLoader.getCacheFile(picture.imageUrl);
            String localUrl = ImageLoader.getSharePath() + picture.getImageName();
            File shareFile = new File(localUrl);
            File parentFile = shareFile.getParentFile();
            if (parentFile != null && !parentFile.exists())
            {
                parentFile.mkdirs();
            }
            // If the copy fails, imagePath and thumbPath stay unset and only the remote imageUrl
            // is available to the share screen. Both extras point at the same local copy.
            if (Tools.copyFile(cacheFile.getAbsolutePath(), shareFile.getAbsolutePath()))
            {
                intent.putExtra("imagePath", cacheFile == null ? null : localUrl);
                intent.putExtra("thumbPath", cacheFile == null ? null : localUrl);
            }
        }
        
        return intent;
    }

    /**
     * 手动分享图片
     * @param context
     * @param picture
     */
    public static void sharePicture(Context context, Picture picture, boolean silent)
    {
        if (!VeldelinApplication.getNetWorkState())
        {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = getShareContentIntent(context, picture);
        if (shareIntent != null)
        {
            shareIntent.putExtra("silent", silent);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Shares a picture to every configured platform with no UI, for example after a favourite is
     * added. Returns quietly when there is no network or no platform list.
     */
    public static void shareAllSilently(Context context, Picture picture)
    {
        if (!VeldelinApplication.getNetWorkState()) {
            return;
        }
        
        Platform[] platforms = ShareSDK.getPlatformList(context);
        if (platforms == null) {
            return;
        }
        
        ArrayList<Platform> toSharePlatformList = new ArrayList<Platform>();
        for (Platform platform : platforms) {
            String pName = platform.getName();
            // These five platform names are always skipped in silent sharing, whatever their
            // state.
            if ("QQ".equals(pName) || "Wechat".equals(pName) || "WechatMoments".equals(pName)
                    || "ShortMessage".equals(pName) || "Email".equals(pName))
                    {
                        continue;
                    }
            // Only platforms whose isValid check passes are kept; the others are left out of the
            // share.
            if (platform.isValid()) {
                toSharePlatformList.add(platform);
            }
        }
        // Passing null content keeps the default text and comment that getShareContentIntent sets.
        if (toSharePlatformList.size() > 0)
        {
            sharePictureWithContent(context, toSharePlatformList.toArray(new Platform[0]), picture, null);
        }
    }

    /**
     * 分享给指定平台
     * @param context
     * @param weiboList 所有分享的平台列表
     * @param picture
     * @param content
     */
    public static void sharePictureWithContent(Context context, Platform[] weiboList, Picture picture, String content)
    {
        if (weiboList != null && weiboList.length > 0)
        {
            Intent intent = Tools.getShareContentIntent(context, picture);
            if (intent != null)
            {
                // Non-empty content replaces both the "text" and "comment" extras; null or empty
                // content keeps the picture title and the default comment string.
                if (!TextUtils.isEmpty(content))
                {
                    intent.putExtra("text", content);
                    intent.putExtra("comment", content);
                }
                try
                {
                    ShareAllGird.shareSilently(context, intent, weiboList);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置收藏按钮状态
     * @return 是否收藏
     */
    public static boolean doFavouriteImage(final Context context, final ImageButton btnFavorite, Picture picture)
    {
        boolean ifFavorite = VeldelinConfig.getVeldelinData().isImageStored(context, picture);
        // 取消收藏
        if (ifFavorite)
        {
            if (VeldelinConfig.getVeldelinData().deleteFavoriteImage(context, picture))
            {
                Toast.makeText(context, R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
                btnFavorite.setImageResource(R.drawable.ico_favourite_gray);
                ifFavorite = false;
            }
        } else
        {
            if (VeldelinConfig.getVeldelinData().addFavoriteImage(context, picture))
            {
                Toast.makeText(context, R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
                btnFavorite.setImageResource(R.drawable.ico_favourite_orange);
                ifFavorite = true;
                // Silent sharing runs only after a successful add. Its exceptions are caught, so a
                // sharing error cannot undo or hide the favourite.
                if (VeldelinConfig.Setting.shareWhileFavourite)
                {
                    try{
                        shareAllSilently(context, picture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Intent intent = new Intent("com.veldelin.image.favourite_image");
        intent.putExtra("com.veldelin.image.favourite_image", ifFavorite);
        context.sendBroadcast(intent);
        return ifFavorite;
    }

    /**
     * Flips the like state locally and returns the new state at once, without waiting for the
     * server. The icon and toast change whichever branch runs, but the picture's xihuan count
     * moves only when the local add or delete succeeds. The server request runs through
     * VeldelinData.loadDataAsync; afterwards a "like_image" broadcast carrying the new state and
     * the picture id is posted through the Handler.
     */
    public static boolean doLikeImage(final Context context, final ImageButton btnLike, final Picture picture)
    {
        // 取消喜欢
        Boolean isLike = VeldelinConfig.getVeldelinData().isImageLiked(picture.id);
        if (isLike)
        {
            if (VeldelinConfig.getVeldelinData().deleteLike(context, picture.id))
            {
                picture.xihuan--;
            }
            btnLike.setImageResource(R.drawable.ico_like_gray);
            Toast.makeText(context, R.string.delete_like_finish, Toast.LENGTH_SHORT).show();
            isLike = false;
        } else
        {
            if (VeldelinConfig.getVeldelinData().addLike(context, picture.id)) {
                picture.xihuan++;
            }
            btnLike.setImageResource(R.drawable.ico_like_blue);
            Toast.makeText(context, R.string.add_like_finish, Toast.LENGTH_SHORT).show();
            isLike = true;
        }
        // Copied into a final local so that the background Runnable can read it.
        final boolean likeState = isLike;

        // Created on the calling thread, so the posted broadcast runs on that thread's Looper.
        final Handler handler = new Handler();
        VeldelinData.loadDataAsync(context, new Runnable()
        {
            @Override
            public void run()
            {
                String statusParam = context.getString(R.string.operation_failed);
                
                String responseStr = WebRequest.sendLikeImageRequest(picture.id, likeState);
                if (!TextUtils.isEmpty(responseStr))
                {
                    Logs.d("Test", "Send like image result = " + responseStr);
                    try{
                        JSONObject result = new JSONObject(responseStr);
                        String fankui = result.getString("fankui");
                        // The server's "fankui" field must equal "ok", ignoring case, for the
                        // operation to count as a success. A parse error keeps the failure text.
                        if (fankui.equalsIgnoreCase("ok"))
                        {
                            statusParam = context.getString(R.string.operation_success);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The broadcast is sent whatever the server answered; it carries the locally
                // chosen state, not the server's.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent("com.veldelin.image.like_image");
                        intent.putExtra("com.veldelin.image.like_image", likeState);
                        intent.putExtra("id", picture.id);
                        context.sendBroadcast(intent);
                    }
                });
            }

        });
        return isLike;
    }

    /**
     * 保存缓存的图片到store文件夹
     * @param context
     * @param image
     */
    public static boolean saveImage(Context context, Picture image)
    {
        return saveImage(context, image, false);
    }
    
    /**
     * With downloadSure set, the cache check is skipped; the download callback uses this when it
     * retries the save. Returns true only for a copy made on this call. When a download is started
     * instead, the method returns false at once and the later save reports its outcome only
     * through Toasts.
     */
    private static boolean saveImage(final Context context, final Picture image, boolean downloadSure)
    {
        boolean result = false;
        if (downloadSure || image.isImageLoaded())
        {
            if (checkSDCard())
            {
                File cacheFile = ImageLoader.getCacheFile(image.imageUrl);
                // The saved copy goes into the store folder under the picture's image name,
                // replacing any file of that name.
                String mStoreLocation = ImageLoader.getStorePath() + image.getImageName();
                File storeFile = new File(mStoreLocation);
                File parentFile = storeFile.getParentFile();
                if (parentFile != null && !parentFile.exists())
                {
                    parentFile.mkdirs();
                }
                if (Tools.copyFile(cacheFile.getAbsolutePath(), storeFile.getAbsolutePath()))
                {
                    Uri uri = Uri.fromFile(storeFile);
                    // The media scanner broadcast makes the saved file show up in the device's
                    // gallery apps.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Toast.makeText(context, context.getString(R.string.image_save_success) + mStoreLocation,
                            Toast.LENGTH_LONG).show();
                    result = true;
                } else
                {
                    Toast.makeText(context, R.string.image_save_failed, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(context, R.string.insert_sd_card, Toast.LENGTH_LONG).show();
            }
        } else
        {
            if (!VeldelinApplication.getNetWorkState())
            {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                return result;
            }
            Toast.makeText(context, R.string.save_image_background, Toast.LENGTH_SHORT).show();

            // 下载当前图片
            DownloadImageUtil downloadUtil = new DownloadImageUtil();
            // A one-item list, so the listener's total is 1 for this download.
            List<Picture> downloadList = new ArrayList<Picture>(1);
            downloadList.add(image);
            downloadUtil.downloadImage(downloadList, new DownloadImageUtil.DownloadCountListener()
            {

                @Override
                public void onTaskFinish(int finish, int failed, int total, int id, boolean successful)
                {
                    // The save is retried only when every queued image finished, here the single
                    // image. The recursive call passes true, so it cannot start another download.
                    if (finish == total)
                    {
                        // 继续尝试保存
                        saveImage(context, image, true);
                        // 刷新界面
                        context.sendBroadcast(new Intent("com.veldelin.image.refresh_uistate"));
                    } else
                    {
                        Toast.makeText(context, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        
        return result;
    }

    /**
     * Writes the value to a cache file whose name ImageLoader.getMD5String derives from the key.
     * When the file exists and refresh is false, the old content is kept and the method still
     * returns true. It returns false only on an IOException.
     */
    public static boolean cacheStringToFile(String key, String value, boolean refresh)
    {
        String dataID = ImageLoader.getMD5String(key);
        boolean exist = false;
        try
        {
            exist = Tools.createFile(DATA_CACHE_PATH + dataID, refresh);
            if (!exist)
            {
                // Reached with an empty file that createFile has just made, so the FileWriter
                // writes the value from the start.
                FileWriter fw = new FileWriter(DATA_CACHE_PATH + dataID);
                PrintWriter out = new PrintWriter(fw);
                out.write(value);
                fw.close();
                out.close();
            }
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when no file exists for the key. Otherwise it returns the file's text as UTF-8,
     * which can be an empty string.
     */
    public static String getCachedString(String key)
    {
        String dataID = ImageLoader.getMD5String(key);
        String dataFile = DATA_CACHE_PATH + dataID;
        File file = new File(dataFile);
        if (file.exists())
        {
            return Tools.getFileString(dataFile, null);
        }
        return null;
    }

    /**
     * 通过文件名获取文本
     * @param filePath
     * @param enCode
     * @return
     */
    public static String getFileString(String filePath, String enCode)
    {
        if (enCode == null)
        {
            enCode = "UTF-8";
        }
        // 读取文件内容
        StringBuilder content = new StringBuilder("");
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), enCode));
            String line = "";
            while ((line = br.readLine()) != null)
            {
                // 一次读入一行数据
                content.append(line);
            }

        } catch (FileNotFoundException e)
        {
        } catch (IOException e)
        {
        } finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return content.toString();
    }
    
    /**
     * Removes every plain file under the path, recursing into each subdirectory. Directories
     * themselves are not deleted by this code. A missing path or an unreadable listing returns
     * without doing anything.
     */
    public static void deleteFolder(String url)
    {
        File file = new File(url);
        if (!file.exists())
        {
            return;
        }
 
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (files == null)
            {
                return;
            } else
            {
                for (File f : files)
                {
                    if (f.isDirectory())
                    {
                        deleteFolder(f.getAbsolutePath());
                    } else
                    {
                        f.delete();
                    }
                }
            }
            
        }
    }

    /**
     * Height of the default display in pixels, taken from the activity's window manager.
     */
    public static int getScreenHeight(Activity context)
    {
        WindowManager wm = context.getWindowManager();
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Width of the default display in pixels, taken from the activity's window manager.
     */
    public static int getScreenWidth(Activity context)
    {
        WindowManager wm = context.getWindowManager();
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Compares the installed version code with the server's ClientInfo on a background thread,
     * then handles the result on the calling thread's Handler. With showProgress false, the only
     * visible result is the update dialog when a newer version exists. With it true, a progress
     * dialog is shown and each outcome gets a Toast.
     */
    public static void checkUpdate(final Context context, final boolean showProgress) {
        if (!VeldelinApplication.getNetWorkState())
        {
            if (showProgress) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The dialog is always created but only shown with showProgress; the isShowing check below
        // makes the dismiss a no-op when it was never shown.
        final ProgressDialog dialog = new ProgressDialog(context);
        if (showProgress) {
            dialog.setMessage(context.getString(R.string.update_checking));
            dialog.show();
        }

        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                // Stays 1 if the package lookup fails, so any server version above 1 then counts
                // as an update.
                int versionCode = 1;
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    versionCode = packageInfo.versionCode;
                    String name = packageInfo.versionName;
                    Logs.d(TAG, "Client version:" + versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                final ClientInfo client = VeldelinConfig.getVeldelinData().loadClientInfo();
                final int version = versionCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (client == null) {
                            if (showProgress) {
                                Toast.makeText(context, R.string.check_version_failed, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Only a strictly greater server version triggers the dialog; an equal
                        // version counts as already up to date.
                        if (client.version > version) {
                            Tools.showUpdateDialog(context, client);
                        } else {
                            if (showProgress) {
                                Toast.makeText(context, R.string.check_version_already_latest, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks the user to update and shows the client's update message. OK opens client.apkUrl with
     * an ACTION_VIEW intent; Cancel just closes the dialog.
     */
    public static void showUpdateDialog(final Context context, final ClientInfo client) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_content);
        builder.setMessage(client.getUpdateMessage());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Uri uri = Uri.parse(client.apkUrl);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                context.startActivity(intent);  
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }
    
    /**
     * Sends a trimmed comment and, on the calling activity's UI thread, shows the server's
     * "fankui" text, or a failure string if there is no usable reply. An empty comment shows a
     * Toast, calls listener.onError and sends nothing. On success the activity is finished before
     * listener.onDataLoaded(true) runs.
     */
    public static void sendComment(final Activity context, String content, final int imageId, String userType, String userId, String userName, final VeldelinData.OnLoadCompleteListener listener)
    {
        final String pingLun = content.trim();
        if (TextUtils.isEmpty(pingLun))
        {
            Toast.makeText(context, R.string.comment_invalid_null, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        final String type = userType;
        final String uid = userId;
        final String nick = userName;
        VeldelinData.loadDataAsync(context, new Runnable()
        {

            @Override
            public void run()
            {
                String pn = nick;
                // Names longer than NICK_LENTH_LIMIT are cut to their first 12 characters. For
                // example, a 15-character nickname is sent as its first 12.
                if (pn.length() > NICK_LENTH_LIMIT)
                {
                    pn = pn.substring(0, NICK_LENTH_LIMIT);
                }
                
                String fankui = context.getString(R.string.comment_failed);
                String jieguo = "";
                String responseStr = WebRequest.sendComment(imageId, type, uid, pn, pingLun, VeldelinConfig.isEnglish);
                if (!TextUtils.isEmpty(responseStr))
                {
                    Logs.d("Test", "Send comment result = " + responseStr);
                    try{
                        JSONObject result = new JSONObject(responseStr);
                        // A reply can set fankui but fail on "jieguo"; in that case the server
                        // text is still shown, and the comment counts as failed because jieguo
                        // stays empty.
                        fankui = result.getString("fankui");
                        jieguo = result.getString("jieguo");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                final String status = fankui;
                // Success requires jieguo to equal "chenggong", ignoring case.
                final boolean finish = jieguo.equalsIgnoreCase("chenggong");
                context.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
                        if (finish)
                        {
                            context.finish();
                        }
                        if (listener != null)
                        {
                            listener.onDataLoaded(finish);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the clipboard text using the android.text ClipboardManager.
     */
    public static void copyTextToClipboard(Context context, String text)
    {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * Returns an ACTION_SEND intent aimed at the first installed app of the two packages it
     * checks, tried in order. If neither is installed, no package is set and the system chooses
     * the handler. Each missing package prints a stack trace.
     */
    public static Intent getEmailIntent(Context context)
    {
        String pkgName = null;
        
        try
        {
            context.getPackageManager().getPackageInfo("com.android.email", PackageManager.GET_ACTIVITIES);
            pkgName = "com.android.email";
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (pkgName == null)
        {
            try
            {
                context.getPackageManager().getPackageInfo("com.google.android.gm", PackageManager.GET_ACTIVITIES);
                pkgName = "com.google.android.gm";
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (pkgName != null)
        {
            emailIntent.setPackage(pkgName);
        }
        return emailIntent;
    }

    /**
     * Looks up a display name in string resources, using the platform's or CustomShare's name in
     * lower case. For example, "SinaWeibo" looks up the string "sinaweibo". Returns "" for null
     * input, other object types, a null name or a missing resource.
     */
    public static String getWeiboName(Context context, Object obj)
    {
        if (obj == null)
        {
            return "";
        }
        String name = null;
        if (obj instanceof Platform)
        {
            name = ((Platform) obj).getName();
        } else if (obj instanceof CustomShare) {
            name = ((CustomShare) obj).getName();
        }
        if (name == null)
        {
            return "";
        }
        int id = context.getResources().getIdentifier(name.toLowerCase(), "string", context.getPackageName());
        return id > 0 ? context.getResources().getString(id) : "";
    }

    public static int getPlatformLogo(Context context, Platform platform)
    {
        if (platform == null)
        {
            return 0;
        }
        String name = platform.getName();
        if (name == null)
        {
            return 0;
        }
        // Drawable resource id named "logo_" plus the lower-cased platform name, for example
        // "logo_sinaweibo". getIdentifier returns 0 when no such drawable exists, the same as the
        // null cases above.
        return context.getResources().getIdentifier("logo_" + platform.getName().toLowerCase(), "drawable", context.getPackageName());
    }

    // 1:竖屏 2:横屏
    public static int getOrientationBySize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A square display counts as portrait (1); only width strictly greater than height gives
        // 2.
        return display.getWidth() > display.getHeight() ? 2 : 1;
    }

    /**
     * Spins the view one full turn around its centre over 1000 ms. The pivot uses the view's
     * current size in its own pixels, so a view not yet laid out (size 0) turns about its top-left
     * corner.
     */
    public static void rotateView(View view)
    {
        float pivotX = (float) (view.getWidth()) / (float) (2);
        float pivotY = (float) (view.getHeight()) / (float) (2);
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, pivotX, pivotY);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        view.startAnimation(rotateAnim);
    }
}
