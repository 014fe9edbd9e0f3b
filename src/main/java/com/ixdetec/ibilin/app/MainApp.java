/*
 * Sets up process-wide state when the application starts. onCreate stores the instance and
 * application context in static fields, hands the inherited preferences to ConfigUtil, and gives
 * an ApiClient the context. It then replaces the image base URL with the manifest's image_uri
 * meta-data, builds five DisplayImageOptions presets, and finally configures the global
 * ImageLoader. getImagePath builds full image URLs from that base, so it only sees the manifest
 * value once onCreate has run. The nested DefaultValue and KeyValue classes hold server endpoints
 * and local storage key names.
 */
package com.ixdetec.ibilin.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mivilia.common.api.ApiClient;
import com.mivilia.library.application.BaseApplication;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.FileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixdetec.ibilin.R;

public class MainApp extends BaseApplication {
	
	/**
	 * Assigned in onCreate, so it is null until the application object has been created.
	 */
	public static MainApp mInstance = null;
	
	/**商家,超市喜欢话题的点击显示图片*/
	public static DisplayImageOptions mShopOptions,mHeadImage,mDefaultHeadImage,mDefaultExpress,mDefaultShop;
	
	/** 全局Context */
	public static Context mContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContext = getApplicationContext();
		// Shares the preferences object inherited from BaseApplication with ConfigUtil's static
		// field, so both read and write the same store.
		ConfigUtil.mPref = mPref;
		//设置请求参数Context
		ApiClient client = new ApiClient();
		client.setmContext(MainApp.mContext);
		//图片地址
		try {
			// Overwrites the hard-coded IMAGE_URI default, so later getImagePath calls use the
			// base URL declared in the manifest meta-data.
			DefaultValue.IMAGE_URI = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("image_uri");
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is treated as a fatal startup error instead of continuing with
			// the default image URL.
			throw new IllegalStateException(e);
		}

		// 显示店铺图片
		mShopOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.store_business_ic)
				.showImageForEmptyUri(R.drawable.store_business_ic)
				.showImageOnFail(R.drawable.store_business_ic).cacheInMemory(false)
				.cacheOnDisk(true).build();

		// Built like the shop preset: one drawable for loading, empty URI and failure, with disk
		// caching on and memory caching off.
		mHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.guest_head_image)
				.showImageForEmptyUri(R.drawable.guest_head_image)
				.showImageOnFail(R.drawable.guest_head_image).cacheInMemory(false)
				.cacheOnDisk(true).build();

		mDefaultHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head_image_icon)
				.showImageForEmptyUri(R.drawable.default_head_image_icon)
				.showImageOnFail(R.drawable.default_head_image_icon)
				.cacheInMemory(false).cacheOnDisk(true).build();

		mDefaultExpress = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_ic)
				.showImageForEmptyUri(R.drawable.default_ic)
				.showImageOnFail(R.drawable.default_ic)
				.cacheInMemory(false).cacheOnDisk(true).build();

		mDefaultShop = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.neighborhood_shop_ic)
				.showImageForEmptyUri(R.drawable.neighborhood_shop_ic)
				.showImageOnFail(R.drawable.neighborhood_shop_ic)
				.cacheInMemory(false).cacheOnDisk(true).build();
		
		initImageLoader(getApplicationContext());
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPoolSize(3); // 线程池大小
		// Thread.NORM_PRIORITY is 5, so image worker threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);

		// Keeps only one decoded size of each image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); // Md5算法命名
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.diskCacheSize(50 * 1024 * 1024); // 设置磁盘缓存大小 50M
		// LIFO makes the most recently queued display task load first, so the images requested
		// last appear soonest.
		config.tasksProcessingOrder(QueueProcessingType.LIFO); // 堆栈集（先进后出）
		// 2 * 1024 * 1024 = 2,097,152 bytes.
		config.memoryCache(new LruMemoryCache(2 * 1024 * 1024)); // 内存上限
		config.memoryCacheSize(2 * 1024 * 1024); // 内存缓存大小 2M
		config.memoryCacheSizePercentage(13);
		config.diskCacheSize(50 * 1024 * 1024); // 50M
		// Limits the disk cache to 100 files in addition to the byte limit.
		config.diskCacheFileCount(100); // 最大缓存数
		// Because this setter runs after the Md5 generator was set, the hash-code generator is the
		// one that names disk cache files.
		config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()); // 用hash码命名图片名字
		ImageLoader.getInstance().init(config.build());
	}

	public static String getCacheImagePath() {
		return FileUtil.getSdCardPath();
	}
	
	/**
	 * 根据地址来得到图片全路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getImagePath(String url) {
		// A null url yields an empty string rather than the base URL followed by the text null.
		if (url == null)
			return "";
		StringBuilder path = new StringBuilder();
		path.append(DefaultValue.IMAGE_URI);
		// The parts are joined with no separator, so with base B and url "a/b.jpg" the result is B
		// followed directly by "a/b.jpg"; the base must end with a slash, or the url must start
		// with one.
		path.append(url);
		return path.toString();
	}
	
	/**
	 * Several endpoints end in a slash or an open query parameter, so callers append an id or a
	 * value directly.
	 */
	public static class DefaultValue{
		public static final String PAY_BILL_PATH="https://203.0.113.10:9000/ihome/";
		/** 话题分享的路径*/
		public static final String SHARE_PATH ="http://203.0.113.10:9000/web/topic/";
		/**快递代收协议*/
		public static final String EXPRESS_AGREE_URL="http://203.0.113.10:9000/static/html/express_protocol.html";
		/**信息公告的网络路径*/
		public static final String NOTICE_URL="http://203.0.113.10:9000/web/notice/";
		/**投票管理的网络路径*/
		public static final String VOTE_URL="http://203.0.113.10:9000/web/vote/";
		/** APP分享下载URL*/
		public static final String SHARE_APP_DOWNLOAD ="http://203.0.113.10/mdownload.html"; 
		
		/**云在线客服系统*/
		public static final String CHAT_URL="http://203.0.113.10:9000/web/chat/";
		
		/**
		 * Evaluated once, when DefaultValue is first loaded, so the storage directory is fixed
		 * from then on.
		 */
		public static final String Load_File_PATH=Environment.getExternalStorageDirectory()+"/com.ixdetec.ibilin/";
		
		//关于页面
		public static final String ABOUT_URL="http://203.0.113.10:9000/static/html/about.html?version=";
		
		//免责协议
		public static final String PROTOCOL_URL="http://203.0.113.10:9000/static/html/protocol.html";
		
		/** 图片地址,启动时取清单的image_uri设置 */
		public static String IMAGE_URI="http://img.example/";
	}
	
	/**
	 * 本地存储Key
	 */
	public static class KeyValue{
		/**联系电话*/
		public static final String KEY_AUTO_PHONE="telephone";
		
		/**登录经度*/
		public static final String KEY_LOGIN_LNG="lng";
		
		/**登录纬度*/
		public static final String KEY_LOGIN_LAT="lat";
		
		/**信息公告时间KEY*/
		public static final String KEY_DATE_NOTICEDATE="noticeDate";
		
		/**消息时间KEY*/
		public static final String KEY_DATE_MESSAGEDATE="messageDate";
		
		/**信息公告信息获取的最新更新时间*/
		public static final String KEY_NEWS_TIME="newTime";
		
		/**已经同意快递代收协议*/
		public static final String KEY_EXPRESS_AGREE="express_agree";
		
		public static final String KEY_HOME_DATA="data";
		public static final String KEY_LOADING_INFO="loading";
		
		/**
		 * The key value includes a trailing space, so lookups must use this constant rather than a
		 * retyped literal.
		 */
		public static final String KEY_SHORTCUT_LOGIN="SHORTCUT ";// 找回登录
		public static final String KEY_HOUSE_PARARM="property";
		public static final String KEY_HOUSE_NO="house_no";//房号
		public static final String KEY_USER_PHONE="phone_number";
		public static final String KEY_USER_PASSWORD="password";
		public static final String KEY_USER_RECEIVE_ADDRESS="receive_address";// 收货地址
		public static final String KEY_USER_RECEIVE_PHONE="receive_phone";	//收货人电话
		
		/**注册参数*/
		public static final String KEY_REGISTER_INVITE_CODE="inviteCode";
		
		public static final String KEY_SUBITMIT_NOTE="note";
		
		public static final String KEY_USER_NICK_NAME="nick_name";
		
		public static final String KEY_RECORD_OPEN_DOOR="record_open_door";
		
		public static final String KEY_SEVERICE_TYPE="ServiceTypeTo";
		// 门钥匙key
		public static final String KEY_DOOR_KEY ="door_key";
		// 更新时间
		public static final String KEY_REFRESH_TIME="time";
		//附近某一篇帖子内容
		public static final String KEY_NEIGHBORHOOD_AROUND_POST_CONTENT="post_content";
		
		public static final String KEY_DATE_SHOP="shop";
		/**邻居圈帖子日期*/
		public static final String KEY_DATE_NEIGHBORPOSTDATE="neighborPostDate";
	}
}
