/*
 * Lets the user choose how to pay one property bill and starts that payment. onCreate binds the
 * views and reads the billSid extra, then initializeData registers the WeChat API and requests pay
 * info for the user, apartment and bill. The reply fills the summary and adds one selectable row
 * per pay partner, with the first preselected. On confirm, Alipay runs PayTask on a worker thread
 * and posts its result to mHandler, WeChat builds a PayReq from JSON, and any other partner opens
 * PaymentBillActivity. payPartnerTo is the selection shared by the row listeners and the confirm
 * handler.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PropertyBillApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.mivilia.ihome.module.bill.PropertyBillPayInfoTo;
import com.mivilia.ihome.module.bill.PropertyBillPayParam;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.alipay.PayResult;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("HandlerLeak")
public class PaymentWayChoiceActivity extends BaseActivity implements View.OnClickListener {

    private String mBillSid = "";
    private TextView mBillName;
    private TextView mBillOwner;
    private TextView mBillMoney;
    private LinearLayout mViewGroup;

    /**
     * Stays null until pay info arrives with at least one partner, so confirming before then only
     * shows a prompt.
     */
    private PayPartnerTo payPartnerTo = null;

    /**
     * Message what code that tags the Alipay result posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created in initializeData; onClick uses it for the version check and to send the pay
     * request.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_choice);

        findById();
        getIntentData();
        initializeData();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);

        mBillName = (TextView) findViewById(R.id.bill_name);
        mBillOwner = (TextView) findViewById(R.id.bill_user);
        mBillMoney = (TextView) findViewById(R.id.bill_money);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    private void getIntentData() {
        mBillSid = getIntent().getStringExtra("billSid");
    }

    private void initializeData() {

        // Creates and registers the WeChat API with the app id before any payment request is sent
        // through it.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER"); // 微信APPID
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        PropertyBillApi propertyBill = ApiClient.create(PropertyBillApi.class);
        // The lookup needs the user sid, the current apartment sid from mHelper, and the bill id.
        final PropertyBillPayParam param = new PropertyBillPayParam();
        param.setUserSid(mUserHelper.getSid());
        param.setApartmentSid(mHelper.getSid());
        param.setBillSid(mBillSid);

        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");

        propertyBill.findBillPayInfo(param, new HttpCallback<MessageTo<PropertyBillPayInfoTo>>(getThisContext()) {

            @SuppressLint("SetTextI18n")
            @Override
            public void success(MessageTo<PropertyBillPayInfoTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();

                // A nonzero success code shows the server's message and closes this screen.
                if (msg.getSuccess() == 0) {
                    PropertyBillPayInfoTo msgData = msg.getData();
                    if (msgData != null) {
                        mBillName.setText(msgData.getName());
                        // The amount gets a yuan sign prefix, and the apartment name and room
                        // number go on two lines.
                        mBillMoney.setText("￥" + msgData.getMoney());
                        mBillOwner.setText(msgData.getApartmentName() + "\n" + msgData.getRoomNo());

                        List<PayPartnerTo> payPartnerToList = msgData.getPayPartners();

                        // With no partners, no rows are added and payPartnerTo stays null, so
                        // confirm only prompts the user to choose.
                        if (payPartnerToList != null && payPartnerToList.size() > 0) {

                            payPartnerTo = payPartnerToList.get(0);
                            // Maps each row index to its check icon, so a click can reset every
                            // icon and mark the chosen one.
                            final SparseArray<ImageView> sparseArray = new SparseArray<>();
                            LayoutInflater mInflater = LayoutInflater.from(getThisContext());
                            for (int i = 0; i < payPartnerToList.size(); i++) {
                                View mView = mInflater.inflate(R.layout.list_item_pay, null);
                                ImageView mPayIcon = (ImageView) mView.findViewById(R.id.payIcon);
                                TextView mPayName = (TextView) mView.findViewById(R.id.payName);
                                TextView mPayDesc = (TextView) mView.findViewById(R.id.payDesc);
                                ImageView mSelectPay = (ImageView) mView.findViewById(R.id.select_pay);

                                displayImage(mPayIcon, payPartnerToList.get(i).getPayIcon());
                                mPayName.setText(payPartnerToList.get(i).getPayName());
                                mPayDesc.setText(payPartnerToList.get(i).getPayDesc());
                                // The first row is preselected both on screen and in payPartnerTo.
                                if (i == 0) {
                                    mSelectPay.setImageResource(R.drawable.check_press_ic);
                                    payPartnerTo = payPartnerToList.get(0);

                                } else {
                                    mSelectPay.setImageResource(R.drawable.selector_check_icon);
                                }

                                // The tag carries the partner for the click handler. The view id
                                // is set to the loop index so the handler can match it against the
                                // sparse array keys 0 to n-1.
                                mView.setTag(payPartnerToList.get(i));

                                mView.setId(i);
                                sparseArray.put(i, mSelectPay);

                                mViewGroup.addView(mView);

                                mView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Every icon is reset, then the clicked one is marked.
                                        // With three rows and a click on row 2, rows 0 and 1 show
                                        // the unchecked selector and row 2 the pressed check.
                                        for (int j = 0; j < sparseArray.size(); j++) {
                                            ImageView imageView = sparseArray.get(j);
                                            imageView.setImageResource(R.drawable.selector_check_icon);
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
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                    finish();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.btn_confirm:
                if (payPartnerTo == null) {
                    AndTools.showToast(getThisContext(), "请选择支付方式");
                    return;
                }
                //支付宝客户端
                if (TextUtils.equals(payPartnerTo.getPayPartner().toUpperCase(), "ALIPAY_WALLET")) {
                    final String payUrl = payPartnerTo.getPayUrl();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                            // thread and hands the result string back through mHandler.
                            PayTask alipay = new PayTask(PaymentWayChoiceActivity.this);
                            String result = alipay.pay(payUrl);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                //微信客户端
                else if (TextUtils.equals(payPartnerTo.getPayPartner().toUpperCase(), "WEIXIN_PAY")) {
                    // lowest WeChat API level that supports payment
                    boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                    // An unsupported WeChat version stops here with a toast and sends nothing.
                    if (!isPaySupported) {
                        AndTools.showToast(this, "微信版本太低，不支持支付功能");
                        return;
                    }

                    try {
                        // The WeChat partner's pay URL holds a JSON object whose appid, partnerid,
                        // prepayid, noncestr, timestamp, package and sign fields fill the PayReq.
                        // A missing key throws JSONException, which is caught below and shown as a
                        // toast.
                        JSONObject json = new JSONObject(payPartnerTo.getPayUrl());
                        if (json != null) {
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            req.extData = "app data"; // optional
                            // sendReq hands the filled request to the WeChat client.
                            api.sendReq(req);
                        } else {
                            AndTools.showToast(this, "返回错误" + json.getString("retmsg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndTools.showToast(this, e.getMessage());
                    }
                } else {
                    // Any other partner continues in PaymentBillActivity with the partner object,
                    // the bill id and the type property_bill. Passing the object as an extra
                    // requires PayPartnerTo to be Serializable or Parcelable.
                    Intent intent = new Intent(getThisContext(), PaymentBillActivity.class);
                    intent.putExtra("payPartner", payPartnerTo);
                    intent.putExtra("billSid", mBillSid);
                    intent.putExtra("type", "property_bill");
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and can show toasts for the Alipay
     * result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult parses the raw result string. Status 9000 shows success, 8000
                    // shows that the result is being confirmed, and any other status shows
                    // failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AndTools.showToast(getThisContext(), "支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        AndTools.showToast(getThisContext(), "支付结果确认中");
                    } else {
                        AndTools.showToast(getThisContext(), "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly, and the key event is still passed to the superclass
        // afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
