/*
 * Shows the payment-choice screen for a shop order. On create it reads the order, item and entry
 * type from the launching Intent, then asks ShopApi.payInfo for the order's name, amount and
 * payment partners, and builds one selectable row per partner with the first one preselected. The
 * confirm button acts on the chosen partner's code: "ALIPAY" hands off to AiKiaPayBillActivity,
 * "ALIPAY_WALLET" runs the Alipay PayTask on a worker thread and posts its result to mHandler, and
 * "WEIXIN_PAY" builds a WeChat PayReq from the partner's JSON payUrl. mPayStatus is "0" until an
 * Alipay wallet result arrives and "1" afterwards; it decides whether back opens a confirm-leave
 * dialog or goes straight to the goods detail screen.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.mivilia.ihome.module.shop.ShopOrderPayParam;
import com.mivilia.ihome.module.shop.ShopPayInfoTo;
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
 * 缴费选择界面
 */
public class AiKiaShopPayActivity extends BaseActivity implements OnClickListener {
    /**
     * Sent as orderSid in the payInfo request and forwarded as "billSid" to AiKiaPayBillActivity;
     * getIntentData overwrites it, and it becomes null if the launching Intent lacks the extra.
     */
    private String _orderSid = "";//订单id
    /**
     * Carried back to the goods detail and cart screens so they can reopen the same item.
     */
    private String _itemSid = "";//商品id

    // 帐单信息
    private TextView mBillName, mBillMoney;
    // 缴费方式列表
    private LinearLayout mViewGroup;
    // 选中的支付方式
    private PayPartnerTo payPartnerTo = null;

    // 状态
    private String mPayStatus = "0";
    // 进入类型
    private String mType = "";
    // 微信支付
    private IWXAPI api;

    /**
     * The order of calls matters: views must be bound before the payInfo callback writes to them,
     * and the intent extras must be read before initData puts orderSid into the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_choice);
        findById();
        getIntentData();
        initData();
    }

    // 识别碼
    private void findById() {
        // The back arrow and the confirm button both go through this activity's onClick, which
        // switches on the view id.
        findViewById(R.id.back).setOnClickListener(this);
        mBillName = (TextView) findViewById(R.id.bill_name);
        mBillMoney = (TextView) findViewById(R.id.bill_money);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // The user row of the shared payment layout is hidden because a shop order has no user
        // field to show.
        findViewById(R.id.user).setVisibility(View.GONE);
    }

    /**
     * "type" selects where the leave dialog's confirm button goes: "detail", "cart" or "order";
     * any other value leaves the user on this screen.
     */
    private void getIntentData() {
        _orderSid = getIntent().getStringExtra("orderSid");
        _itemSid = getIntent().getStringExtra("itemSid");
        mType = getIntent().getStringExtra("type");
    }

    private void initData() {
        //拿到appId
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // This local ShopApi shadows the IWXAPI field of the same name for the rest of initData;
        // onClick still sees the WeChat field.
        ShopApi api = ApiClient.create(ShopApi.class);
        ShopOrderPayParam param = new ShopOrderPayParam();
        param.setApartmentSid(mHelper.getSid());
        param.setUserSid(mUserHelper.getSid());
        param.setOrderSid(_orderSid);
        // The loading dialog is dismissed in both success and failure, with
        // dismissAllowingStateLoss so a late callback after the activity saved its state does not
        // throw.
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.payInfo(param, new HttpCallback<MessageTo<ShopPayInfoTo>>(getThisContext()) {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(MessageTo<ShopPayInfoTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // A success code of 0 means the server accepted the request; any other code shows
                // the server's message and leaves the rows empty.
                if (msg.getSuccess() == 0) {
                    if (msg.getData() != null) {
                        Log.d("支付方式",msg.getData().toString());
                        mBillName.setText(msg.getData().getName());
                        mBillMoney.setText("￥" + msg.getData().getMoney());
                        List<PayPartnerTo> payPartnerToList = msg.getData().getPayPartners();
                        // With a null or empty partner list no rows are built and payPartnerTo
                        // stays null, so confirm only shows the "choose a payment method" toast.
                        if (payPartnerToList != null && payPartnerToList.size() > 0) {
                            // Earlier rows are cleared so a repeat response does not append
                            // duplicates.
                            if (mViewGroup.getChildCount() > 0)
                                mViewGroup.removeAllViews();
                            // 获取系统分辨率
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            float density = dm.density;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewGroup.getLayoutParams();
                            // The container gets 100 dp per partner; for example, density 2.0 with
                            // 3 partners gives 600 px. The cast requires the container's parent to
                            // be a RelativeLayout.
                            params.height = (int) (100 * density * payPartnerToList.size());
                            mViewGroup.setLayoutParams(params);
                            final LayoutInflater inflater = LayoutInflater.from(getThisContext());
                            // Maps each row index to its check icon, so a click can reset every
                            // icon and then mark only the tapped one.
                            final SparseArray<ImageView> sparseArray = new SparseArray<>();
                            for (int i = 0; i < payPartnerToList.size(); i++) {
                                View mView = inflater.inflate(R.layout.list_item_pay, null);
                                ImageView mPayIcon = (ImageView) mView.findViewById(R.id.payIcon);
                                TextView mPayName = (TextView) mView.findViewById(R.id.payName);
                                TextView mPayDesc = (TextView) mView.findViewById(R.id.payDesc);
                                ImageView mSelectPay = (ImageView) mView.findViewById(R.id.select_pay);
                                displayImage(mPayIcon, payPartnerToList.get(i).getPayIcon());
                                mPayName.setText(payPartnerToList.get(i).getPayName());
                                mPayDesc.setText(payPartnerToList.get(i).getPayDesc());
                                // The first partner is preselected so confirm works without a tap.
                                if (i == 0) {
                                    mSelectPay.setImageResource(R.drawable.check_press_ic);
                                    payPartnerTo = payPartnerToList.get(0);
                                } else {
                                    mSelectPay.setImageResource(R.drawable.check_ic);
                                }
                                // 将控件  / 数据存入缓存
                                mSelectPay.setId(i);
                                // The partner object rides on both the icon and the row as a tag,
                                // so a click handler reads the selection straight from the clicked
                                // view.
                                mSelectPay.setTag(payPartnerToList.get(i));
                                mView.setTag(payPartnerToList.get(i));
                                // The view id is set to the row index, the same key used in
                                // sparseArray, which is how the click loop finds the icon to mark.
                                mView.setId(i);
                                sparseArray.put(i, mSelectPay);
                                mViewGroup.addView(mView);
                                // All icons are unchecked and then only the icon whose key equals
                                // the clicked row's id is checked. For example, tapping the third
                                // of three rows unchecks keys 0 and 1 and checks key 2, then
                                // stores that row's partner.
                                mView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
                                // Tapping the check icon itself does the same reset and mark,
                                // using the icon's own id and tag.
                                mSelectPay.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (int j = 0; j < sparseArray.size(); j++) {
                                            ImageView imageView = sparseArray.get(j);
                                            imageView.setImageResource(R.drawable.check_ic);
                                            if (j == v.getId()) {
                                                imageView.setImageResource(R.drawable.check_press_ic);
                                            }
                                            payPartnerTo = (PayPartnerTo) v.getTag();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            // After the loading dialog is closed, failure handling is left to HttpCallback's
            // default behavior.
            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    /**
     * Supplies the activity as the context for intents, toasts, the inflater and the HTTP
     * callback.
     */
    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The back arrow follows the same rules as the hardware back key in onKeyDown.
        switch (v.getId()) {
            case R.id.back:
                if (TextUtils.equals(mPayStatus, "0")) {
                    goToDialog();
                } else if (TextUtils.equals(mPayStatus, "1")) {
                    // After a wallet payment result, back returns to the goods detail screen with
                    // CLEAR_TOP, passing the item id and the "tag" extra.
                    Intent intent = new Intent(getThisContext(), AiKiaGoodsDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemSid", _itemSid);
                    intent.putExtra("tag","tag");
                    startActivity(intent);
                }
                break;
            case R.id.btn_confirm:
                // payPartnerTo is still null only when no partner rows were built.
                if (payPartnerTo == null) {
                    AndTools.showToast(getThisContext(), "请选择支付方式");
                } else if (TextUtils.equals(payPartnerTo.getPayPartner(), "ALIPAY")) {
                    // The whole PayPartnerTo goes in as an extra, which this putExtra overload
                    // accepts only because the type is Serializable or Parcelable.
                    Intent intent = new Intent(getThisContext(), AiKiaPayBillActivity.class);
                    intent.putExtra("billSid", _orderSid);
                    intent.putExtra("payPartner", payPartnerTo);
                    intent.putExtra("type", mType);
                    intent.putExtra("itemSid", _itemSid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (TextUtils.equals(payPartnerTo.getPayPartner(), "ALIPAY_WALLET")) {
                    // For the wallet partner, payUrl holds the order string that PayTask.pay
                    // consumes.
                    final String payPartner = payPartnerTo.getPayUrl();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask.pay blocks until the user finishes in Alipay, so it runs off
                            // the main thread, and the result is posted to mHandler so the UI work
                            // happens on the main thread.
                            PayTask alipay = new PayTask(AiKiaShopPayActivity.this);
                            String result = alipay.pay(payPartner);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (TextUtils.equals(payPartnerTo.getPayPartner().toUpperCase(), "WEIXIN_PAY")) {
                    // 微信支付所需的最低 SDK 版本
                    boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                    // Stops before parsing anything when the installed WeChat reports an API level
                    // below the required threshold.
                    if (!isPaySupported) {
                        AndTools.showToast(this, "微信版本太低，不支持支付功能");
                        return;
                    }
                    try {
                        // For WeChat, payUrl is a JSON object. Any missing key makes getString
                        // throw a JSONException, which the catch below turns into a toast of its
                        // message.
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
                            req.extData = "app data";
                            // The request is handed to the WeChat app. This activity does not
                            // handle the WeChat result, so mPayStatus stays "0" on this path.
                            api.sendReq(req);
                        } else {
                            AndTools.showToast(this, "返回错误" + json.getString("retmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndTools.showToast(this, e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks Alipay wallet results posted from the pay thread, so handleMessage can tell them from
     * other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during field initialization on the main thread, so its messages are handled there,
     * where touching views and starting activities is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The status is set before navigating so that later back presses go straight
                    // to the goods detail screen instead of the leave dialog.
                    mPayStatus = "1";
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Navigation happens for every status, and the toast only reports which
                    // outcome occurred.
                    Intent intent = new Intent(getThisContext(), AiKiaGoodsDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemSid", _itemSid);
                    intent.putExtra("tag","tag");
                    startActivity(intent);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AndTools.showToast(getThisContext(), "支付成功");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AndTools.showToast(getThisContext(), "支付结果确认中");
                        } else {
                            AndTools.showToast(getThisContext(), "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the user to confirm leaving before paying. The dialog cannot be cancelled or dismissed
     * by touching outside, so only its two buttons close it.
     */
    private void goToDialog() {
        final CustomDialog dialog = new CustomDialog(getThisContext(), R.layout.dialog_goto_activtiy, R.style.myDialogTheme);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType picks the screen to return to; an unknown or null type starts nothing, and
                // only the dialog closes.
                if (TextUtils.equals(mType, "detail")) {
                    Intent intent = new Intent(getThisContext(), AiKiaGoodsDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemSid", _itemSid);
                    intent.putExtra("tag","tag");
                    startActivity(intent);
                } else if (TextUtils.equals(mType, "cart")) {
                    Intent intent = new Intent(getThisContext(), ShoppingCartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemSid", _itemSid);
                    intent.putExtra("tag","tag");
                    startActivity(intent);
                } else if (TextUtils.equals(mType, "order")) {
                    // The order list is opened without item extras because it shows every order.
                    Intent intent = new Intent(getThisContext(), MyOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        // Back and outside touches are blocked so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles the hardware back key with the same status check as the back arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(mPayStatus, "0")) {
                goToDialog();
            } else if (TextUtils.equals(mPayStatus, "1")) {
                Intent intent = new Intent(getThisContext(),AiKiaGoodsDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("itemSid", _itemSid);
                intent.putExtra("tag","tag");
                startActivity(intent);
            }
        }
        // The event is still passed to the superclass, so its own back handling runs after the
        // dialog or navigation has been started.
        return super.onKeyDown(keyCode, event);
    }
}
