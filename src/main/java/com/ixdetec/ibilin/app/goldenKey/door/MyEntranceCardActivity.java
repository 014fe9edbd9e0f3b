/*
 * Screen that lists the signed-in owner's door keys for the current apartment and lets the owner
 * apply for one. On creation it wires the views, triggers a background refresh of the shared key
 * cache and loads the list. setList either queries the server, where the reply's success code
 * picks whether the key list, the waiting panel or the apply panel is shown, or, in its other
 * branch, fills the list from the cached keys. Pulling down reruns setList. Applying sends the
 * same request either from a dialog that adds a remark or directly from the apply button.
 */
package com.ixdetec.ibilin.app.goldenKey.door;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.KeyApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.key.KeyTo;
import com.mivilia.ihome.module.key.OwnerKeyFindParam;
import com.mivilia.ihome.module.key.OwnerKeyRequestParam;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.goldenKey.door.adapter.MyEntranceCardAdapter;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyEntranceCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Door area; tapping it opens the apply dialog with a remark field.
     */
    private RelativeLayout imageViewDoor;

    /**
     * Panels shown for a reply with no key (code 2) or with a pending request (code 1).
     */
    private RelativeLayout layoutApplyKey;

    private RelativeLayout layoutWaitingKey;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mList;

    /**
     * Backing list shared with the adapter by reference; it is cleared and refilled in place
     * before notifyDataSetChanged, so the adapter keeps seeing the same object.
     */
    private List<KeyTo> keyToList = new ArrayList<KeyTo>();

    private MyEntranceCardAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myentrance_card);
        findById();
        initData();
        // Called before setList so the cache can be refreshed in the background; its result is not
        // awaited, so the offline branch of setList reads whatever was saved earlier.
        LoaderKeyData.getInstance(getApplication());
        setList();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_apply).setOnClickListener(this);

        imageViewDoor = (RelativeLayout) findViewById(R.id.iv_door);
        imageViewDoor.setOnClickListener(this);

        layoutApplyKey = (RelativeLayout) findViewById(R.id.layout_apply_key);
        layoutWaitingKey = (RelativeLayout) findViewById(R.id.layout_waiting_key);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mList = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(mList);

        mAdapter = new MyEntranceCardAdapter(getThisContext());
        mAdapter.setList(keyToList);
        mList.setAdapter(mAdapter);


    }

    private void initData() {

        // 为mPullToRefreshListView 设置刷新监听器
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Shows the current date and time, abbreviated, as the last-updated text.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                setList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

    }

    private void setList() {
        // The server branch runs when checkNetworkState() returns false; the other branch reads
        // the cache kept by LoaderKeyData.
        if (!checkNetworkState()) {
            KeyApi api = ApiClient.create(KeyApi.class);

            OwnerKeyFindParam param = new OwnerKeyFindParam();
            // mHelper supplies the apartment sid and mUserHelper the owner sid, the same pair
            // LoaderKeyData sends.
            param.setApartmentSid(mHelper.getSid());
            param.setOwnerSid(mUserHelper.getSid());

            // A progress dialog covers the request; both callbacks dismiss it with state loss
            // allowed, since the reply may arrive after the activity has saved its state.
            final CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "");

            api.findOwnerKey(param, new HttpCallback<MessageTo<List<KeyTo>>>(getThisContext()) {
                @Override
                public void success(MessageTo<List<KeyTo>> msg, Response response) {
                    dialogFragment.dismissAllowingStateLoss();
                    // Also ends the refresh indicator on the initial load from onCreate.
                    mPullToRefreshListView.onRefreshComplete();
                    if (msg != null) {
                        // has OK key
                        if (msg.getSuccess() == 0) {
                            layoutApplyKey.setVisibility(View.GONE);
                            layoutWaitingKey.setVisibility(View.GONE);
                            imageViewDoor.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                            keyToList.clear();
                            keyToList.addAll(msg.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                        // has waiting key
                        else if (msg.getSuccess() == 1) {
                            imageViewDoor.setVisibility(View.GONE);
                            layoutApplyKey.setVisibility(View.GONE);
                            layoutWaitingKey.setVisibility(View.VISIBLE);
                        }
                        // no key
                        else if (msg.getSuccess() == 2) {
                            imageViewDoor.setVisibility(View.GONE);
                            layoutApplyKey.setVisibility(View.VISIBLE);
                            layoutWaitingKey.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialogFragment.dismissAllowingStateLoss();
                    mPullToRefreshListView.onRefreshComplete();
                    // Dismisses the dialog first, then lets the base callback handle the error.
                    super.failure(error);
                }
            });

        } else {
            // Pull-to-refresh is switched off, and nothing in this class turns it back on, so the
            // screen stays on cached data until it is reopened.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

            keyToList.clear();
            // Returns the cache's own list, so its items are copied into keyToList rather than
            // handing that list to the adapter; this getInstance call also starts another
            // background refresh.
            List<KeyTo> list = LoaderKeyData.getInstance(getThisContext()).getKeyToList();
            // An empty or missing cache shows the apply panel instead of the list.
            if (list.size() > 0) {
                layoutApplyKey.setVisibility(View.GONE);
                layoutWaitingKey.setVisibility(View.GONE);
                imageViewDoor.setVisibility(View.VISIBLE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                keyToList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                imageViewDoor.setVisibility(View.GONE);
                layoutApplyKey.setVisibility(View.VISIBLE);
                layoutWaitingKey.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the door area opens the remark dialog, and the apply button
        // sends a request with no remark.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_door:
                applyNewEntranceCardDialog();
                break;
            case R.id.btn_apply:
                applyNewEntranceCard();
                break;
        }
    }

    private void applyNewEntranceCardDialog() {
        final CustomDialog dialog = new CustomDialog(getThisContext(), R.layout.dialog_apply_new_key, R.style.myDialogTheme);

        // Tapping the dialog's outer layout closes it, in addition to the cancel-on-outside-touch
        // setting below.
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout);
        Button btnApplyNewKey = (Button) dialog.findViewById(R.id.btn_apply_new_key);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_content);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnApplyNewKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyApi api = ApiClient.create(KeyApi.class);
                OwnerKeyRequestParam param = new OwnerKeyRequestParam();
                param.setApartmentSid(mHelper.getSid());
                param.setOwnerSid(mUserHelper.getSid());
                // The remark is sent as typed, including an empty string.
                param.setRemark(editText.getText().toString());

                final CustomDialogFragment dialogFragment = new CustomDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "");

                api.requestKey(param, new HttpCallback<MessageTo<Boolean>>(getThisContext()) {
                    @Override
                    public void success(MessageTo<Boolean> msg, Response response) {
                        dialogFragment.dismissAllowingStateLoss();
                        if (msg != null) {
                            if (msg.getSuccess() == 0) {
                                // A true result confirms and closes the dialog; a false result
                                // with code 0 leaves the dialog open with no message.
                                if (msg.getData()) {
                                    Toast.makeText(getThisContext(), "申请成功，等待物业分配！", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dialogFragment.dismissAllowingStateLoss();
                        super.failure(error);
                    }
                });
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends the same request as the dialog but with no remark; on success it switches straight to
     * the waiting panel without fetching the list again.
     */
    private void applyNewEntranceCard() {
        KeyApi api = ApiClient.create(KeyApi.class);
        OwnerKeyRequestParam param = new OwnerKeyRequestParam();
        param.setOwnerSid(mUserHelper.getSid());
        param.setApartmentSid(mHelper.getSid());

        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");

        api.requestKey(param, new HttpCallback<MessageTo<Boolean>>(getThisContext()) {
            @Override
            public void success(MessageTo<Boolean> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg != null) {
                    if (msg.getSuccess() == 0) {
                        if (msg.getData()) {
                            // Leaves only the waiting panel visible, matching what setList shows
                            // for code 1.
                            mList.setVisibility(View.GONE);
                            layoutWaitingKey.setVisibility(View.VISIBLE);
                            layoutApplyKey.setVisibility(View.GONE);
                            imageViewDoor.setVisibility(View.GONE);
                            Toast.makeText(getThisContext(), "申请成功，等待物业分配！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "门禁卡";
    }
}
