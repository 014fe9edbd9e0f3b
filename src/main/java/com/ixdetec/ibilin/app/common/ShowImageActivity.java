/*
 * Shows one image in a zoomable view, taking its path from the "path" intent extra. A path
 * containing "storage" is decoded locally through Bimp and reveals the delete button; any other
 * path is loaded through displayImage. Pressing delete hands the path back to the caller with
 * result code 10086 and finishes this screen.
 */
package com.ixdetec.ibilin.app.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivilia.library.utils.ZoomImageView;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "ShowImageActivity";

    private ZoomImageView ivImage;
    /**
     * Image path from the launching intent; a null or empty value leaves the view blank.
     */
    private String mPath;
    private ImageButton mImageDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        findById();
        // The intent has to be read before initData, which depends on mPath.
        initIntentData();
        initData();
    }

    /**
     * 初始化控件
     */
    private void findById() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        ivImage = (ZoomImageView) findViewById(R.id.image_show);
        ivImage.setOnClickListener(this);
        mImageDelete = (ImageButton) findViewById(R.id.image_delete);
        mImageDelete.setOnClickListener(this);
    }

    /**
     * 获取intent值
     */

    private void initIntentData() {
        mPath = getIntent().getStringExtra("path");
    }

    /**
     * 加载图片显示
     */

    private void initData() {
        // An absent or empty path skips loading, leaving the image empty and the delete button as
        // the layout defines it.
        if (!TextUtils.isEmpty(mPath)) {
            // A path containing "storage" is treated as a newly taken local file: it is decoded
            // scaled down as the publish screens do, and the delete button is shown.
            if (mPath.contains("storage")) {
                //是新照片
                mImageDelete.setVisibility(View.VISIBLE);
                Log.d(TAG, mPath);
                Bitmap bitmap = Bimp.getBitmap(mPath);
                ivImage.setImageBitmap(bitmap);
            } else {
                //是旧照片
                displayImage(ivImage, mPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.image_delete:
                //是新的相片，可删除
                Intent intent = new Intent();
                intent.putExtra("path", mPath);
                // The caller receives the path in onActivityResult with result code 10086 and
                // decides what to remove; no file is deleted here.
                setResult(10086, intent);
                finish();
                break;
        }
    }
}
