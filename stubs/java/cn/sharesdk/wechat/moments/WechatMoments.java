// Stands in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments): there is no WeChat
// client to hand the share to, so every share reports WechatClientNotExistException.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}

	@Override
	public void share(Platform.ShareParams params) {
		reportError(new WechatClientNotExistException());
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
