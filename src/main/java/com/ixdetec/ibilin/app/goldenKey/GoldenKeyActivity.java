/*
 * Shows the golden key menu: a banner and three equally sized tiles for guest passes, entrance
 * cards and opening a door. Tiles shrink on touch and return to size on release, and clicks and
 * long presses route through login and verification checks before starting another screen. Opening
 * a door first checks for Bluetooth LE support and that the adapter is on. Then jumpToOpenDoor
 * picks the door screen when the user holds a key, or the entrance card screen when no key is
 * stored.
 */
package com.ixdetec.ibilin.app.goldenKey;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.key.KeyTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.goldenKey.door.LoaderKeyData;
import com.ixdetec.ibilin.app.goldenKey.door.MyEntranceCardActivity;
import com.ixdetec.ibilin.app.goldenKey.door.OneKeyOpenDoorActivity;
import com.ixdetec.ibilin.app.goldenKey.guest.GuestActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.LayoutParamsUtil;

import java.util.List;

public class GoldenKeyActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
        , View.OnLongClickListener {
    /**
     * Kept as a field because the click, long-press and dialog handlers animate this tile after
     * initView.
     */
    private RelativeLayout mLayoutKeyOpen;
    /**
     * Request code for the system prompt that asks the user to switch Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_key);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        // 布局调整
        ImageView bannerImage = (ImageView) findViewById(R.id.image);

        // Each tile gets the same touch listener for the press animation alongside its click
        // handler.
        RelativeLayout mLayoutPass = (RelativeLayout) findViewById(R.id.layout_pass);
        mLayoutPass.setOnClickListener(this);
        mLayoutPass.setOnTouchListener(this);

        RelativeLayout mLayoutCard = (RelativeLayout) findViewById(R.id.layout_card);
        mLayoutCard.setOnClickListener(this);
        mLayoutCard.setOnTouchListener(this);

        mLayoutKeyOpen = (RelativeLayout) findViewById(R.id.layout_key_open);
        mLayoutKeyOpen.setOnClickListener(this);
        mLayoutKeyOpen.setOnTouchListener(this);
        mLayoutKeyOpen.setOnLongClickListener(this);

        // Three tiles share one row: 9 pixels are taken off the width before it is split, and each
        // tile is 1.1 times as tall as it is wide. On a 1080-pixel screen a tile is (1080 - 9) / 3
        // = 357 wide and 392 high, and the banner is 1080 * 0.43 = 464 high, each truncated by the
        // int casts.
        int mScreenWidth = getScreenWidthPixels(getThisContext());
        int mWidth = (mScreenWidth - 9) / 3;
        int mHeight = (int) (mWidth * 1.1f);

        int mBannerHeight = (int) (mScreenWidth * 0.43f);
        bannerImage.setLayoutParams(LayoutParamsUtil.getLayoutParams(bannerImage, mScreenWidth, mBannerHeight));

        mLayoutPass.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutPass, mWidth, mHeight));
        mLayoutCard.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutCard, mWidth, mHeight));
        mLayoutKeyOpen.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutKeyOpen, mWidth, mHeight));
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.layout_pass:
                // Guest passes need a logged-in user whose verification tag is "2". A user who is
                // not logged in is sent to login with request code 101, and an unverified one sees
                // the verification dialog.
                if (!mUserHelper.isLogin()) {
                    startActivityForResult(new Intent(this, LoginUserActivity.class), 101);
                } else if (!"2".equals(UserInfoHelper.getInstance(getApplication()).getUserInfoTo().getVerificationTag())) {
                    verifyDialogShow();
                } else {
                    startActivity(new Intent(this, GuestActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            case R.id.layout_card:
                startActivity(new Intent(this, MyEntranceCardActivity.class));
                break;
            case R.id.layout_key_open:
                mLayoutKeyOpen.startAnimation(AnimationUtils.loadAnimation(getThisContext(), R.anim.scale_to_small_9));
                mLayoutKeyOpen.startAnimation(AnimationUtils.loadAnimation(getThisContext(), R.anim.scale_to_normal));
                // Type 0 is the one-key open, as opposed to type 1 from the long press.
                checkedBlueToothIsEnable(0);
                break;
        }
    }

    // type 0:一键开门   1：单元门 长按开门
    private void checkedBlueToothIsEnable(int type) {
        boolean isSupport = false;
        // Below API 18 the device is reported as lacking BLE and nothing else happens;
        // BluetoothManager is only looked up from API 18 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            AndTools.showToast(getThisContext(), R.string.ble_not_supported);
        } else {
            isSupport = true;
        }
        if (isSupport) {
            BluetoothManager bluetoothManager = (BluetoothManager) getThisContext().getSystemService(Context.BLUETOOTH_SERVICE);
            //判断是否支持蓝牙
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                AndTools.showToast(getThisContext(), R.string.ble_not_supported);
            } else {
                // When Bluetooth is off the user is asked to turn it on, and jumpToOpenDoor is not
                // called from here.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    jumpToOpenDoor(type);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            //长按开门
            case R.id.layout_key_open:
                mLayoutKeyOpen.startAnimation(AnimationUtils.loadAnimation(getThisContext(), R.anim.scale_to_small_9));
                mLayoutKeyOpen.startAnimation(AnimationUtils.loadAnimation(getThisContext(), R.anim.scale_to_normal));
                // Type 1 marks the long-press unit-door open, passed on to the door screen as its
                // "type" extra.
                checkedBlueToothIsEnable(1);
                // A handled long press is consumed, so the click (one-key open) does not fire as well.
                return true;
        }
        return false;
    }

    /**
     * 一键开门界面
     */
    private void jumpToOpenDoor(int type) {
        // Checks run in order: logged in, then verification tag "2", then at least one stored key,
        // and the first failing check decides the screen. For example, a verified user with an
        // empty key list lands on the entrance card screen to add a card.
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance(getApplication());
        if (userInfoHelper.isLogin()) {
            if (TextUtils.equals("2", userInfoHelper.getUserInfoTo().getVerificationTag())) {
                if (hasKey()) {
                    Intent intent = new Intent(getThisContext(), OneKeyOpenDoorActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {//要添加门卡
                    startActivity(new Intent(getThisContext(), MyEntranceCardActivity.class));
                }
            } else {
                verifyDialogShow();
            }
        } else {
            startActivityForResult(new Intent(this, LoginUserActivity.class), 101);
        }
    }

    /**
     * True when LoaderKeyData's key list for this application holds at least one key.
     */
    public boolean hasKey() {
        //判断是否有钥匙
        List<KeyTo> keyToList = LoaderKeyData.getInstance(getApplication()).getKeyToList();
        if (keyToList.size() > 0) {
            return true;
        }
        return false;

    }

    /**
     * 用户未认证弹框
     */
    private void verifyDialogShow() {
        // The dialog offers a way to the personal center, and that button restores the key tile's
        // size before leaving; cancel, a tap outside or the back key just dismiss it.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_verify_tips, R.style.myDialogTheme);
        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutKeyOpen.startAnimation(AnimationUtils.loadAnimation(getThisContext(), R.anim.scale_to_normal));
                startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);// 触摸对话框外部消失
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls onBackPressed, and the event is then still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_small_9));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the tile's click and long-click
        // listeners still fire after the scale animation starts.
        return false;
    }

}
