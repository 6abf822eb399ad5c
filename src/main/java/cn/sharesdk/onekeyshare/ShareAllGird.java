/*
 * Shows a bottom sheet grid of share targets (the ShareSDK platforms plus the email, Gmail and MMS
 * apps that answer an image send intent) and shares the picture described by the launching
 * Intent's extras to the tapped target. A tap goes to the instance shareSilently. If the picture
 * is not loaded yet, it downloads it, copies it to the share path, writes imagePath and thumbPath
 * into the Intent, and re-enters itself with the check skipped. It then builds the platform's
 * ShareParams and calls share. Platform results come back through this activity's listener methods
 * as Messages to mHandler, which replaces the status notification. The static overloads do the
 * same for callers outside the activity, with their own anonymous listener per platform.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veldelin.image.R;
import com.veldelin.image.adapter.ShareGridAdapter;
import com.veldelin.image.download.DownloadImageUtil;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Tools;
import com.veldelin.net.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareAllGird extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PlatformActionListener {

	/** 微博列表 */
	private List<Object> weiboList;
	/**
	 * Grid of share targets; its adapter and onItemClick both index weiboList, so positions line
	 * up.
	 */
	private GridView mGridView;
	private ShareGridAdapter mAdatper;

	/**
	 * Slide-in and slide-out animations, built by initAnim and run on mContentView.
	 */
	private Animation animShow;
	private Animation animHide;
	/**
	 * Container inside mContentView whose height layoutGrid sets; its parent must be a
	 * RelativeLayout for the cast there.
	 */
	private View mLayoutGrid;
	private View mContentView;
	private Button btnCancel;

	/**
	 * Wanted grid height in dip, converted to pixels by Tools.dip2px before use.
	 */
	private static final int DESIRE_HEIGHT = 450;

	/**
	 * Order matters: initContentView must build mContentView before setContentView, and initAnim
	 * must run before animShow is started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initAnim();
		setContentView(mContentView);

		// The same list object is handed to the adapter and read by onItemClick, so a tapped
		// position maps to the right target.
		weiboList = getCustomizedWeiboList();
		mAdatper = new ShareGridAdapter(this, weiboList);
		mGridView.setAdapter(mAdatper);
		mGridView.setOnItemClickListener(this);

		mContentView.clearAnimation();
		mContentView.startAnimation(animShow);
		ShareSDK.logDemoEvent(1, null);
	}

	/**
	 * Recomputes the grid height against the new screen height when the running activity receives
	 * a configuration change such as rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutGrid();
	}

	private void initContentView() {
		mContentView = LayoutInflater.from(this).inflate(
				R.layout.share_all_grid, null);
		mGridView = (GridView) mContentView.findViewById(R.id.grid_apps);
		btnCancel = (Button) mContentView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		mLayoutGrid = mContentView.findViewById(R.id.layout_app_grid);
		layoutGrid();
	}

	/**
	 * Caps the grid at the converted DESIRE_HEIGHT, or screen height minus 80 px on short screens.
	 * For example, if dip2px gives 900 and the screen is 800 px, the grid gets 720. Does nothing
	 * before mLayoutGrid is found.
	 */
	private void layoutGrid() {
		if (mLayoutGrid != null) {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mLayoutGrid
					.getLayoutParams();
			int desireHeight = Tools.dip2px(this, DESIRE_HEIGHT);
			int screenHeight = Tools.getScreenHeight(this);
			if (screenHeight < desireHeight) {
				desireHeight = screenHeight - 80;
			}
			params.height = desireHeight;
			mLayoutGrid.setLayoutParams(params);
		}
	}

	/**
	 * animShow moves the view from one full own height below into place; animHide does the
	 * reverse. Each takes 300 ms.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(300);
	}

	/**
	 * Only the cancel button is wired to this listener; it closes through the animated finish
	 * below.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(btnCancel)) {
			finish();
		}
	}

	/**
	 * Plays animHide and calls the real Activity.finish only when it ends, so this returns before
	 * the activity closes. Each call replaces the previous animation listener. onItemClick
	 * bypasses this by calling super.finish directly.
	 */
	public void finish() {
		animHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ShareAllGird.super.finish();
			}
		});
		mContentView.clearAnimation();
		mContentView.startAnimation(animHide);
	}

	/** 获取微博列表 */
	protected List<Object> getCustomizedWeiboList() {
		// Platforms come first, then the email, Gmail and MMS apps in resolver order. Other apps
		// that accept image sends are ignored, and package names are matched case-insensitively.
		// contains relies on the equals of those share classes to skip repeats.
		Platform[] tempWeiboList = ShareSDK.getPlatformList(this);
		Intent sendImageIntent = new Intent(Intent.ACTION_SEND);
		sendImageIntent.setType("image/*");
		List<Object> list = new ArrayList<Object>(tempWeiboList.length + 2);
		for (Platform weibo : tempWeiboList) {
			list.add(weibo);
		}
		// add email, gmail and mms apps
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendImageIntent, 0);
		if (resInfoList.size() > 0) {
			for (ResolveInfo resInfo : resInfoList) {
				if (resInfo.activityInfo.packageName
						.equalsIgnoreCase("com.android.email")) {
					EmailShare m = new EmailShare(this, resInfo);
					if (!list.contains(m)) {
						list.add(m);
					}
				} else if (resInfo.activityInfo.packageName
						.equalsIgnoreCase("com.google.android.gm")) {
					GmailShare m = new GmailShare(this, resInfo);
					if (!list.contains(m)) {
						list.add(m);
					}
				} else if (resInfo.activityInfo.packageName
						.equalsIgnoreCase("com.android.mms")) {
					MMSShare m = new MMSShare(this, resInfo);
					if (!list.contains(m)) {
						list.add(m);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Registers this activity as the platform listener so results reach mHandler. It then starts
	 * the share with the download check on, and closes at once without the hide animation; any
	 * download and the share continue after that.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Object item = weiboList.get(position);
		if (item instanceof Platform) {
			((Platform) item).setPlatformActionListener(this);
		}
		shareSilently(item, false);
		
		super.finish();
	}

	/** 快速分享(内含成功或者失败提示) */
	public static void shareSilently(final Context context,
			final Intent intent, final Platform[] weibos) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		if (intent == null) {
			return;
		}
		final Handler handler = new Handler();

		//1. 显示准备分享提示
		int icon = intent.getIntExtra("notif_icon", 0);
		String notifyTitle = intent.getStringExtra("notif_title");
		// One "sharing" notification for all platforms, cleared after 5 s; the per-platform calls
		// below pass notifyStart false so it is not repeated.
		showNotification(context, icon, notifyTitle, handler, 5000, context.getString(R.string.sharing));
		//2. 校验图片下载
		final Picture picture = intent.getParcelableExtra("picture");
		//2.1没有下载完成，下载图片
		if(!picture.isImageLoaded()) {
			// The picture is downloaded once for every platform. Each share then runs with
			// imageLoadededSure true, so none of them starts a second download.
			Toast.makeText(context, R.string.download_share_image_background, Toast.LENGTH_SHORT).show();
			final DownloadImageUtil downloadUtil = new DownloadImageUtil();
			List<Picture> pictures = new ArrayList<Picture>(1);
			pictures.add(picture);
			downloadUtil.downloadImage(pictures, new DownloadImageUtil.DownloadCountListener() {
				
				@Override
				public void onTaskFinish(int finishCount, int failCount,
						int totalCount, int selectPosition, boolean error) {
					// With one picture queued, success means 1 of 1 finished; anything else shows
					// a failure toast naming each platform.
					if(finishCount==totalCount){
						File cache = ImageLoader.getCacheFile(picture.imageUrl);
						String filename = ImageLoader.getSharePath()+picture.getImageName();
						File destFile = new File(filename);
						if(destFile != null && destFile.getParentFile()!=null && !destFile.getParentFile().exists()){
							destFile.getParentFile().mkdirs();
						}
						// imagePath and thumbPath are replaced only when the copy succeeds;
						// otherwise platforms get whatever imagePath the Intent already carried.
						boolean result = Tools.copyFile(cache.getAbsolutePath(), destFile.getAbsolutePath());	
						if(result){
							intent.putExtra("imagePath", cache==null?null:filename);
							intent.putExtra("thumbPath", cache==null?null:filename);
						}
						// Tells other screens that the picture's download state has changed.
						context.sendBroadcast(new Intent("com.veldelin.image.refresh_uistate"));
						//分享到每个平台
						for (Platform weibo : weibos) {
							shareSilently(context, intent, weibo, true, false);
						}
						
					} else {
						for (Platform weibo : weibos) {
							String name = Tools.getWeiboName(context,weibo);
							Toast.makeText(
									context,
									String.format(context.getString(R.string.share_failed_with),name ),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			//分享到每个平台
			for (Platform weibo : weibos) {
				// The picture is already loaded, so each platform is shared directly without a
				// download.
				shareSilently(context, intent, weibo, true, false);
			}
		}
	}
	
	/** 快速分享 */
	public static void shareSilently(final Context context,
			final Intent intent,final Object weibo,boolean notifyStart) {
		// Public entry for one target: the download check always applies, and notifyStart decides
		// whether a "sharing" notification is shown first.
		shareSilently(context, intent, weibo, false, notifyStart);
	}
	
	/** 快速分享(内含成功或者失败提示) */
	private static void shareSilently(final Context context,
			final Intent intent, final Object weibo,boolean imageLoadededSure,boolean notifyStart) {
		// The Handler made here is later used by the platform listener to time the removal of its
		// result notification.
		if (intent == null) {
			return;
		}
		final Handler handler = new Handler();
		if(notifyStart){
			int icon = intent.getIntExtra("notif_icon", 0);
			String notifyTitle = intent.getStringExtra("notif_title");
			showNotification(context, icon, notifyTitle, handler, 5000, context.getString(R.string.sharing));
		}
		boolean isplateform = false;
		if (weibo instanceof Platform) {
			isplateform = true;
		}
		// Each Platform object gets a new listener that reports its result as a 2 s notification,
		// replacing any listener set earlier on that object. The icon and title are read from the
		// Intent when the listener is created.
		if (isplateform) {
			((Platform) weibo).setPlatformActionListener(new PlatformActionListener(){
				
				int icon = intent.getIntExtra("notif_icon", 0);
				String notifyTitle = intent.getStringExtra("notif_title");
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					showNotification(context, icon, notifyTitle, handler, 2000, 
							String.format(context.getString(R.string.share_failed_with),Tools.getWeiboName(context,weibo) ));
				}
				
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					showNotification(context, icon, notifyTitle, handler, 2000, 
							String.format(context.getString(R.string.share_completed_with),Tools.getWeiboName(context,weibo) ));
				}
				
				public void onCancel(Platform arg0, int arg1) {
					showNotification(context, icon, notifyTitle, handler, 2000, 
							String.format(context.getString(R.string.share_canceled_with),Tools.getWeiboName(context,weibo) ));
				}
			});
		}
		final Picture picture = intent.getParcelableExtra("picture");
		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");
		String titleUrl = intent.getStringExtra("titleUrl");
		String text = intent.getStringExtra("text");
		String imagePath = intent.getStringExtra("imagePath");
		String imageUrl = intent.getStringExtra("imageUrl");
		String url = intent.getStringExtra("url");
		String comment = intent.getStringExtra("comment");
		String site = intent.getStringExtra("site");
		String siteUrl = intent.getStringExtra("siteUrl");
		int image_id = intent.getIntExtra("image_id", 0);
		// Targets that are neither Platform nor CustomShare keep the empty name, match no branch
		// below and are not shared.
		String name = "";
		if(isplateform){
			name = ((Platform) weibo).getName();
		} else if (weibo instanceof CustomShare) {
			name = ((CustomShare) weibo).getName();
		}
		// 人人和QZONE分享无需下载图片
		boolean needDownloadImage = !"Renren".equals(name)&&!"QZone".equals(name);
		// Renren and QZone are sent imageUrl rather than a local file, which is why they skip this
		// step.
		if(needDownloadImage){
			//2. 校验图片下载
			if(!imageLoadededSure&&!picture.isImageLoaded()) {
				// Download, copy, then re-enter with imageLoadededSure true. The return below
				// means the share happens only inside the callback, or never if the download
				// fails.
				final DownloadImageUtil downloadUtil = new DownloadImageUtil();
				List<Picture> pictures = new ArrayList<Picture>(1);
				pictures.add(picture);
				downloadUtil.downloadImage(pictures, new DownloadImageUtil.DownloadCountListener() {
					
					@Override
					public void onTaskFinish(int finishCount, int failCount,
							int totalCount, int selectPosition, boolean error) {
						if(finishCount==totalCount){
							File cache = ImageLoader.getCacheFile(picture.imageUrl);
							String filename = ImageLoader.getSharePath()+picture.getImageName();
							File destFile = new File(filename);
							if(destFile != null && destFile.getParentFile()!=null && !destFile.getParentFile().exists()){
								destFile.getParentFile().mkdirs();
							}
							boolean result = Tools.copyFile(cache.getAbsolutePath(), destFile.getAbsolutePath());	
							if(result){
								intent.putExtra("imagePath", cache==null?null:filename);
								intent.putExtra("thumbPath", cache==null?null:filename);
							}
							//分享
							shareSilently(context, intent, weibo, true, false);
							//改变下载的图片的状态。
							context.sendBroadcast(new Intent("com.veldelin.image.refresh_uistate"));
						} else {
							String name = Tools.getWeiboName(context,weibo);
							Toast.makeText(
									context,
									String.format(context.getString(R.string.share_failed_with),name ),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				return;
			}
		}
		Platform.ShareParams sp = null;
		// Non-platform targets are dispatched by name; the casts assume the name matches the share
		// class it came from.
		if ("ShortMessage".equals(name)) {
			MMSShare share = (MMSShare) weibo;
			share.sendMMS(text, imagePath);
			return;
		} else if ("Email".equals(name)) {
			EmailShare share = (EmailShare) weibo;
			share.sendEmail(text, imagePath);
			return;
		} else if ("Gmail".equals(name)) {
			GmailShare share = (GmailShare) weibo;
			share.sendEmail(text, imagePath);
			return;
		} else {
			// shareType starts at 1 and becomes 4 only when imagePath names an existing file,
			// which is also the only case where imagePath is set. The client check comes after the
			// params are built; on failure this static path only logs.
			if ("Wechat".equals(name)) {
				Wechat.ShareParams s = new Wechat.ShareParams();
				sp = s;
				s.title = text;
				s.shareType = 1;
				if (imagePath != null && new File(imagePath).exists()) {
					s.imagePath = imagePath;
					s.shareType = 4;
				}
				s.url = titleUrl;
				if (!((Platform) weibo).isValid()) {
					Log.e("Test", "wechat not valid");
					return;
				}
			} else if ("WechatMoments".equals(name)) {
				WechatMoments.ShareParams s = new WechatMoments.ShareParams();
				sp = s;
				s.title = text;
				s.shareType = 1;
				if (imagePath != null && new File(imagePath).exists()) {
					s.imagePath = imagePath;
					s.shareType = 4;
				}
				s.url = titleUrl;
				if (!((Platform) weibo).isValid()) {
					Log.e("Test", "wechat not valid");
					return;
				}
			} else if ("QQ".equals(name)) {
				QQ.ShareParams s = new QQ.ShareParams();
				sp = s;
				s.title = text;
				s.titleUrl = titleUrl;
				s.imageUrl = imageUrl;
				if (!((Platform) weibo).isValid()) {
					Log.e("Test", "QQ not valid");
					return;
				}
			} else if ("Renren".equals(name)) {
				// Renren ignores the Intent's text; it uses a fixed app string as the text and
				// picture.biaoti as the title.
				Renren.ShareParams s = new Renren.ShareParams();
				sp = s;
				s.text = context.getString(R.string.app_suggest_content);
				s.title = picture.biaoti;
				s.titleUrl = titleUrl;
				s.comment = comment;
				s.imageUrl = imageUrl;
			} else if ("QZone".equals(name)) {
				QZone.ShareParams s = new QZone.ShareParams();
				sp = s;
				s.title = text;
				s.titleUrl = titleUrl;
				s.imageUrl = imageUrl;
			} else if ("Facebook".equals(name)) {
				Facebook.ShareParams s = new Facebook.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("SinaWeibo".equals(name)) {
				SinaWeibo.ShareParams s = new SinaWeibo.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("TencentWeibo".equals(name)) {
				TencentWeibo.ShareParams s = new TencentWeibo.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("Twitter".equals(name)) {
				Twitter.ShareParams s = new Twitter.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("KaiXin".equals(name)) {
				KaiXin.ShareParams s = new KaiXin.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			}
			// sp stays null for names with no branch. Exceptions thrown by share are printed and
			// not reported to the user.
			try {
				// 分享到单个平台
				if (sp != null) {
					if(weibo instanceof Platform){
						((Platform) weibo).share(sp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Same flow as the static version, but it reads the activity's own Intent and reports through
	 * mHandler. It also shows toasts when the WeChat or QQ client is unavailable.
	 */
	private void shareSilently(final Object weibo,boolean imageLoadededSure) {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		final Picture picture = intent.getParcelableExtra("picture");
		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");
		String titleUrl = intent.getStringExtra("titleUrl");
		String text = intent.getStringExtra("text");
		String imagePath = intent.getStringExtra("imagePath");
		String imageUrl = intent.getStringExtra("imageUrl");
		String url = intent.getStringExtra("url");
		String comment = intent.getStringExtra("comment");
		String site = intent.getStringExtra("site");
		String siteUrl = intent.getStringExtra("siteUrl");
		int image_id = intent.getIntExtra("image_id", 0);
		String name = "";
		if(weibo instanceof Platform){
			name = ((Platform) weibo).getName();
		} else if (weibo instanceof CustomShare) {
			name = ((CustomShare) weibo).getName();
		}
		// 人人和QZONE分享无需下载图片
		boolean needDownloadImage = !"Renren".equals(name)&&!"QZone".equals(name);
		if(needDownloadImage){
			//2. 校验图片下载
			if(!imageLoadededSure&&!picture.isImageLoaded()) {
				// Unlike the static path, this toast is the only start notice before a download;
				// the "sharing" notification comes later, just before share.
				Toast.makeText(getApplicationContext(), R.string.download_share_image_background, Toast.LENGTH_SHORT).show();
				final DownloadImageUtil downloadUtil = new DownloadImageUtil();
				List<Picture> pictures = new ArrayList<Picture>(1);
				pictures.add(picture);
				downloadUtil.downloadImage(pictures, new DownloadImageUtil.DownloadCountListener() {
					
					@Override
					public void onTaskFinish(int finishCount, int failCount,
							int totalCount, int selectPosition, boolean error) {
						// The extras written here go into the Intent object that getIntent
						// returns. The recursive call reads getIntent again and so sees the new
						// imagePath.
						if(finishCount==totalCount){
							File cache = ImageLoader.getCacheFile(picture.imageUrl);
							String filename = ImageLoader.getSharePath()+picture.getImageName();
							File destFile = new File(filename);
							if(destFile != null && destFile.getParentFile()!=null && !destFile.getParentFile().exists()){
								destFile.getParentFile().mkdirs();
							}
							boolean result = Tools.copyFile(cache.getAbsolutePath(), destFile.getAbsolutePath());	
							if(result){
								intent.putExtra("imagePath", cache==null?null:filename);
								intent.putExtra("thumbPath", cache==null?null:filename);
							}
							//分享
							shareSilently(weibo, true);
							//改变下载的图片的状态。
							sendBroadcast(new Intent("com.veldelin.image.refresh_uistate"));
						} else {
							String name = Tools.getWeiboName(ShareAllGird.this.getApplicationContext(),weibo);
							Toast.makeText(
									ShareAllGird.this.getApplicationContext(),
									String.format(ShareAllGird.this.getString(R.string.share_failed_with),name ),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				return;
			}
		}
		Platform.ShareParams sp = null;
		// Short message, Email and Gmail return here without any "sharing" notification.
		if ("ShortMessage".equals(name)) {
			MMSShare share = (MMSShare) weibo;
			share.sendMMS(text, imagePath);
			return;
		} else if ("Email".equals(name)) {
			EmailShare share = (EmailShare) weibo;
			share.sendEmail(text, imagePath);
			return;
		} else if ("Gmail".equals(name)) {
			GmailShare share = (GmailShare) weibo;
			share.sendEmail(text, imagePath);
			return;
		} else {
			if ("Wechat".equals(name)) {
				Wechat.ShareParams s = new Wechat.ShareParams();
				sp = s;
				s.title = text;
				s.shareType = 1;
				if (imagePath != null && new File(imagePath).exists()) {
					s.imagePath = imagePath;
					s.shareType = 4;
				}
				s.url = titleUrl;
				// An unavailable client ends the share with a toast before any notification is
				// shown.
				if (!((Platform) weibo).isValid()) {
					Toast.makeText(getApplicationContext(), R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
					Log.e("Test", "wechat not valid");
					return;
				}
			} else if ("WechatMoments".equals(name)) {
				WechatMoments.ShareParams s = new WechatMoments.ShareParams();
				sp = s;
				s.title = text;
				s.shareType = 1;
				if (imagePath != null && new File(imagePath).exists()) {
					s.imagePath = imagePath;
					s.shareType = 4;
				}
				s.url = titleUrl;
				if (!((Platform) weibo).isValid()) {
					Toast.makeText(getApplicationContext(), R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
					Log.e("Test", "wechat not valid");
					return;
				}
			} else if ("QQ".equals(name)) {
				QQ.ShareParams s = new QQ.ShareParams();
				sp = s;
				s.title = text;
				s.titleUrl = titleUrl;
				s.imageUrl = imageUrl;
				if (!((Platform) weibo).isValid()) {
					Toast.makeText(getApplicationContext(), R.string.qq_client_inavailable, Toast.LENGTH_SHORT).show();
					Log.e("Test", "QQ not valid");
					return;
				}
			} else if ("Renren".equals(name)) {
				Renren.ShareParams s = new Renren.ShareParams();
				sp = s;
				s.text = getString(R.string.app_suggest_content);
				s.title = picture.biaoti;
				s.titleUrl = titleUrl;
				s.comment = comment;
				s.imageUrl = imageUrl;
			} else if ("QZone".equals(name)) {
				QZone.ShareParams s = new QZone.ShareParams();
				sp = s;
				s.title = text;
				s.titleUrl = titleUrl;
				s.imageUrl = imageUrl;
			} else if ("Facebook".equals(name)) {
				Facebook.ShareParams s = new Facebook.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("SinaWeibo".equals(name)) {
				SinaWeibo.ShareParams s = new SinaWeibo.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("TencentWeibo".equals(name)) {
				TencentWeibo.ShareParams s = new TencentWeibo.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("Twitter".equals(name)) {
				Twitter.ShareParams s = new Twitter.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			} else if ("KaiXin".equals(name)) {
				KaiXin.ShareParams s = new KaiXin.ShareParams();
				sp = s;
				s.text = text;
				s.imagePath = imagePath;
			}
			//显示分享提示  
			int icon = intent.getIntExtra("notif_icon", 0);
			String notifyTitle = intent.getStringExtra("notif_title");
			showNotification(getApplicationContext(), icon, notifyTitle, mHandler, 5000, getString(R.string.sharing));
			// 分享到单个平台
			if (sp != null) {
				if(weibo instanceof Platform){
					((Platform) weibo).share(sp);
				}
			}
		}
	}
	
	/**
	 * Convenience wrapper that takes the icon and title from the activity's Intent and times the
	 * cancel on mHandler. It does nothing when there is no Intent.
	 */
	@SuppressWarnings("static-access")
	private void showNotification(long cancelTime, String text) {
		Intent intent = getIntent();
		if(intent!=null){
			int icon = intent.getIntExtra("notif_icon", 0);
			String notifyTitle = intent.getStringExtra("notif_title");
			showNotification(getApplicationContext(), icon, notifyTitle, mHandler, cancelTime, text);
		}
	}
	
	/**
	 * cancelAll removes every notification of this app before posting id 1, so each status
	 * replaces the last. The delayed cancelAll also clears any later one: for example, "sharing"
	 * at 0 s with a 5000 ms timer, then a result at 4 s, leaves the result visible for only 1 s.
	 * Any failure is printed and swallowed.
	 */
	@SuppressWarnings("static-access")
	private static void showNotification(final Context context,int icon,String notifyTitle,Handler uiHandler, long cancelTime, String text) {
		try {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, text, when);
			PendingIntent pi = PendingIntent.getActivity(context, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(context, notifyTitle, text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(1, notification);
	
			if (cancelTime > 0) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						if(nm!=null){
							nm.cancelAll();
						}
					}
				}, cancelTime);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the thread that constructs the activity, so platform callbacks from other threads
	 * are turned into notifications there. arg1 codes: 1 complete, 2 error, 3 cancel. arg2 is not
	 * read, and a non-Platform obj is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			if (obj instanceof Platform) {
				Platform weibo = (Platform) obj;
				switch (msg.arg1) {
				case 1: {
					// 成功
					String text = getString(R.string.share_completed_with);
					text = String.format(text, Tools.getWeiboName(ShareAllGird.this,weibo) );
					showNotification(2000, text);
				}
					break;
				case 2: {
					// 失败
					String text = getString(R.string.share_failed_with);
					text = String.format(text,  Tools.getWeiboName(ShareAllGird.this,weibo));
					showNotification(2000, text);
				}
					break;
				case 3: {
					// 取消
					String text = getString(R.string.share_canceled_with);
					text = String.format(text, Tools.getWeiboName(ShareAllGird.this,weibo));
					showNotification(2000, text);
				}
					break;
				}
			}
		}
	};

	/**
	 * Encodes success as arg1 1 and hands the platform to mHandler instead of touching
	 * notifications on the callback's thread.
	 */
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		mHandler.sendMessage(msg);
	}

	/**
	 * Encodes cancel as arg1 3 for mHandler.
	 */
	public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		mHandler.sendMessage(msg);
	}

	/**
	 * Encodes failure as arg1 2 for mHandler; the Throwable is dropped.
	 */
	public void onError(Platform weibo, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		mHandler.sendMessage(msg);
	}

}
