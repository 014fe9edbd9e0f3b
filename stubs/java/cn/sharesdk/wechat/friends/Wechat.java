// Stands in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends): there is no WeChat
// client to hand the share to, so every share reports WechatClientNotExistException.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}

	@Override
	public void share(Platform.ShareParams params) {
		reportError(new WechatClientNotExistException());
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
