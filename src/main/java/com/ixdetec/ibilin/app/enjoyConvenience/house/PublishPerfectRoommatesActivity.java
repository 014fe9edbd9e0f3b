/*
 * Runs a form for publishing a roommate listing: room counts, rent type, area, floors, price,
 * decoration, a free-text description and up to nine photos. On creation it fills the form from a
 * HouseTo passed as the "mode" extra, or else from a draft JSON kept under the "property" key, and
 * it adds the saved image paths to the shared Bimp.tempSelectBitmap list that GridAdapter draws.
 * Publishing runs checking(), then pictureSubmit() if any image path contains "storage", and
 * complete() calls submitPublish() once every upload has reported back; with no such images
 * submitPublish() runs directly. stringBuffer carries the image list from the publish click
 * through the uploads to the request, and the "property" draft is written before the album or
 * gallery opens and cleared on back or after a successful publish.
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
import android.widget.EditText;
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
 * 找室友 - 完美室友
 */
public class PublishPerfectRoommatesActivity extends BaseActivity implements View.OnClickListener, UpCompletionHandler {

    private TextView mRentType;                     // 出租类型
    private TextView mHouseDesc;                    // 房屋描述
    private TextView mArea;                         // 面积
    private TextView mAllFloor;                     // 总楼层
    private TextView mFloor;                        // 所在楼层
    private TextView mPrice;                        // 租金
    private TextView mHouseDecoration;              // 装修情况
    /**
     * The three room counts are sent as bedroom-sitting-toilet, so counts of 3, 1 and 2 become
     * "3-1-2", and the loaders split that string back in the same order.
     */
    private EditText mSittingRoom;                  // 客厅
    private EditText mBedRoom;                      // 卧室
    private EditText mToilet;                       // 卫生间

    /**
     * Static, so every new instance of this activity overwrites it in onCreate with the decoded
     * add-photo drawable.
     */
    public static Bitmap bimap;
    private NoScrollGridView noScrollGridView;
    /**
     * The loading thread in GridAdapter reaches the adapter through this outer field, not through
     * its own instance, so it must be assigned before update() runs.
     */
    private GridAdapter adapter = null;
    /**
     * Holds the full description text that is sent with the listing; mHouseDesc only shows a fixed
     * marker when this is non-empty.
     */
    private String mHouseDesrStr = "";
    /**
     * Collects the image list for one publish: the click handler resets it and appends remote
     * paths, pictureSubmit appends the upload keys, and submitPublish removes the final ";".
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Request code for the camera intent; onActivityResult also uses the literals 811 for the
     * album and 202 for the description screen.
     */
    private static final int TAKE_PICTURE = 0x000001;
    /**
     * Counts upload callbacks received by complete() in the current batch; reset to 0 when a new
     * upload token arrives.
     */
    private int uploadedCount = 0;
    /**
     * Null for a fresh listing with no draft. When a draft is loaded it is a new HouseTo that only
     * carries the property sid, so that getHouseParam and submitPublish can send the sid again.
     */
    private HouseTo mode = null;
    /**
     * Number of images in the list whose path lacks "storage" and so needs no upload; complete()
     * subtracts it to know how many callbacks to expect.
     */
    private int remoteCount = 0;
    /**
     * Set by any failed upload in a batch and not cleared again until the next token arrives, so
     * one failure blocks the publish for the whole batch.
     */
    private boolean uploadFailed = false;
    private CustomDialogFragment uploadDialog;      // 图片上传中的提示框
    /**
     * Output path of the camera shot in progress; photo() fills it and onActivityResult empties
     * it, so a stale path is not added twice.
     */
    private String photoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findById must run first because initIntentData writes into the views it looks up, and
        // setData then attaches the grid's click and touch listeners.
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.post_add_pic_ic);
        setContentView(R.layout.activity_publish_perfect_roommates_information);
        findById();
        initIntentData();
        setData();
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    /**
     * 初始化ID
     */
    private void findById() {
        // Both the rent type row and its text view open the same dialog, so a tap on either part
        // of the row works.
        findViewById(R.id.back).setOnClickListener(this);
        RelativeLayout mRlRentType = (RelativeLayout) findViewById(R.id.rl_rent_type);
        mRlRentType.setOnClickListener(this);
        mRentType = (TextView) findViewById(R.id.rent_type);
        mRentType.setOnClickListener(this);
        RelativeLayout mRlHouseDesc = (RelativeLayout) findViewById(R.id.rl_house_desc);
        mRlHouseDesc.setOnClickListener(this);
        mHouseDesc = (TextView) findViewById(R.id.tv_house_desc);
        mArea = (TextView) findViewById(R.id.area);
        mAllFloor = (TextView) findViewById(R.id.all_floor);
        mFloor = (TextView) findViewById(R.id.floor);
        mPrice = (TextView) findViewById(R.id.price);
        RelativeLayout mRlHouseDecoration = (RelativeLayout) findViewById(R.id.rl_decoration);
        mHouseDecoration = (TextView) findViewById(R.id.decoration);
        mRlHouseDecoration.setOnClickListener(this);
        Button mBtnPublish = (Button) findViewById(R.id.btn_publish);
        mBtnPublish.setOnClickListener(this);
        mSittingRoom = (EditText) findViewById(R.id.sittingRoom);
        mBedRoom = (EditText) findViewById(R.id.bedroom);
        mToilet = (EditText) findViewById(R.id.toilet);
        /* 上传图片 */
        noScrollGridView = (NoScrollGridView) findViewById(R.id.gridView);
        // The transparent selector removes the pressed highlight from grid cells.
        noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // shape is still false at this point, so the thread that update() starts ends without
        // posting a refresh; the grid reads the list size when it is first laid out.
        adapter.update();
        noScrollGridView.setAdapter(adapter);
    }

    /**
     * 转换上个页面的数据
     */
    private void initIntentData() {
        // A HouseTo in the intent means a listing is being edited. Without one, a non-empty draft
        // under "property" is parsed into a HouseParam and used to refill the form.
        mode = (HouseTo) getIntent().getSerializableExtra("mode");
        if (mode != null) {
            initDatas();
        } else {
            // The draft is an empty string after back navigation or a successful publish, and then
            // the form stays blank and mode stays null.
            String mStr = ConfigUtil.getString(sp, "property", "");
            if (!TextUtils.isEmpty(mStr)) {
                HouseParam param = JSON.parseObject(mStr, HouseParam.class);
                mode = new HouseTo();
                mode.setPropertySid(param.getPropertySid());
                initDraftData(param);
            }
        }
    }

    /**
     * 初始化数据的值
     * @param param
     */
    @SuppressLint("SetTextI18n")
    private void initDraftData(HouseParam param) {
        // The room string is read only when a publish type is present. Java's split drops trailing
        // empty parts, so "3-1-2" fills all three fields, a draft saved with an empty toilet field
        // as "3-1-" gives two parts, and "3--" gives the single part "3" for the bedroom field.
        if (!TextUtils.isEmpty(param.getPublishType())) {
            String[] type = param.getHouseType().split("-");
            if (type.length == 3) {
                mSittingRoom.setText(type[1]);
                mBedRoom.setText(type[0]);
                mToilet.setText(type[2]);
            } else if (type.length == 2) {
                mSittingRoom.setText(type[1]);
                mBedRoom.setText(type[0]);
            } else if (type.length == 1) {
                mBedRoom.setText(type[0]);
            }
        }
        // The rent type is restored only when the draft also has a publish type, the same
        // condition used for the room counts.
        if (!TextUtils.isEmpty(param.getPublishType()) && !TextUtils.isEmpty(param.getRentType())) {
            mRentType.setText(param.getRentType());
        }
        if (param.getHouseArea() != null) {
            mArea.setText(String.valueOf(param.getHouseArea()));
        }
        // The floor string is total-then-current: "12-5" sets a total of 12 and a floor of 5,
        // while "12-" splits to one part and fills only the total.
        if (!TextUtils.isEmpty(param.getHouseFloor())) {
            String[] s = param.getHouseFloor().split("-");
            if (s.length == 1) {
                mAllFloor.setText(s[0]);
            } else if (s.length == 2) {
                mAllFloor.setText(s[0]);
                mFloor.setText(s[1]);
            }
        }
        if (param.getHousePrice() != null) {
            // Adding "" turns the numeric price into text for the view.
            mPrice.setText(param.getHousePrice() + "");
        }
        if (!TextUtils.isEmpty(param.getHouseDesc())) {
            // The description text is kept in the field and only a marker is shown, so the text
            // stays available for the next edit and for publishing.
            mHouseDesrStr = param.getHouseDesc();
            mHouseDesc.setText("已添加描述");
        }
        if (!TextUtils.isEmpty(param.getHouseDecoration())) {
            mHouseDecoration.setText(param.getHouseDecoration());
        }
        // Saved images are joined by ";". Each path becomes a path-only ImageItem appended to the
        // shared list, and getView later decides from the path whether to draw the item's bitmap
        // or load it by path.
        if (!TextUtils.isEmpty(param.getHouseImages())) {
            String[] path = param.getHouseImages().split(";");
            for (String s : path) {
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }

    /**
     * 初始化数据的值
     */
    @SuppressLint("SetTextI18n")
    private void initDatas() {
        // Reads an existing listing the same way initDraftData reads a draft, with the room string
        // in bedroom-sitting-toilet order such as "2-1-1" giving 2 bedrooms, 1 sitting room and 1
        // toilet.
        if (!TextUtils.isEmpty(mode.getPublishType())) {
            // Unlike initDraftData, this branch reads all three house type parts and both floor parts
            // without checking the length.
            String[] type = mode.getHouseType().split("-");
            mBedRoom.setText(type[0]);
            mSittingRoom.setText(type[1]);
            mToilet.setText(type[2]);
        }
        if (!TextUtils.isEmpty(mode.getPublishType()) && !TextUtils.isEmpty(mode.getRentType())) {
            mRentType.setText(mode.getRentType());
        }
        if (mode.getHouseArea() != null) {
            mArea.setText(String.valueOf(mode.getHouseArea()));
        }
        // The same total-then-current floor format as the draft, for example "18-7".
        if (!TextUtils.isEmpty(mode.getHouseFloor())) {
            String[] s = mode.getHouseFloor().split("-");
            mAllFloor.setText(s[0]);
            mFloor.setText(s[1]);
        }
        if (mode.getHousePrice() != null) {
            mPrice.setText(mode.getHousePrice() + "");
        }
        if (!TextUtils.isEmpty(mode.getHouseDesc())) {
            mHouseDesrStr = mode.getHouseDesc();
            mHouseDesc.setText("已添加描述");
        }
        if (!TextUtils.isEmpty(mode.getHouseDecoration())) {
            mHouseDecoration.setText(mode.getHouseDecoration());
        }
        // Listing images are added to the shared list as path-only items, like draft images.
        if (!TextUtils.isEmpty(mode.getHouseImages())) {
            String[] path = mode.getHouseImages().split(";");
            for (String s : path) {
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }

    /**
     * Wires the photo grid: the trailing add cell starts a capture or album pick, and any other
     * cell opens GalleryActivity for that image.
     */
    private void setData() {
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // GridAdapter places the add cell right after the last image, so a position equal
                // to the list size means the add cell was tapped.
                if (position == Bimp.tempSelectBitmap.size()) {
                    // On Android M and later, if any of storage read, storage write or camera is
                    // missing, all three are requested with code 1 and no picker opens on this
                    // tap; showDialog runs only when all three are granted or on older versions.
                    Log.i("ddddddd", "----------");
                    // 最新版本的android系统请求必要的权限代码
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                            && ((ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            || (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            || (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))) {
                        //请求权限
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                        }
                    } else {
                        showDialog();
                    }
                } else {
                    Intent intent = new Intent(getThisContext(), GalleryActivity.class);
                    // Saves the current form as a draft before leaving, in the same JSON that
                    // initIntentData reads back when the activity is created without a "mode"
                    // extra.
                    ConfigUtil.saveString(sp, "property", getHouseParam());
                    // Passes the tapped index as "ID" together with the nine-image limit and the
                    // "roommate" flag to the gallery screen.
                    intent.putExtra("position", "3");
                    intent.putExtra("ID", position);
                    intent.putExtra("number", 9);
                    intent.putExtra("flag", "roommate");
                    startActivity(intent);
                }
            }
        });
        // Returning true for ACTION_MOVE consumes drag events so the grid does not scroll on its
        // own, while taps still reach the item click listener.
        noScrollGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * 添加租房信息
     * @return HouseJsonStr
     */
    public String getHouseParam() {
        // Builds the draft JSON from the current views. Empty fields leave empty parts, so a
        // bedroom count of 2 with the other two fields empty becomes "2--". Price and area are
        // parsed and set only when their text is non-empty.
        HouseParam houseParam = new HouseParam();
        if (mode != null) {
            houseParam.setPropertySid(mode.getPropertySid());
        }
        // Same bedroom-sitting-toilet order as submitPublish, so a saved draft splits back into
        // the right fields.
        houseParam.setHouseType(mBedRoom.getText().toString() + "-" + mSittingRoom.getText().toString() + "-" + mToilet.getText().toString());
        if (!TextUtils.isEmpty(mPrice.getText())) {
            houseParam.setHousePrice(Integer.parseInt(mPrice.getText().toString()));
        }
        // A total of 12 and a floor of 5 are joined as "12-5"; an empty floor gives "12-".
        houseParam.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        if (!TextUtils.isEmpty(mArea.getText())) {
            houseParam.setHouseArea(Float.parseFloat(mArea.getText().toString()));
        }
        houseParam.setPublishType("2");                                         // 找室友
        houseParam.setHouseDesc(mHouseDesrStr);                                 // 房屋描述
        houseParam.setRentType(mRentType.getText().toString());                 // 出租类型
        if (!TextUtils.isEmpty(mHouseDecoration.getText())) {
            houseParam.setHouseDecoration(mHouseDecoration.getText().toString()); // 装修情况
        }
        return JSON.toJSONString(houseParam);
    }

    @Override
    protected void onRestart() {
        // Restarting after the album or gallery screens triggers the refresh that loading()
        // performs when shape is set.
        adapter.update();
        super.onRestart();
    }

    /**
     * Starts the camera with a file output. The directory under FileUtils.SDPATH is created if
     * missing, which mkdir does only for its last path level. The file gets a millisecond-count
     * name such as 1234567890123.jpg, so repeated shots do not overwrite each other.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoDir = new File(FileUtils.SDPATH);
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        String fileName = String.valueOf(System.currentTimeMillis());
        File mOutPhotoFile = new File(FileUtils.SDPATH, fileName + ".jpg");
        // The path is kept in the field because the camera result does not return it;
        // onActivityResult reads it back.
        photoPath = mOutPhotoFile.getAbsolutePath();
        Uri uri = Uri.fromFile(mOutPhotoFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, album or description screen leaves the
     * form as it was, and photoPath is not cleared on a cancelled shot.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Album return: this only marks the adapter so that the next update() posts one
                // grid refresh.
                case 811:
                    adapter.setShape(true);
                    break;
                case TAKE_PICTURE:
                    // The shot is added only while the list holds fewer than 10 items. The item
                    // gets both its path and a bitmap, so getView can draw it directly because the
                    // path contains "storage".
                    if (!TextUtils.isEmpty(photoPath) && Bimp.tempSelectBitmap.size() < 10) {
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(photoPath);
                        takePhoto.setBitmap(Bimp.getBitmap(photoPath));
                        Bimp.tempSelectBitmap.add(takePhoto);
                        adapter.setShape(true);
                        // onRestart's update() ran before this result arrived, so refresh here
                        adapter.update();
                    }
                    // Cleared whether or not the shot was added, so a later result cannot reuse an
                    // old path.
                    photoPath = "";
                    break;
                // Result of the description screen; an empty or missing text clears the marker,
                // and mHouseDesrStr takes whatever text came back.
                case 202:
                    if (data != null) {
                        mHouseDesrStr = data.getStringExtra("HouseDesc");
                        if (!TextUtils.isEmpty(mHouseDesrStr)) {
                            mHouseDesc.setText("已添加描述");
                        } else {
                            mHouseDesc.setText("");
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Grid adapter over the shared Bimp.tempSelectBitmap list plus one trailing add cell. Three
     * images give four cells, positions 0 to 2 for images and 3 for the add cell, and at nine
     * images the count stops at 9, so the add cell is no longer shown.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        /**
         * Refresh flag: set true when new images arrive and cleared by the loading thread after it
         * posts one refresh message.
         */
        private boolean shape;
        private Context mContext;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void update() {
            loading();
        }

        /**
         * For example, 8 images give 9 cells with the add cell last, and 9 images also give 9
         * cells with no add cell.
         */
        public int getCount() {
            if (Bimp.tempSelectBitmap.size() == 9) {
                return 9;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        /**
         * getItem and getItemId return constants, so click handling works only from the position
         * and the shared list.
         */
        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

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
            // Every cell gets the same square size from getLayoutParams, whether the view is new
            // or recycled.
            holder.image.setLayoutParams(getLayoutParams(mContext));
            // The add cell re-decodes the drawable each time it is drawn.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.post_add_pic_ic));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // 判断是新添加的还是从网络获取的
                ImageItem item = Bimp.tempSelectBitmap.get(position);
                // A path containing "storage" is treated as a local file whose bitmap is already
                // in the item. Any other path is handed to displayImage to load by path, which is
                // how images from an existing listing are shown.
                if (item.getImagePath().contains("storage")) {
                    holder.image.setImageBitmap(item.getBitmap());
                } else {
                    displayImage(holder.image, item.getImagePath());
                }
            }
            return convertView;
        }

        /**
         * Four cells per row with 90 px taken off the screen width. On a 1080 px screen, (1080 -
         * 90) / 4 = 247 after integer division, so each cell is 247 by 247 px.
         */
        public LinearLayout.LayoutParams getLayoutParams(Context context) {
            int mScreenWidth = getScreenWidthPixels(context);
            int mWidth = (mScreenWidth - 90) / 4;
            return new LinearLayout.LayoutParams(mWidth, mWidth);
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created when the adapter is built in onCreate, so it handles messages on the main
         * thread; the loading thread sends message 1 here because notifyDataSetChanged must not
         * run on a background thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // 有新图片时通知列表刷新
        public void loading() {
            // The loop runs at most once. When shape is set, both branches post one refresh and
            // clear shape, and the first branch also raises Bimp.max by one when it differs from
            // the list size; for example, max 2 with 4 images becomes 3. When shape is false,
            // nothing is posted.
            new Thread(new Runnable() {
                public void run() {
                    while (adapter.isShape()) {
                        if (Bimp.max != Bimp.tempSelectBitmap.size()) {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter.setShape(false);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter.setShape(false);
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The back button and the publish button each run a multi-step flow; the other cases open the
     * pickers and the description screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Clearing the draft and the shared image list means the next visit starts empty.
                // The activities in PublicWay.activityList are finished so that photo screens do
                // not stay behind in the task.
                ConfigUtil.saveString(sp, "property", "");
                Bimp.tempSelectBitmap.clear();
                for (Activity activity : PublicWay.activityList) {
                    activity.finish();
                }
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // checking() returns true when something is invalid, so the branch runs only for a
            // valid form. Images whose path contains "storage" are counted for upload, and all
            // other paths go straight into stringBuffer.
            case R.id.btn_publish:
                if (!checking()) {
                    int count = 0;
                    // The buffer persists across taps, so it must be emptied or a second publish
                    // would repeat the earlier paths.
                    stringBuffer.setLength(0);
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        if (item.getImagePath().contains("storage")) {
                            count++;
                        } else {
                            stringBuffer.append(item.getImagePath());
                            stringBuffer.append(";");
                        }
                    }
                    // Any local image means uploading first, and complete() then publishes. With
                    // none, the remote paths already in the buffer are published at once.
                    if (count > 0) {
                        pictureSubmit();
                    } else {
                        submitPublish();
                    }
                }
                break;
            case R.id.rl_rent_type:
                rentTypeDialog();
                break;
            case R.id.rent_type:
                rentTypeDialog();
                break;
            // The marker is cleared before the description screen opens and set again by result
            // 202 when text comes back.
            case R.id.rl_house_desc:
                mHouseDesc.setText("");
                Intent intent = new Intent(this, HouseDescribeActivity.class);
                intent.putExtra("desc", mHouseDesrStr);
                startActivityForResult(intent, 202);
                break;
            case R.id.rl_decoration:
                showDecorationDialog();
                break;
        }
    }

    /**
     * 合租类型弹框
     */
    private void rentTypeDialog() {
        // The header text closes the dialog, and each of the four options copies its own label
        // into mRentType. A tap outside the dialog also cancels it.
        final CustomDialog dialog = new CustomDialog(PublishPerfectRoommatesActivity.this, R.layout.activity_roommates_type, R.style.myDialogTheme);
        TextView mType = (TextView) dialog.findViewById(R.id.type);
        final TextView type01 = (TextView) dialog.findViewById(R.id.type_01);
        final TextView type02 = (TextView) dialog.findViewById(R.id.type_02);
        final TextView type03 = (TextView) dialog.findViewById(R.id.type_03);
        final TextView type04 = (TextView) dialog.findViewById(R.id.type_04);
        mType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        type01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRentType.setText(type01.getText().toString());
                dialog.dismiss();
            }
        });
        type02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRentType.setText(type02.getText().toString());
                dialog.dismiss();
            }
        });
        type03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRentType.setText(type03.getText().toString());
                dialog.dismiss();
            }
        });
        type04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRentType.setText(type04.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * 弹出装修选择
     */
    private void showDecorationDialog() {
        // Same pattern for decoration: cancel closes the dialog and each of the four items copies
        // its label into mHouseDecoration. The dialog can be cancelled with back but does not set
        // outside-touch cancelling.
        final CustomDialog dialog = new CustomDialog(PublishPerfectRoommatesActivity.this, R.layout.dialog_house_decoration, R.style.myDialogTheme);
        TextView Cancel = (TextView) dialog.findViewById(R.id.cancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView item01 = (TextView) dialog.findViewById(R.id.item01);
        item01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item01.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item02 = (TextView) dialog.findViewById(R.id.item02);
        item02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item02.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item03 = (TextView) dialog.findViewById(R.id.item03);
        item03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseDecoration.setText(item03.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView item04 = (TextView) dialog.findViewById(R.id.item04);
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
     * Shows a progress dialog and requests an upload token. Each local image then gets a random
     * UUID as its key, the key is appended to stringBuffer, and the file is uploaded with this
     * activity as the completion handler, so complete() runs once per file.
     */
    private void pictureSubmit() {
        VendorApi api = ApiClient.create(VendorApi.class);
        uploadDialog = new CustomDialogFragment();
        uploadDialog.show(getSupportFragmentManager(), "");
        api.getQnToken(new HttpCallback<MessageTo<String>>(this) {
            @Override
            public void success(MessageTo<String> msg, Response response) {
                // The progress dialog stays until complete() has heard from every upload. A
                // non-zero success code closes it and shows the server's message.
                if (msg.getSuccess() == 0) {
                    String token = msg.getData();
                    // Both counters and the failure flag are reset for the new batch before any
                    // upload is started.
                    uploadedCount = remoteCount = 0;
                    uploadFailed = false;
                    UploadManager uploadManager = new UploadManager();
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        if (item.getImagePath().contains("storage")) {
                            // Keys are appended after the remote paths added by the click handler,
                            // so the published order groups remote images first. A grid of [local
                            // A, remote r1] yields "r1;<key for A>;".
                            String mStrUUID = UUID.randomUUID().toString();
                            stringBuffer.append(mStrUUID);
                            stringBuffer.append(";");
                            uploadManager.put(item.getImagePath(), mStrUUID, token, PublishPerfectRoommatesActivity.this, null);
                        } else {
                            // remoteCount counts the server-side images so that complete() knows how
                            // many uploads to wait for. Like uploadedCount, it starts again at 0 above.
                            remoteCount++;
                        }
                    }
                } else {
                    // The server refused the token, so nothing is uploaded; the dialog is closed
                    // and the server message is shown.
                    uploadDialog.dismissAllowingStateLoss();
                    Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                uploadDialog.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    /**
     * The picker dialog cannot be cancelled by outside taps or back, so only its three buttons
     * close it. The camera button starts photo(), and the album button saves a draft and starts
     * AlbumActivity with request code 811 and a limit of 9.
     */
    private void showDialog() {
        final CustomDialog dialog = new CustomDialog(PublishPerfectRoommatesActivity.this, R.layout.dialog_pic_type, R.style.myDialogTheme);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnCamera = (Button) dialog.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photo();
                dialog.dismiss();
            }
        });
        Button btnAlbum = (Button) dialog.findViewById(R.id.btn_album);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draft is written before leaving so the form can be rebuilt by initIntentData
                // if the activity is created again.
                ConfigUtil.saveString(sp, "property", getHouseParam());
                Intent intent = new Intent(getThisContext(), AlbumActivity.class);
                intent.putExtra("number", 9);
                intent.putExtra("flag", "roommate");
                startActivityForResult(intent, 811);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断数据的值
     * @return 有未填或不合法的项时返回true
     */
    private boolean checking() {
        // Starts as invalid and becomes false only after every check passes. Checks run in order
        // and only the first failure shows its toast: room counts present, none of them "0", area
        // present, area not "0", "00" or "000", both floors present, total not below current,
        // neither floor "0" or "00", price present.
        boolean invalid = true;
        if (TextUtils.isEmpty(mSittingRoom.getText()) || TextUtils.isEmpty(mBedRoom.getText()) || TextUtils.isEmpty(mToilet.getText())) {
            AndTools.showToast(this, "户型还空着没填哦");
        } else if ("0".equals(mSittingRoom.getText().toString()) || "0".equals(mBedRoom.getText().toString()) || "0".equals(mToilet.getText().toString())) {
            Toast.makeText(this, "室厅卫不能为0哦", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mArea.getText())) {
            Toast.makeText(this, "面积还空着没填哦", Toast.LENGTH_LONG).show();
        } else if ("0".equals(mArea.getText().toString()) || "00".equals(mArea.getText().toString()) || "000".equals(mArea.getText().toString())) {
            Toast.makeText(this, "面积不能为0哦", Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(mAllFloor.getText()) && !TextUtils.isEmpty(mFloor.getText())) {
            // Compares the floors as numbers: a total of "5" with a floor of "12" shows the height
            // message, while "12" and "5" pass.
            if (Integer.parseInt(mAllFloor.getText().toString()) < Integer.parseInt(mFloor.getText().toString())) {
                Toast.makeText(this, "层高不能大于楼高哦", Toast.LENGTH_LONG).show();
            } else {
                if ("0".equals(mAllFloor.getText().toString()) || "00".equals(mAllFloor.getText().toString()) || "0".equals(mFloor.getText().toString()) || "00".equals(mFloor.getText().toString())) {
                    Toast.makeText(this, "楼层不能为0哦", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mPrice.getText())) {
                    Toast.makeText(this, "价格还空着没填哦", Toast.LENGTH_LONG).show();
                } else {
                    invalid = false;
                }
            }
        } else {
            Toast.makeText(this, "楼层还空着没填哦", Toast.LENGTH_LONG).show();
        }
        return invalid;
    }

    /**
     * 提交发布信息
     */
    private void submitPublish() {
        // Builds the publish request from the views, the apartment sid from mHelper and the phone
        // and owner sid from mUserHelper. The later setPublishType("2") call sets the value that
        // is sent, matching the type written into drafts.
        HouseParam param = new HouseParam();
        // The property sid is set only when mode has a non-empty one, which ties the request to a
        // listing that is being edited or was saved as a draft.
        if (mode != null && !TextUtils.isEmpty(mode.getPropertySid())) {
            param.setPropertySid(mode.getPropertySid());
        }
        param.setApartmentSid(mHelper.getSid());
        // 添加户型
        param.setHouseType(mBedRoom.getText().toString() + "-" + mSittingRoom.getText().toString() + "-" + mToilet.getText().toString());
        param.setPublishType("1");                                              // 发布类型
        param.setHousePrice(Integer.parseInt(mPrice.getText().toString()));     // 添加租金
        param.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        param.setHouseArea(Float.parseFloat(mArea.getText().toString()));       // 添加面积
        param.setHouseDesc(mHouseDesrStr);                                      // 房屋描述
        // Removes only the last ";", so "r1;k1;" becomes "r1;k1". An empty buffer sets no images
        // at all.
        if (stringBuffer.toString().endsWith(";")) {
            param.setHouseImages(stringBuffer.toString().substring(0, stringBuffer.toString().lastIndexOf(";")));
        }
        param.setHousePhone(mUserHelper.getPhone());                            // 添加手机
        param.setPublishOwnerSid(mUserHelper.getSid());                         // 发布者ID
        param.setRentType(mRentType.getText().toString());                      // 出租类型
        param.setPublishType("2");                                              // 找室友
        param.setHouseDecoration(mHouseDecoration.getText().toString());        // 装修情况
        HouseApi api = ApiClient.create(HouseApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.publishHouseInfo(param, new HttpCallback<MessageTo<HouseTo>>(this) {
            @Override
            public void success(MessageTo<HouseTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // On success the draft and shared image list are cleared before
                // MyRoomProductionActivity starts; FLAG_ACTIVITY_CLEAR_TOP removes the activities
                // above it if it is already in the task.
                if (msg.getSuccess() == 0) {
                    ConfigUtil.saveString(sp, "property", "");
                    Intent intent = new Intent(getThisContext(), MyRoomProductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bimp.tempSelectBitmap.clear();
                    startActivity(intent);
                }   else {
                    Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    // 所有本地图片上传完成后再提交发布信息
    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
        // uploadedCount is reset when the token arrives. A failed upload publishes nothing; the user
        // may publish again.
        uploadedCount++;
        // A single non-OK response marks the whole batch as failed, but counting continues so the
        // batch can still finish.
        if (!responseInfo.isOK()) {
            uploadFailed = true;
        }
        // The batch ends when the callbacks equal the number of local images. For example, 5
        // images with 2 remote finish on the third callback, which closes the progress dialog and
        // either shows the failure toast or publishes.
        if (uploadedCount == Bimp.tempSelectBitmap.size() - remoteCount) {
            uploadDialog.dismissAllowingStateLoss();
            if (uploadFailed) {
                Toast.makeText(getThisContext(), "图片上传失败，请重试", Toast.LENGTH_LONG).show();
            } else {
                submitPublish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same cleanup as the back button and then falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfigUtil.saveString(sp, "property", "");
            Bimp.tempSelectBitmap.clear();
            for (Activity activity : PublicWay.activityList) {
                activity.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
