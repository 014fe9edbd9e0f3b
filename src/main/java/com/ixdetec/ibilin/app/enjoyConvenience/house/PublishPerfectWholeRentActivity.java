/*
 * Collects the details of a whole-house rental listing and publishes them through the house API.
 * The details are room counts, area, floors, price, decoration, a description and up to nine
 * pictures. The form is filled from a HouseTo passed in the intent or, failing that, from a
 * HouseParam JSON draft saved under the "property" key. The chosen pictures live in the shared
 * list Bimp.tempSelectBitmap, which GridAdapter renders. When the user publishes, checking()
 * validates the form; if any picture path contains "storage", pictureSubmit() fetches an upload
 * token and uploads those files, complete() counts the callbacks, and only then does
 * submitPublish() send the listing with the image keys joined by ';'.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HouseApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.VendorApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.house.HouseParam;
import com.mivilia.ihome.module.house.HouseTo;
import com.mivilia.library.utils.ConfigUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.photo.activity.AlbumActivity;
import com.ixdetec.ibilin.app.photo.activity.GalleryActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;
import com.ixdetec.ibilin.app.photo.util.FileUtils;
import com.ixdetec.ibilin.app.photo.util.ImageItem;
import com.ixdetec.ibilin.app.photo.util.NoScrollGridView;
import com.ixdetec.ibilin.app.photo.util.PublicWay;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements UpCompletionHandler so that each UploadManager.put started in pictureSubmit reports
 * back to complete() on this activity.
 */
public class PublishPerfectWholeRentActivity extends BaseActivity implements View.OnClickListener, UpCompletionHandler {

    private  TextView mSittingRoom;//厅
    private  TextView mBedroom;//卧室
    private  TextView mToilet;//厕所
    private TextView  mArea;//面积
    private TextView  mPrice;//价格
    private TextView  mFloor;//所在楼层
    private TextView  mHouseDecoration;//装修
    private TextView  mAllFloor;//总楼层
    private TextView tvHouseDesc;//房屋描述

    private NoScrollGridView noScrollGridView;//图片选择
    private GridAdapter adapter;
    private String mHouseDesc;
    public static Bitmap bimap ;
    /**
     * Request code for the camera intent started in photo(), matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000001;
    private HouseTo mode;
    /**
     * Collects image keys, each followed by ';'. onClick adds paths without "storage" as they
     * stand, pictureSubmit adds a new UUID for each uploaded file, and submitPublish drops the
     * last ';', so "k1;k2;" is sent as "k1;k2".
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Counts complete() callbacks for the current batch and is reset in pictureSubmit before any
     * upload starts.
     */
    private int uploadedCount = 0;
    /**
     * Number of pictures in the batch that are not uploaded, so complete() knows how many
     * callbacks to wait for.
     */
    private int remoteCount = 0;
    /**
     * Set by any failed upload in the batch; when set, complete() shows a toast instead of
     * publishing.
     */
    private boolean uploadFailed = false;
    private CustomDialogFragment uploadDialog;//图片上传中的提示框
    /**
     * Absolute path of the file the camera was told to write. It is empty when no capture is
     * pending and is reset after every camera result.
     */
    private String photoPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.post_add_pic_ic);
        setContentView(R.layout.activity_publish_perfect_whole_rent);
        // Views must be looked up first: initIntentData writes into them and setData attaches
        // listeners to the grid.
        findById();
        initIntentData();
        setData();
    }
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mSittingRoom = (TextView) findViewById(R.id.sittingRoom);
        mBedroom = (TextView) findViewById(R.id.bedroom);
        mToilet = (TextView)  findViewById(R.id.toilet);
        mArea =  (TextView) findViewById(R.id.area);
        mAllFloor=(TextView) findViewById(R.id.all_floor);
        mFloor=(TextView)  findViewById(R.id.floor);
        mPrice=  (TextView) findViewById(R.id.price);
        RelativeLayout RlHouseDesc = (RelativeLayout)findViewById(R.id.rl_house_desc);
        RlHouseDesc.setOnClickListener(this);//房屋描述
        Button mBtnPublish = (Button)findViewById(R.id.btn_publish);
        mBtnPublish.setOnClickListener(this);//发布
        tvHouseDesc = (TextView) findViewById(R.id.tv_house_desc);
        mHouseDecoration=(TextView) findViewById(R.id.decoration);
        RelativeLayout RlHouseDecoration = (RelativeLayout)findViewById(R.id.rl_decoration);
        RlHouseDecoration.setOnClickListener(this);//装修类别
        noScrollGridView = (NoScrollGridView) findViewById(R.id.gridView);
        noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollGridView.setAdapter(adapter);
    }
    private void initIntentData() {
        // A HouseTo passed as "mode" takes priority over any saved draft.
        mode = (HouseTo) getIntent().getSerializableExtra("mode");
        if(mode!=null){
            initDatas();
        }else {
            // The draft is the JSON written by getHouseParam. A new HouseTo is built only to carry
            // the draft's propertySid, so a later save or publish keeps the same property id.
            String mStr = ConfigUtil.getString(sp, "property", "");
            if (!TextUtils.isEmpty(mStr)) {
                HouseParam param = JSON.parseObject(mStr,HouseParam.class);
                mode = new HouseTo();
                mode.setPropertySid(param.getPropertySid());
                initDraftData(param);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDraftData(HouseParam param) {
        if (!TextUtils.isEmpty(param.getHouseType())) {
            // The type string is "bedroom-sittingroom-toilet", as built in getHouseParam. Java's
            // split drops trailing empty parts, so "3--" gives one part and fills only the
            // bedroom, "3-2-" gives two parts, and "--" gives none.
            String[] type = param.getHouseType().split("-");
            if(type.length == 3) {
                mSittingRoom.setText(type[1]);
                mBedroom.setText(type[0]);
                mToilet.setText(type[2]);
            }else if(type.length == 2){
                mSittingRoom.setText(type[1]);
                mBedroom.setText(type[0]);
            }else if(type.length == 1){
                mBedroom.setText(type[0]);
            }
        }
        if(param.getHouseArea()!=null){
            mArea.setText(param.getHouseArea()+"");
        }
        if(!TextUtils.isEmpty(param.getHouseFloor())){
            // The floor string is "total-current". An unfilled form saves "-", which splits to
            // zero parts, so neither field is set.
            String[] s = param.getHouseFloor().split("-");
            if(s.length==1){
                mAllFloor.setText(s[0]);
            }else if(s.length==2){
                mAllFloor.setText(s[0]);
                mFloor.setText(s[1]);
            }
        }
        if(param.getHousePrice()!=null){
            mPrice.setText(param.getHousePrice()+"");
        }
        if(!TextUtils.isEmpty(param.getHouseDesc())){
            mHouseDesc = param.getHouseDesc();
            tvHouseDesc.setText("已添加描述");
        }
        if(!TextUtils.isEmpty(param.getHouseDecoration())){
            mHouseDecoration.setText(param.getHouseDecoration());
        }
        if(!TextUtils.isEmpty(param.getHouseImages())){
            // The ';'-joined paths are appended to the shared picture list with a path only and no
            // bitmap. Whatever the list already holds stays in front of them.
            String[] path = param.getHouseImages().split(";");
            for(String s:path){
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDatas() {
        // Unlike the draft path, this indexes the split directly, so it expects the type string to
        // have three parts and the floor string to have two.
        if (!TextUtils.isEmpty(mode.getHouseType())) {
            String[] type = mode.getHouseType().split("-");
            mSittingRoom.setText(type[1]);
            mBedroom.setText(type[0]);
            mToilet.setText(type[2]);
        }
        if(mode.getHouseArea()!=null){
            mArea.setText(mode.getHouseArea()+"");
        }
        if(!TextUtils.isEmpty(mode.getHouseFloor())){
            String[] s = mode.getHouseFloor().split("-");
            mAllFloor.setText(s[0]);
            mFloor.setText(s[1]);
        }
        if(mode.getHousePrice()!=null){
            mPrice.setText(""+mode.getHousePrice());
        }
        if(!TextUtils.isEmpty(mode.getHouseDesc())){
            mHouseDesc = mode.getHouseDesc();
            tvHouseDesc.setText("已添加描述");
        }
        if(!TextUtils.isEmpty(mode.getHouseDecoration())){
            mHouseDecoration.setText(mode.getHouseDecoration());
        }
        if(!TextUtils.isEmpty(mode.getHouseImages())){
            String[] path = mode.getHouseImages().split(";");
            for(String s:path){
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }
    private void setData() {
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // A position equal to the list size is the trailing add cell from
                // GridAdapter.getCount. Any lower position is an existing picture.
                if (position == Bimp.tempSelectBitmap.size()) {
                    Log.i("ddddddd", "----------");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int readStoragePermission = ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                        int writeStoragePermission = ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int cameraPermission = ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.CAMERA);
                        // On Android M and later, the picture source dialog opens only when
                        // storage read, storage write and camera are all granted. Otherwise this
                        // tap only requests them, with request code 1.
                        if (readStoragePermission != PackageManager.PERMISSION_GRANTED || writeStoragePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        1);
                            }
                        } else {
                            showDialog();
                        }
                    } else {
                        showDialog();
                    }
                } else {
                    // The form is saved as a draft before the gallery opens, so initIntentData can
                    // rebuild it if the activity is recreated. The gallery gets the tapped index
                    // in "ID".
                    Intent intent = new Intent(getThisContext(),
                            GalleryActivity.class);
                    ConfigUtil.saveString(sp, "property", getHouseParam());
                    intent.putExtra("position", "3");
                    intent.putExtra("ID", position);
                    intent.putExtra("number",9);
                    intent.putExtra("flag", "whole");
                    startActivity(intent);
                }
            }
        });
        noScrollGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops the grid from scrolling inside its parent,
                // while down and up events still reach the item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Saving an empty string clears the draft. onBackPressed then clears the picture
                // list and finishes the activities in PublicWay.activityList.
                ConfigUtil.saveString(sp, "property","");
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.rl_decoration://装修类别
                decorationShowDialog();
                break;
            case R.id.rl_house_desc://房屋描述
                // The label is set again only if HouseDescribeActivity returns RESULT_OK with
                // request code 2012. The current text goes out as "desc" so it can be edited.
                tvHouseDesc.setText("");
                Intent intent = new Intent(this,HouseDescribeActivity.class);
                intent.putExtra("desc",mHouseDesc);
                startActivityForResult(intent,2012);
                break;
            case R.id.btn_publish:
                // checking() returns true when the form is invalid, and it has already shown a
                // toast explaining why.
                if (!checking()) {
                    int count = 0;
                    // The buffer is cleared so that a repeated tap, for example after a failed
                    // upload, does not carry keys over from the last attempt.
                    stringBuffer.setLength(0);
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        // Paths containing "storage" are counted for upload. Every other path is
                        // added to the key list as it stands.
                        if (item.getImagePath().contains("storage")) {
                            count++;
                        }else{
                            stringBuffer.append(item.getImagePath()).append(";");
                        }
                    }
                    // With no pictures to upload, publishing starts at once with only the existing
                    // keys.
                    if(count>0){
                        pictureSubmit();
                    }else{
                        submitPublish();
                    }
                }
                break;
        }
    }
    private  void decorationShowDialog() {
        // Each of the four items copies its own label text into the decoration field and closes
        // the dialog; cancel closes it without a change.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_house_decoration, R.style.myDialogTheme);
        TextView Cancel = (TextView)dialog.findViewById(R.id.cancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView item01 = (TextView)dialog.findViewById(R.id.item01);
        item01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item01.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item02 = (TextView)dialog.findViewById(R.id.item02);
        item02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item02.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item03 = (TextView)dialog.findViewById(R.id.item03);
        item03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item03.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item04 = (TextView)dialog.findViewById(R.id.item04);
        item04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item04.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();

    }
    /**
     * A loading dialog is shown while the upload token is fetched and the pictures are uploaded. It
     * is dismissed on a failed or refused token request, or in complete() once every upload has
     * reported; publishing then goes on in submitPublish, which shows its own dialog.
     */
    private void pictureSubmit(){
        VendorApi api = ApiClient.create(VendorApi.class);
        uploadDialog = new CustomDialogFragment();
        uploadDialog.show(getSupportFragmentManager(), "");
        api.getQnToken(new HttpCallback<MessageTo<String>>(this){

            @Override
            public void success(MessageTo<String> msg, Response response) {
                // success == 0 means the server accepted the request. Any other value starts no
                // upload and shows the server's message.
                if(msg.getSuccess() == 0) {
                    String token = msg.getData();
                    // The counters are reset before any put call, so every callback in complete()
                    // compares against this batch only.
                    uploadedCount = remoteCount = 0;
                    uploadFailed = false;
                    UploadManager uploadManager = new UploadManager();
                    // The loop runs in list order, but the keys already in the buffer come first.
                    // For [local, remote, local], the buffer ends as "remote;uuid1;uuid2;".
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        if (item.getImagePath().contains("storage")) {
                            // A random UUID becomes both the upload key and the image key sent
                            // with the listing.
                            String mStrUUID = UUID.randomUUID().toString();
                            stringBuffer.append(mStrUUID).append(";");
                            // Passing this activity as the handler sends every completion,
                            // successful or not, to complete().
                            uploadManager.put(item.getImagePath(), mStrUUID, token, PublishPerfectWholeRentActivity.this, null);
                        }else {
                            remoteCount++;
                        }
                    }
                }else {
                    uploadDialog.dismissAllowingStateLoss();
                    Toast.makeText(getThisContext(), msg.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The base callback's failure handling runs after the loading dialog is closed.
                uploadDialog.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }
    private void showDialog() {
        // The dialog cannot be cancelled, so it closes only through one of its three buttons.
        final CustomDialog dialog = new CustomDialog(this,R.layout.dialog_pic_type, R.style.myDialogTheme);
        Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnCamera = (Button)dialog.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo();
                dialog.dismiss();
            }
        });
        Button btnAlbum = (Button)dialog.findViewById(R.id.btn_album);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is saved as a draft before the album opens, in the same way as before
                // the gallery. The album is started with request code 811 and a limit of 9
                // pictures.
                ConfigUtil.saveString(sp, "property",getHouseParam());
                Intent intent = new Intent(getThisContext(), AlbumActivity.class);
                intent.putExtra("number", 9);
                intent.putExtra("flag", "whole");
                startActivityForResult(intent, 811);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Serialises the current form to HouseParam JSON for the "property" draft. Area is parsed as a
     * float and price as an int, only when they are not empty, so those fields must hold numeric
     * text. The floor and type strings are always written, even when empty, for example "-" and
     * "--".
     */
    public String getHouseParam(){
        HouseParam houseParam=new HouseParam();
        if(mode!=null) {
            houseParam.setPropertySid(mode.getPropertySid());
        }
        if(!TextUtils.isEmpty(mArea.getText()))
        {
            houseParam.setHouseArea(Float.parseFloat(mArea.getText().toString()));
        }
        houseParam.setHouseDesc(mHouseDesc);
        houseParam.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        if(!TextUtils.isEmpty(mPrice.getText())){
            houseParam.setHousePrice(Integer.parseInt(mPrice.getText().toString()));
        }
        houseParam.setHouseType(mBedroom.getText().toString()+"-"+mSittingRoom.getText().toString()+"-"+mToilet.getText().toString());
        houseParam.setPublishType("1");
        houseParam.setHouseDecoration(mHouseDecoration.getText().toString());
        return JSON.toJSONString(houseParam);
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        private int selectedPosition = -1;
        private boolean shape;
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Message 1 is the only one handled. It redraws the grid from the shared
                        // list.
                        notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }
        public GridAdapter(Context context){
            inflater = LayoutInflater.from(context);
            mContext = context;
        }
        public void update() {
            loading();
        }
        @Override
        public int getCount() {
            // One extra cell is kept for adding a picture until the limit is reached: 4 pictures
            // give 5 cells, and 9 pictures give 9 cells with no add cell.
            return (Bimp.tempSelectBitmap.size() == 9) ? 9 : (Bimp.tempSelectBitmap.size() + 1);
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bound cell is given the square size from getLayoutParams, whether the view is
            // new or reused.
            holder.image.setLayoutParams(getLayoutParams(mContext));
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.post_add_pic_ic));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageItem item = Bimp.tempSelectBitmap.get(position);
                // Paths containing "storage" show the bitmap held by the ImageItem. Any other path
                // is passed to displayImage.
                if(item.getImagePath().contains("storage")){
                    holder.image.setImageBitmap(item.getBitmap());
                }else {
                    displayImage(holder.image,item.getImagePath());
                }
            }

            return convertView;
        }
        public class ViewHolder {
            public ImageView image;
        }
        public LinearLayout.LayoutParams getLayoutParams(Context mContext){
            int mScreenWidth = getScreenWidthPixels(mContext);
            // Four columns share the screen width minus 90 pixels. A 1080-pixel screen gives (1080
            // - 90) / 4 = 247 pixels a side.
            int mWidth = (mScreenWidth - 90) / 4;
            return new LinearLayout.LayoutParams(mWidth, mWidth);
        }
        /**
         * Does nothing unless shape was set to true first, as onActivityResult does. Each pass
         * sends one redraw message and clears shape, so one call sends at most one message. When
         * Bimp.max differs from the list size it is raised by one.
         */
        public  void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (adapter.isShape()) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter.setShape(false);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter.setShape(false);
                        }
                    }
                }
            }).start();
        }
    }
    @Override
    protected void onRestart() {
        // update() runs when the user comes back to this screen, for example from the album or
        // gallery. It redraws only if shape was already set.
        adapter.update();
        super.onRestart();
    }
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // mkdir creates only the last level of FileUtils.SDPATH. The file name is the current time
        // in milliseconds with a ".jpg" ending.
        File photoDir = new File(FileUtils.SDPATH);
        if(!photoDir.exists()){
            photoDir.mkdir();
        }
        String fileName =String.valueOf(System.currentTimeMillis());
        File mOutPhotoFile = new File(FileUtils.SDPATH ,fileName+".jpg");
        // The path is kept in a field because the camera returns no file reference.
        // onActivityResult reads it to build the new ImageItem.
        photoPath = mOutPhotoFile.getAbsolutePath();
        Uri uri = Uri.fromFile(mOutPhotoFile);
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
        // thumbnail in the result intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, including the description screen, whose label
        // then stays as onClick left it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // A photo is added only if a capture path is pending and the list holds fewer
                    // than 9 pictures. The path is cleared either way.
                    if(!TextUtils.isEmpty(photoPath)&&Bimp.tempSelectBitmap.size() < 9){
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(photoPath);
                        takePhoto.setBitmap(Bimp.getBitmap(photoPath));
                        Bimp.tempSelectBitmap.add(takePhoto);
                        adapter.setShape(true);
                        // onRestart's update() ran before this result arrived, so refresh here
                        adapter.update();
                    }
                    photoPath= "";
                    break;
                case 811:
                    adapter.setShape(true);
                    break;
                case 2012:
                    if (data != null) {
                        // The description comes back under "HouseDesc". An empty value clears both
                        // the stored text and the label.
                        mHouseDesc = data.getStringExtra("HouseDesc");
                        if(!TextUtils.isEmpty(mHouseDesc)){
                            tvHouseDesc.setText("已添加描述");
                        }else {
                            tvHouseDesc.setText("");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The rules are checked in order, and the first one that fails shows its toast, so only one
     * message appears per tap. Zero tests match exact strings: area rejects "0", "00" and "000",
     * and the floors reject "0" and "00".
     */
    private boolean checking(){
        boolean invalid = true;
        //验证户型
        if (TextUtils.isEmpty(mSittingRoom.getText()) || TextUtils.isEmpty(mBedroom.getText()) || TextUtils.isEmpty(mToilet.getText())) {
            Toast.makeText(this, "户型还空着没填哦", Toast.LENGTH_LONG).show();
        } else if ("0".equals(mSittingRoom.getText().toString()) || "0".equals(mBedroom.getText().toString()) || "0".equals(mToilet.getText().toString())) {
            Toast.makeText(this, "室厅卫不能为0哦", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(mArea.getText())){
            Toast.makeText(this, "面积还空着没填哦", Toast.LENGTH_LONG).show();
        }else if("0".equals(mArea.getText().toString())||"00".equals(mArea.getText().toString())||"000".equals(mArea.getText().toString())){
            Toast.makeText(this, "面积不能为0哦", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(mAllFloor.getText())||TextUtils.isEmpty(mFloor.getText())){
            Toast.makeText(this, "楼层还空着没填哦", Toast.LENGTH_LONG).show();
        }else if("0".equals(mAllFloor.getText().toString())||"00".equals(mAllFloor.getText().toString())||"0".equals(mFloor.getText().toString())||"00".equals(mFloor.getText().toString())){
            AndTools.showToast(this, "楼层不能为0哦");
        }else if(Integer.parseInt(mAllFloor.getText().toString())<Integer.parseInt(mFloor.getText().toString())){
            AndTools.showToast(this, "层高不能大于楼高哦");
        }else if(TextUtils.isEmpty(mPrice.getText())){
            AndTools.showToast(this, "价格还空着没填哦");
        }else {
            invalid = false;
        }
        return invalid;
    }
    /**
     * Called only after checking() passes, so area, floors and price are filled. It adds the ids
     * and phone number from the signed-in user's helpers to the form fields.
     */
    private void submitPublish(){
        HouseParam param = new HouseParam();
        if(mode!=null&&!TextUtils.isEmpty(mode.getPropertySid())) {
            param.setPropertySid(mode.getPropertySid());
        }
        param.setApartmentSid(mHelper.getSid());
        param.setHouseArea(Float.parseFloat(mArea.getText().toString()));
        param.setHouseDesc(mHouseDesc);
        param.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        // An empty buffer does not end with ';', so when there are no pictures no image list is
        // set at all.
        if(stringBuffer.toString().endsWith(";")){
            param.setHouseImages(stringBuffer.toString().substring(0, stringBuffer.toString().lastIndexOf(";")));
        }
        param.setHousePhone(mUserHelper.getPhone());
        param.setHousePrice(Integer.parseInt(mPrice.getText().toString()));
        param.setPublishOwnerSid(mUserHelper.getSid());
        param.setHouseType(mBedroom.getText().toString() + "-" + mSittingRoom.getText().toString() + "-" + mToilet.getText().toString());
        param.setPublishType("1");
        param.setHouseDecoration(mHouseDecoration.getText().toString());
        HouseApi api = ApiClient.create(HouseApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.publishHouseInfo(param,new HttpCallback<MessageTo<HouseTo>>(PublishPerfectWholeRentActivity.this){

            @Override
            public void success(MessageTo<HouseTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if(msg.getSuccess() == 0){
                    // After a successful publish, the draft is cleared, every activity in
                    // PublicWay.activityList is finished and the shared picture list is emptied.
                    // MyRoomProductionActivity is then opened with CLEAR_TOP.
                    ConfigUtil.saveString(sp, "property","");
                    for (Activity activity : PublicWay.activityList) {
                        activity.finish();
                    }
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent(getThisContext(), MyRoomProductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    // When success is not 0, the server's message is shown and the form, pictures
                    // and draft are kept, so the user can try again.
                    Toast.makeText(getThisContext(), msg.getMessage(),Toast.LENGTH_LONG).show();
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
    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
        // This runs once per UploadManager.put call, whether that upload succeeded or failed. A
        // failed upload is remembered, and then nothing is published.
        uploadedCount ++;
        if(!responseInfo.isOK()){
            uploadFailed = true;
        }
        // Each finished upload bumps uploadedCount. Images whose path has no "storage" were already
        // uploaded and are counted in remoteCount, so publishing starts once every local image has
        // reported. Example: 5 selected, 2 already remote, so it submits on the 3rd callback.
        if(uploadedCount == Bimp.tempSelectBitmap.size()-remoteCount){
            uploadDialog.dismissAllowingStateLoss();
            if(uploadFailed){
                Toast.makeText(getThisContext(), "图片上传失败，请重试",Toast.LENGTH_LONG).show();
            }else {
                submitPublish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The shared picture list is emptied and the other publishing activities are finished, but
        // the draft is not cleared here. The back button in onClick and onKeyDown clear it before
        // this runs.
        super.onBackPressed();
        Bimp.tempSelectBitmap.clear();
        for (Activity activity : PublicWay.activityList) {
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key clears the draft first. super.onKeyDown then leads to
            // onBackPressed, which clears the list and finishes the activities again.
            ConfigUtil.saveString(sp,"property","");
            Bimp.tempSelectBitmap.clear();
            for (Activity activity : PublicWay.activityList) {
                activity.finish();
            }
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override
    protected Context getThisContext() {
        return this;
    }
}
