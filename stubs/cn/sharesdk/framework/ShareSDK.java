// Stand-in for the ShareSDK (Mob) sign-in SDK, which can't be had here: hands out the platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The platform of that name (QQ.NAME, Wechat.NAME, SinaWeibo.NAME), or null for another name. */
	public static Platform getPlatform(Context context, String name) {
		Context ctx = sContext != null ? sContext : context.getApplicationContext();
		if (QQ.NAME.equals(name)) {
			return new QQ(ctx);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(ctx);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(ctx);
		}
		return null;
	}
}
