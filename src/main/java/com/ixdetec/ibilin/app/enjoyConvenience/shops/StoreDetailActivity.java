/*
 * Shows one store's details from the StoreTo passed under "mode", together with a preview of its
 * first comment. It links out to the full comment list, the write-comment screen, the business
 * info screen and a phone call. onCreate binds the views, reads the intent, then fills the fields
 * and requests comment page 0, in that order because initDatas needs both the views and storeTo.
 * The call dialog starts an ACTION_CALL intent and then reports the call to the server. On Android
 * 6.0 and later it first needs the CALL_PHONE permission.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.StoreApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.store.StoreCommentTo;
import com.mivilia.ihome.module.store.StoreTo;
import com.mivilia.library.utils.DateUtil;
import com.mivilia.library.utils.HtmlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView businessImage, userHeadImage, commentIcon;
    private TextView businessContent, mobile, address, businessTime, userCommentContent;
    private TextView userNickName, commentDate;

    private StoreTo storeTo;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Collects the fetched comments; only the first element is ever shown, in the preview block.
     */
    private List<StoreCommentTo> mCommentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        findById();
        initIntentDatas();
        initDatas();
    }

    private void findById() {
        // mBack is not declared in this class, so the field comes from BaseActivity.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        businessImage = (ImageView) findViewById(R.id.business_image);
        address = (TextView) findViewById(R.id.tv_address);
        mobile = (TextView) findViewById(R.id.mobile);
        // Tapping the underlined number opens a confirm dialog rather than dialing straight away.
        mobile.setOnClickListener(this);
        //竖线：添加下划线
        mobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mobile.getPaint().setAntiAlias(true);
        businessTime = (TextView) findViewById(R.id.business_time);
        //竖线：经营内容，也叫业务介绍
        businessContent = (TextView) findViewById(R.id.store_content);
        TextView comment = (TextView) findViewById(R.id.comment);
        comment.setOnClickListener(this);
        comment.getPaint().setAntiAlias(true);
        comment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userHeadImage = (ImageView) findViewById(R.id.headImage);
        userNickName = (TextView) findViewById(R.id.tv_nickname);
        userCommentContent = (TextView) findViewById(R.id.comment_content);
        commentIcon = (ImageView) findViewById(R.id.comments_image);
        commentDate = (TextView) findViewById(R.id.comment_date);
        RelativeLayout rlBusinessInfo = (RelativeLayout) findViewById(R.id.rl_business_info);
        rlBusinessInfo.setOnClickListener(this);
        // The whole comment block opens the full list, while the comment link opens the same
        // screen with its write dialog already shown.
        RelativeLayout rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        rlComment.setOnClickListener(this);
    }

    private void initIntentDatas() {
        // The cast is unchecked. Every later step reads storeTo, so the launching intent must
        // carry a StoreTo under "mode".
        storeTo = (StoreTo) getIntent().getSerializableExtra("mode");
    }

    private void initDatas() {
        //竖线：  显示图片
        mImageLoader.displayImage(MainApp.getImagePath(storeTo.getBusinessImage()), businessImage, MainApp.mShopOptions);
        //生意时间。
        businessTime.setText(storeTo.getBusinessHours());
        //生意地址。
        address.setText(storeTo.getBusinessAdd());
        //业务介绍Html格式化展示。
        if (!TextUtils.isEmpty(storeTo.getContentsDesc())) {
            // The description is run through HtmlUtil as HTML before display. When it is empty,
            // the view keeps whatever text the layout gives it.
            businessContent.setText(HtmlUtil.formatHtml(storeTo.getContentsDesc()));
        }
        mobile.setText(storeTo.getTelphone());
        // Only page 0 is requested, because this screen shows just the newest comment and has no
        // paging.
        setList(0);
    }

    private void setList(final int index) {
        StoreApi api = ApiClient.create(StoreApi.class);
        final CustomDialogFragment customDialog = new CustomDialogFragment();
        customDialog.show(getSupportFragmentManager(), "");
        api.findStoreCommentBySid(storeTo.getAroundSid(), index, new HttpCallback<MessageTo<List<StoreCommentTo>>>(this) {
            @Override
            public void success(MessageTo<List<StoreCommentTo>> msg, Response response) {
                customDialog.dismiss();
                if (msg.getSuccess() == 0) {
                    // A store without comments may answer no list at all.
                    if (msg.getData() != null) {
                        mCommentList.addAll(msg.getData());
                    }
                    // Only the first comment fills the preview. With no comments, the preview
                    // views keep their layout defaults.
                    if (mCommentList.size() > 0) {
                        final StoreCommentTo storeCommentTo = mCommentList.get(0);
                        userCommentContent.setText(storeCommentTo.getCommentContent());
                        // Name and avatar are set only when the comment carries user info;
                        // otherwise those two views stay as they were.
                        if (storeCommentTo.getUserBasicTo() != null) {
                            userNickName.setText(storeCommentTo.getUserBasicTo().getName());
                            mImageLoader.displayImage(MainApp.getImagePath(storeCommentTo.getUserBasicTo().getIcon()),
                                    userHeadImage, MainApp.mHeadImage);
                        }
                        // Type "0" shows the praise icon and "1" the complaint icon, the same
                        // values the write dialog sends. Any other value leaves the icon
                        // unchanged.
                        if ("0".equals(storeCommentTo.getCommentType())) {
                            commentIcon.setImageResource(R.drawable.praise_ic);
                        } else if ("1".equals(storeCommentTo.getCommentType())) {
                            commentIcon.setImageResource(R.drawable.fall_ic);
                        }
                        //竖线：评论时间
                        commentDate.setText(DateUtil.getDateTimeFormat("yyyy.MM.dd", storeCommentTo.getCreatedOn()));
                    }
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                customDialog.dismiss();
                super.failure(error);
            }
        });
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
                // Applied after onBackPressed so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.mobile:
                //竖线：    打电话
                mobileDialogShow();
                break;
            case R.id.comment:
                // Guests go to login first. Logged-in users get the comment screen with value "0",
                // which makes StoreCommentActivity open its write dialog immediately.
                if (!mUserHelper.isLogin()) {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 2013);
                } else {
                    Intent intent = new Intent(this, StoreCommentActivity.class);
                    //竖线：打开评论activity并直接弹出写评价对话框
                    intent.putExtra("value", "0");
                    intent.putExtra("mode", storeTo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.rl_business_info:
                // Each target screen receives the same StoreTo under "mode", the key each of them
                // reads.
                Intent intent1 = new Intent(this, BusinessInfoActivity.class);
                intent1.putExtra("mode", storeTo);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.rl_comment:
                Intent intent2 = new Intent(this, StoreCommentActivity.class);
                intent2.putExtra("mode", storeTo);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Run again on destroy, so image loading also stops when the activity finishes without
        // going through the back key.
        mImageLoader.stop();
        mImageLoader.clearMemoryCache();
    }

    @Override
    public void onBackPressed() {
        mImageLoader.stop();
        mImageLoader.clearMemoryCache();
        super.onBackPressed();
    }

    /**
     * 电话对话框
     */
    private void mobileDialogShow() {
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_mobile, R.style.myDialogTheme);
        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storeTo.getTelphone()));
                // 6.0的认证
                //判断是否是6.0，安卓版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission, only the request is made and the dialog stays open;
                    // the user has to tap call again after granting it.
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // 没有授权时申请权限
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        // The call starts first and the server is told afterwards. The dialog
                        // closes only when that report succeeds, so a failed report leaves it
                        // open.
                        startActivity(intent);
                        StoreApi api = ApiClient.create(StoreApi.class);
                        //通知服务器记录拨打电话
                        api.updateCallPhoneBySid(storeTo.getAroundSid(), new HttpCallback<Void>(getThisContext()) {
                            @Override
                            public void success(Void aVoid, Response response) {
                                dialog.dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                super.failure(error);
                            }
                        });
                    }
                } else {
                    // Below 6.0 there is no runtime permission check, so the call goes straight
                    // out, followed by the same server report.
                    startActivity(intent);
                    StoreApi api = ApiClient.create(StoreApi.class);
                    //通知服务器记录拨打电话
                    api.updateCallPhoneBySid(storeTo.getAroundSid(), new HttpCallback<Void>(getThisContext()) {
                        @Override
                        public void success(Void aVoid, Response response) {
                            dialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            super.failure(error);
                        }
                    });
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The cancel button, the back key or a tap outside all close the dialog without calling.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected String toPageName() {
        return "\u94fa\u5b50\u8be6\u60c5";
    }

    @Override
    //竖线：点击类的返回键的第一种方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key first goes through onBackPressed, so image loading is stopped and
                // the cache cleared before the default handling.
                onBackPressed();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
