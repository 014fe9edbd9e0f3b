// Stands in for ShareSDK (cn.sharesdk.framework.ShareSDK): keeps the application context and one
// platform object per name until stopSDK.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context sContext;
	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK() {
		sPlatforms.clear();
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		return getPlatform(name);
	}

	/**
	 * Only the four platform classes imported here can be built. Any other name gives null in this
	 * stub, even one that ShareSDK would know.
	 */
	public static Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat(sContext);
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments(sContext);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(sContext);
			} else if (ShortMessage.NAME.equals(name)) {
				platform = new ShortMessage(sContext);
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
