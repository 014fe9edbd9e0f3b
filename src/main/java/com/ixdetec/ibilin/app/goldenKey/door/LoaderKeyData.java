/*
 * Keeps a cached copy of the owner's door-key list in default shared preferences, so the list can
 * still be shown when no network is connected. getInstance creates one shared object, then on
 * every call resets its preferences and starts loader. When the user is logged in and a network is
 * connected, loader asks the server for the keys of the current owner and apartment and saves the
 * returned data as JSON. getKeyToList only reads that stored JSON, so it returns whatever the last
 * completed request saved, not the result of a request still in flight.
 */
package com.ixdetec.ibilin.app.goldenKey.door;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixdetec.ibilin.app.MainApp;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.KeyApi;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.key.KeyTo;
import com.mivilia.ihome.module.key.OwnerKeyFindParam;
import com.mivilia.library.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 上次请求门禁列表数据 单例class 如果当前网络不可用 就显示
 */
public class LoaderKeyData {
    protected ApartmentInfoHelper apartmentHelper;

    protected UserInfoHelper userInfoHelper;

    private static LoaderKeyData instance = null;

    private SharedPreferences sp;

    private Context mContext;

    /**
     * Reused list returned by getKeyToList; each call clears and refills it in place, so a caller
     * holding it sees it change.
     */
    private List<KeyTo> keyToList = new ArrayList<KeyTo>();

    public LoaderKeyData(Context context) {
        mContext = context;
    }

    public List<KeyTo> getKeyToList() {
        // The empty-string default covers the case where nothing has been saved yet, which yields
        // an empty list.
        String mStr = ConfigUtil.getString(sp, MainApp.KeyValue.KEY_DOOR_KEY, "");
        if (!TextUtils.isEmpty(mStr)) {
            keyToList.clear();
            List<KeyTo> list = JSON.parseArray(mStr, KeyTo.class);
            // A "no key" answer without data was stored as the text null, which parses to null.
            if (list != null) {
                keyToList.addAll(list);
            }
        } else {
            keyToList.clear();
        }
        return keyToList;
    }

    /**
     * Creation is double-checked under the class lock; the assignments after the block run on
     * every call, outside the lock.
     */
    public static LoaderKeyData getInstance(Context context) {
        if (instance == null) {
            synchronized (LoaderKeyData.class) {
                if (instance == null) {
                    instance = new LoaderKeyData(context);
                    instance.apartmentHelper = ApartmentInfoHelper.getInstance(context);
                    instance.userInfoHelper = UserInfoHelper.getInstance(context);
                }
            }
        }
        // sp must be set before loader runs, because the asynchronous save writes through it.
        instance.sp = PreferenceManager.getDefaultSharedPreferences(context);
        instance.loader();
        instance.mContext = context;
        return instance;
    }

    /**
     * Fires the request and returns at once; the result reaches the cache only through save in the
     * callback.
     */
    private void loader() {
        if (!userInfoHelper.isLogin()) return;
        if (mContext == null) return;
        if (checkNetworkState(mContext)) return;//网络不可用

        KeyApi api = ApiClient.create(KeyApi.class);

        OwnerKeyFindParam param = new OwnerKeyFindParam();
        param.setOwnerSid(userInfoHelper.getSid());
        param.setApartmentSid(apartmentHelper.getSid());

        api.findOwnerKey(param, new HttpCallback<MessageTo<List<KeyTo>>>(mContext) {
            @Override
            public void success(MessageTo<List<KeyTo>> msg, Response response) {
                // All three known codes store the data the same way; any other code leaves the
                // previous cache untouched.
                if (msg != null) {
                    // has OK key
                    if (msg.getSuccess() == 0) {
                        save(msg.getData());
                    }
                    // has waiting key
                    else if (msg.getSuccess() == 1) {
                        save(msg.getData());
                    }
                    // no key
                    else if (msg.getSuccess() == 2) {
                        save(msg.getData());
                    }
                }
            }
        });
    }

    /**
     * Overwrites the previous value; a null list serializes to the text null, which getKeyToList
     * handles on reading.
     */
    private void save(List<KeyTo> data) {
        ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_DOOR_KEY, JSON.toJSONString(data));
    }

    /**
     * 检查网络状态
     *
     * @param context
     * @return true if no network is connected
     */
    private static boolean checkNetworkState(Context context) {
        // Starts as true (not connected) and becomes false once any listed network reports
        // CONNECTED; a missing manager or list keeps it true.
        boolean flag = true;
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager != null) {
            NetworkInfo[] networkInfos = cwjManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo netWorkInfo : networkInfos) {
                    if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        flag = false;
                    }
                }
            }
        }

        return flag;
    }
}
