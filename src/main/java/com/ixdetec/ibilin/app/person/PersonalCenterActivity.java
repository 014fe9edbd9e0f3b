/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user record, fills in
 * the name, phone, room number and head image, and picks a verification panel from the returned
 * tag. Tapping the head image checks storage and camera permissions, then opens an album-or-camera
 * dialog whose result comes back through onActivityResult under request code 811 or 10011. The
 * chosen file is shown locally, uploaded to Qiniu with a server-issued token, and complete() then
 * registers the uploaded key as the owner's icon. A changed nickname is sent when verification is
 * submitted or when the user leaves the screen, and photoPath carries the camera's output file
 * from launch to result, surviving activity recreation.
 */
package com.ixdetec.ibilin.app.person;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.common.api.VendorApi;
import com.mivilia.common.widget.UploadImage;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.owner.UserBasicParam;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.ihome.module.owner.UserVerificationParam;
import com.mivilia.ihome.module.owner.UserVerificationTo;
import com.mivilia.library.utils.FileUtil;
import com.mivilia.library.utils.HeadImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.DialogShowUtils;

import java.util.UUID;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, UpCompletionHandler {

    /**
     * File the camera writes to. It is set when the camera intent is launched and read back in
     * onActivityResult for request 10011; onSaveInstanceState keeps it so it survives the activity
     * being recreated while the camera is open.
     */
    private String photoPath = "";
    /**
     * Starts empty; onBackPressed uploads it as a head image only when it is non-empty and no
     * nickname change is pending.
     */
    private String path = "";

    /**
     * Camera placeholder button, visible only while the user has no head image; it is hidden once
     * an image is loaded or picked.
     */
    private ImageButton mChangeHeadImage;
    private TextView tvTip;
    private ImageView ivTag;
    /**
     * Holds the head image, either loaded from a server URL through displayImage or set from a
     * decoded local bitmap right after picking.
     */
    private HeadImageView mNewHeadImage;
    private EditText nickName;
    private TextView mTelephone;
    private TextView mRoomNo;
    private ImageView mVerifyTag;
    /**
     * Three verification panels (unverified, verified, under review). initData shows one of them
     * depending on the verification tag.
     */
    private RelativeLayout rlUnVerify;
    private RelativeLayout llVerifyed;
    private RelativeLayout llVerifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        // Restores the camera path before anything else, so a camera result that arrives after the
        // activity was recreated still finds its file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", "");
        }

        // findById must run before initData, because the network callback writes into these view
        // fields.
        findById();
        initData();
    }

    /**
     * Looks up every view this screen uses and registers this activity as click handler for back,
     * both head-image views and the verify button; onClick dispatches on these same ids.
     */
    private void findById(){
        findViewById(R.id.iv_back).setOnClickListener(this);

        mChangeHeadImage = (ImageButton) findViewById(R.id.change_headImage);
        mChangeHeadImage.setOnClickListener(this);

        mNewHeadImage = (HeadImageView) findViewById(R.id.headImage);
        mNewHeadImage.setOnClickListener(this);

        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivTag = (ImageView) findViewById(R.id.iv_tag);

        mVerifyTag = (ImageView) findViewById(R.id.verify_tag);
        rlUnVerify = (RelativeLayout) findViewById(R.id.rl_unVerify);
        llVerifyed = (RelativeLayout) findViewById(R.id.ll_verified);
        llVerifying = (RelativeLayout) findViewById(R.id.ll_verifying);

        nickName = (EditText) findViewById(R.id.tv_nickname);
        mTelephone = (TextView) findViewById(R.id.tv_phone);
        mRoomNo = (TextView) findViewById(R.id.roomNo);

        Button btnVerifyme = (Button) findViewById(R.id.btn_verify_me);

        btnVerifyme.setOnClickListener(this);
    }

    /**
     * Fetches the user record for the stored sid and phone while a progress dialog is shown,
     * caches it in mUserHelper and redraws the screen from it; verificationUser calls it again
     * after a successful request to refresh the panels.
     */
    private void initData(){
        UserApi api = ApiClient.create(UserApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");

        api.findUserInfo(mUserHelper.getSid(), mUserHelper.getPhone(), new HttpCallback<MessageTo<UserInfoTo>>(this) {
            @Override
            public void success(MessageTo<UserInfoTo> msg, Response response) {
                // dismissAllowingStateLoss is used because the response may arrive after the
                // activity has saved its state, when a plain dismiss would throw.
                dialogFragment.dismissAllowingStateLoss();

                if (msg != null){
                    // A success code of 0 means the request worked; any other value only shows the
                    // server's message as a toast.
                    if (msg.getSuccess() == 0){
                        mUserHelper.updateUser(msg.getData());

                        String uri = msg.getData().getImage();
                        // With an image URL the placeholder, tip and tag are hidden and the image
                        // is loaded; with a null or empty URL they are shown to prompt the user to
                        // add a photo.
                        if (!TextUtils.isEmpty(uri)){
                            mChangeHeadImage.setVisibility(View.GONE);
                            tvTip.setVisibility(View.GONE);
                            ivTag.setVisibility(View.GONE);

                            displayImage(mNewHeadImage, uri);
                        }else {
                            mChangeHeadImage.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.VISIBLE);
                            ivTag.setVisibility(View.VISIBLE);
                        }
                        nickName.setText(msg.getData().getFamilyName());
                        mTelephone.setText(msg.getData().getPhone());

                        if (msg.getData() != null){
                            mRoomNo.setText(msg.getData().getNo());
                        }

                        // Tag "0" or empty means unverified and shows the verify panel; "1" means
                        // under review, locks the room field and shows the reviewing panel; "2"
                        // means verified, locks the room field and shows only the verified panel.
                        // Any other value, including null, leaves the panels unchanged.
                        if ("0".equals(msg.getData().getVerificationTag()) || "".equals(msg.getData().getVerificationTag())){
                            mVerifyTag.setImageResource(R.drawable.unverify_ic);
                            rlUnVerify.setVisibility(View.VISIBLE);
                        }else if ("1".equals(msg.getData().getVerificationTag())){
                            rlUnVerify.setVisibility(View.GONE);
                            mRoomNo.setEnabled(false);

                            llVerifying.setVisibility(View.VISIBLE);
                            mVerifyTag.setImageResource(R.drawable.unverify_ic);
                        }else if ("2".equals(msg.getData().getVerificationTag())){
                            mVerifyTag.setImageResource(R.drawable.verified_ic);
                            mRoomNo.setEnabled(false);

                            rlUnVerify.setVisibility(View.GONE);
                            llVerifying.setVisibility(View.GONE);
                            llVerifyed.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                // The dialog is closed first, then the error goes to the HttpCallback base
                // handling.
                super.failure(error);
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                // Applied after onBackPressed so the closing transition uses a fade.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            // The head image and its placeholder button both start the same picker flow.
            case R.id.headImage:
                changeHeadImage();
                break;

            case R.id.change_headImage:
                changeHeadImage();
                break;

            case R.id.btn_verify_me:
                verificationUser();
                break;
        }
    }

    /**
     * 更换头像
     */
    private void changeHeadImage(){
        // On API 23 and above, read-storage, write-storage and camera must all be granted before
        // the picker opens. If any one is missing, all three are requested with code 1 and this
        // call returns without opening the picker. Below API 23 permissions are granted at
        // install, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                //缺少存储或相机权限时先申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                }
                return;
            }else {
                submissionShowDialog();
            }
        }else {
            submissionShowDialog();
        }
    }

    /**
     * 修改昵称
     */
    private void changeNickName(){
        // Sends the edited name with the current room number text and the user sid. On success the
        // cached family name and user record are updated, so later comparisons against
        // getFamilyName see the new value. No progress dialog is shown for this call.
        UserApi api = ApiClient.create(UserApi.class);
        UserBasicParam basicParam = new UserBasicParam();
        basicParam.setName(nickName.getText().toString());
        basicParam.setRoomNo(mRoomNo.getText().toString());
        basicParam.setSid(mUserHelper.getSid());

        api.updateUserInfo(basicParam, new HttpCallback<MessageTo<UserInfoTo>>(this) {
            @Override
            public void success(MessageTo<UserInfoTo> msg, Response response) {
                if (msg.getSuccess() == 0){
                    mUserHelper.getUserInfoTo().setFamilyName(msg.getData().getFamilyName());
                    mUserHelper.updateUser(msg.getData());
                }else {
                    Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
    }

    /**
     * 提交认证
     */
    private void verificationUser(){
        /** 更新昵称 */
        if (!TextUtils.isEmpty(nickName.getText().toString())
                && !nickName.getText().toString().equals(mUserHelper.getUserInfoTo().getFamilyName())
                && !TextUtils.isEmpty(mRoomNo.getText().toString())){
            // The nickname is saved first only when it is non-empty, differs from the cached
            // family name and a room number is filled in. That request and the verification
            // request below run independently; neither waits for the other.
            changeNickName();
        }

        UserVerificationParam param = new UserVerificationParam();
        // The apartment sid comes from mHelper and the owner sid from mUserHelper; the room tag is
        // sent as an empty string.
        param.setApartmentSid(mHelper.getSid());
        param.setOwnerSid(mUserHelper.getSid());
        param.setRoomTag("");

        UserApi api = ApiClient.create(UserApi.class);

        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");

        api.verifyUserInfo(param, new HttpCallback<MessageTo<UserVerificationTo>>(this) {
            @Override
            public void success(MessageTo<UserVerificationTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg.getSuccess() == 0){
                    // On success the new tag is cached and initData reloads the profile, so the
                    // panels switch to the reviewing or verified state.
                    mUserHelper.getUserInfoTo().setVerificationTag(msg.getData().getVerificationTag());
                    initData();
                }else {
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
     * 打开照相和相册dialog
     */
    private void submissionShowDialog(){
        // Shows a two-choice dialog. The album choice starts the picker with request code 811 and
        // the camera choice with 10011; these codes must match the cases in onActivityResult.
        DialogShowUtils.ImageDialogShow(getThisContext(), new DialogShowUtils.Callback() {
            @Override
            public void callAlbum() {
                /** 打开手机相册 */
                DialogShowUtils.openAlbum(getApplicationContext(), new DialogShowUtils.CallbackAlbum() {
                    @Override
                    public void openAlbum(Intent intent) {
                        startActivityForResult(intent, 811);
                    }
                });

            }

            @Override
            public void callCamera() {
                /** 打开照相机 */
                DialogShowUtils.openCamera(getApplicationContext(), new DialogShowUtils.CallbackCamera() {
                    @Override
                    public void openCamera(Intent intent, String photoPath) {
                        // The camera intent writes to a file instead of returning image data, so
                        // the path is stored before launching and read back when the result
                        // arrives.
                        PersonalCenterActivity.this.photoPath = photoPath;

                        startActivityForResult(intent, 10011);
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 相机返回前页面可能被回收,照片路径随状态保存
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 811:
                    // For the album, FileUtil.getPath resolves the returned content Uri to a file
                    // path; an empty path means nothing is shown or uploaded.
                    Uri uri = data.getData();
                    Log.e("uri", uri.toString());
                    String mPhotoPath = FileUtil.getPath(this, uri);
                    if (!TextUtils.isEmpty(mPhotoPath)){
                        mChangeHeadImage.setVisibility(View.GONE);
                        getDisplayImage(mPhotoPath);
                    }
                    break;

                case 10011:
                    // For the camera, the image is read from the stored photoPath, not from the
                    // intent data.
                    Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if (localUri != null){
                        getDisplayImage(photoPath);
                    }else {
                        AndTools.showToast(this, "sdcard无效或没有插入");
                    }
                    break;

                // An OK result for request 411 closes this screen.
                case 411:
                    finish();
                    break;
            }
        }
    }

    /**
     * 根据返回的Url指向的本地地址获取实际路径，再转成bitmap显示并上传
     * @param fileurl 返回的Url
     */
    private void getDisplayImage(String fileurl){
        // Converts the path with UploadImage.getImageUri and decodes that file at full size for
        // the preview, then uploads the same file. The server-side icon changes only after both
        // the upload and the updateOwnerIcon call in complete succeed.
        String imagePath = UploadImage.getImageUri(fileurl);

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        mChangeHeadImage.setVisibility(View.GONE);
        mNewHeadImage.setImageBitmap(bitmap);

        uploadHeadImage(imagePath);

    }

    /**
     * 上传图片至七牛服务器
     * @param path 头像PATH
     */
    private void uploadHeadImage(final String path){
        // Works in two steps. First it fetches an upload token from the server, then it uploads
        // the file to Qiniu under "user_" plus a random UUID, so each upload gets a fresh key of
        // "user_" followed by 36 characters. This activity is the completion handler, so complete
        // receives that key. A non-zero success code skips the upload without any message.
        VendorApi api = ApiClient.create(VendorApi.class);
        api.getQnToken(new HttpCallback<MessageTo<String>>(this) {
            @Override
            public void success(MessageTo<String> msg, Response response) {
                if (msg.getSuccess() == 0){
                    String token = msg.getData();
                    UploadManager uploadManager = new UploadManager();
                    uploadManager.put(path, "user_" + UUID.randomUUID().toString(), token, PersonalCenterActivity.this, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });

    }

    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
        // Runs when the Qiniu upload finishes. A failed response shows a retry toast and stops, so
        // the server keeps the old icon.
        if (!responseInfo.isOK()) {
            AndTools.showToast(getThisContext(), "图片上传失败，请重试");
            return;
        }
        UserApi api = ApiClient.create(UserApi.class);
        // Sends the uploaded key to the server, which returns the user record with the resulting
        // image URL. That URL is cached and loaded into the head view, replacing the local
        // preview.
        api.updateOwnerIcon(mUserHelper.getSid(), key, new HttpCallback<MessageTo<UserInfoTo>>(this) {
            @Override
            public void success(MessageTo<UserInfoTo> msg, Response response) {
                if (msg.getSuccess() == 0){
                    String ImagePath= msg.getData().getImage();

                    mChangeHeadImage.setVisibility(View.GONE);
                    mChangeHeadImage.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
                    ivTag.setVisibility(View.GONE);

                    mUserHelper.getUserInfoTo().setImage(msg.getData().getImage());
                    displayImage(mNewHeadImage, ImagePath);
                }else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a non-empty nickname that differs from the cached one
        // is saved; otherwise a non-empty path is uploaded. At most one of the two runs.
        super.onBackPressed();

        /** 更新昵称 */
        if (!TextUtils.isEmpty(nickName.getText().toString())
                && !nickName.getText().toString().equals(mUserHelper.getUserInfoTo().getFamilyName())){
            changeNickName();
        }else if (!TextUtils.isEmpty(path)){
            uploadHeadImage(path);
        }
    }

    @Override
    protected Context getThisContext() {
        // Used here as the context for permission checks, toasts and the picker dialog.
        return this;
    }
}
