/*
 * Shows the property-service menu: a banner image above six tiles sized from the screen width,
 * each of which shrinks while pressed and opens a screen when tapped. onCreate sets the layout,
 * then findById registers this activity as both click and touch listener on every tile, so onTouch
 * only animates while onClick does the navigation. Most destinations depend on the login state
 * from mUserHelper and otherwise send the user to LoginUserActivity for a result. The complaints,
 * repairs and services tiles all open CallPropertyActivity through goToActivity, each with its own
 * category id.
 */
package com.ixdetec.ibilin.app.propertyCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.goldenKey.door.MyEntranceCardActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.ExpressActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.ExpressAgreeActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.QuickPaymentActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.CallPropertyActivity;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.LayoutParamsUtil;

public class PropertyCenterActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_center);
        findById();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the casts
     * expect each tile id to be a RelativeLayout and the image id an ImageView.
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        RelativeLayout mLayoutComplaints = (RelativeLayout) findViewById(R.id.layout_complaints);
        mLayoutComplaints.setOnClickListener(this);
        mLayoutComplaints.setOnTouchListener(this);
        RelativeLayout mLayoutRepairs = (RelativeLayout) findViewById(R.id.layout_repairs);
        mLayoutRepairs.setOnClickListener(this);
        mLayoutRepairs.setOnTouchListener(this);
        RelativeLayout mLayoutServices = (RelativeLayout) findViewById(R.id.layout_services);
        mLayoutServices.setOnClickListener(this);
        mLayoutServices.setOnTouchListener(this);
        RelativeLayout mLayoutExpress = (RelativeLayout) findViewById(R.id.layout_express);
        mLayoutExpress.setOnClickListener(this);
        mLayoutExpress.setOnTouchListener(this);
        RelativeLayout mLayoutBill = (RelativeLayout) findViewById(R.id.layout_bill);
        mLayoutBill.setOnClickListener(this);
        mLayoutBill.setOnTouchListener(this);
        RelativeLayout mLayoutInvestigate = (RelativeLayout) findViewById(R.id.layout_investigate);
        mLayoutInvestigate.setOnClickListener(this);
        mLayoutInvestigate.setOnTouchListener(this);

        final ImageView imageView = (ImageView) findViewById(R.id.image);

        // Sizes come from the screen width in pixels: three tile columns, each 1.1 times as tall
        // as it is wide, and a banner 0.43 of the width tall. On a 1080-pixel-wide screen mWidth
        // is (1080 - 6) / 3 = 358, mHeight is (int) 393.8 = 393 and mImageHeight is (int) 464.4 =
        // 464; the int casts truncate.
        int mScreenWidth = getScreenWidthPixels(getThisContext());
        int mWidth = (mScreenWidth - 6) / 3;
        int mHeight = (int) (mWidth * 1.1);
        int mImageHeight = (int) (mScreenWidth * 0.43);

        imageView.setLayoutParams(LayoutParamsUtil.getLayoutParams(imageView, mScreenWidth, mImageHeight));
        mLayoutComplaints.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutComplaints, mWidth, mHeight));
        mLayoutRepairs.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutRepairs, mWidth, mHeight));
        mLayoutServices.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutServices, mWidth, mHeight));
        mLayoutExpress.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutExpress, mWidth, mHeight));
        mLayoutBill.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutBill, mWidth, mHeight));
        mLayoutInvestigate.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutInvestigate, mWidth, mHeight));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids with no case reach default and do nothing.
        switch (view.getId()) {
            case R.id.back:
                // Leaves through the normal back handling, then replaces the exit animation with a
                // slide to the right, the reverse of the slide-in used when opening the other
                // screens.
                this.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.property:
                // Signed-in users go straight to CallPropertyActivity without a category extra;
                // others go to LoginUserActivity with request code 101, the same code every login
                // redirect in this method uses.
                if (mUserHelper.isLogin()) {
                    Intent intent = new Intent(this, CallPropertyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.layout_door:
                // Only a verification tag equal to "2" opens the entrance card screen; any other
                // value, null included, shows the verification prompt instead.
                if (!"2".equals(UserInfoHelper.getInstance(PropertyCenterActivity.this).getUserInfoTo().getVerificationTag())) {
                    verifyDialogShow();
                } else {
                    Intent intent = new Intent(this, MyEntranceCardActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.layout_complaints:
                if (mUserHelper.isLogin()) {
                    goToActivity("7D2B996C-12EC-4CD4-8499-B453E96AF11F");
                } else {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.layout_repairs:
                if (mUserHelper.isLogin()) {
                    goToActivity("C733AA3D-32FA-4F5B-B299-061044661DC0");
                } else {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.layout_services:
                if (mUserHelper.isLogin()) {
                    goToActivity("9098ED29-072D-4653-A37D-3C2F6DF80861");
                } else {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.layout_express:
                // Express needs no login: the stored express_agree flag, false when not set, picks
                // between the express screen and the agreement screen, and both get the same
                // slide-in animation below.
                boolean flag = ConfigUtil.getBoolean(sp, "express_agree", false);
                if (flag) {
                    Intent intent = new Intent(this, ExpressActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ExpressAgreeActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.layout_bill:
                if (mUserHelper.isLogin()) {
                    Intent intent = new Intent(this, QuickPaymentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.layout_investigate:
                // The owner survey list opens without any login check.
                Intent intent = new Intent(this, VoteListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    /**
     * 进入物业
     *
     * @param sid 分类
     */
    private void goToActivity(String sid) {
        // Reached only after the login check in onClick; the category id travels as the
        // categorySid extra, so the three tiles share one destination and differ only in that
        // value.
        Intent intent = new Intent(getThisContext(), CallPropertyActivity.class);
        intent.putExtra("categorySid", sid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    private void verifyDialogShow() {
        // Cancel only closes the prompt, while the add button opens PersonalCenterActivity and
        // then closes it; the back key and a tap outside also dismiss it.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_verify_tips, R.style.myDialogTheme);
        final Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release and a cancelled gesture both return the view to normal size, so dragging off a
        // tile does not leave it shrunk.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_small_9));
                break;
            case MotionEvent.ACTION_UP://松开
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
            case MotionEvent.ACTION_CANCEL://取消
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and onClick fires on release.
        return false;
    }

}
