/*
 * Shows the payment screen for one group-purchase order and starts payment with the option the
 * user picks. onCreate binds the views, reads the order sid, purchase sid and an origin flag from
 * the intent, then asks the server for the order's pay info behind a loading dialog. The reply
 * fills in the order name and amount and builds one selectable row per payment partner, with the
 * first row preselected into payPartnerTo. The confirm button dispatches on that partner: Alipay
 * runs PayTask on a worker thread and posts the result to mHandler, while WeChat builds a PayReq
 * from the partner's JSON and sends it to the WeChat app. The back button and the back key both go
 * through goBack, which asks before leaving while mPayStatus is "0".
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PurchaseApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.mivilia.ihome.module.purchase.GroupPurchasePayInfoTo;
import com.mivilia.ihome.module.purchase.GroupPurchasePayParam;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.alipay.PayResult;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 团购--支付订单
 */
@SuppressLint("HandlerLeak")
public class GroupPurchasePayActivity extends BaseActivity implements View.OnClickListener {
    private TextView billName;
    private TextView billMoney;
    private LinearLayout mViewGroup;
    private String mOrderSid = "";
    /**
     * Stays null until the pay-info reply lists at least one partner, so confirmPay refuses to pay
     * before then; after that a row click replaces it.
     */
    private PayPartnerTo payPartnerTo = null;
    private String mPurchaseSid = "";
    /**
     * Either "detail" or "order"; it decides whether leaving returns to the purchase detail screen
     * or to the user's group-purchase list.
     */
    private String flag = "";
    private String mPayStatus = "0";// 0表示未支付成功  1表示支付成功


    /**
     * 微信支付参数
     */
    private IWXAPI api;
    /**
     * 支付宝支付
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the main thread, so handleMessage runs there and may start activities and show
     * toasts with the result string posted by the Alipay worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // The user is sent back to the origin screen whatever the status; only the
                    // toast differs between success, pending and failure.
                    Intent intent = null;
                    if (TextUtils.equals(flag, "detail")) {
                        intent = new Intent(getThisContext(), GroupPurchaseDetailActivity.class);
                        intent.putExtra("sid", mPurchaseSid);
                        intent.putExtra("flag", "detail");
                        // With CLEAR_TOP an existing detail instance in the back stack is reused
                        // and the activities above it, this one included, are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(getThisContext(), MyGroupPurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    // The activity starts before the toast, so the toast shows over the
                    // destination screen.
                    startActivity(intent);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AndTools.showToast(getThisContext(), "支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        AndTools.showToast(getThisContext(), "支付结果确认中");
                    } else {
                        AndTools.showToast(getThisContext(), "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_choice);
        // Views are bound before initData, because its callback writes into billName, billMoney
        // and mViewGroup.
        findById();
        // Intent data is read before initData, which puts mOrderSid into the request.
        getIntentData();
        initData();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        billName = (TextView) findViewById(R.id.bill_name);
        billMoney = (TextView) findViewById(R.id.bill_money);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        TextView user = (TextView) findViewById(R.id.user);
        TextView billUser = (TextView) findViewById(R.id.bill_user);
        // This order has no user to show, so both user rows of the layout are hidden.
        user.setVisibility(View.INVISIBLE);
        billUser.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("支付订单");
    }

    private void getIntentData() {
        // getStringExtra returns null for a missing extra, replacing the "" defaults; the later
        // TextUtils.equals checks treat null as unequal to every flag value.
        mOrderSid = getIntent().getStringExtra("orderSid");
        mPurchaseSid = getIntent().getStringExtra("sid");
        flag = getIntent().getStringExtra("flag");
    }

    private void initData() {
        // The WeChat client is created and registered here, before any sendReq call in confirmPay.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // This local named api hides the IWXAPI field for the rest of this method only; confirmPay
        // still uses the field.
        PurchaseApi api = ApiClient.create(PurchaseApi.class);
        GroupPurchasePayParam param = new GroupPurchasePayParam();
        param.setOrderSid(mOrderSid);
        param.setApartmentSid(mHelper.getSid());
        param.setUserSid(mUserHelper.getSid());
        // The loading dialog is dismissed in both success and failure; dismissAllowingStateLoss
        // avoids an exception if the activity state was already saved.
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.payInfo(param, new HttpCallback<MessageTo<GroupPurchasePayInfoTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<GroupPurchasePayInfoTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // A success code of 0 means the data is usable; any other code shows the server's
                // message and builds no payment rows.
                if (msg.getSuccess() == 0) {
                    billName.setText(msg.getData().getName());
                    billMoney.setText("￥" + msg.getData().getMoney());
                    setPayPartners(msg.getData().getPayPartners());
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    /**
     * A null or empty list adds no rows and leaves payPartnerTo null, so confirmPay then asks the
     * user to choose a method.
     */
    private void setPayPartners(List<PayPartnerTo> payList) {
        if (payList != null && payList.size() > 0) {
            payPartnerTo = payList.get(0);
            final SparseArray<ImageView> sparseArray = new SparseArray<>();

            LayoutInflater inflater = LayoutInflater.from(getThisContext());
            for (int i = 0; i < payList.size(); i++) {
                View mView = inflater.inflate(R.layout.list_item_pay, null);
                ImageView mPayIcon = (ImageView) mView.findViewById(R.id.payIcon);
                TextView mPayName = (TextView) mView.findViewById(R.id.payName);
                TextView mPayDesc = (TextView) mView.findViewById(R.id.payDesc);
                final ImageView mSelectPay = (ImageView) mView.findViewById(R.id.select_pay);
                displayImage(mPayIcon, payList.get(i).getPayIcon());
                mPayName.setText(payList.get(i).getPayName());
                mPayDesc.setText(payList.get(i).getPayDesc());

                if (i == 0) {
                    mSelectPay.setImageResource(R.drawable.check_press_ic);
                    payPartnerTo = payList.get(0);
                } else {
                    mSelectPay.setImageResource(R.drawable.check_ic);
                }
                // The tag carries the partner and the id carries the row index, so the shared
                // click logic can find both from the clicked view.
                mView.setTag(payList.get(i));
                mView.setId(i);
                // Keys are 0 to size-1 with no gaps, so the listener's get(j) for j below size()
                // always finds a check icon.
                sparseArray.put(i, mSelectPay);
                mViewGroup.addView(mView);
                /**
                 * 支付方式选择
                 */
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every icon is reset and only the clicked index is re-checked. For
                        // example, with three partners, tapping row 2 turns icons 0, 1 and 2 to
                        // check_ic, then icon 2 to check_press_ic, and payPartnerTo becomes the
                        // third partner.
                        for (int j = 0; j < sparseArray.size(); j++) {
                            ImageView imageView = sparseArray.get(j);
                            imageView.setImageResource(R.drawable.check_ic);
                            if (j == v.getId()) {
                                imageView.setImageResource(R.drawable.check_press_ic);
                            }
                        }
                        payPartnerTo = (PayPartnerTo) v.getTag();
                    }
                });
            }
        }
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the back view and the confirm button register this activity as their listener.
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.btn_confirm:
                confirmPay();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        // mPayStatus starts as "0", so leaving first shows the confirmation dialog.
        if (TextUtils.equals(mPayStatus, "0")) {
            goToDialog();
        } else if (TextUtils.equals(mPayStatus, "1")) {
            Intent intent = new Intent(getThisContext(), GroupPurchaseDetailActivity.class);
            intent.putExtra("sid", mPurchaseSid);
            intent.putExtra("flag", "detail");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * The dialog cannot be cancelled by touching outside it or by the back key, so the user must
     * press confirm or cancel.
     */
    private void goToDialog() {
        final CustomDialog dialog = new CustomDialog(getThisContext(), R.layout.dialog_goto_activity, R.style.myDialogTheme);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The same flag that the Alipay result handler uses picks the destination, so both
                // exits lead to the same screen.
                if (TextUtils.equals(flag, "detail")) {
                    intent = new Intent(getThisContext(), GroupPurchaseDetailActivity.class);
                    intent.putExtra("sid", mPurchaseSid);
                    intent.putExtra("flag", flag);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (TextUtils.equals(flag, "order")) {
                    intent = new Intent(getThisContext(), MyGroupPurchaseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 确定支付方式
     */
    private void confirmPay() {
        if (payPartnerTo == null) {
            AndTools.showToast(getThisContext(), "请选择支付方式");
        } else {
            // The Alipay partner code is uppercased before comparing, so any letter case matches;
            // the WeChat code below must match exactly.
            if (TextUtils.equals(payPartnerTo.getPayPartner().toUpperCase(), "ALIPAY_WALLET")) {
                final String payUrl = payPartnerTo.getPayUrl();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                        // thread and returns its result string through mHandler.
                        PayTask alipay = new PayTask(GroupPurchasePayActivity.this);
                        String result = alipay.pay(payUrl);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (TextUtils.equals(payPartnerTo.getPayPartner(), "WEIXIN_PAY")) {
                // Paying needs the installed WeChat app to report an API level of at least
                // 0x22000001; lower levels only get a toast.
                boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                if (!isPaySupported) {
                    AndTools.showToast(this, "微信版本太低，不支持支付功能");
                } else {
                    try {
                        // For WeChat, payUrl holds a JSON object with the signed order fields; a
                        // missing key throws JSONException, which is caught below and its message
                        // is shown.
                        JSONObject json = new JSONObject(payPartnerTo.getPayUrl());
                        if (null != json) {
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            req.extData = "app data";
                            // sendReq hands the request to the WeChat app; this method does not
                            // handle the payment result.
                            api.sendReq(req);
                        } else {
                            AndTools.showToast(this, "返回错误" + json.getString("retmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndTools.showToast(this, e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack and returns true to consume the event, so the default
        // back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
