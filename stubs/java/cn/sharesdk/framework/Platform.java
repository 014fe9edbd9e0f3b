// Stands in for ShareSDK's Platform (cn.sharesdk.framework): a share target with its parameters;
// results go to the PlatformActionListener.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public abstract void share(ShareParams params);

	protected void reportComplete() {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	protected void reportError(Throwable t) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, t);
		}
	}

	/**
	 * This stub's ShareParams only stores what is set, and only the text can be read back.
	 * ShareSDK's own ShareParams has a getter for each field.
	 */
	public static class ShareParams {

		private int shareType;
		private String text;
		private String title;
		private String titleUrl;
		private String url;
		private String imagePath;
		private String imageUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
