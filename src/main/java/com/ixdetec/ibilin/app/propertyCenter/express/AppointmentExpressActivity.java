/*
 * Shows one parcel-collection request in one of two modes. With no "expressSid" extra it is an
 * empty form for a new request. With the extra it is a read-only view of an existing request
 * fetched from ExpressApi. onCreate binds the views, reads the extra and then picks the mode. In
 * view mode the fetched record is kept in mExpress and decides which action buttons and tracking
 * steps appear. In form mode the company picker, phone, note and express number feed submit, and
 * submit, cancel and confirm-pickup each go back to ExpressActivity when the server reports
 * success.
 */
package com.ixdetec.ibilin.app.propertyCenter.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.ExpressApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.express.ExpressCompanyTo;
import com.mivilia.ihome.module.express.ExpressParam;
import com.mivilia.ihome.module.express.ExpressTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.adapter.ExpressCompanyAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles its own clicks: onClick routes by view id to back, the company picker, submit, cancel
 * and confirm.
 */
public class AppointmentExpressActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mViewGroup;
    private TextView mCompany;
    private Button mSubmit, mCancel, mConfirm;
    private EditText mPhone, mNote, mExpressNo;
    private TextView mBuilding, mRoom, mOrderNumber;
    private RelativeLayout layoutExpress, layoutProgress;

    /**
     * Filled from the intent before initializedData reads it; null or empty means a new request,
     * and cancelExpress sends this value to delExpressInfo.
     */
    private String expressSid = "";
    /**
     * Stays null in new-request mode and until the detail answer arrives; expressConfirm reads its
     * sid.
     */
    private ExpressTo mExpress;
    /**
     * Set only by picking a row in the company dialog; while it is null, submit leaves the company
     * out of the request.
     */
    private ExpressCompanyTo companyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_express);
        // Views must be bound before initializedData changes them, and getIntentData must set
        // expressSid before the mode check, so this order matters.
        findById();
        getIntentData();
        initializedData();
    }

    private void findById() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mBuilding = (TextView) findViewById(R.id.building);
        mPhone = (EditText) findViewById(R.id.mobile);
        mCompany = (TextView) findViewById(R.id.company);
        mCompany.setOnClickListener(this);
        mNote = (EditText) findViewById(R.id.note);

        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.tv_cancel);
        mCancel.setOnClickListener(this);
        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        // Hidden from the start; only updateExpressData shows it, and only for status 2.
        mConfirm.setVisibility(View.GONE);
        mExpressNo = (EditText) findViewById(R.id.express_no);

        layoutExpress = (RelativeLayout) findViewById(R.id.express_order);
        // Starts hidden; new-request mode reveals the express-number section.
        layoutExpress.setVisibility(View.GONE);
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        // Starts hidden; only a fetched record that has an express number reveals the tracking
        // section.
        layoutProgress.setVisibility(View.GONE);

        mOrderNumber = (TextView) findViewById(R.id.order_no);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
    }

    private void getIntentData() {
        expressSid = getIntent().getStringExtra("expressSid");
    }

    private void initializedData() {
        // TextUtils.isEmpty treats null and "" alike, so a missing extra also gives new-request
        // mode.
        if (!TextUtils.isEmpty(expressSid)) {
            // Locks the form in view mode: the company no longer opens the picker, the fields are
            // disabled and submit is hidden, so only the buttons updateExpressData reveals remain.
            mCompany.setClickable(false);
            mCompany.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.text_line));
            mPhone.setEnabled(false);
            mNote.setEnabled(false);
            mSubmit.setVisibility(View.GONE);
            getExpressDetail();
        } else {
            // Prefills the form from the logged-in user held by the inherited mUserHelper.
            mBuilding.setText(mUserHelper.getUserInfoTo().getNo());
            layoutExpress.setVisibility(View.VISIBLE);
            mPhone.setText(mUserHelper.getPhone());
            mSubmit.setText("确认委托代收");
        }
    }

    private void getExpressDetail() {
        ExpressApi api = ApiClient.create(ExpressApi.class);
        api.getExpressInfoBySid(expressSid, new HttpCallback<MessageTo<ExpressTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<ExpressTo> msg, Response response) {
                // A success value of 0 counts as success in every callback in this class; any
                // other value shows the server's message as a toast.
                if (msg.getSuccess() == 0) {
                    mExpress = msg.getData();
                    Log.d("--------mExpress------",mExpress.toString());
                    updateExpressData();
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

    private void updateExpressData() {
        mBuilding.setText(mExpress.getExpressOwnerNo());
        mPhone.setText(mExpress.getExpressPhone());

        // Empty remark or company leaves the text the layout already holds.
        if (!TextUtils.isEmpty(mExpress.getExpressRemark())) {
            mNote.setText(mExpress.getExpressRemark());
        }

        if (!TextUtils.isEmpty(mExpress.getExpressCompany())) {
            mCompany.setText(mExpress.getExpressCompany());
        }
        layoutExpress.setVisibility(View.GONE);
        // Status picks the buttons: 1 shows cancel; 2 makes cancel invisible but keeps its space,
        // and shows confirm; 3 hides both. Any other value changes neither button, so confirm
        // stays hidden from findById.
        if (mExpress.getExpressStatus() == 1) {
            mCancel.setVisibility(View.VISIBLE);
        } else if (mExpress.getExpressStatus() == 2) {
            mCancel.setVisibility(View.INVISIBLE);
            mConfirm.setVisibility(View.VISIBLE);
            mConfirm.setText("确认领取");
        } else if (mExpress.getExpressStatus() == 3) {
            mCancel.setVisibility(View.INVISIBLE);
            mConfirm.setVisibility(View.GONE);
        }

        // Tracking steps appear only when the record carries an express number.
        if (!TextUtils.isEmpty(mExpress.getExpressNo())) {
            layoutProgress.setVisibility(View.VISIBLE);
            mOrderNumber.setText("( " + "单号：" + mExpress.getExpressNo() + ")");
            List<Map<String, String>> flow = mExpress.getFlow();

            // Cleared first so a repeated update does not duplicate the rows.
            mViewGroup.removeAllViews();
            if (flow != null && flow.size() > 0) {
                // Starts at -1 and is raised at the top of each pass, so the first row is index 0.
                int i = -1;
                for (Map<String, String> map : flow) {
                    i++;
                    View view = getLayoutInflater().inflate(R.layout.list_item_express_info, null);
                    TextView mAddress = (TextView) view.findViewById(R.id.address);
                    TextView mDateTime = (TextView) view.findViewById(R.id.date_time);
                    ImageView mLine = (ImageView) view.findViewById(R.id.line);
                    mAddress.setText(map.get("desc"));
                    mDateTime.setText(map.get("time"));
                    // With three steps, row 0 gets the accent colour and row 2 loses its
                    // connecting line; a single step gets both.
                    if (i == 0) {
                        mAddress.setTextColor(0xffec4f43);
                        mDateTime.setTextColor(0xffec4f43);
                    }
                    if (i == flow.size() - 1) {
                        mLine.setVisibility(View.GONE);
                    }
                    mViewGroup.addView(view);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "委托代收快递";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_cancel:
                cancelDialogShow();
                break;
            case R.id.company:
                companyDialogShow();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.confirm:
                confirmDialogShow();
                break;
        }
    }

    private void cancelDialogShow() {
        // Reuses a generic two-button dialog layout, in which btn_add is the confirming button.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_login_out, R.style.myDialogTheme);
        TextView mTip = (TextView) dialog.findViewById(R.id.tip);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        mTip.setText("确定要撤销此次预约吗?");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out before the dialog closes, and its answer arrives later
                // through cancelExpress's callback.
                cancelExpress();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void companyDialogShow() {
        // The dialog is shown straight away and its list fills in once the company answer arrives;
        // until then it shows only the cancel text.
        final CustomDialog dialog = new CustomDialog(getThisContext(), R.layout.dialog_show_company, R.style.myDialogTheme);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.cancel);
        final ListView mList = (ListView) dialog.findViewById(R.id.list);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ExpressApi api = ApiClient.create(ExpressApi.class);
        api.findExpressCompanyList(new HttpCallback<MessageTo<List<ExpressCompanyTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<ExpressCompanyTo>> msg, Response response) {
                if (msg.getSuccess() == 0) {
                    // The item listener indexes the same list that is handed to the adapter, so a
                    // row's position selects its company.
                    final List<ExpressCompanyTo> companyToList = new ArrayList<>();
                    companyToList.addAll(msg.getData());
                    ExpressCompanyAdapter mAdapter = new ExpressCompanyAdapter(getThisContext());
                    mAdapter.setList(companyToList);
                    mList.setAdapter(mAdapter);
                    mList.setItemsCanFocus(true);
                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Kept for submit, which sends the company's name.
                            companyTo = companyToList.get(position);
                            mCompany.setText(companyTo.getCompanyName());
                            dialog.dismiss();
                        }
                    });
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
        if (!dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void submit() {
        // Only the length is checked. "1380013800" (10 characters) shows the toast, while any text
        // of 11 or more characters goes ahead.
        if (mPhone.getText().length() < 11) {
            AndTools.showToast(getThisContext(), "糟糕！请检查您的手机号码输入是否正确");
        } else {
            ExpressApi api = ApiClient.create(ExpressApi.class);
            ExpressParam param = new ExpressParam();
            // The apartment sid comes from mHelper and the owner sid from mUserHelper, both
            // inherited from BaseActivity.
            param.setApartmentSid(mHelper.getSid());
            param.setOwnerSid(mUserHelper.getSid());
            if (companyTo != null) {
                param.setExpressCompany(companyTo.getCompanyName());
            }
            // Empty fields are sent as empty strings, not left out.
            param.setExpressNo(mExpressNo.getText().toString());
            param.setExpressPhone(mPhone.getText().toString());
            param.setExpressRemark(mNote.getText().toString());
            // The progress dialog is shown before the call and dismissed on both success and
            // failure.
            final CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "");
            api.addExpressInfo(param, new HttpCallback<MessageTo<ExpressTo>>(getThisContext()) {
                @Override
                public void success(MessageTo<ExpressTo> msg, Response response) {
                    // dismissAllowingStateLoss avoids the IllegalStateException that dismiss
                    // throws when the answer arrives after the activity has saved its state.
                    dialogFragment.dismissAllowingStateLoss();
                    if (msg.getSuccess() == 0) {
                        Intent intent = new Intent(getThisContext(), ExpressActivity.class);
                        // CLEAR_TOP removes any activities above an existing ExpressActivity in
                        // the task, so Back no longer returns to this form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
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
    }

    private void cancelExpress() {
        ExpressApi api = ApiClient.create(ExpressApi.class);
        // Sends the sid from the intent; the cancel button only becomes visible in view mode,
        // where that sid is set.
        api.delExpressInfo(expressSid, new HttpCallback<MessageTo<Void>>(getThisContext()) {
            @Override
            public void success(MessageTo<Void> msg, Response response) {
                if (msg.getSuccess() == 0) {
                    // No finish() follows here, so this screen goes away only through the
                    // clear-top flag when an ExpressActivity sits below it in the task.
                    Intent intent = new Intent(getThisContext(), ExpressActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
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

    private void confirmDialogShow() {
        // Uses the same two-button layout as the cancel dialog, again with btn_add as the
        // confirming button.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_login_out, R.style.myDialogTheme);
        TextView mTip = (TextView) dialog.findViewById(R.id.tip);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_add);
        mTip.setText("确定您的包裹已经领取?");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressConfirm();
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void expressConfirm() {
        ExpressApi api = ApiClient.create(ExpressApi.class);
        // mExpress is set by now, because confirm only appears after a record with status 2 has
        // been shown. The value sent, 3, is the status for which updateExpressData hides both
        // buttons.
        api.updateExpressInfo(mExpress.getExpressSid(), 3, new HttpCallback<MessageTo<ExpressTo>>(this) {
            @Override
            public void success(MessageTo<ExpressTo> msg, Response response) {
                if (msg.getSuccess() == 0) {
                    Intent intent = new Intent(getThisContext(), ExpressActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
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

    @Override
    protected Context getThisContext() {
        // Passed to HttpCallback, dialogs, adapters and intents as this activity.
        return this;
    }
}
