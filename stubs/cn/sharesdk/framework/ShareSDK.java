// Stand-in for the ShareSDK sign-in and sharing service (not available here): hands out the
// stand-in platforms; no network, no real accounts.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/**
	 * Does nothing in this stub, unlike the real SDK, which sets itself up here.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void logDemoEvent(int event, Platform platform) {
	}

	/** A new platform object each call; its state lives in the platform's db (preferences). */
	public static Platform getPlatform(Context context, String name) {
		for (Platform p : getPlatformList(context)) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new SinaWeibo(context), new TencentWeibo(context),
				new QZone(context), new QQ(context), new Wechat(context),
				new WechatMoments(context), new Renren(context), new KaiXin(context),
				new Facebook(context), new Twitter(context) };
	}
}
