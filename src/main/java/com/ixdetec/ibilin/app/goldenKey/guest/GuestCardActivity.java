/*
 * Shows the visitor card passed from GuestActivity and lets the user share it. onCreate binds
 * views, reads the card from the intent and fills the views, decoding the Base64 code image into a
 * bitmap. The send button, once both storage permissions are held, screenshots the screen into the
 * bitmap and path fields and then opens a dialog. The dialog's WeChat and QQ choices share the
 * image at path, and its SMS choice sends a text built from the card. ShareSDK is started in
 * onCreate and stopped in onDestroy, and the screenshot bitmap is recycled on back.
 */
package com.ixdetec.ibilin.app.goldenKey.guest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mivilia.ihome.module.visitor.VisitorCardTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.CustomDialog;

/**
 * 描述： 访客证 界面
 */
public class GuestCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView mGuestName; //访客姓名
    private TextView mCarNo; //车牌号
    private ImageView mVisitorCode; //访客二维码
    private TextView mGuestId; //访客ID
    private TextView mApartName;  //社区名称
    private TextView mApartAddress; //社区地址
    private TextView mArrivingTime;  //到访时间

    /**
     * Set once from the intent extra in getIntentData. initData and the SMS text both read it, so
     * it must be filled before either runs.
     */
    private VisitorCardTo visitorCardTo; //访客信息

    /**
     * The screenshot taken on send; onBackPressed recycles it and clears the field.
     */
    private Bitmap bitmap = null;  //屏幕截取的图片
    /**
     * Empty until a send click saves a screenshot; the WeChat and QQ handlers pass it as the image
     * path.
     */
    private String path = ""; //访客卡图片存放的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_card);

        ShareSDK.initSDK(this); // 初始化ShareSDK

        findById();
        getIntentData();

        // onCreate already runs on the UI thread, so runOnUiThread runs the task at once. initData
        // therefore finishes before onCreate returns, after getIntentData has set visitorCardTo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    //findViewById
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);

        mGuestName = (TextView) findViewById(R.id.guest_name);

        mCarNo = (TextView) findViewById(R.id.car_no);  //车牌号

        mGuestId = (TextView) findViewById(R.id.guest_id);  //访客ID

        mVisitorCode = (ImageView) findViewById(R.id.code);  //二维码

        mApartName = (TextView) findViewById(R.id.apartment_name);  //小区名称

        mApartAddress = (TextView) findViewById(R.id.apartment_address);  //小区地址

        mArrivingTime = (TextView) findViewById(R.id.arriving_time);  //到访时间

        findViewById(R.id.btn_send).setOnClickListener(this);  //发送
    }

    //获取由GuestActivity传来的数据
    private void getIntentData() {

        // The key matches the one GuestActivity puts. initData calls methods on the result
        // straight away, so the extra must be present.
        visitorCardTo = (VisitorCardTo) getIntent().getSerializableExtra("visitorCardTo");

    }

    //给findViewById 的控件set数据
    @SuppressLint("SetTextI18n")
    private void initData() {

        mGuestName.setText("尊敬的  " + visitorCardTo.getVisitorName());

        // The car line is hidden when the card has no plate, as for a visitor who was not driving.
        if(!TextUtils.isEmpty(visitorCardTo.getVisitorCarNo())){

            mCarNo.setText("车牌：" + visitorCardTo.getVisitorCarNo());
        }else{

            mCarNo.setVisibility(View.GONE);
        }

        mGuestId.setText("ID " + visitorCardTo.getCardNo());

        //更换二维码图片
        String imageData = visitorCardTo.getImageData();
        // Image data arrives as Base64 text, decoded to bytes and then to a bitmap. This local
        // bitmap is separate from the screenshot field recycled on back.
        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        mVisitorCode.setImageBitmap(bitmap);

        mApartName.setText(visitorCardTo.getApartName());  //小区名称
        mApartAddress.setText(visitorCardTo.getApartAddress());  //小区地址
        mArrivingTime.setText("到访时间：" + visitorCardTo.getEndDate());  //到访时间
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.btn_send: //将界面截屏，然后分享给好友
                //申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both storage permissions are needed before the screenshot is saved. If
                    // either is missing, both are requested with code 1 and the click ends with no
                    // screenshot or dialog.
                    if (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        return;
                    }
                }
                //界面截图
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = ScreenShot.getInstance().takeScreenShot(GuestCardActivity.this);
                        path = ScreenShot.getInstance().saveBitmap(bitmap);
                    }
                });

                //弹出分享对话框
                dialogShareVisitorCard();

                break;

            default:

                break;

        }
    }

    //分享访客证（微信、QQ、短信）
    private void dialogShareVisitorCard() {

        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_share_visitor_card, R.style.myDialogTheme);

        TextView mWeChat = (TextView) dialog.findViewById(R.id.wechat);
        TextView mQQ = (TextView) dialog.findViewById(R.id.qq);
        TextView mMsg = (TextView) dialog.findViewById(R.id.msg);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(Wechat.SHARE_IMAGE); //分享类型
                sp.setImagePath(path);
                // Each share choice hands its parameters to the platform from ShareSDK and then
                // dismisses the dialog.
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                weChat.share(sp);
                dialog.dismiss();
            }
        });

        mQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setShareType(Wechat.SHARE_IMAGE); //分享类型
                sp.setImagePath(path);
                Platform mQQ = ShareSDK.getPlatform(QQ.NAME);
                mQQ.share(sp);
                dialog.dismiss();
            }
        });

        mMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShortMessage.ShareParams params = new ShortMessage.ShareParams();
                params.setShareType(Wechat.SHARE_TEXT); //分享类型
                // The end date goes through getVisitTime twice, once as the visit day and once as
                // the limit of the card's validity.
                String mShareContent = "尊敬的"
                        + visitorCardTo.getVisitorName()
                        + "：欢迎您在"
                        +getVisitTime(visitorCardTo.getEndDate())
                        + "光临"
                        + visitorCardTo.getApartName()+"，您的访客ID是"
                        +visitorCardTo.getCardNo()+"，进入园区时，请出示此通行证给门岗，访客证在"
                        +getVisitTime(visitorCardTo.getEndDate())
                        + "前有效。祝您生活愉快！";
                params.setText(mShareContent); //文本
                Platform sendMsg = ShareSDK.getPlatform(ShortMessage.NAME);
                sendMsg.share(params);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // ShareSDK is initialised in onCreate and stopped here, so it stays started while the
        // share app is in front and the user comes back to share again.
        ShareSDK.stopSDK();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The screenshot bitmap is freed after the default back handling; it stays null if no send
        // ever got past the permission check.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }

        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Expects text whose first 10 characters are year-MM-dd; shorter text throws
     * StringIndexOutOfBoundsException. The first dash becomes 年 and the second 月, and 日 is
     * appended, so yyyy-MM-dd becomes yyyy年MM月dd日 and anything after the date is dropped.
     */
    public String getVisitTime(String visitTime){

        String date = visitTime.substring(0, 10).replaceFirst( "-", "年").replaceFirst( "-", "月");
        return date + "日";

    }
}
