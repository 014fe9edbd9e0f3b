/*
 * Opens a door by Bluetooth LE. The screen scans for nearby devices and matches each one against
 * the locally loaded key list. On a match it connects through the bound BluetoothLeService. When
 * GATT services are discovered it sends the key password with secondRelayOn, uploads an open
 * record, then plays the door animation and sound before finishing. Control runs onCreate (bind
 * service, load keys) → onStart (scan) → scan callback → registerService → broadcast receiver →
 * playAnimation → thisClose. A timeout posted on mHandler shows a not-found message if nothing
 * matched within SCAN_PERIOD. The steps share flag, mKeyTo, mDeviceAddress, mRunnable and
 * mediaPlayer.
 */
package com.ixdetec.ibilin.app.goldenKey.door;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.key.KeyHistParam;
import com.mivilia.ihome.module.key.KeyTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.MarqueeTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OneKeyOpenDoorActivity extends BaseActivity implements View.OnClickListener {

    // Stops scanning after 4 seconds
    private static final long SCAN_PERIOD = 4000;
    /**
     * Passed as both the left and right channel volume to MediaPlayer.setVolume; 1.0f is full
     * scale.
     */
    private static final float BEEP_VOLUME = 1.0f;

    private ImageView mLeftDoor, mRightDoor;
    private TextView mMantra;
    private TextView mDoorNoOpened, mDoorNoFound, mDoorError;
    private RelativeLayout mLayoutOpen;
    private RelativeLayout mLayoutNoOpened;
    private RelativeLayout mLayoutBack;
    private RelativeLayout mLayoutDoor;
    private TextView mTip;

    private MarqueeTextView mMarquee;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isBTConnected = false;
    private BluetoothLeService mBluetoothLeService = null;
    /**
     * Becomes true only after GATT services are discovered and false again on a disconnect
     * broadcast.
     */
    private boolean mConnected = false;
    private String TAG = "BTTrs";
    /**
     * MAC address of the last matched key device, set in registerService. It is null until a scan
     * match has happened, and it is reused when the screen turns back on.
     */
    private String mDeviceAddress;
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so GATT and screen broadcasts are only
        // handled while the activity is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground. onStart restarts it only
        // after the activity has been fully stopped.
        scanLeDevice(false);
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door);
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        //服务和活动连接 第三个参数表示在活动和服务进行绑定后自动创建
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        Window window = getWindow();
        // Stretches the window to fill the screen in both directions.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        mHandler = new Handler();
        // Defaults to -1. Values 0 and 1 decide whether keys tagged 1 or 2 are accepted in the
        // scan callback; with -1 only tag-0 keys match.
        mType = getIntent().getIntExtra("type",-1);
        findById();
        initData();
    }

    private void findById() {
        mLayoutBack = findViewById(R.id.layout);
        mLeftDoor = findViewById(R.id.left_door);
        mRightDoor = findViewById(R.id.right_door);

        mLayoutNoOpened = findViewById(R.id.layout_no_opened);
        mLayoutNoOpened.setOnClickListener(this);
        mDoorNoOpened =  findViewById(R.id.no_opened);
        mDoorNoOpened.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDoorNoOpened.getPaint().setAntiAlias(true);
        mMantra =  findViewById(R.id.mantra);
        mLayoutOpen =  findViewById(R.id.layout_open);
        mDoorError =  findViewById(R.id.door_error);
        mDoorNoFound =  findViewById(R.id.no_found);
        mLayoutDoor =  findViewById(R.id.layout_door);
        mTip = findViewById(R.id.tip);
        mMarquee = findViewById(R.id.marquee);

        // Fixed text scrolled by the marquee while scanning. Both the success path and the timeout
        // path hide it.
        mMarquee.setText("&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@" +
                "&@%~!%&@(#%*#@");
        mMarquee.Start();
    }

    private void initData() {
        // BluetoothManager and the LE scan API need API 18. Below that mBluetoothAdapter stays
        // null, and every scan call in this class is guarded by the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager mBluetoothManager =
                    (BluetoothManager) getThisContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        // Runs in onCreate, before onStart begins scanning, so the first scan results are compared
        // against the loaded keys.
        mList = LoaderKeyData.getInstance(getApplication()).getKeyToList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanLeDevice(true);
    }

    /**
     * Plays the door animation in two phases. The first animations keep their end frame through
     * fillAfter, so the doors stay open. After 4000 ms the "_n" animations run, and 1000 ms later
     * thisClose adds its own 400 ms. The activity therefore finishes about 5400 ms after the doors
     * first move.
     */
    private void playAnimation() {
        final Animation mLeftAnimation = AnimationUtils.loadAnimation(getThisContext(), R.anim.door_to_left);
        final Animation mRightAnimation = AnimationUtils.loadAnimation(getThisContext(), R.anim.door_to_right);

        mLeftDoor.startAnimation(mLeftAnimation);
        // Vibration and the open sound start together with the left door.
        playMediaSound();

        mRightDoor.startAnimation(mRightAnimation);

        mMantra.setVisibility(View.GONE);
        mMarquee.setVisibility(View.GONE);
        mLayoutOpen.setVisibility(View.VISIBLE);
        mDoorNoFound.setVisibility(View.GONE);
        mLeftAnimation.setFillEnabled(true);
        mLeftAnimation.setFillAfter(true);
        mRightAnimation.setFillEnabled(true);
        mRightAnimation.setFillAfter(true);

        // Created on the UI thread, because playAnimation is only reached through runOnUiThread,
        // so the delayed steps also run there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Turning fill off before the second animations lets the doors leave the open
                // frame rather than staying pinned to it.
                mLeftAnimation.setFillEnabled(false);
                mLeftAnimation.setFillAfter(false);
                mRightAnimation.setFillEnabled(false);
                mRightAnimation.setFillAfter(false);

                mMantra.setVisibility(View.GONE);
                mMarquee.setVisibility(View.GONE);

                mLayoutOpen.setVisibility(View.VISIBLE);

                Animation mLeftNextAnimation = AnimationUtils.loadAnimation(getThisContext(), R.anim.door_to_left_n);
                Animation mRightNextAnimation = AnimationUtils.loadAnimation(getThisContext(), R.anim.door_to_right_n);

                mLeftDoor.startAnimation(mLeftNextAnimation);
                mRightDoor.startAnimation(mRightNextAnimation);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        thisClose();
                    }
                }, 1000);
            }
        }, 4000);
    }

    /**
     * Cancels the pending timeout so the not-found message cannot appear while closing, stops
     * scanning, and zooms the root layout. The player is released only after the 400 ms zoom,
     * right before finish.
     */
    private void thisClose() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanLeDevice(false);
        }
        Animation mZoomAnimation = AnimationUtils.loadAnimation(getThisContext(), R.anim.zoom_enter);
        mLayoutBack.startAnimation(mZoomAnimation);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mediaPlayerRelease();
                finish();
            }
        }, 400);
    }

    private void mediaPlayerRelease() {
        if (mediaPlayer != null) {
            //释放NULL
            mediaPlayer.seekTo(0);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The scan timeout. Each scanLeDevice(true) replaces it, and only the instance stored here can
     * later be removed with removeCallbacks.
     */
    private Runnable mRunnable;

    /**
     * With true it posts the timeout and then starts the LE scan. With false it only stops the
     * scan and leaves any posted timeout in place; the timeout is cancelled in thisClose and on
     * service discovery.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        Log.d("*******找钥匙*******", "" + flag);

                        // 4秒后找不到钥匙
                        if (!flag) {
                            // Set true so the not-found path reports only once.
                            flag = true;
                            mMarquee.setVisibility(View.GONE);
                            mMantra.setVisibility(View.GONE);
                            mDoorNoFound.setVisibility(View.VISIBLE);
                            Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                            // The pattern alternates off and on, starting with off: wait 100 ms,
                            // vibrate 10 ms, wait 100 ms, vibrate 1000 ms. A repeat index of -1
                            // plays it once.
                            long[] pattern = new long[]{100, 10, 100, 1000};     // 停止 和 开启 的时长 单位：毫秒
                            vibrator.vibrate(pattern, -1);
                            // After the timeout, a tap on the background reaches onClick's
                            // R.id.layout case and closes the screen.
                            mLayoutBack.setOnClickListener(OneKeyOpenDoorActivity.this);
                        }
                    }
                }
            };

            mHandler.postDelayed(mRunnable, SCAN_PERIOD);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    private List<KeyTo> mList = new ArrayList<>();
    private int mType = -1;
    /**
     * Reset to false by every scan result. Set true by a key match or by the timeout's not-found
     * report.
     */
    private boolean flag = false;

    //将钥匙数据与mac地址进行绑定连接
    private void registerService(KeyTo keyTo, String mMacAddress) {
        flag = true;
        mKeyTo = keyTo;
        mDeviceAddress = mMacAddress;
        mBluetoothLeService.connect(mMacAddress);
        scanLeDevice(false);
    }

    @Override
    public void onDestroy() {
        scanLeDevice(false);
        // Clears the door animations before the service is unbound and the player released.
        mLeftDoor.clearAnimation();
        mRightDoor.clearAnimation();
        unbindService(mServiceConnection);
        mediaPlayerRelease();
        Log.d(TAG, "We are in destroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // "Not opened" uploads a record with keySuccess 2 and shows the error text in place of the
        // door views. It also makes a background tap close the screen.
        switch (v.getId()) {
            case R.id.layout:
                thisClose();
                break;
            case R.id.layout_no_opened:
                mLayoutBack.setOnClickListener(OneKeyOpenDoorActivity.this);
                // The parameter list is set on the upload helper before getInstance is called with
                // the application.
                uploadRecordOpenDoorData.setParamList(getParamList(2));
                uploadRecordOpenDoorData.getInstance(this.getApplication());
                mLayoutDoor.setVisibility(View.GONE);
                mLayoutOpen.setVisibility(View.GONE);
                mDoorError.setVisibility(View.VISIBLE);
                break;
        }
    }

    //打开大门
    private MediaPlayer mediaPlayer = null;

    /**
     * Vibrates with the same pattern as the not-found path, then plays the raw opensesame
     * resource. Playback uses a reused or new MediaPlayer on the music stream, which the volume
     * keys in onKeyDown adjust. prepare is synchronous, so start follows immediately. On
     * IOException the field is nulled.
     */
    private void playMediaSound() {
        Vibrator vibrator = (Vibrator) getApplication()
                .getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = new long[]{100, 10, 100, 1000};     // 停止 和 开启 的时长 单位：毫秒

        vibrator.vibrate(pattern, -1);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // On completion the player releases itself and clears the field, so a later
                // release finds nothing.
                mp.seekTo(0);
                mp.release();
                mediaPlayer = null;
            }
        });

        try {
            // The descriptor points into the application package. The start offset and length
            // limit playback to this resource, and the descriptor can be closed once setDataSource
            // has it.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.opensesame);
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            file.close();
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
    }

    //对不同的广播对应不同的蓝牙消息出路操作
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connection alone is not enough to send the password; the code waits for services
            // to be discovered.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                scanLeDevice(false);
                Log.e(TAG, "Only gatt, just wait");
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
                Log.d("断开", "已经断开设备");
                connect = true;
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                mConnected = true;
                isBTConnected = true;
                Log.d(TAG, "蓝牙设备连接成功");
                Log.e(TAG, "In what we need");
                scanLeDevice(false);

                mHandler.removeCallbacks(mRunnable);

                String sPwd = mKeyTo.getKeyPwd();
                mBluetoothLeService.secondRelayOn(sPwd);

                uploadRecordOpenDoorData.setParamList(getParamList(0));
                uploadRecordOpenDoorData.getInstance(OneKeyOpenDoorActivity.this.getApplication());

                //动画必须要在ui线程下执行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation();
                    }
                });
                //断开 当前的 ble 连接服务
                mBluetoothLeService.disconnect();
                scanLeDevice(false);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                //释放ble连接服务
                mBluetoothLeService.disconnect();
                scanLeDevice(false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                scanLeDevice(false);
                mBluetoothLeService.disconnect();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                scanLeDevice(false);
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }
    };
    private boolean connect = false;

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The service is reached through its local binder. If initialize fails, the activity
            // finishes.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            Log.e(TAG, "mBluetoothLeService is okay" + mDeviceAddress);
            // mDeviceAddress may still be null here if no scan match arrived before binding
            // completed.
            mBluetoothLeService.connect(mDeviceAddress);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }

    };
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String mMacAddress = device.getAddress();
                    try {
                        // Reset on every result, so a non-matching device seen after a match sets
                        // flag back to false.
                        flag = false;
                        for (KeyTo keyTo : mList) {
                            if (TextUtils.equals(mMacAddress, keyTo.getKeyUid()) && keyTo.getKeyTag() == 0) {
                                registerService(keyTo, mMacAddress);
                                scanLeDevice(false);
                                break;
                            } else if (TextUtils.equals(mMacAddress, keyTo.getKeyUid()) && mType == 0 && keyTo.getKeyTag() == 1) {
                                mTip.setText("小提示：出门请长按“一键开门”");
                                scanLeDevice(false);
                                registerService(keyTo, mMacAddress);
                                break;
                            } else if (TextUtils.equals(mMacAddress, keyTo.getKeyUid()) && mType == 1 && keyTo.getKeyTag() == 2) {
                                mTip.setText("小提示：进门请点击“一键开门”");
                                scanLeDevice(false);
                                registerService(keyTo, mMacAddress);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Key of the matched device. Its password and key sid are read after services are discovered
     * and in getParamList.
     */
    private KeyTo mKeyTo;

    @SuppressLint("InlinedApi")
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter
                .addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        return intentFilter;
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    /**
     * Builds a one-element upload list from the current user, apartment, matched key and last
     * known position, stamped with the current time. keySuccess is 0 after the relay command and 2
     * when the user reports the door did not open.
     */
    public List<KeyHistParam> getParamList(int keySuccess) {
        List<KeyHistParam> paramList = new ArrayList<>();
        ApartmentInfoHelper mHelper = ApartmentInfoHelper.getInstance(getApplication());
        UserInfoHelper mUserHelper = UserInfoHelper.getInstance(getApplication());
        KeyHistParam param = new KeyHistParam();
        param.setOwnerSid(mUserHelper.getSid());
        param.setApartmentSid(mHelper.getSid());
        param.setKeySid(mKeyTo.getKeySid());
        param.setLat(LocalPosition.getInstance(getApplication()).getLat());
        param.setLng(LocalPosition.getInstance(getApplication()).getLng());
        param.setKeySuccess(keySuccess);
        param.setOpenTime(DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        paramList.add(param);

        return paramList;
    }

    /**
     * 按键监听事件并处理
     * back ：返回键    home ：主屏幕键    音量加/减键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
            thisClose();
        } else if (keyCode == android.view.KeyEvent.KEYCODE_HOME) {
            mBluetoothLeService.disconnect();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

}
