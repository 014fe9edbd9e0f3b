// Stands in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq): there is no QQ client to hand the
// share to, so every share reports QQClientNotExistException.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}

	@Override
	public void share(Platform.ShareParams params) {
		reportError(new QQClientNotExistException());
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
