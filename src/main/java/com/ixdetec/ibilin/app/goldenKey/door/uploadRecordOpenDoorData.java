/*
 * Queues door-opening records in the default SharedPreferences as a JSON array and uploads the
 * whole queue whenever a network is connected. Callers first add records to the static paramList
 * through setParamList and then call getInstance. getInstance binds the context, merges the
 * pending list into the stored array through save, and then tries upload, in that order. A reply
 * with success code 0 removes only the uploaded records from storage. A failed request leaves
 * every record stored for the next getInstance call.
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
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.key.KeyHistParam;
import com.mivilia.library.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 上传开门记录 单例class：记录先存入MainApp.KeyValue.KEY_RECORD_OPEN_DOOR，网络可用时一并上传，上传成功后删除
 */
public class uploadRecordOpenDoorData {

    /**
     * Lazily created singleton; getInstance rebinds its context and preferences on every call, not
     * only the first.
     */
    private static uploadRecordOpenDoorData instance = null;

    /**
     * 待加入的开门记录，getInstance时存入SharedPreferences
     */
    private static List<KeyHistParam> paramList = new ArrayList<KeyHistParam>();

    private SharedPreferences sp;

    private Context mContext;

    /**
     * Appends rather than replaces; these records reach storage only at the next getInstance call,
     * which drains this list.
     */
    public static void setParamList(List<KeyHistParam> list) {
        paramList.addAll(list);
    }

    public static uploadRecordOpenDoorData getInstance(Context context) {
        if (instance == null) {
            synchronized (uploadRecordOpenDoorData.class) {
                if (instance == null) {
                    instance = new uploadRecordOpenDoorData();
                }
            }
        }
        // Overwritten on each call, so the network check and the upload callback use the most
        // recent context.
        instance.mContext = context;
        instance.sp = PreferenceManager.getDefaultSharedPreferences(context);
        // save must run before upload so that records just added through setParamList are part of
        // the stored array that upload reads.
        instance.save();
        instance.upload();
        return instance;
    }

    /**
     * Returns a new mutable list parsed from the stored JSON; a missing or empty value gives an
     * empty list.
     */
    private List<KeyHistParam> getRecordList() {
        List<KeyHistParam> list = new ArrayList<KeyHistParam>();
        String mStr = ConfigUtil.getString(sp, MainApp.KeyValue.KEY_RECORD_OPEN_DOOR, "");
        if (!TextUtils.isEmpty(mStr)) {
            list.addAll(JSON.parseArray(mStr, KeyHistParam.class));
        }
        return list;
    }

    private void save() {
        List<KeyHistParam> list = getRecordList();
        list.addAll(paramList);
        // Cleared once copied, so the same records are not appended to storage a second time on
        // the next call.
        paramList.clear();
        ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_RECORD_OPEN_DOOR, JSON.toJSONString(list));
    }

    private void upload() {
        final List<KeyHistParam> list = getRecordList();
        if (list.size() == 0) return;
        // checkNetworkState returns true when offline, so the upload is skipped and the records
        // stay queued.
        if (checkNetworkState(mContext)) return;//网络不可用,下次再传

        KeyApi api = ApiClient.create(KeyApi.class);
        api.recordOpenDoor(list, new HttpCallback<MessageTo<Boolean>>(mContext) {
            @Override
            public void success(MessageTo<Boolean> msg, Response response) {
                if (msg != null && msg.getSuccess() == 0) {
                    // 只删除已上传的记录,上传期间新加的保留
                    List<KeyHistParam> rest = getRecordList();
                    // removeAll matches by KeyHistParam.equals; records saved while the request
                    // was running stay. Example: stored [A, B, C] with [A, B] uploaded leaves [C].
                    rest.removeAll(list);
                    ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_RECORD_OPEN_DOOR, JSON.toJSONString(rest));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // 记录保留,下次开门时再上传
            }
        });
    }

    /**
     * 检查网络状态
     *
     * @return true if no network is connected
     */
    private static boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
