/*
 * Collects a visitor's name, sex, optional car plate and arrival date, checks them, and sends them
 * to the server to create a visitor card. On success it opens GuestCardActivity with the returned
 * card. onCreate binds views in findById, then initDatas wires the driving switch and reads
 * today's date into the fields that the wheel date picker uses as lower bounds. The picker's
 * confirm button writes the arrival text. A submit click runs checking, and only when it reports
 * no error does submitGuestInfo build the request, reading the isDriving and isMale flags set by
 * the switch and the sex buttons.
 */
package com.ixdetec.ibilin.app.goldenKey.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.VisitorApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.visitor.VisitorCardParam;
import com.mivilia.ihome.module.visitor.VisitorCardTo;
import com.kyleduo.switchbutton.SwitchButton;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.wheelview.OnWheelScrollListener;
import com.ixdetec.ibilin.app.wheelview.WheelView;
import com.ixdetec.ibilin.app.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 描述： 发送访客证 界面
 */
public class GuestActivity extends BaseActivity implements View.OnClickListener {

    private TextView guestName;//访客姓名
    private Button mBtnMale;//男
    private Button mBtnFemale;//女
    private SwitchButton mSwitchButton;//是否开车
    private RelativeLayout mLayoutCar;//车牌号layout
    private EditText mCarNo;//车牌号editText
    private TextView mArrivingTime;//到访时间

    /**
     * Set only by the switch listener; it gates both the plate checks in checking and whether a
     * plate is sent in submitGuestInfo.
     */
    private boolean isDriving = false; //默认访客没开车
    /**
     * Changed only by the two sex buttons in onClick, and read by getVisitorName to choose the 先生
     * or 女士 suffix.
     */
    private boolean isMale = true;  //默认男士 （true 表示男士 false 表示女士）

    //滚轮
    private int mSelectYear;
    /**
     * 1-based month chosen on the month wheel, passed to initDay so the day wheel gets that
     * month's length.
     */
    private int mSelectMonth;
    /**
     * Today's month as Calendar.MONTH returns it, 0 to 11, which is also the month wheel's index
     * for that month, since index 0 shows 01.
     */
    private int mCurrentMonth;
    /**
     * Today's day of month, 1-based; initDay turns it into wheel index mCurrentDay - 1.
     */
    private int mCurrentDay;
    /**
     * Current year and the year wheel's first value, so wheel index i means year norYear + i.
     */
    private int norYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);

        // Views must be bound before initDatas, whose switch listener touches mLayoutCar and
        // mCarNo.
        findById();
        initDatas();
    }

    private void findById() {
        findViewById(R.id.iv_back).setOnClickListener(this);  //返回

        guestName = (TextView) findViewById(R.id.guest_name);

        mBtnMale = (Button) findViewById(R.id.btn_male);
        mBtnFemale = (Button) findViewById(R.id.btn_female);
        mBtnMale.setOnClickListener(this);
        mBtnFemale.setOnClickListener(this);

        mSwitchButton = (SwitchButton) findViewById(R.id.switch_button);

        mLayoutCar = (RelativeLayout) findViewById(R.id.layout_car);
        mLayoutCar.setVisibility(View.GONE); //先将车牌号的输入框隐藏
        mCarNo = (EditText) findViewById(R.id.edit_car_no);

        findViewById(R.id.layout_arrive_time).setOnClickListener(this);
        mArrivingTime = (TextView) findViewById(R.id.arriving_time);

        findViewById(R.id.btn_submit).setOnClickListener(this);  //提交

    }

    private void initDatas() {

        // Unchecking also empties the plate box, so switching driving back on starts with no
        // plate, and isDriving stays in step with what is shown.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //开车时显示车牌号输入框
                if(isChecked){

                    isDriving = true;
                    mLayoutCar.setVisibility(View.VISIBLE);
                }else{

                    isDriving = false;
                    mLayoutCar.setVisibility(View.GONE);
                    mCarNo.setText("");
                }
            }
        });

        // Today's date is read once, when the screen is created. The picker's lower bounds come
        // from these fields rather than a fresh clock, except in the day wheel listener, which
        // reads the day again.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        norYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSelectMonth = mCurrentMonth;
        mSelectYear = norYear;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:  //返回
                finish();
                // The fade is applied right after finish so that leaving uses these animations
                // instead of the default.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.btn_male:  //男士
                isMale = true;
                // The chosen button gets the title color and the stroke background, and the other
                // gets the plain text color and the unselected background; the female case mirrors
                // this.
                mBtnMale.setTextColor(getResources().getColor(R.color.page_title_color));
                mBtnFemale.setTextColor(getResources().getColor(R.color.text_color));
                mBtnMale.setBackgroundResource(R.drawable.shape_button_stroke);
                mBtnFemale.setBackgroundResource(R.drawable.btn_unselect_sex);
                break;
            case R.id.btn_female:  //女士
                isMale = false;
                mBtnFemale.setTextColor(getResources().getColor(R.color.page_title_color));
                mBtnMale.setTextColor(getResources().getColor(R.color.text_color));
                mBtnMale.setBackgroundResource(R.drawable.btn_unselect_sex);
                mBtnFemale.setBackgroundResource(R.drawable.shape_button_stroke);
                break;
            case R.id.layout_arrive_time:  //选择到访时间
                dialogDatePicker();
                break;
            case R.id.btn_submit:  //提交访客信息

                // checking returns true when it has already shown an error toast, so the request
                // is sent only when it returns false.
                if(!checking()){

                    submitGuestInfo();
                }

                break;

            default:

                break;
        }
    }

    //校验输入，有错误时提示并返回true
    private boolean checking() {
        // Checks run in order and stop at the first failure, so only one toast shows. Emptiness is
        // tested on the raw text and length on the trimmed text, so an all-space name passes this
        // test and then fails the 2-character minimum.
        if(TextUtils.isEmpty(guestName.getText())) {  //访客姓名为空判断
            AndTools.showToast(GuestActivity.this, "请输入访客的姓名");
            return true;
        }else if (guestName.getText().toString().trim().length() < 2) {  //访客姓名不能小于两个字
            AndTools.showToast(GuestActivity.this, "访客的姓名不能短于2个字哦");
            return true;
        }else if (guestName.getText().toString().trim().length() > 8) {  //访客姓名不能大于８个字
            AndTools.showToast(GuestActivity.this, "访客的姓名不能超过8个字哦");
            return true;
        }else if (isDriving && mCarNo.getText().toString().length() < 7) {  //有车而车牌小于7位
            AndTools.showToast(GuestActivity.this, "请输入正确的访客车牌");
            return true;
        }else if (isDriving && !(mCarNo.getText().toString().trim().matches("^[\u4E00-\u9FA5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{5}$"))) { //有车并且车牌不符合格式
            AndTools.showToast(GuestActivity.this, "请输入正确的访客车牌");
            return true;
        }else if (TextUtils.isEmpty(mArrivingTime.getText())) {  //到访时间为空
            AndTools.showToast(GuestActivity.this, "请选择到访时间");
            return true;
        }
        return false;
    }

    private void submitGuestInfo() {

        VisitorCardParam cardParam = new VisitorCardParam();

        cardParam.setApartAddress(mHelper.getApartmentInfoTo().getPlace().getAddress());
        cardParam.setApartName(mHelper.getApartmentName());
        cardParam.setOwnerNo(mUserHelper.getUserInfoTo().getNo());
        // Sent exactly as the picker's confirm button wrote it, year-MM-dd; for example, month
        // index 2 and day index 4 end in -03-05.
        cardParam.setEndDate(mArrivingTime.getText().toString());
        cardParam.setOwnerPhone(mUserHelper.getPhone());
        cardParam.setOwnerSid(mUserHelper.getSid());
        cardParam.setSid(mHelper.getSid());
        if(isDriving){

            // The plate is sent only when driving, and upper-cased so a lower-case letter accepted
            // by the pattern reaches the server in capitals.
            cardParam.setVisitorCarNo(mCarNo.getText().toString().toUpperCase());
        }
        // The name goes out with the sex suffix from getVisitorName, not as typed.
        cardParam.setVisitorName(getVisitorName());

        VisitorApi api = ApiClient.create(VisitorApi.class);

        //显示消息提示框
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // The progress dialog shows before the request and is dismissed first in both callbacks.
        // dismissAllowingStateLoss avoids the state-loss exception if the activity's state has
        // already been saved when the reply arrives.
        dialogFragment.show(getSupportFragmentManager(), "");

        //请求服务端获取访客信息
        api.addVisitorCard(cardParam, new HttpCallback<MessageTo<VisitorCardTo>>(this) {
            @Override
            public void success(MessageTo<VisitorCardTo> msg, Response response) {

                dialogFragment.dismissAllowingStateLoss();

                // A success code of 0 means the card was created; any other value shows the
                // server's message and leaves the user on this form.
                if(msg.getSuccess() == 0){

                    Intent intent = new Intent(GuestActivity.this, GuestCardActivity.class);
                    // The key must match the one GuestCardActivity.getIntentData reads, which
                    // takes the card back as a Serializable extra.
                    intent.putExtra("visitorCardTo", msg.getData());
                    startActivity(intent);
                }else{

                    AndTools.showToast(GuestActivity.this, msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                dialogFragment.dismissAllowingStateLoss();
                // The dialog is dismissed first, then HttpCallback's own failure handling runs.
                super.failure(error);

            }
        });
    }

    //所有时间选择器窗口的展示
    private void dialogDatePicker() {
        final CustomDialog dialog = new CustomDialog(this, R.layout.wheel_date_picker,
                R.style.myDialogTheme);
        mSelectYear = norYear; // the year wheel below starts on this year
        WheelView mYear = (WheelView) dialog.findViewById(R.id.wheel_year);  //年
        WheelView mMonth = (WheelView) dialog.findViewById(R.id.wheel_month); //月
        WheelView mDay = (WheelView) dialog.findViewById(R.id.wheel_day);   //日
        Button mBtnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button mBtnAdd = (Button) dialog.findViewById(R.id.btn_add);

        mYear.setVisibleItems(7);// 设置显示行数
        mMonth.setVisibleItems(7);
        mDay.setVisibleItems(7);

        // The year wheel covers norYear to norYear + 5, six entries; because it is cyclic,
        // scrolling past the last wraps back to the current year.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(GuestActivity.this, norYear, norYear + 5); //年
        yearAdapter.setLabel("年");
        mYear.setViewAdapter(yearAdapter);
        mYear.setCyclic(true);

        mYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only this wheel moves mSelectYear, which each picker starts at the current
                // year. As with the month wheel, a past month snaps back to the current month,
                // and the day wheel is rebuilt for the month shown.
                mSelectYear = mYear.getCurrentItem() + norYear;
                if (mSelectYear == norYear) {
                    if (mMonth.getCurrentItem() < mCurrentMonth) {
                        mMonth.setCurrentItem(mCurrentMonth);
                    }
                }
                // The month index is 0-based, so +1 gives the month getDay expects. The day wheel
                // is rebuilt with today's day selected; for example, today the 15th sets index 14.
                initDay(mSelectYear, mMonth.getCurrentItem() + 1, mDay, mCurrentDay);
            }
        });

        // Months show as 01 to 12, and index i is month i + 1, matching the 0-based mCurrentMonth
        // so it can be set directly as the start item.
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(GuestActivity.this, 1, 12, "%02d");
        monthAdapter.setLabel("月");
        mMonth.setViewAdapter(monthAdapter);
        mMonth.setCurrentItem(mCurrentMonth);
        mMonth.setCyclic(true);

        mMonth.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mSelectMonth = mMonth.getCurrentItem() + 1;
                if (mSelectYear == norYear) {
                    // Within the current year, scrolling to a past month snaps back to the current
                    // month, and the day count below is for that month.
                    if (mMonth.getCurrentItem() < mCurrentMonth) {
                        mMonth.setCurrentItem(mCurrentMonth);
                        // The snap back also resets the 1-based month, so initDay gets the current
                        // month's length.
                        mSelectMonth = mCurrentMonth + 1;
                    }
                }
                initDay(mSelectYear, mSelectMonth, mDay, mCurrentDay);
            }
        });


        // The day wheel opens on today within the current month, for example 30 entries for a
        // 30-day month with today's index selected.
        initDay(norYear, mCurrentMonth + 1, mDay, mCurrentDay);

        mDay.setCyclic(true);

        mDay.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A 0-based index is compared with a 1-based day number, so any index below day,
                // today's own index day - 1 included, rebuilds the wheel at today. With today the
                // 15th, picking the 11th (index 10) jumps back to the 15th.
                int mSelectDay = mDay.getCurrentItem();
                // The day comes from a fresh Calendar rather than mCurrentDay, so it reflects the
                // date at scroll time.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                if (mSelectYear == norYear) {
                    if (mMonth.getCurrentItem() == mCurrentMonth) {
                        if (mSelectDay < day) {
                            initDay(norYear, mCurrentMonth + 1, mDay, day);
                        }
                    }
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int addition happens first because it comes before the first string. Year
                // index 1 gives norYear + 1, month index 2 gives 03, and day index 4 gives 05.
                String mStringDate = mYear.getCurrentItem() + norYear + "-"
                        + getFormat("%02d", (mMonth.getCurrentItem()+1)) + "-"
                        + getFormat("%02d", (mDay.getCurrentItem()+1));

                mArrivingTime.setText(mStringDate);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private String getFormat(String format, int value) {
        // A null format falls back to the plain decimal; otherwise String.format uses the default
        // locale, so %02d with 7 gives 07.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    //日
    private void initDay(int year, int month, WheelView wv, int currentItem) {
        // The adapter is replaced on every call, so the day count follows the month given.
        // currentItem is a 1-based day, selected as index currentItem - 1.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(GuestActivity.this, 1, getDay(year, month), "%02d");
        dayAdapter.setLabel("日");
        wv.setViewAdapter(dayAdapter);
        wv.setCurrentItem(currentItem - 1);
    }


    //每月天数
    private int getDay(int year, int month) {
        int day = 30;
        boolean isLeapYear = false;

        // Any year divisible by 4 counts as leap, giving February 29 days, otherwise 28. month is
        // 1-based, so month 4 falls to the default of 30.
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = isLeapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    @Override
    protected String toPageName() {
        return "访客证";
    }

    @Override
    protected Context getThisContext() {
        return GuestActivity.this;
    }


    /*
     * 获取访客姓名
     */
    public String getVisitorName(){

        // The typed name is used untrimmed, so any spaces around it stay in front of the suffix.
        String mVisitName = "";

        if(isMale){

            mVisitName = guestName.getText().toString() + "先生";

        }else{

            mVisitName = guestName.getText().toString() + "女士";
        }

        return mVisitName;
    }

}
