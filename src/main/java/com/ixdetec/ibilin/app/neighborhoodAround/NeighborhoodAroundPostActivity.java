/*
 * Composes a neighbor-circle post of text plus up to nine images. The stored service type picks
 * the post tag: "1" gives a help request and any other value a general post. Publish saves the
 * text as a draft and shows a progress dialog. Without images the post is sent at once. With
 * images an upload token is fetched and each image is put under a random UUID key. complete counts
 * the replies, and once all are back it sends the post with the keys joined by ';' or reports
 * failure. A successful post clears the draft and returns to NeighborhoodAroundActivity.
 */
package com.ixdetec.ibilin.app.neighborhoodAround;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.NeighborApi;
import com.mivilia.common.api.VendorApi;
import com.mivilia.common.widget.UploadImage;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.neighbor.NeighborPostParam;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.library.utils.ConfigUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.selector.MultiImageSelectorActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 邻居圈发帖："ServiceTypeTo"为"0"发布动态，"1"发布求助；未发布的内容保存为草稿("post_content")
 */
public class NeighborhoodAroundPostActivity extends BaseActivity implements View.OnClickListener, UpCompletionHandler {

    /**
     * Request code that onActivityResult checks to recognise the image selector's reply.
     */
    private static final int REQUEST_SELECT_IMAGE = 301;
    /**
     * Passed to the selector as its limit, and also used to hide the add button once reached.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    private EditText mContent;
    private FlowLayout mLayoutImages;
    private ImageView mAddImage;

    /**
     * 帖子类型 0:动态 1:求助
     */
    private int mPostTag = 0;

    /**
     * 已选图片的本地路径
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    /**
     * 上传图片的key，与mImagePaths一一对应；mUploaded为已回报的张数
     */
    private ArrayList<String> mImageKeys = new ArrayList<>();
    /**
     * mUploaded counts replies whether they succeed or fail; mUploadFailed turns true on any
     * failed one. publish resets both for each batch.
     */
    private int mUploaded = 0;
    private boolean mUploadFailed = false;

    /**
     * Created anew on each publish; every callback dismisses whichever dialog is current.
     */
    private CustomDialogFragment dialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhood_around_post);
        // Any stored value other than "1", including the default "0", yields tag 0.
        mPostTag = TextUtils.equals(ConfigUtil.getString(sp, MainApp.KeyValue.KEY_SEVERICE_TYPE, "0"), "1") ? 1 : 0;
        findById();
    }

    private void findById() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.et_post_content);
        mLayoutImages = (FlowLayout) findViewById(R.id.layout_post_images);
        mAddImage = (ImageView) findViewById(R.id.iv_add_image);
        mAddImage.setOnClickListener(this);

        if (mPostTag == 1) {
            mTitle.setText("发布求助");
            mContent.setHint("说说需要邻居帮什么忙吧…");
        } else {
            mTitle.setText("发布动态");
            mContent.setHint("分享新鲜事给邻居们…");
        }
        // Restores the saved draft and puts the cursor at its end.
        mContent.setText(ConfigUtil.getString(sp, MainApp.KeyValue.KEY_NEIGHBORHOOD_AROUND_POST_CONTENT, ""));
        mContent.setSelection(mContent.getText().length());
        // The add button gets the same size and margins as the image thumbnails.
        mAddImage.setLayoutParams(getImageLayoutParams());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_add_image:
                Intent intent = new Intent(getThisContext(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", false);
                intent.putExtra("max_select_count", MAX_IMAGE_COUNT);
                intent.putExtra("select_count_mode", 1);
                if (mImagePaths.size() > 0) {
                    // The current selection is passed so the selector starts with it; the result
                    // then replaces the whole list.
                    intent.putExtra("default_list", mImagePaths);
                }
                startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                break;
            case R.id.btn_publish:
                publish();
                break;
        }
    }

    private void publish() {
        String content = mContent.getText().toString().trim();
        // Trimmed first, so text made only of whitespace is rejected.
        if (TextUtils.isEmpty(content)) {
            AndTools.showToast(getThisContext(), mPostTag == 1 ? "请输入求助内容" : "请输入动态内容");
            return;
        }
        // Saved before sending so the text survives if publishing fails.
        saveDraft();
        dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        if (mImagePaths.isEmpty()) {
            addPost(content, null);
            return;
        }
        VendorApi api = ApiClient.create(VendorApi.class);
        api.getQnToken(new HttpCallback<MessageTo<String>>(getThisContext()) {
            @Override
            public void success(MessageTo<String> result, Response response) {
                if (result.getSuccess() == 0) {
                    // Reset before any upload starts; keys are added in the same order as
                    // mImagePaths, one per path.
                    mImageKeys.clear();
                    mUploaded = 0;
                    mUploadFailed = false;
                    UploadManager uploadManager = new UploadManager();
                    for (String path : mImagePaths) {
                        String key = UUID.randomUUID().toString();
                        mImageKeys.add(key);
                        // Each put reports back to this activity's complete method.
                        uploadManager.put(UploadImage.getImageUri(path), key, result.getData(),
                                NeighborhoodAroundPostActivity.this, null);
                    }
                } else {
                    dialogFragment.dismissAllowingStateLoss();
                    AndTools.showToast(getThisContext(), result.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                // The dialog is closed first, then the base callback handles the failure.
                super.failure(error);
            }
        });
    }

    /**
     * 每张图片上传完成后回调，全部完成后发布帖子，图片以';'分隔
     */
    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        mUploaded++;
        if (!info.isOK()) {
            mUploadFailed = true;
        }
        // Example with 3 images: the first two replies return here, and the third brings the count
        // to 3 and goes on. A failure does not stop the wait for the remaining replies.
        if (mUploaded < mImageKeys.size()) {
            return;
        }
        // A single failed image cancels the post; the user must publish again, which uploads every
        // image once more.
        if (mUploadFailed) {
            dialogFragment.dismissAllowingStateLoss();
            AndTools.showToast(getThisContext(), "图片上传失败，请重试");
        } else {
            // The text is read again at this point, so edits made during the upload are included.
            // Keys join as "k1;k2;k3".
            addPost(mContent.getText().toString().trim(), TextUtils.join(";", mImageKeys));
        }
    }

    private void addPost(String content, String images) {
        NeighborPostParam param = new NeighborPostParam();
        param.setApartmentSid(mHelper.getSid());
        param.setUserSid(mUserHelper.getSid());
        param.setPostContent(content);
        param.setPostImages(images);
        param.setPostTag(mPostTag);
        NeighborApi api = ApiClient.create(NeighborApi.class);
        api.addNeighborPost(param, new HttpCallback<MessageTo<NeighborPostTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<NeighborPostTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg.getSuccess() == 0) {
                    // The draft is cleared only after the server accepts the post.
                    ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_NEIGHBORHOOD_AROUND_POST_CONTENT, "");
                    AndTools.showToast(getThisContext(), "发布成功");
                    // 回到邻居圈，重新加载后显示新帖
                    Intent intent = new Intent(getThisContext(), NeighborhoodAroundActivity.class);
                    // CLEAR_TOP returns to the existing neighbor-circle screen instead of stacking
                    // a new one.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection, another request code or missing data leaves the current images
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_IMAGE && data != null) {
            mImagePaths.clear();
            mImagePaths.addAll(data.getStringArrayListExtra("select_result"));
            showImages();
        }
    }

    /**
     * 显示已选图片，加号放在最后，选满9张时隐藏
     */
    private void showImages() {
        // The thumbnails are rebuilt from scratch, and the add button is detached along with them.
        mLayoutImages.removeAllViews();
        for (String path : mImagePaths) {
            ImageView image = new ImageView(getThisContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(decodeThumbnail(path));
            image.setLayoutParams(getImageLayoutParams());
            mLayoutImages.addView(image);
        }
        // The add button is re-added last so it always follows the thumbnails.
        mLayoutImages.addView(mAddImage);
        // Example: 9 selected images give GONE; 8 or fewer keep the button visible.
        mAddImage.setVisibility(mImagePaths.size() < MAX_IMAGE_COUNT ? View.VISIBLE : View.GONE);
    }

    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = getImageSize();
        int sample = 1;
        // The factor doubles while both halved dimensions stay at or above size. Example:
        // 4000x3000 with size 240 goes 1, 2, 4, 8 and stops, since 3000/16 = 187 < 240.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at the chosen power-of-two reduction.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private int getImageSize() {
        // 每行4张，除去间距
        return (getScreenWidthPixels(getThisContext()) - 120) / 4;
    }

    private FlowLayout.LayoutParams getImageLayoutParams() {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(getImageSize(), getImageSize());
        // Margins are in pixels and set the gap between thumbnails in the flow layout.
        params.rightMargin = 10;
        params.topMargin = 10;
        return params;
    }

    /**
     * 保存草稿，下次进入时恢复
     */
    private void saveDraft() {
        ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_NEIGHBORHOOD_AROUND_POST_CONTENT, mContent.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // The draft is saved on every way out through back, including the title-bar back button.
        saveDraft();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed through onBackPressed so the draft save and slide transition
            // always apply; returning true consumes the event.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "邻居圈发帖";
    }
}
