/*
 * Collects the details of a home for sale and publishes them. The form is filled from a HouseTo
 * passed as the "mode" extra or, failing that, from a JSON draft kept in shared preferences under
 * "property". The draft is written by getHouseParam before leaving for the gallery or album, and
 * it is cleared on back or after a successful publish. Photos live in the static list
 * Bimp.tempSelectBitmap, which the photo screens share, and GridAdapter draws that list plus an
 * add cell. On publish, checking() validates the form, images whose path contains "storage" are
 * uploaded with Qiniu under fresh UUID keys, complete() counts the upload callbacks, and
 * submitPublish() then sends a HouseParam through HouseApi.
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
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 完善出售住房信息
 */
public class PublishPerfectSaleInformationActivity extends BaseActivity implements View.OnClickListener, UpCompletionHandler {

    /**
     * Request code for the camera capture. onActivityResult also handles 101 for the description
     * screen and 811 for the album.
     */
    private static final int TAKE_PICTURE = 1;
    private TextView tvHouseDesc;
    private TextView mArea;
    private TextView mFloor;
    private TextView mAllFloor;
    private TextView mToward;
    private TextView mPrice;
    private EditText mHouseYear;
    private TextView mHouseDecoration;
    /**
     * The description text is kept here because the screen shows only a marker label for it. It is
     * filled by init, initDraftData or result 101, and read by getHouseParam and submitPublish.
     */
    private String mHouseDesc = "";

    private TextView mSittingRoom;
    private TextView mBedroom;
    //卫生间
    private TextView mToilet;
    private GridAdapter adapter;
    /**
     * Absolute path of the file the camera is told to write. photo() sets it, and onActivityResult
     * reads it on RESULT_OK and resets it to empty, so an empty value means no capture is pending.
     */
    private String photoPath = "";
    /**
     * Static, so it is shared by all instances, and each onCreate decodes it again from the
     * add-picture drawable.
     */
    public static Bitmap bimap;
    /**
     * The listing being edited. It comes from the "mode" extra, or is a new HouseTo holding only
     * the property sid restored from the draft, and it is null when neither exists. Its property
     * sid is carried into both the draft and the publish request.
     */
    private HouseTo mode;
    private NoScrollGridView noScrollGridView;
    /**
     * Number of complete() callbacks received in the current upload round. pictureSubmit resets it
     * when the token arrives.
     */
    private int uploadedCount = 0;
    /**
     * Image keys, each followed by ";", in the order they are added. For example "k1;k2;" is sent
     * as "k1;k2" by submitPublish.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Number of images already on the server in this round. complete() waits for list size minus
     * this many callbacks.
     */
    private int remoteCount = 0;
    /**
     * Set by any failed upload in the round. It stops submitPublish and shows a retry toast
     * instead.
     */
    private boolean uploadFailed = false;
    /**
     * A new one is created for each pictureSubmit call. It is dismissed on a token error, on a
     * network failure, or when the last upload callback arrives.
     */
    private CustomDialogFragment uploadDialog;      // 图片上传中的提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.post_add_pic_ic);
        setContentView(R.layout.activity_perfect_sale_house_information);

        findById();
        initIntentDatas();
        setData();
    }

    /**
     * The "mode" extra takes priority, and the draft is read only when that extra is absent. For a
     * draft, a HouseTo holding just the property sid is created so that later drafts and the
     * publish keep the same property. With neither source, mode stays null and the form starts
     * empty.
     */
    private void initIntentDatas() {
        mode = (HouseTo) getIntent().getSerializableExtra("mode");
        if (mode != null) {
            init();
        } else {
            String mStr = ConfigUtil.getString(sp, "property", "");
            if (!TextUtils.isEmpty(mStr)) {
                // Parses the JSON written by getHouseParam with fastjson.
                HouseParam param = JSON.parseObject(mStr, HouseParam.class);
                mode = new HouseTo();
                mode.setPropertySid(param.getPropertySid());
                initDraftData(param);
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private void initDraftData(HouseParam param) {
        if (!TextUtils.isEmpty(param.getHouseType())) {
            // Order here is bedroom, sitting room, toilet, as getHouseParam writes it and init()
            // reads the server's.
            String[] type = param.getHouseType().split("-");
            if (type.length == 3) {
                mSittingRoom.setText(type[1]);
                mBedroom.setText(type[0]);
                mToilet.setText(type[2]);
            } else if (type.length == 2) {
                mSittingRoom.setText(type[1]);
                mBedroom.setText(type[0]);
            } else if (type.length == 1) {
                mBedroom.setText(type[0]);
            }
        }
        if (param.getHouseArea() != null) {
            mArea.setText(String.valueOf(param.getHouseArea()));
        }
        if (!TextUtils.isEmpty(param.getHouseOrientation())) {
            mToward.setText(param.getHouseOrientation());
        }
        // getHouseParam writes total floor, "-", then floor. A lone "-" from an empty form has
        // length 1 and is skipped. "12-" splits to ["12"] and sets only the total floor. "12-5"
        // sets total 12 and floor 5. "-5" gives ["", "5"], which sets an empty total and floor 5.
        if (!TextUtils.isEmpty(param.getHouseFloor()) && param.getHouseFloor().length() > 1) {
            String[] s = param.getHouseFloor().split("-");
            if (s.length == 1){
                mAllFloor.setText(s[0]);
            } else if (s.length == 2){
                mAllFloor.setText(s[0]);
                mFloor.setText(s[1]);
            }


        }
        // The price is boxed, so concatenating it with "" gives its decimal text, for example 150
        // becomes "150".
        if (param.getHousePrice() != null) {
            mPrice.setText(param.getHousePrice() + "");
        }

        // Only a marker text is shown. The description itself stays in mHouseDesc until it is
        // edited or sent.
        if (!TextUtils.isEmpty(param.getHouseDesc())) {
            mHouseDesc = param.getHouseDesc();
            tvHouseDesc.setText("已添加描述");
        }

        if (!TextUtils.isEmpty(param.getHouseYear())) {
            mHouseYear.setText(param.getHouseYear());
        }

        if (!TextUtils.isEmpty(param.getHouseDecoration())) {
            mHouseDecoration.setText(param.getHouseDecoration());
        }

        // Each ";"-separated entry becomes an ImageItem with a path and no bitmap. It is appended
        // to the shared list, not replacing what the list already holds.
        if (!TextUtils.isEmpty(param.getHouseImages())) {
            String[] path = param.getHouseImages().split(";");
            for (String s : path) {
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }

    @Override
    protected Context getThisContext() {
        return PublishPerfectSaleInformationActivity.this;
    }

    /**
     * Binds views and click listeners and installs the grid adapter. The adapter is set before
     * initIntentDatas adds images, which is fine because getCount and getView read the shared list
     * each time the grid draws.
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);

        RelativeLayout rlToward = (RelativeLayout) findViewById(R.id.rl_toward);
        RelativeLayout rlHouseDesc = (RelativeLayout) findViewById(R.id.rl_house_desc);
        rlToward.setOnClickListener(this);
        rlHouseDesc.setOnClickListener(this);
        mPrice = (TextView) findViewById(R.id.price);
        mArea = (TextView) findViewById(R.id.area);
        mAllFloor = (TextView) findViewById(R.id.all_floor);
        mFloor = (TextView) findViewById(R.id.floor);
        mToward = (TextView) findViewById(R.id.toward);
        mHouseYear = (EditText) findViewById(R.id.house_year);
        tvHouseDesc = (TextView) findViewById(R.id.tv_house_desc);
        Button mBtnPublish = (Button) findViewById(R.id.btn_publish);
        mBtnPublish.setOnClickListener(this);

        mSittingRoom = (TextView) findViewById(R.id.sittingRoom);
        mBedroom = (TextView) findViewById(R.id.bedroom);
        mToilet = (TextView) findViewById(R.id.toilet);
        RelativeLayout RlHouseDecoration = (RelativeLayout) findViewById(R.id.rl_decoration);
        RlHouseDecoration.setOnClickListener(this);
        mHouseDecoration = (TextView) findViewById(R.id.decoration);

        noScrollGridView = (NoScrollGridView) findViewById(R.id.gridView);
        noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // The adapter's flag starts false, so this update() starts a thread whose loop does not
        // run.
        adapter.update();
        noScrollGridView.setAdapter(adapter);
    }

    private void setData() {
        // Clicks on a photo open the gallery, and a click on the trailing cell starts adding a
        // picture.
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits at the index equal to the list size. With two images,
                // positions 0 and 1 are photos and position 2 is the add cell.
                if (position == Bimp.tempSelectBitmap.size()) {
                    Log.i("ddddddd", "----------");
                    // From API 23, storage and camera permissions must be granted at run time. If
                    // any of the three is missing, all three are requested with request code 1,
                    // and this click does not open the picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA}, 1);
                            }
                        } else {
                            showDialog();
                        }
                    } else {
                        showDialog();
                    }


                } else {
                    // Opens the gallery at the tapped index, passed as "ID". The other extras are
                    // fixed values that the gallery reads.
                    Intent intent = new Intent(getThisContext(), GalleryActivity.class);
                    // The form is saved as JSON before leaving, so that initIntentDatas can
                    // rebuild it through initDraftData when there is no "mode" extra.
                    ConfigUtil.saveString(sp, "property", getHouseParam());
                    intent.putExtra("position", "3");
                    intent.putExtra("ID", position);
                    intent.putExtra("number", 9);
                    intent.putExtra("flag", "sale");
                    startActivity(intent);
                }
            }
        });
        // Returning true for ACTION_MOVE consumes drags, so the grid does not scroll inside the
        // form. Down and up events still pass through, so taps keep working.
        noScrollGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * Serializes the current form to JSON for the draft. Price and area are set only when
     * non-empty, because parsing empty text would throw. Floor and type are always written: total
     * 12 and floor 5 give "12-5", and bedroom 3, sitting 2 with an empty toilet give "3-2-".
     * Images are not included, and publish type "0" matches submitPublish.
     */
    public String getHouseParam() {

        HouseParam houseParam = new HouseParam();
        if (mode != null) {
            houseParam.setPropertySid(mode.getPropertySid());
        }
        houseParam.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        if (!TextUtils.isEmpty(mPrice.getText())) {
            houseParam.setHousePrice(Integer.parseInt(mPrice.getText().toString()));
        }
        if (!TextUtils.isEmpty(mArea.getText())) {
            houseParam.setHouseArea(Float.parseFloat(mArea.getText().toString()));
        }
        houseParam.setPublishType("0");
        houseParam.setHouseDesc(mHouseDesc);
        houseParam.setHouseYear(mHouseYear.getText().toString());
        houseParam.setHouseType(mBedroom.getText().toString() + "-" + mSittingRoom.getText().toString() + "-" + mToilet.getText().toString());
        houseParam.setHouseOrientation(mToward.getText().toString());
        if (!TextUtils.isEmpty(mHouseDecoration.getText())) {
            houseParam.setHouseDecoration(mHouseDecoration.getText().toString());
        }
        return JSON.toJSONString(houseParam);
    }

    @Override
    protected void onRestart() {
        // Runs when returning from another screen. It redraws only if the adapter's flag was
        // already set before this call.
        adapter.update();
        super.onRestart();
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * Refresh request flag. It is set by onActivityResult after a camera or album result, and
         * read and cleared by the loading thread.
         */
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        /**
         * Starts the background refresh described in loading().
         */
        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // Below nine images the add cell is appended: four images give five cells. At exactly
            // nine images there are nine cells and no add cell.
            return (Bimp.tempSelectBitmap.size() != 9 ? Bimp.tempSelectBitmap.size() + 1 : 9);
        }

        @Override
        public Object getItem(int arg0) {
            // Items and ids are not used, because the grid click handler works from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every cell is resized to a square on each bind, because recycled views may carry
            // older parameters.
            holder.image.setLayoutParams(getLayoutParams(mContext));
            // The add cell decodes the drawable again on each bind.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.post_add_pic_ic));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageItem item = Bimp.tempSelectBitmap.get(position);
                // local files are shown from their bitmap, uploaded ones are loaded by key
                if (item.getImagePath().contains("storage")) {
                    holder.image.setImageBitmap(item.getBitmap());
                } else {
                    displayImage(holder.image, item.getImagePath());
                }

            }

            return convertView;
        }

        /**
         * Square side is (screen width − 90) / 4 in pixels, using integer division. A 1080 px wide
         * screen gives 990 / 4 = 247 px.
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
         * Created on the thread that builds the adapter, which is the main thread here, so
         * handleMessage runs there. The loading thread posts message 1 instead of touching views
         * itself, and the handler answers with a redraw through the activity's adapter field.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public void loading() {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The flag is set by onActivityResult after a photo or album pick, and this
                    // thread runs only from update(). So the refresh happens only if update() runs
                    // after the flag is set, as onActivityResult does after a photo. It steps
                    // Bimp.max by one per pass and posts a redraw each time. It clears the flag
                    // after the first pass either way, so at most one step is taken per call.
                    while (adapter
                            .isShape()) {
                        if (Bimp.max == Bimp.tempSelectBitmap
                                .size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter
                                    .setShape(false);
                            break;
                        } else {
                            // For example, Bimp.max 2 with three images becomes 3 after one
                            // redraw. Bimp.max 2 with four images becomes 3, and the next step
                            // waits for another flagged update().
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            adapter
                                    .setShape(false);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Launches the camera to write into a new file in FileUtils.SDPATH. mkdir creates only the
     * last folder level. The file is named from the current time in milliseconds, and its path is
     * kept in photoPath because in this flow the result intent does not provide it.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoDir = new File(FileUtils.SDPATH);
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        String fileName = String.valueOf(System.currentTimeMillis());
        File mOutPhotoFile = new File(FileUtils.SDPATH, fileName + ".jpg");
        photoPath = mOutPhotoFile.getAbsolutePath();
        Uri uri = Uri.fromFile(mOutPhotoFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The photo is added only while fewer than nine images are held, which keeps
                    // the grid's limit. photoPath is cleared either way so a later result cannot
                    // reuse it.
                    if (!TextUtils.isEmpty(photoPath) && Bimp.tempSelectBitmap.size() < 9) {
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(photoPath);
                        takePhoto.setBitmap(Bimp.getBitmap(photoPath));
                        Bimp.tempSelectBitmap.add(takePhoto);
                        adapter.setShape(true);
                        // onRestart's update() ran before this result arrived, so refresh here
                        adapter.update();
                    }
                    photoPath = "";
                    break;
                case 101:
                    // The description screen returns its text as "HouseDesc". An empty text clears
                    // the marker label.
                    if (data != null) {
                        mHouseDesc = data.getStringExtra("HouseDesc");
                        if (!TextUtils.isEmpty(mHouseDesc)) {
                            tvHouseDesc.setText("已添加描述");
                        } else {
                            tvHouseDesc.setText("");
                        }
                    }
                    break;
                case 811:
                    // Only sets the refresh flag. The redraw happens at the next update() call,
                    // such as the next onRestart.
                    adapter.setShape(true);
                    break;

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        if (!TextUtils.isEmpty(mode.getHouseType())) {
            String[] type = mode.getHouseType().split("-");
            mBedroom.setText(type[0]);
            mSittingRoom.setText(type[1]);
            mToilet.setText(type[2]);
        }
        if (mode.getHouseArea() != null) {
            mArea.setText(String.valueOf(mode.getHouseArea()));
        }
        if (!TextUtils.isEmpty(mode.getHouseOrientation())) {
            mToward.setText(mode.getHouseOrientation());
        }
        if (!TextUtils.isEmpty(mode.getHouseFloor()) && mode.getHouseFloor().length() > 1) {
            String[] s = mode.getHouseFloor().split("-");
            mAllFloor.setText(s[0]);
            mFloor.setText(s[1]);
        }
        if (mode.getHousePrice() != null) {
            mPrice.setText(mode.getHousePrice() + "");
        }

        if (!TextUtils.isEmpty(mode.getHouseDesc())) {
            mHouseDesc = mode.getHouseDesc();
            tvHouseDesc.setText("已添加描述");
        }

        if (!TextUtils.isEmpty(mode.getHouseYear())) {
            mHouseYear.setText(mode.getHouseYear());
        }

        if (!TextUtils.isEmpty(mode.getHouseDecoration())) {
            mHouseDecoration.setText(mode.getHouseDecoration());
        }

        if (!TextUtils.isEmpty(mode.getHouseImages())) {
            String[] path = mode.getHouseImages().split(";");
            for (String s : path) {
                ImageItem item = new ImageItem();
                item.setImagePath(s);
                Bimp.tempSelectBitmap.add(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rl_toward:
                houseOrientationShowDialog();
                break;
            case R.id.rl_decoration:
                showDecorationDialog();
                break;
            case R.id.rl_house_desc:
                // The label is blanked while the description screen is open, and result 101 sets
                // it again.
                tvHouseDesc.setText(" ");
                Intent intent = new Intent(PublishPerfectSaleInformationActivity.this, HouseDescribeActivity.class);
                intent.putExtra("desc", mHouseDesc);
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_publish:
                // checking() returns true when a field is invalid and has already shown its toast,
                // so publishing goes ahead only on false.
                if (!checking()) {
                    // local images still have to be uploaded before publishing
                    int count = 0;
                    stringBuffer.setLength(0);
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        if (item.getImagePath().contains("storage")) {
                            count++;
                        } else {
                            // Keys of images already on the server go into the buffer here. Keys
                            // of local files are added later in pictureSubmit after each upload
                            // starts. The buffer is emptied above for each press of publish.
                            stringBuffer.append(item.getImagePath()).append(";");
                        }

                    }
                    // With local images, they are uploaded first and publishing follows from
                    // complete(). Otherwise publishing happens at once, with only the server keys
                    // in the buffer.
                    if (count > 0) {
                        pictureSubmit();
                    } else {
                        submitPublish();
                    }
                }
                break;
        }
    }

    /**
     * Picker for the decoration field. The chosen option's own label text is copied into the
     * field, so the stored value is that text. Cancel only closes the dialog.
     */
    private void showDecorationDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_house_decoration, R.style.myDialogTheme);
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
     * Shows the progress dialog, then asks VendorApi for a Qiniu upload token. The activity itself
     * is the completion handler, so complete() receives every upload's result.
     */
    private void pictureSubmit() {
        VendorApi api = ApiClient.create(VendorApi.class);
        uploadDialog = new CustomDialogFragment();
        uploadDialog.show(getSupportFragmentManager(), "");
        api.getQnToken(new HttpCallback<MessageTo<String>>(this) {
            @Override
            public void success(MessageTo<String> msg, Response response) {
                // The progress dialog stays until complete() has heard from every upload. On a
                // non-zero result no upload starts; the dialog closes and the message shows.
                if (msg.getSuccess() == 0) {
                    String token = msg.getData();
                    // Counters are reset for each round, so a retry after a failed round starts
                    // from zero.
                    uploadedCount = remoteCount = 0;
                    uploadFailed = false;
                    UploadManager uploadManager = new UploadManager();
                    for (ImageItem item : Bimp.tempSelectBitmap) {
                        if (item.getImagePath().contains("storage")) {
                            // Each local file gets a random UUID as its remote key. The key is
                            // appended before the upload finishes, so keys keep the list order
                            // whatever order uploads complete in.
                            String mStrUUID = UUID.randomUUID().toString();
                            stringBuffer.append(mStrUUID);
                            stringBuffer.append(";");
                            uploadManager.put(item.getImagePath(), mStrUUID, token, PublishPerfectSaleInformationActivity.this, null);
                        } else {
                            remoteCount++;
                        }

                    }

                } else {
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
     * Checks the fields in a fixed order and stops at the first failure with a toast. Zero is
     * matched as exact text, so "0", "00" and "000" are rejected as an area but "0.0" is not. The
     * year must be from 1900 up to the current year. The total floor must not be below the floor,
     * so total 6 with floor 8 fails. The parse steps assume digits. Decoration, orientation,
     * description and images are optional.
     */
    private boolean checking() {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(mSittingRoom.getText()) || TextUtils.isEmpty(mBedroom.getText()) || TextUtils.isEmpty(mToilet.getText())) {
            Toast.makeText(this, "户型还空着没填哦", Toast.LENGTH_LONG).show();
        } else if ("0".equals(mSittingRoom.getText().toString()) || "0".equals(mBedroom.getText().toString()) || "0".equals(mToilet.getText().toString())) {
            Toast.makeText(this, "室厅卫不能为0哦", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mArea.getText().toString())) {
            Toast.makeText(this, "面积还空着没填哦", Toast.LENGTH_LONG).show();
        } else if ("0".equals(mArea.getText().toString()) || "00".equals(mArea.getText().toString()) || "000".equals(mArea.getText().toString())) {
            Toast.makeText(this, "面积不能为0哦", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mAllFloor.getText()) || TextUtils.isEmpty(mFloor.getText())) {
            Toast.makeText(this, "楼层还空着没填哦", Toast.LENGTH_LONG).show();
        } else if ("0".equals(mAllFloor.getText().toString()) || "00".equals(mAllFloor.getText().toString()) || "0".equals(mFloor.getText().toString()) || "00".equals(mFloor.getText().toString())) {
            Toast.makeText(this, "楼层不能为0哦", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(mAllFloor.getText().toString()) < Integer.parseInt(mFloor.getText().toString())) {
            Toast.makeText(this, "层高不能大于楼高哦", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mHouseYear.getText())) {
            Toast.makeText(this, "年代还空着没填哦", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(mHouseYear.getText().toString()) < 1900) {
            Toast.makeText(this, "年代不能小于1900哦", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(mHouseYear.getText().toString()) > calendar.get(Calendar.YEAR)) {
            Toast.makeText(this, "年代不能大于今年哦", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mPrice.getText().toString())) {
            Toast.makeText(this, "价格还空着没填哦", Toast.LENGTH_LONG).show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Picker for the image source. It is not cancelable, so it closes only through one of its
     * three buttons.
     */
    private void showDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_pic_type, R.style.myDialogTheme);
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
                // The draft is saved before leaving, as on the gallery path. The album answers
                // with request code 811.
                Intent intent = new Intent(getThisContext(), AlbumActivity.class);
                ConfigUtil.saveString(sp, "property", getHouseParam());
                intent.putExtra("number", 9);
                intent.putExtra("flag", "sale");
                startActivityForResult(intent, 811);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Orientation picker. The plain "item" entry closes it without a change, and item01 to item10
     * copy their own text into the orientation field.
     */
    private void houseOrientationShowDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_house_orientation, R.style.myDialogTheme);
        final TextView mItem = (TextView) dialog.findViewById(R.id.item);
        mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView mItem01 = (TextView) dialog.findViewById(R.id.item01);
        mItem01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem01.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView mItem02 = (TextView) dialog.findViewById(R.id.item02);
        mItem02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem02.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem03 = (TextView) dialog.findViewById(R.id.item03);
        mItem03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem03.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem04 = (TextView) dialog.findViewById(R.id.item04);
        mItem04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem04.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem05 = (TextView) dialog.findViewById(R.id.item05);
        mItem05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem05.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem06 = (TextView) dialog.findViewById(R.id.item06);
        mItem06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem06.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem07 = (TextView) dialog.findViewById(R.id.item07);
        mItem07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem07.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem08 = (TextView) dialog.findViewById(R.id.item08);
        mItem08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem08.getText().toString());
                dialog.dismiss();
            }
        });

        final TextView mItem09 = (TextView) dialog.findViewById(R.id.item09);
        mItem09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem09.getText().toString());
                dialog.dismiss();
            }
        });
        final TextView mItem10 = (TextView) dialog.findViewById(R.id.item10);
        mItem10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToward.setText(mItem10.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving discards the work: the draft is cleared, the shared image list is emptied, and
        // every activity in PublicWay.activityList is finished.
        super.onBackPressed();
        ConfigUtil.saveString(sp, "property", "");
        Bimp.tempSelectBitmap.clear();
        for (Activity activity : PublicWay.activityList) {
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does the same cleanup as onBackPressed, here before super.onKeyDown passes the back key
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfigUtil.saveString(sp, "property", "");
            Bimp.tempSelectBitmap.clear();
            for (Activity activity : PublicWay.activityList) {
                activity.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
        uploadedCount++;
        if (!info.isOK()) {
            uploadFailed = true;
        }
        // publish once every local image upload has finished, and only if none failed
        if (uploadedCount == (Bimp.tempSelectBitmap.size()) - remoteCount) {
            uploadDialog.dismissAllowingStateLoss();
            if (uploadFailed) {
                Toast.makeText(getThisContext(), "图片上传失败，请重试", Toast.LENGTH_LONG).show();
            } else {
                submitPublish();
            }
        }
    }

    /**
     * Builds the request from the views again rather than from getHouseParam. It adds the
     * apartment sid, the owner sid and the phone from the helpers. Price and area are parsed
     * without a check because checking() has already rejected them when empty.
     */
    private void submitPublish() {
        HouseParam param = new HouseParam();
        if (mode != null && !TextUtils.isEmpty(mode.getPropertySid())) {
            param.setPropertySid(mode.getPropertySid());
        }

        param.setApartmentSid(mHelper.getSid());
        param.setHouseFloor(mAllFloor.getText().toString() + "-" + mFloor.getText().toString());
        param.setHousePrice(Integer.parseInt(mPrice.getText().toString()));
        param.setPublishOwnerSid(mUserHelper.getSid());
        param.setPublishType("0");
        param.setHouseArea(Float.parseFloat(mArea.getText().toString()));
        param.setHouseDesc(mHouseDesc);
        param.setHouseYear(mHouseYear.getText().toString());
        // Strips the last ";", so "k1;k2;" becomes "k1;k2". With no images the buffer is empty and
        // the images field stays unset.
        if (stringBuffer.toString().endsWith(";")) {
            param.setHouseImages(stringBuffer.toString().substring(0, stringBuffer.toString().lastIndexOf(";")));
        }
        param.setHousePhone(mUserHelper.getPhone());
        param.setHouseType(mBedroom.getText().toString() + "-" + mSittingRoom.getText().toString() + "-" + mToilet.getText().toString());
        param.setHouseOrientation(mToward.getText().toString());
        // Always set, even to an empty string, unlike getHouseParam, which skips an empty
        // decoration.
        param.setHouseDecoration(mHouseDecoration.getText().toString());
        HouseApi api = ApiClient.create(HouseApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.publishHouseInfo(param, new HttpCallback<MessageTo<HouseTo>>(this) {
            @Override
            public void success(MessageTo<HouseTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // On success code 0 the draft and shared list are cleared, the tracked activities
                // are finished, and MyRoomProductionActivity is opened with CLEAR_TOP. Any other
                // code shows the server message and leaves the form as it is.
                if (msg.getSuccess() == 0) {
                    ConfigUtil.saveString(sp, "property", "");
                    for (Activity activity : PublicWay.activityList) {
                        activity.finish();
                    }
                    Bimp.tempSelectBitmap.clear();
                    Intent intent1 = new Intent(getThisContext(), MyRoomProductionActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                } else {
                    Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Closes the publishing dialog before the shared callback handles the error.
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });

    }

}
