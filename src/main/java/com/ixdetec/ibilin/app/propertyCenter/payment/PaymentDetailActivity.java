/*
 * Shows one property bill fetched from the server by the id in the billSid extra. onCreate binds
 * the views and hides the pay button, paid label and pay time, then reads the id and requests the
 * bill. onResume repeats the request, which also runs right after onCreate, so returning from the
 * payment screen reloads the status. The response decides which of those three views are visible,
 * and the pay button hands the same bill id to PaymentWayChoiceActivity.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PropertyBillApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PropertyBillTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @desc 账单详情
 */
public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The id is sent in the bill request and forwarded to the payment screen; getStringExtra sets
     * it to null if the extra is absent.
     */
    private String mBillSid = "";
    /**
     * 账单状态
     */
    private TextView mPayStatus;
    /**
     * 账单金额
     */
    private TextView mPayAmount;
    /**
     * 账单生成时间
     */
    private TextView mCreateOn;
    /**
     * 账单描述
     */
    private TextView mBillDesc;
    /**
     * 订单号
     */
    private TextView mOrderNo;
    /**
     * 客户号
     */
    private TextView mRoomNo;
    /**
     * 账单标题、名称
     */
    private TextView mBillName;
    /**
     * 支付按钮
     */
    private Button mPayBill;
    /**
     * 付款状态
     */
    private TextView mPaidStatus;
    /**
     * 付款时间
     */
    private TextView mPaidTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);

        findById();
        getIntentData();
        initializeData();
    }

    private void findById() {

        findViewById(R.id.back).setOnClickListener(this);

        mPayStatus = (TextView) findViewById(R.id.status);
        mPayAmount = (TextView) findViewById(R.id.amount_all);
        mCreateOn = (TextView) findViewById(R.id.create_on);
        mBillDesc = (TextView) findViewById(R.id.bill_desc);
        mOrderNo = (TextView) findViewById(R.id.order_no);
        mRoomNo = (TextView) findViewById(R.id.room_no);

        mBillName = (TextView) findViewById(R.id.bill_name);

        mPayBill = (Button) findViewById(R.id.btn_pay);
        // These three views start hidden until the bill status is known, so nothing payable shows
        // while loading or after a failed request.
        mPayBill.setVisibility(View.GONE);
        mPayBill.setOnClickListener(this);

        mPaidStatus = (TextView) findViewById(R.id.item02);
        mPaidStatus.setVisibility(View.GONE);

        mPaidTime = (TextView) findViewById(R.id.pay_time);
        mPaidTime.setVisibility(View.GONE);
    }

    private void getIntentData() {
        mBillSid = getIntent().getStringExtra("billSid");

    }

    private void initializeData() {

        PropertyBillApi mPropertyBill = ApiClient.create(PropertyBillApi.class);

        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // The progress dialog is dismissed on every answer and on failure.
        dialogFragment.show(getSupportFragmentManager(), "");

        // The request carries the bill id and the signed-in user's sid from mUserHelper.
        mPropertyBill.getBill(mBillSid, mUserHelper.getSid(), new HttpCallback<MessageTo<PropertyBillTo>>(getThisContext()) {

            @SuppressLint("SetTextI18n")
            @Override
            public void success(MessageTo<PropertyBillTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();

                if (msg != null) {
                    // A success code of 0 means the payload is usable. Any other code shows the
                    // server's message as a toast and leaves the screen unchanged.
                    if (msg.getSuccess() == 0) {
                        PropertyBillTo bill = msg.getData();

                        if (bill != null) {

                            if (!TextUtils.isEmpty(bill.getBillName())) {
                                mBillName.setText(bill.getBillName());
                            }

                            if (bill.getBillStatus() != null) { // 1未支付,2已支付
                                // Status 1 reveals the pay button and keeps the paid label and
                                // time hidden. Status 2 reveals both paid views and hides the
                                // button. Other values change no visibility here.
                                switch (bill.getBillStatus()) {
                                    case 1:
                                        mPayStatus.setText("（待支付）");
                                        mPayBill.setVisibility(View.VISIBLE);
                                        mPaidStatus.setVisibility(View.GONE);
                                        mPaidTime.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        mPayStatus.setText("（已缴纳）");
                                        mPaidStatus.setVisibility(View.VISIBLE);
                                        mPayBill.setVisibility(View.GONE);
                                        mPaidTime.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }

                            if (!TextUtils.isEmpty(bill.getRoomNo())) {
                                mRoomNo.setText(bill.getRoomNo());
                            }

                            // Both dates use the yyyy.MM.dd pattern; a null date leaves the
                            // layout's text as it is.
                            if (bill.getBillCreatedTime() != null) {
                                String CreateOn = DateUtil.getDateTimeFormat("yyyy.MM.dd", bill.getBillCreatedTime());
                                mCreateOn.setText(CreateOn);
                            }

                            if (bill.getPayDateTime() != null) {
                                String PayTime = DateUtil.getDateTimeFormat("yyyy.MM.dd", bill.getPayDateTime());
                                mPaidTime.setText(PayTime);
                            }

                            if (!TextUtils.isEmpty(bill.getBillDesc())) {
                                // The server uses | as a line break, so "Water|Power" is shown on
                                // two lines.
                                mBillDesc.setText(bill.getBillDesc().replace("|", "\n"));
                            }

                            // 金额
                            if (bill.getBillMoney() != null) {
                                // String concatenation uses the amount's toString form, with no
                                // currency sign or fixed decimals added.
                                mPayAmount.setText("" + bill.getBillMoney());
                            }

                            // 订单号
                            mOrderNo.setText(bill.getBillSid());

                            // This runs after the status switch and overrides it. Status 1 with
                            // payTag 0 ends hidden, while status 1 with payTag 1 ends visible.
                            // Status 2 hides the button whatever the payTag. The return only skips
                            // the payTag check below.
                            if (bill.getPayTag() == 0 || (bill.getBillStatus() != null && bill.getBillStatus() == 2)) {
                                mPayBill.setVisibility(View.GONE);
                                return;
                            }

                            // 1 在线支付 0 不可支付的账单
                            if (bill.getPayTag() == 1) {
                                // This is reached only when payTag is not 0 and the bill is not
                                // paid. A payTag other than 1 keeps the visibility the status
                                // switch chose.
                                mPayBill.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                // The error is passed on to HttpCallback's own handling after the dialog is
                // closed.
                super.failure(error);
            }
        });
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_pay:
                Intent intent = new Intent(getThisContext(), PaymentWayChoiceActivity.class);
                // Only the bill id is forwarded; the next screen requests its own pay details.
                intent.putExtra("billSid", mBillSid);
                startActivity(intent);
                break;
        }
    }

}
