// Stands in for ShareSDK's ShortMessage platform (cn.sharesdk.system.text): hands the text on to the
// system's SMS app.
package cn.sharesdk.system.text;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context, NAME);
	}

	@Override
	public void share(Platform.ShareParams params) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", params.getText());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			reportComplete();
		} catch (ActivityNotFoundException e) {
			reportError(e);
		}
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
