/*
 * Bound service that opens a BLE GATT connection to a door device and writes a key password to one
 * characteristic. A caller binds, calls initialize, then calls connect with the device address.
 * Connection, discovery and data events come back as broadcasts, and secondRelayOn can only find
 * the door characteristic after the services-discovered broadcast. mWriting and mDisconnectPending
 * are shared between the caller's calls and the GATT callbacks, so a disconnect asked for during a
 * write runs once the write finishes. Unbinding closes the connection.
 */
package com.ixdetec.ibilin.app.goldenKey.door;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetec.ibilin.R;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 门禁蓝牙连接服务：连接门禁设备，写入钥匙密码开门，并以广播通知连接状态
 */
public class BluetoothLeService extends Service {

    /**
     * Broadcast actions; receivers must filter on these exact strings.
     */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Extra holding a read or notified characteristic value, decoded as UTF-8.
     */
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    /**
     * 密码写出前收到断开请求时，等写完再断开
     */
    private volatile boolean mWriting = false;
    /**
     * Both flags are volatile because the GATT callbacks run on a different thread from the
     * caller's methods.
     */
    private volatile boolean mDisconnectPending = false;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing the GATT here means a client that rebinds must call connect again.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected to GATT server, discovering services");
                // Services must be discovered before secondRelayOn can look up the door service.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing both flags keeps a stale pending disconnect from firing on a later
                // connection's write.
                mWriting = false;
                mDisconnectPending = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write clears the flags too, so the deferred disconnect still runs.
            mWriting = false;
            if (mDisconnectPending) {
                mDisconnectPending = false;
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        // A null or empty value sends the action with no EXTRA_DATA.
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, new String(data, Charset.forName("UTF-8")));
        }
        sendBroadcast(intent);
    }

    /**
     * 取得本机蓝牙适配器
     *
     * @return 本机不支持蓝牙时返回false
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // The manager is cached after the first call, but the adapter is fetched again on every
        // call.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 连接门禁设备，结果通过广播返回；地址为空时(尚未扫描到设备)不做任何事
     *
     * @param address 设备mac地址
     */
    public boolean connect(final String address) {
        // Returns false when initialize has not succeeded or no address is known yet.
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return false;
        }
        // 同一台设备,重用已有连接
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // Keeps the existing GATT object and returns whatever the reconnect request reports.
            return mBluetoothGatt.connect();
        }
        // Any connection to a different device is closed before the new one opens.
        close();
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection. True is returned once the request is
        // made, and the outcome arrives as a broadcast.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * 断开当前连接；正在写入密码时，写完再断开
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The disconnect is deferred and later performed by onCharacteristicWrite.
        if (mWriting) {
            mDisconnectPending = true;
            return;
        }
        mBluetoothGatt.disconnect();
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Clearing the address as well means the next connect always builds a new GATT instead of
        // reconnecting.
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
        mWriting = false;
        mDisconnectPending = false;
    }

    /**
     * 向门禁继电器写入钥匙密码，打开门锁；门禁的服务及特征值UUID为应用的设置(R.string.door_service_uuid/door_characteristic_uuid)
     *
     * @param pwd 钥匙密码
     */
    public void secondRelayOn(String pwd) {
        if (mBluetoothGatt == null) {
            return;
        }
        // Both resources must hold valid UUID text, or UUID.fromString throws
        // IllegalArgumentException. Before discovery has finished, getService returns null and
        // nothing is written.
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(getString(R.string.door_service_uuid)));
        if (service == null) {
            Log.w(TAG, "Relay service not found");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(getString(R.string.door_characteristic_uuid)));
        if (characteristic == null) {
            Log.w(TAG, "Relay characteristic not found");
            return;
        }
        // pwd must not be null; it is sent as its UTF-8 bytes.
        characteristic.setValue(pwd.getBytes(Charset.forName("UTF-8")));
        // writeCharacteristic returns false when the write could not start. That leaves mWriting
        // false, so a later disconnect is not held back.
        mWriting = mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
