/*
 * Runs the home screen: it wires the tiles and header icons to other screens, attaches a sliding
 * side menu, and loads the apartment's advertising carousel and unread-message badge through
 * Retrofit callbacks. At startup it also replays any pending push message saved in the default
 * SharedPreferences, starts a version-check task, and downloads and unzips a loading package when
 * the server returns a description different from the cached one. The selected apartment's sid,
 * read from ApartmentInfoHelper, gates every network request, and the ad list, the dot indicators
 * and the carousel page callbacks share the fields list and tips. Results from the login (101) and
 * apartment list (201) screens refresh the page.
 */
package com.ixdetec.ibilin.app;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mivilia.common.api.ApartmentApi;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.CommonApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.WebApi;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.HomeMenuTo;
import com.mivilia.ihome.module.common.AdInfoTo;
import com.mivilia.ihome.module.common.TipParam;
import com.mivilia.ihome.module.common.TipTo;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.DateUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.asyntask.MainTask;
import com.ixdetec.ibilin.app.asyntask.TaskParams;
import com.ixdetec.ibilin.app.check.CheckedActivity;
import com.ixdetec.ibilin.app.community.CommunityBulletinActivity;
import com.ixdetec.ibilin.app.community.NoticeDetailActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.EnjoyConvenienceActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.GroupPurchaseDetailActivity;
import com.ixdetec.ibilin.app.goldenKey.GoldenKeyActivity;
import com.ixdetec.ibilin.app.goldenKey.door.LoaderKeyData;
import com.ixdetec.ibilin.app.goldenKey.door.LocalPosition;
import com.ixdetec.ibilin.app.goldenKey.door.MyEntranceCardActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.message.HomeNewMessageActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NeighborhoodAroundActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;
import com.ixdetec.ibilin.app.photo.util.FileUtils;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.propertyCenter.PropertyCenterActivity;
import com.ixdetec.ibilin.app.propertyCenter.VoteDetailActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.AppointmentExpressActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.PaymentDetailActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.CallDetailsActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.LeaveMessageActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.AutoScrollPoster;
import com.ixdetec.ibilin.app.util.DialogShowUtils;
import com.ixdetec.ibilin.app.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    /**
     * Log tag used by getLoadInformation and pushMessage.
     */
    private static final String TAG = "MainActivity";

    /**
     * Header label showing the selected apartment name; clicking it opens the apartment list and
     * init keeps its text current.
     */
    private TextView apartmentName;
    // 顶部图片轮播
    private AutoScrollPoster mPosterView;
    /**
     * Holds one dot per ad; getAdInfo clears and refills it each time ads arrive.
     */
    private LinearLayout llPoint;
    /**
     * Ads backing the carousel; getAdInfo appends to it, so it is cleared before reloading in
     * onActivityResult, and onPageSelected uses its size to map pages to dots.
     */
    private List<AdInfoTo> list = new ArrayList<>();
    // 广告条图片
    private ImageView mAdvertisingBanner;
    /**
     * Dot indicators, one slot per ad; with a single ad the slot stays null because no dot is
     * created, and selectImageBack skips nulls. It is only assigned once getAdInfo receives ads.
     */
    private ImageView[] tips;
    /**
     * Badge icon made visible by loadTipQty when new messages exist and hidden again when the
     * message centre is opened.
     */
    private ImageView ivTip;

    /**
     * Counts consecutive back presses; odd values show a warning toast, even values finish the
     * activity, and any other key resets it to zero.
     */
    int iExitCount = 0;

    /**
     * Order matters: views are looked up before pushMessage and init touch them, the sliding menu
     * needs the content view set, and the network calls then fill views already found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate and setContentView, because the window feature can only
        // be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ShareSDK.initSDK(this);

        // Looks up the views and attaches this activity as their click, touch and page listener;
        // later steps such as init and getAdInfo write into the fields it sets.
        findById();

        // 推送消息
        pushMessage();

        // Builds the side menu and toggles it once at the end of setup.
        initSlideMenu();
        // Shows the stored apartment name, or a prompt to choose one when none is stored.
        init();

        // 获取顶部图片轮播数据
        getAdInfo();
        // 获取启动页信息
        getLoadInformation();
        // 获取检查版本升级的数据
        versionUpdate();

        //友盟
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        // Return value is ignored; the call is repeated on resume, pause and returned results.
        LoaderKeyData.getInstance(getApplicationContext());
        // Coarse location is requested only on Android M and later; when it is already granted,
        // LocalPosition is started at once instead of waiting for the permission callback.
        if (ActivityCompat.checkSelfPermission(getThisContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //控制弹出层
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                //授予权限
            }
        } else {
            //添加后续控件响应
            LocalPosition.getInstance(getApplication());
        }
    }

    /**
     * Receives the answer to the coarse-location request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is checked, so LocalPosition is started for request code 1
        // whatever grantResults contain.
        if (requestCode == 1) {
            //获取权限成功执行逻辑
            LocalPosition.getInstance(getApplication());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 获取首页具体模块
    private void getModel() {
        // Without a selected apartment sid no request is made and the module layout is left as it
        // is.
        String sid = ApartmentInfoHelper.getInstance(getApplication()).getSid();

        if (!TextUtils.isEmpty(sid)) {
            ApartmentApi api = ApiClient.create(ApartmentApi.class);
            api.findModelBySid(sid, new HttpCallback<MessageTo<HomeMenuTo>>(getThisContext()) {
                @Override
                public void success(MessageTo<HomeMenuTo> msg, Response response) {
                    // A success value of 0 marks an accepted response; any other value has its
                    // message shown as a long toast.
                    if (msg.getSuccess() == 0) {
                        HomeMenuTo homeMenuTo = msg.getData();
                        Map<String, String> m = homeMenuTo.getModelShop();
                        if (m != null) {
                            // A null module map skips setModelShop entirely.
                            setModelShop(m);
                        }
                    } else {
                        Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                }
            });
        }
    }

    // 设置模块显示
    private void setModelShop(Map<String, String> m) {
        // Reads the "enable" entry; only the values "0" and "1" are branched on, and other values
        // or a missing key fall through both tests.
        String value = m.get("enable");
        if (TextUtils.equals(value, "0")) {
            BitmapUtils util = new BitmapUtils(getThisContext());
        } else if (TextUtils.equals(value, "1")) {

        }
    }

    // 获取加载信息
    private void getLoadInformation() {
        // Skipped when no apartment is selected, since the sid is the only request parameter.
        if (!TextUtils.isEmpty(ApartmentInfoHelper.getInstance(this).getSid())) {
            WebApi api = ApiClient.create(WebApi.class);
            api.loading(ApartmentInfoHelper.getInstance(this).getSid(), new HttpCallback<MessageTo<String>>(this) {
                @Override
                public void success(MessageTo<String> msg, Response response) {
                    if (msg != null) {
                        if (msg.getSuccess() == 0) {
                            if (msg.getData() != null) {
                                String jsonString = msg.getData();

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getThisContext());

                                // The last accepted loading description is cached under the
                                // "loading" key so an unchanged package is not downloaded again.
                                String localInfo = ConfigUtil.getString(sp, "loading", "");
                                // An empty cache continues to the download; an identical cached
                                // string returns early; a different string also continues.
                                if (TextUtils.isEmpty(localInfo)) {
                                } else if (TextUtils.equals(localInfo, jsonString)) {
                                    return;
                                }

                                // The response data is a JSON text whose "context-path" names the
                                // zip file and whose "url" gives its location.
                                JSONObject object = JSON.parseObject(jsonString);

                                Log.d(TAG, jsonString);

                                String mContextPath = object.getString("context-path");
                                String mDownLoadUrl = object.getString("url");


                                // Runs on a background thread, so the next line saves the
                                // description before the download or unzip has finished.
                                downLoadFile(mDownLoadUrl,mContextPath);
                                // Saving here means a later response with the same JSON is skipped
                                // even if this download failed.
                                ConfigUtil.saveString(sp, "loading", jsonString);

                            }
                        } else {
                            AndTools.showToast(getThisContext(), msg.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                }
            });
        }
    }

    //下载文件，参数为下载地址、文件的名字
    private void downLoadFile(final String loadUrl,final String path) {
        // Runs on a plain thread because network and file I/O cannot happen on the main thread;
        // IOExceptions are only printed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream inputStream = null;
                try {
                    URL mUrl = new URL(loadUrl);
                    //通过HttpURLConnection获取服务器的InputStream
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) mUrl.openConnection();
                    //设置get/post等session
                    httpUrlConnection.setConnectTimeout(5 * 1000);
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                    httpUrlConnection.connect();
                    // Only HTTP 200 leads to a download; any other status writes nothing.
                    if (httpUrlConnection.getResponseCode() == 200) {
                        File file = new File(MainApp.DefaultValue.Load_File_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file name comes from the server's context-path with ".zip" appended,
                        // e.g. "home" becomes Load_File_PATH/home.zip.
                        File file2 = new File(MainApp.DefaultValue.Load_File_PATH, path+".zip");
                        // Rejects any name that resolves outside the download folder, for example
                        // one containing "../"; the connection is closed and nothing is written.
                        if (!isInsideFolder(file, file2)) {
                            httpUrlConnection.disconnect();
                            return;
                        }
                        inputStream = httpUrlConnection.getInputStream();
                        if (inputStream != null){
                            //把服务器的InputStream写入到本地磁盘
                            //创建文件输出流
                            FileOutputStream fileOutputStream = new FileOutputStream(file2);
                            // Copies the body in 8 KB chunks, writing only the ch bytes each read
                            // returned.
                            byte[] buf = new byte[8 * 1024];
                            int ch = 0;
                            // read returns -1 at end of stream, which ends the copy.
                            while ((ch = inputStream.read(buf, 0, buf.length)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                            }
                            //刷新输出流
                            fileOutputStream.flush();
                            //关闭输出流
                            fileOutputStream.close();
                            //关闭输入流
                            inputStream.close();
                            //断开链接
                            httpUrlConnection.disconnect();

                            // Rebuilds the same path as file2 as a string for ZipUtils, and
                            // extracts into the download folder itself.
                            String in = MainApp.DefaultValue.Load_File_PATH + "/" + path + ".zip";
                            String out = MainApp.DefaultValue.Load_File_PATH + "/";
                            // Extraction starts only after the output stream is closed, so the zip
                            // is complete on disk.
                            ZipUtils.upZipFile(in, out);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so a name
     * like "../x" cannot pass by its raw spelling.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adds the separator so a sibling folder sharing the prefix, e.g. "/data/load2" against
        // base "/data/load", is not counted as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base folder itself does not match, since its canonical path lacks the trailing
        // separator.
        return targetPath.startsWith(prefix);
    }


    /** 收到推送过来的页面 */
    private void pushMessage() {
        // A pending push is stored as JSON under the "data" key; each branch in jumpActivity that
        // opens a screen clears that key so the push is not replayed on the next launch.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getThisContext());
        String data = ConfigUtil.getString(sp, "data", "");

        // No stored push means nothing to open and only a debug line is logged.
        if (TextUtils.isEmpty(data)) {
            Log.d(TAG, "data is empty");
        } else {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // The "type" field is a numeric string; a missing or non-numeric value makes parseInt
            // throw.
            int type = Integer.parseInt(jsonObject.getString("type"));
            ComponentName cn;
            Context c=null;
            // When the app is not in the foreground, the intent is built from a package context of
            // the top activity of the most recent running task instead of this activity.
            if (isInBackground(getThisContext())) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Takes the first entry of getRunningTasks(1), the task most recently in front.
                cn = am.getRunningTasks(1).get(0).topActivity;
                try {
                    // If the package cannot be found, c stays null and jumpActivity still builds
                    // its intent with it.
                    c=  createPackageContext(cn.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                jumpActivity(type, c, data);
            } else {
                jumpActivity(type, this, data);
            }
        }
    }

    /** 跳转的页面 */
    private void jumpActivity(int type, Context c, String data) {
        // Every case reads the same "sid" field but passes it under a different extra name
        // expected by the target screen.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getThisContext());
        // The push JSON is parsed again here to read "sid", which may be absent for types that do
        // not use it.
        String sid=JSONObject.parseObject(data).getString("sid");
        // Types 1 to 12 each open one screen and then clear the stored push; any other type opens
        // nothing and leaves the stored push in place.
        switch (type) {
            case 1:
                Intent in = new Intent(c, CallDetailsActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("mode", sid);
                startActivity(in);
                // Clearing "data" after starting the screen stops pushMessage from opening it
                // again on the next onCreate.
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 2:
                Intent i = new Intent(c, HomeNewMessageActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 3:
                Intent intent = new Intent(c, NoticeDetailActivity.class);
                intent.putExtra("mode", sid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 4:
                Intent i4 = new Intent(c, GroupPurchaseDetailActivity.class);
                i4.putExtra("sid", JSONObject.parseObject(data).getString("sid"));
                i4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i4);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 5:
                Intent in6 = new Intent(c, PersonalCenterActivity.class);
                in6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in6);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 6:
                Intent i7 = new Intent(c, AppointmentExpressActivity.class);
                i7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i7.putExtra("expressSid",sid );
                startActivity(i7);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 7:
                Intent i8 = new Intent(c, PaymentDetailActivity.class);
                i8.putExtra("billSid", sid);
                startActivity(i8);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 8:
                Intent i9 = new Intent(c, VoteDetailActivity.class);
                i9.putExtra("voteSid", sid);
                startActivity(i9);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 9:
                Intent i10 = new Intent(c, LeaveMessageActivity.class);
                i10.putExtra("Sid", sid);
                startActivity(i10);
                ConfigUtil.saveString(sp, "data", "");
                break;
            case 10:
                Intent wv=new Intent(c,WebViewActivity.class);
                wv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For type 10 the sid field carries the address that WebViewActivity loads, under
                // the "url" extra.
                wv.putExtra("url",sid);
                startActivity(wv);
                ConfigUtil.saveString(sp,"data","");
                break;
            case 11:
                Intent encar=new Intent(c, MyEntranceCardActivity.class);
                startActivity(encar);
                ConfigUtil.saveString(sp,"data","");
                break;
            case 12:
                Intent alertUser=new Intent(c, HomeNewMessageActivity.class);
                startActivity(alertUser);
                ConfigUtil.saveString(sp,"data","");
                break;
            // Unknown types do nothing.
            default:
                break;

        }
    }

    /** 检测应用是否在后台运行(不在前台) */
    private boolean isInBackground(Context context) {

        // Searches the running processes for one named like this package and reports its
        // importance.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND counts as background, including
                // visible but not focused.
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no process with the package name is listed, the app is treated as being in the
        // foreground.
        return false;
    }

    /**
     * 检查版本
     */
    private void versionUpdate() {
        // Starts an AsyncTask with empty parameters; the second constructor argument is passed as
        // false.
        TaskParams params = new TaskParams();
        MainTask.UpdateTask dbTask = new MainTask.UpdateTask(getThisContext(), false);
        dbTask.execute(params);
    }

    /**
     * Also sizes the carousel height from the screen width through getLayoutParam.
     */
    private void findById() {
        ImageView ivMore = (ImageView) findViewById(R.id.iv_home_select);
        ivMore.setOnClickListener(this);
        ImageView ivUser = (ImageView) findViewById(R.id.home_user);
        ivUser.setOnClickListener(this);
        ImageView ivNews = (ImageView) findViewById(R.id.iv_home_news);
        ivNews.setOnClickListener(this);
        apartmentName = (TextView) findViewById(R.id.tv_apartment_name);
        apartmentName.setOnClickListener(this);

        // The four feature tiles given a touch listener shrink while pressed through onTouch; the
        // unit-door tile only gets a click listener.
        RelativeLayout rlNeighborCircle = (RelativeLayout) findViewById(R.id.rl_neighbors_circle);
        rlNeighborCircle.setOnClickListener(this);
        rlNeighborCircle.setOnTouchListener(this);

        RelativeLayout rlCommunityBulletin = (RelativeLayout) findViewById(R.id.rl_community_bulletin);
        rlCommunityBulletin.setOnClickListener(this);
        rlCommunityBulletin.setOnTouchListener(this);
        RelativeLayout rlCheckCheck = (RelativeLayout) findViewById(R.id.rl_check_check);
        rlCheckCheck.setOnClickListener(this);
        rlCheckCheck.setOnTouchListener(this);
        RelativeLayout rlNeighborhoodShops = (RelativeLayout) findViewById(R.id.rl_neighborhood_shops);
        rlNeighborhoodShops.setOnClickListener(this);
        rlNeighborhoodShops.setOnTouchListener(this);
        RelativeLayout rlHouse = (RelativeLayout) findViewById(R.id.rl_unit_door);
        rlHouse.setOnClickListener(this);
        RelativeLayout rlCallProperty = (RelativeLayout) findViewById(R.id.rl_call_property);
        rlCallProperty.setOnClickListener(this);
        rlCallProperty.setOnTouchListener(this);
        mAdvertisingBanner = (ImageView) findViewById(R.id.iv_advertising_banner);

        ivTip = (ImageView) findViewById(R.id.tip);

        llPoint = (LinearLayout) findViewById(R.id.ll_point);
        mPosterView = (AutoScrollPoster) findViewById(R.id.viewPager);
        mPosterView.setOnPageChangeListener(this);
        // 设置高度
        mPosterView.setLayoutParams(getLayoutParam(mPosterView));
    }

    // 获取时间
    public Date handTipDate(String timeSign){
        // Reads a timestamp saved by onClick under the given key, in the "yyyy-MM-dd HH:mm:ss"
        // format written there.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getThisContext());
        String time = ConfigUtil.getString(sp, timeSign, "");
        // A key never saved yields null, so that date is left unset in the request.
        return TextUtils.isEmpty(time) ? null : DateUtil.getFormatDateLongTime(time);
    }

    // 获取消息提示数量
    private void loadTipQty() {
        // Sends the last time each section was opened so the server can count newer items for the
        // user and apartment.
        TipParam tipParam = new TipParam();
        String userSid = UserInfoHelper.getInstance(getApplication()).getSid();
        tipParam.setOwnerSid(userSid);
        tipParam.setApartmentSid(ApartmentInfoHelper.getInstance(getApplication()).getSid());
        // "messageDate" is written when the message icon is tapped and "noticeDate" when the
        // bulletin tile is tapped; the other two keys are not written in this class.
        tipParam.setMessageDate(handTipDate("messageDate"));
        tipParam.setPurchaseDate(handTipDate("shop"));
        tipParam.setNoticeDate(handTipDate("noticeDate"));
        tipParam.setNeighborPostDate(handTipDate("neighborPostDate"));

        CommonApi api = ApiClient.create(CommonApi.class);
        api.getAppTipInfoData(tipParam, new HttpCallback<MessageTo<TipTo>>(this) {
            @Override
            public void success(MessageTo<TipTo> msg, Response response) {
                if (msg.getSuccess() == 0) {
                    if (msg.getData() != null){
                        if (msg.getData().getNewNeighborPostQty() > 0) {
                        }
                        if (msg.getData().getNewNoticeQty() > 0) {
                        }
                        if (msg.getData().getNewPurchaseQty() > 0) {
                        }

                        // Only the new-message count changes the view, by showing the badge.
                        if (msg.getData().getNewMsgQty() > 0) {
                            ivTip.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
    }

    /**
     * Called on create, on every resume and after returning from login or the apartment list, so
     * the header follows the stored apartment.
     */
    private void init() {
        String mApartmentName = ApartmentInfoHelper.getInstance(getApplication()).getApartmentName();
        if (!TextUtils.isEmpty(mApartmentName)) {
            apartmentName.setText(mApartmentName);
        } else {
            apartmentName.setText("请选择小区");
        }
    }

    /**
     * Does nothing without a selected apartment; otherwise the poster view or the fallback banner
     * is shown depending on whether any ads are returned.
     */
    private void getAdInfo() {
        if (!TextUtils.isEmpty(ApartmentInfoHelper.getInstance(getApplication()).getSid())) {
            String apartmentSid = ApartmentInfoHelper.getInstance(getApplication()).getSid();

            CommonApi api = ApiClient.create(CommonApi.class);
            api.findAdListInfoByApartmentSid(apartmentSid, new HttpCallback<MessageTo<List<AdInfoTo>>>(this) {
                @Override
                public void success(MessageTo<List<AdInfoTo>> msg, Response response) {
                    if (msg.getSuccess() == 0) {
                        // A null or empty list hides the carousel and its dots and shows the
                        // static banner.
                        if (msg.getData() != null && msg.getData().size() > 0) {
                            mPosterView.setVisibility(View.VISIBLE);
                            mAdvertisingBanner.setVisibility(View.GONE);
                            // Appends to list, so callers must clear it first to avoid showing old
                            // ads twice.
                            list.addAll(msg.getData());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            // One slot per ad; with a single ad the slots stay null because dots
                            // are only built when there are two or more.
                            tips = new ImageView[list.size()];
                            // 避免多次添加布局,先删除此布局
                            if (llPoint.getChildCount() > 0) {
                                llPoint.removeAllViews();
                            }
                            // A lone ad shows no dots, e.g. 1 ad gives a null slot and llPoint
                            // keeps its earlier visibility.
                            if (tips.length > 1) {
                                llPoint.setVisibility(View.VISIBLE);
                                for (int i = 0; i < tips.length; i++) {
                                    tips[i] = new ImageView(getThisContext());
                                    // The first dot starts with the selected drawable to match
                                    // page 0; later ones use the other drawable.
                                    if (i == 0) {
                                        tips[i].setBackgroundResource(R.drawable.tip_ic);
                                    } else {
                                        tips[i].setBackgroundResource(R.drawable.tip_press_ic);
                                    }
                                    llPoint.addView(tips[i], params);
                                }
                            }
                            // Ads are stretched to the height set in getLayoutParam and
                            // auto-scroll begins with 5000 passed as the interval.
                            mPosterView.setScaleType(ImageView.ScaleType.FIT_XY);
                            mPosterView.addItems(list);
                            mPosterView.startAutoScroll(5000);
                        } else {
                            // The dots are hidden here as well so none remain from an earlier
                            // apartment.
                            mPosterView.setVisibility(View.GONE);
                            // 隐藏轮播下的小圆点
                            llPoint.setVisibility(View.GONE);
                            mAdvertisingBanner.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                }
            });
        }
    }

    /**
     * Attaches the menu_left layout behind the content, fills fl_left with NavigationFragment, and
     * ends with toggle, which switches the menu's open state once during setup.
     */
    private void initSlideMenu() {
        SlidingMenu sm = getSlidingMenu();
        setBehindContentView(R.layout.menu_left);
        // 设置阴影图片的宽度
        sm.setShadowWidthRes(R.dimen.shadow_width);

        sm.setSlidingEnabled(true);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // 设置阴影图片的宽度
        sm.setShadowWidthRes(R.dimen.shadow_width);
        // 设置阴影图片
        sm.setShadowDrawable(R.drawable.shadow);
        // SlidingMenu划出时主页面显示的剩余宽度
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The fragment is placed after setBehindContentView so that fl_left exists in the behind
        // layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_left, new NavigationFragment()).commit();

        // 实现渐变效果
        sm.setBehindScrollScale(0);

        // 实现左侧屏幕缓慢削减效果
        sm.setFadeDegree(0.35f);

        // 切换侧滑菜单的显示状态
        toggle();
    }

    /**
     * The same SharedPreferences and user helper are read for every click, though only some cases
     * use them.
     */
    @Override
    public void onClick(View view) {
        // Timestamps saved here are read back by handTipDate for the unread-count request.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        UserInfoHelper mUserHelper = UserInfoHelper.getInstance(getApplication());
        switch (view.getId()) {
            // 点击左侧抽屉,跳转至左侧页面
            case R.id.iv_home_select:
                toggle();
                break;
            // 小区列表
            case R.id.tv_apartment_name:
                Intent intent = new Intent(this, ApartmentListActivity.class);
                // Request code 201 makes onActivityResult reload the apartment's ads, tips and
                // modules.
                startActivityForResult(intent, 201);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // 个人中心
            case R.id.home_user:
                // Logged-out users are sent to login with request code 101; the personal centre
                // opens only after login.
                if (!mUserHelper.isLogin()) {
                    startActivityForResult(new Intent(this, LoginUserActivity.class), 101);
                } else {
                    startActivity(new Intent(this, PersonalCenterActivity.class));
                    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            // 消息中心
            case R.id.iv_home_news:
                // 保存获取最新消息时的时间
                ConfigUtil.saveString(sp, "messageDate", DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                // The message timestamp is saved before the login check, so it is updated even
                // when the user is sent to login.
                if (!mUserHelper.isLogin()) {
                    startActivityForResult(new Intent(this, LoginUserActivity.class), 101);
                } else {
                    ivTip.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(this, HomeNewMessageActivity.class));
                    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            // 邻里圈
            case R.id.rl_neighbors_circle:
                startActivity(new Intent(this, NeighborhoodAroundActivity.class));
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // 小区公告
            case R.id.rl_community_bulletin:
                ConfigUtil.saveString(sp, "noticeDate", DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                startActivity(new Intent(this, CommunityBulletinActivity.class));
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // 检查出入
            case R.id.rl_check_check:
                startActivity(new Intent(this, CheckedActivity.class));
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // 邻里商店
            case R.id.rl_neighborhood_shops:
                // Reuses the intent variable declared in the apartment-name case, since all cases
                // share one switch scope.
                intent = new Intent(this, EnjoyConvenienceActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // 单元门
            case R.id.rl_unit_door:
                // A verification tag of "2" opens the door-key screen; any other value, including
                // null, shows the verification dialog.
                String tag = mUserHelper.getUserInfoTo().getVerificationTag();
                if (TextUtils.equals(tag, "2")) {
                    startActivity(new Intent(getThisContext(), GoldenKeyActivity.class));
                } else {
                   // The dialog's callback sends the user to the personal centre.
                   DialogShowUtils.VerifyDialogShow(getThisContext(), new DialogShowUtils.CallbackVerify() {
                       @Override
                       public void call() {
                           startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
                       }
                   });
                }
                break;
            // 联系物业可拨打电话
            case R.id.rl_call_property:
                String touristTag=mUserHelper.getUserInfoTo().getVerificationTag();
                if (TextUtils.equals(touristTag, "2")){
                    startActivity(new Intent(this, PropertyCenterActivity.class));
                    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else{
                    DialogShowUtils.VerifyDialogShow(getThisContext(), new DialogShowUtils.CallbackVerify() {
                        @Override
                        public void call() {
                            startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Only RESULT_OK responses refresh the page; cancelled screens change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 101 comes from the login screen, 201 from the apartment list.
            switch (requestCode) {
                // 登录返回
                case 101:
                    init();
                    LoaderKeyData.getInstance(getApplication());
                    break;
                // 回来筛选小区,刷新页面,避免页面出现数据不更新的情况
                case 201:
                    Log.d("-------change----------", "Main_CODE");
                    // Clearing first keeps getAdInfo from appending the new apartment's ads after
                    // the old ones.
                    list.clear();
                    getAdInfo();
                    loadTipQty();
                    getModel();
                    init();
                    LoaderKeyData.getInstance(getApplication());
                    break;
            }
        }
    }

    /**
     * Re-runs init so an apartment name changed on another screen shows when returning here.
     */
    @Override
    protected void onResume() {
        LoaderKeyData.getInstance(getApplication());
        //友盟
        MobclickAgent.onPageStart("首页");
        MobclickAgent.onResume(this);

        init();
        super.onResume();
    }

    /**
     * Ends the home page's analytics page timing started in onResume.
     */
    @Override
    protected void onPause() {
        LoaderKeyData.getInstance(getApplication());
        //友盟
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops the carousel's automatic scrolling before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // 停止轮播
        mPosterView.stopScroll();
        super.onDestroy();
    }

    /**
     * Back is consumed here rather than by the default handler, so only the double-press path
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press: count 1 is odd, so a toast is shown. Second press: count 2 is even, so
            // the folder at FileUtils.SDPATH is deleted and the activity finishes.
            iExitCount++;
            if (iExitCount % 2 == 1) {
                AndTools.showToast(this,
                        getString(R.string.info_back));
            }
            // Pressing back a third time after returning would be count 3, showing the toast
            // again.
            if (iExitCount % 2 == 0) {
                Bimp.deleteFolder(FileUtils.SDPATH);
                this.finish();
            }
        } else {
            // Any other key resets the count, so two back presses must be consecutive to exit.
            iExitCount = 0;
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Gives the tiles a shrink-on-press animation; ACTION_CANCEL also restores them so a
     * dragged-off finger does not leave a tile small.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_small_9));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    /**
     * Lets anonymous callbacks refer to the activity, where a bare this would mean the callback
     * object.
     */
    private Context getThisContext() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The carousel may report positions beyond the ad count, so they are reduced to a dot index;
     * e.g. position 7 with 3 ads selects dot 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (list.size() > 0) {
            // The list.size() > 0 check keeps the modulo from dividing by zero.
            int selectItems = position % list.size();
            selectImageBack(selectItems);
        } else {
            selectImageBack(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Highlights the dot at pos and resets all others; a pos beyond tips.length highlights none.
     */
    private void selectImageBack(int pos) {
        for (int i = 0; i < tips.length; i++) {
            // 只有一条广告时不显示小圆点
            if (tips[i] == null) {
                // Null slots appear when there is a single ad, since no dot was created for it.
                continue;
            }
            if (i == pos) {
                tips[i].setBackgroundResource(R.drawable.tip_ic);
            } else {
                tips[i].setBackgroundResource(R.drawable.tip_press_ic);
            }
        }
    }

    /**
     * Sets the carousel height to 40 percent of the screen width minus 18 pixels, keeping a fixed
     * aspect ratio across devices.
     */
    public RelativeLayout.LayoutParams getLayoutParam(AutoScrollPoster mPosterView) {
        // E.g. a 1080-pixel-wide screen gives 1062.
        int mScreenWidth = getScreenWidthPixels(getThisContext()) - 18;
        // Continuing the example, 1062 × 0.4 = 424.8, truncated to 424 pixels.
        int mHeight = (int) (mScreenWidth * 0.4);

        // The cast requires the poster to sit inside a RelativeLayout in activity_main; the
        // existing params object is changed and returned.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPosterView.getLayoutParams();
        params.height = mHeight;
        return params;
    }

    /**
     * Returns the width in pixels of the default display.
     */
    private int getScreenWidthPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills the supplied DisplayMetrics rather than returning a new one.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
