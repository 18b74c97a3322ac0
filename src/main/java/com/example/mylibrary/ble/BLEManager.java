/*
 * Singleton that drives Android Bluetooth LE for one device at a time: it finds the adapter, scans
 * with a time limit, connects, sets up one write and one notify characteristic, and sends and
 * receives bytes. initBle must run first, because it stores the context and adapter that scanning
 * and permission checks read. connectBleDevice stores the three UUIDs, and the gatt callback later
 * hands them to setupService once services are discovered; sendMessage refuses until setupService
 * has found the write characteristic. The scan, connect, service-discovery and write timeouts are
 * Runnables posted on one shared Handler, and the callbacks cancel them. Results go to the two
 * listener fields.
 */
package com.example.mylibrary.ble;

import app.task.EmptyTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.example.mylibrary.util.ClsUtils;
import com.example.mylibrary.util.SingletonStarving;
import com.example.mylibrary.util.TypeConversion;

import java.util.List;

public class BLEManager {

    /**
     * Built eagerly in the static initializer, and getInstance returns this same object, so every
     * caller shares all of the public state below.
     */
    public static final BLEManager instance = new BLEManager();

    /**
     * Stays null until initBle finds an adapter; the methods that check it return early, or return
     * false, while it is null.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Set only by setupService, which clears it at the start of each run, so it always belongs to
     * the latest discovery.
     */
    public BluetoothGattService bluetoothGattService;
    public BluetoothDevice bluetoothDevice;
    /**
     * Replaced by each connectBleDevice call and read by sendMessage, disConnectDevice and the
     * timeout tasks; the gatt callbacks use the gatt object passed to them instead.
     */
    public BluetoothGatt bluetoothGatt;
    public OnDeviceSearchListener deviceSearchListener;
    public OnBleConnectListener bleConnectListener;
    public Context context;

    /**
     * Set true only after connect() returns without throwing. Any connection state change, or
     * either timeout task, sets it back to false, and while it is true connectBleDevice returns
     * null at once.
     */
    public boolean isConnecting = false;

    /**
     * The no-argument Handler binds to the Looper of the thread running the static initializer, so
     * the timeout tasks and the delayed write run on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Filled only by setupService, so sendMessage returns false until services have been
     * discovered and set up.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    //服务UUID
    public String serviceUuid;
    //写UUID
    public String writeUuid;
    //接收UUID
    public String notifyUuid;

    public static BLEManager getInstance() {
        return instance;
    }

    /**
     * 是否为鸿蒙os
     *
     * @return true 为鸿蒙系统
     */
    public static boolean isHarmonyOs() {

        // Reflection is used, and any Throwable counts as false: a missing class, a missing
        // method, or a null brand that fails on toString.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 初始化BLE
     *
     * @param context 上下文
     * @return 该设备是否支持BLE 4.0
     */
    public boolean initBle(Context context) {
        // Kept so that startDiscoveryDevice can check the scan permission against it later.
        this.context = context;
        boolean bleSupported = false;
        // True is returned only when both the system service and its adapter are non-null; no LE
        // feature flag is checked beyond that.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            this.bluetoothAdapter = manager.getAdapter();
            if (bluetoothAdapter != null) {
                Log.d("BLEManager", "该设备支持蓝牙4.0");
                bleSupported = true;
            }
        }
        return bleSupported;
    }

    /**
     * 打开手机蓝牙
     *
     * @param context           上下文
     * @param isForced          是否强制开启
     */
    public void openBluetooth(Context context, boolean isForced) {
        // When the adapter is already on, this only logs; the context argument is used only on the
        // non-forced path.
        if (!isEnable()) {
            //强制打开蓝牙，没有给予用户选择是否打开蓝牙的选择权
            if (isForced) {
                Log.d("BLEManager", "直接打开手机蓝牙");
                bluetoothAdapter.enable();
            } else {
                //提示用户去打开蓝牙
                Log.d("BLEManager", "提示用户去打开手机蓝牙");
                // On the Harmony branch the system Bluetooth settings screen opens; everywhere
                // else the standard enable-request prompt is shown. FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context start either one.
                if (isHarmonyOs()) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } else {
            //已经打开蓝牙
            Log.d("BLEManager", "手机蓝牙状态已开");
        }
    }

    /**
     * 手机是否打开蓝牙
     *
     * @return 如果手机打开了BLE返回true。
     */
    public boolean isEnable() {
        // A missing adapter is treated as Bluetooth being off.
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    /**
     * 关闭手机上蓝牙
     */
    public void closeBluetooth() {
        // With no adapter there is nothing to turn off, so the call does nothing.
        if (bluetoothAdapter == null) {
            return;
        }
        bluetoothAdapter.disable();
    }

    /**
     * 判断是否正在扫描设备
     *
     * @return true为正在扫描设备
     */
    public boolean isDiscovery() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isDiscovering();
    }

    /**
     * 开始搜索蓝牙设备，并指定超时时间，超时后自动停止扫描<br/>
     * 搜索的设备结果回调给 OnDeviceSearchListener
     *
     * @param listener   结果回调
     * @param outTimeLen 超时时间配置，超时后自动停止设备扫描
     * @return true为开始查找成功
     */
    @SuppressLint("MissingPermission")
    public boolean startDiscoveryDevice(OnDeviceSearchListener listener, long outTimeLen) {
        // The listener is stored only after this check passes; on this path nothing is scheduled.
        if (bluetoothAdapter == null) {
            Log.i("BLEManager", "startDiscoveryDevice-->bluetooth4Adapter == null");
            return false;
        }
        this.deviceSearchListener = listener;
        // From API 31 on, a missing BLUETOOTH_SCAN grant returns false before the scan starts or
        // the timeout is posted, although the listener has already been stored.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //需要获取BLUETOOTH_SCAN 权限
            Log.i("BLEManager", "开始扫描设备");
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            bluetoothAdapter.startLeScan(leScanCallback);
            // After outTimeLen milliseconds, discoveryTimeoutTask stops the scan and calls
            // onDiscoveryOutTime. For example, 10000 stops it after ten seconds unless
            // stopDiscoveryDevice runs first and removes the task.
            handler.postDelayed(discoveryTimeoutTask, outTimeLen);
            return true;
        } else {
            Log.i("BLEManager", "开始扫描设备");
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(discoveryTimeoutTask, outTimeLen);
            return true;
        }
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopDiscoveryDevice() {
        // The pending timeout is removed before the null checks, so a manual stop never triggers
        // onDiscoveryOutTime later, even when there is no adapter.
        this.handler.removeCallbacks(discoveryTimeoutTask);

        if (bluetoothAdapter == null) {
            Log.i("BLEManager", "stopDiscoveryDevice-->bluetooth4Adapter == null");
            return;
        }
        if (leScanCallback == null) {
            Log.i("BLEManager", "stopDiscoveryDevice-->leScanCallback == null");
            return;
        }
        Log.i("BLEManager", "停止扫描设备");
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * @param bluetoothGatt gatt
     * @param servicesUUID  服务UUID
     * @param writeUUID     写请求characteristic UUID
     * @param returnUUID    接收请求characteristic UUID
     * @return 如果启动成功，返回true
     */
    @SuppressLint("MissingPermission")
    public boolean setupService(BluetoothGatt bluetoothGatt, String servicesUUID, String writeUUID, String returnUUID) {
        // Both checks run before any state is touched, so a false result here leaves the earlier
        // characteristics in place.
        if (bluetoothGatt == null) {
            Log.e("BLEManager", "setupService()-->bluetoothGatt == null");
            return false;
        }
        if (servicesUUID == null) {
            Log.e("BLEManager", "setupService()-->serviceUUID == null");
            return false;
        }
        // Found again on every setup, so nothing from an earlier connection passes the checks below.
        this.bluetoothGattService = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        // Matching uses exact string equality on UUID.toString(), which returns lowercase hex with
        // dashes, so the UUIDs passed in must use that form. If several services match, the last
        // one found wins.
        for (BluetoothGattService bluetoothGattService : bluetoothGatt.getServices()) {
            if (bluetoothGattService.getUuid().toString().equals(servicesUUID)) {
                this.bluetoothGattService = bluetoothGattService;
            }
        }
        if (this.bluetoothGattService == null) {
            Log.e("BLEManager", "setupService()-->bluetoothGattService == null");
            return false;
        } else {
            Log.d("BLEManager", "setupService()-->bluetoothGattService = " + this.bluetoothGattService.toString());
        }

        // writeUUID is checked only after the service is found; returnUUID is never null-checked,
        // and a null value simply matches nothing.
        if (writeUUID == null) {
            Log.e("BLEManager", "setupService()-->writeUUID == null");
            return false;
        }

        List<BluetoothGattCharacteristic> characteristics = this.bluetoothGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            Log.i("BLEManager", "characteristic.getUuid:" + characteristic.getUuid().toString());
            // Because of the else-if, a characteristic matching writeUUID is never treated as the
            // notify one. If writeUUID equals returnUUID, notifyCharacteristic stays null and the
            // method returns false.
            if (characteristic.getUuid().toString().equals(writeUUID)) {
                writeCharacteristic = characteristic;
            } else if (characteristic.getUuid().toString().equals(returnUUID)) {
                // setCharacteristicNotification only enables delivery on the phone side. The
                // device starts notifying after the descriptor write below.
                enableNotification(true, bluetoothGatt, characteristic);
                notifyCharacteristic = characteristic;
            }
        }
        // Either characteristic missing fails the setup, but notification may already have been
        // enabled on the notify characteristic.
        if (writeCharacteristic == null) {
            Log.e("BLEManager", "setupService()-->writeCharacteristic == null");
            return false;
        }
        if (notifyCharacteristic == null) {
            Log.e("BLEManager", "setupService()-->notifyCharacteristic == null");
            return false;
        }

        //写描述
        List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
        // Only the notify characteristic's descriptors are searched, and every descriptor with
        // that UUID is written.
        for (BluetoothGattDescriptor dp : descriptors) {

            // Only the client characteristic configuration descriptor receives the
            // enable-notification value: the phone takes one descriptor write at a time, so a
            // write to another descriptor could keep this one from being written. Its result
            // arrives in onDescriptorWrite, which only calls the superclass.
            if (!dp.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb")) continue;
            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(dp);

        }
        handler.postDelayed(new EmptyTask(), 2000L);

        // Success is reported once both characteristics are found and the descriptor write is
        // issued, without waiting for it to complete.
        return true;
    }

    @SuppressLint("MissingPermission")
    public void enableNotification(boolean enable, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic gattCharacteristic) {
        // Null arguments only log and return, so setupService gets no signal and goes on.
        if (bluetoothGatt == null) {
            Log.e("BLEManager", "enableNotification-->gatt == null");
            return;
        }

        if (gattCharacteristic == null) {
            Log.e("BLEManager", "enableNotification-->characteristic == null");
            return;
        }

        // The result is only logged; setupService carries on either way.
        boolean success = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, enable);
        Log.e("BLEManager", gattCharacteristic.getUuid().toString() + "  gatt.setCharacteristicNotification == " + success);

    }

    /**
     * @param bluetoothDevice     设备对象
     * @param timeoutMillis       超时时间
     * @param serviceUUID         服务UUID
     * @param writeCharactUuid    写特征UUID
     * @param returnCharactsUuid  接收特征UUID
     * @param deviceConnectListen 连接回调
     */
    @SuppressLint("MissingPermission")
    public BluetoothGatt connectBleDevice(Context context, BluetoothDevice bluetoothDevice,
                                          long timeoutMillis,
                                          String serviceUUID,
                                          String writeCharactUuid,
                                          String returnCharactsUuid,
                                          OnBleConnectListener deviceConnectListen) {
        // A null device returns null and leaves every field unchanged.
        if (bluetoothDevice == null) {
            Log.i("BLEManager", "connectBleDevice()-->bluetoothDevice == null");
            return null;
        }
        // The request is refused while a connection is pending, and null is returned rather than
        // the gatt in progress.
        if (isConnecting) {
            Log.i("BLEManager", "connectBleDevice()-->isConnectIng = true");
            return null;
        }
        // These three values are read later by onServicesDiscovered, which passes them to
        // setupService for this connection.
        this.serviceUuid = serviceUUID;
        this.writeUuid = writeCharactUuid;
        this.notifyUuid = returnCharactsUuid;

        this.bleConnectListener = deviceConnectListen;
        this.bluetoothDevice = bluetoothDevice;

        Log.i("BLEManager", "开始准备连接：" + bluetoothDevice.getName() + "-->" + bluetoothDevice.getAddress());
        // A gatt from an earlier connection is closed before it is replaced.
        if (bluetoothGatt != null) bluetoothGatt.close();
        try {
            // API 26 and up uses the overload that also picks LE 1M PHY; older versions use the
            // TRANSPORT_LE overload. Both pass autoConnect false, so the connection is direct
            // rather than queued in the background.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android 8.0及以上设备，指定LE 1M PHY
                bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
            } else {
                bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            // If either call throws, the exception is only logged and isConnecting stays false.
            bluetoothGatt.connect();
            isConnecting = true;
        } catch (Exception e) {
            Log.i("BLEManager", "e:" + e.getMessage());
        }
        // Posted whether or not the try block completed. It is removed only by
        // onConnectionStateChange, which removes it on any state change; otherwise it fires after
        // timeoutMillis.
        handler.postDelayed(connectTimeoutTask, timeoutMillis);
        return bluetoothGatt;
    }

    /**
     * 断开并关闭连接
     */
    @SuppressLint("MissingPermission")
    public void disConnectDevice() {
        // With no gatt there is nothing to close, and the shared list is left untouched.
        if (bluetoothGatt == null) {
            Log.e("BLEManager", "disConnectDevice-->bluetoothGatt == null");
            return;
        }
        // Empties the list that sendMessage appends each sent frame to.
        SingletonStarving.getInstance().arrayList.clear();
        // disconnect comes before close; the field still holds the closed gatt, which
        // connectBleDevice closes again before replacing it.
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
    }

    @SuppressLint("MissingPermission")
    public boolean sendMessage(final byte[] b, long outTimeLength) {

        if (writeCharacteristic == null) {
            Log.e("BLEManager", "sendMessage(byte[])-->writeGattCharacteristic == null");
            return false;
        }
        if (bluetoothGatt == null) {
            Log.e("BLEManager", "sendMessage(byte[])-->mBluetoothGatt == null");
            return false;
        }

        // The hex form of the bytes goes into the shared list, prefixed ">>发送: ".
        String s = TypeConversion.bytes20xHexString2(b);
        SingletonStarving.getInstance().arrayList.add(">>发送: " + s);

        // The result of setValue is only logged and does not affect the return value.
        boolean result = writeCharacteristic.setValue(b);
        Log.i("BLEManager", "写特征设置值结果：" + result);

        // Zero or a negative value means no write timeout. For example, 3000 reports
        // onWriteFailure with "写入超时" after three seconds unless a notification, a GATT_FAILURE
        // write or a not-permitted write removes the task first.
        if (outTimeLength > 0) {
            handler.postDelayed(writeTimeoutTask, outTimeLength);
        }
        //延迟20毫秒写入
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("BLEManager", "发送数据到蓝牙:" + b.toString());
                // Set again here: another sendMessage within the 20 ms may have set its own value.
                writeCharacteristic.setValue(b);
                bluetoothGatt.writeCharacteristic(writeCharacteristic);
            }
        }, 20);
        return true;
    }

    /**
     * 扫描结果回调，只上报名称包含 Swing-APP 的设备
     */
    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Null devices are ignored before their name is read.
            if (bluetoothDevice == null) {
                return;
            }
            //设备列表显示名字
            String deviceName = bluetoothDevice.getName();
            // Only devices with a non-empty name are logged.
            if (deviceName != null && deviceName.length() > 0) {
                Log.i("BLEManager", deviceName + "-->" + bluetoothDevice.getAddress() + "  indexof:" + deviceName.indexOf("Swing-APP"));
            }
            //找到设备显示到界面上
            if (deviceSearchListener != null && deviceName != null && deviceName.length() > 0 && deviceName.indexOf("Swing-APP") >= 0) {
                deviceSearchListener.onDeviceFound(bluetoothDevice);
            }
        }
    };

    /**
     * 设备扫描超时，停止扫描
     */
    public final Runnable discoveryTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stopping first also removes this task from the handler queue before the listener
            // hears of the timeout.
            stopDiscoveryDevice();
            if (deviceSearchListener != null) {
                deviceSearchListener.onDiscoveryOutTime();
            }
        }
    };

    /**
     * 连接超时，断开连接
     */
    public final Runnable connectTimeoutTask = new Runnable() {
        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            // With no gatt, the task returns without clearing isConnecting or telling the
            // listener.
            if (bluetoothGatt == null) {
                Log.i("BLEManager", "connectOuttimeRunnable-->mBluetoothGatt == null");
                return;
            }
            // The gatt is disconnected but not closed, and the listener gets code -1 with the
            // timeout text.
            isConnecting = false;
            bluetoothGatt.disconnect();
            if (bleConnectListener != null) {
                bleConnectListener.onConnectFailure(bluetoothGatt, bluetoothDevice, "连接超时！", -1);
            }
        }
    };

    /**
     * 发现服务超时，断开连接
     */
    public final Runnable serviceDiscoveryTimeoutTask = new Runnable() {
        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            // Posted by onConnectionStateChange ten seconds after a connection, and removed when
            // onServicesDiscovered runs.
            if (bluetoothGatt == null) {
                Log.i("BLEManager", "connectOuttimeRunnable-->mBluetoothGatt == null");
                return;
            }
            isConnecting = false;
            bluetoothGatt.disconnect();
            if (bleConnectListener != null) {
                bleConnectListener.onConnectFailure(bluetoothGatt, bluetoothDevice, "发现服务超时！", -1);
            }
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        @SuppressLint("MissingPermission")
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i("BLEManager", "status:" + status);
            Log.i("BLEManager", "newState:" + newState);

            // This status chain only logs; the outcome below depends on newState and, for
            // disconnects, on the raw status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLEManager", "BluetoothGatt.GATT_SUCCESS");
            } else if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                Log.i("BLEManager", "BluetoothGatt.GATT_READ_NOT_PERMITTED");
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                Log.i("BLEManager", "BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION");
            } else if (status == BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED) {
                Log.i("BLEManager", "BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED");
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                Log.i("BLEManager", "BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION");
            } else if (status == BluetoothGatt.GATT_INVALID_OFFSET) {
                Log.i("BLEManager", "BluetoothGatt.GATT_INVALID_OFFSET");
            } else if (status == BluetoothGatt.GATT_CONNECTION_CONGESTED) {
                Log.i("BLEManager", "BluetoothGatt.GATT_CONNECTION_CONGESTED");
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.i("BLEManager", "BluetoothGatt.GATT_FAILURE");
            }

            BluetoothDevice connectedDevice = gatt.getDevice();
            Log.i("BLEManager", "连接的设备：" + connectedDevice.getName() + "  " + connectedDevice.getAddress());
            // Any state change, even connecting or disconnecting, ends the pending flag and
            // cancels the connect timeout.
            isConnecting = false;
            handler.removeCallbacks(connectTimeoutTask);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("BLEManager", "连接成功");
                //连接成功立即开始查询服务
                gatt.discoverServices();
                handler.postDelayed(serviceDiscoveryTimeoutTask, 10000);
                if (bleConnectListener != null) {
                    bleConnectListener.onConnectSuccess(gatt, connectedDevice, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //刷新设备缓存
                ClsUtils.refreshDeviceCache(gatt);
                Log.i("BLEManager", "断开连接status:" + status);
                // Every disconnect closes the gatt. Status 133 or 62 goes to onConnectFailure with
                // its own message; 0, 8, 34 and any other status go to onDisConnectSuccess. For
                // example, 133 gives onConnectFailure(gatt, device, "连接异常！", 133).
                gatt.close();
                if (status == 133) {//连接失败
                    if (bleConnectListener != null) {
                        gatt.close();
                        bleConnectListener.onConnectFailure(gatt, connectedDevice, "连接异常！", status);
                        Log.i("BLEManager", "连接失败status：" + status + "  " + connectedDevice.getAddress());
                    }
                } else if (status == 62) {//连接失败
                    if (bleConnectListener != null) {
                        gatt.close();
                        bleConnectListener.onConnectFailure(gatt, connectedDevice, "连接成功服务未发现断开！", status);
                        Log.i("BLEManager", "连接成功服务未发现断开status:" + status);
                    }
                } else if (status == 0) {
                    if (bleConnectListener != null) {
                        bleConnectListener.onDisConnectSuccess(gatt, connectedDevice, status);
                    }
                } else if (status == 8) {
                    if (bleConnectListener != null) {
                        bleConnectListener.onDisConnectSuccess(gatt, connectedDevice, status);
                    }
                } else if (status == 34) {
                    if (bleConnectListener != null) {
                        bleConnectListener.onDisConnectSuccess(gatt, connectedDevice, status);
                    }
                } else {
                    if (bleConnectListener != null) {
                        bleConnectListener.onDisConnectSuccess(gatt, connectedDevice, status);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                //正在连接
                Log.i("BLEManager", "正在连接...");
                // Connecting and disconnecting states are passed straight through to the listener.
                if (bleConnectListener != null) {
                    bleConnectListener.onConnecting(gatt, connectedDevice);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.i("BLEManager", "正在断开...");
                if (bleConnectListener != null) {
                    bleConnectListener.onDisConnecting(gatt, connectedDevice);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The timeout is removed before status is checked, and setupService runs whatever the
            // status is; the status then goes only to the success callback.
            handler.removeCallbacks(serviceDiscoveryTimeoutTask);
            Log.i("BLEManager", "移除发现服务超时");
            Log.i("BLEManager", "发现服务");

            // Uses the UUIDs that connectBleDevice stored, so its result depends on that call's
            // arguments.
            boolean setupResult = setupService(gatt, serviceUuid, writeUuid, notifyUuid);
            if (setupResult) {
                if (bleConnectListener != null) {
                    bleConnectListener.onServiceDiscoverySucceed(gatt, gatt.getDevice(), status);
                }
            } else {
                if (bleConnectListener != null) {
                    bleConnectListener.onServiceDiscoveryFailed(gatt, gatt.getDevice(), "获取服务特征异常");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i("BLEManager", "读status: " + status);
            // 读取characteristic的值
            byte[] data = characteristic.getValue();
            // Each byte is logged as a signed decimal. Then a fixed string is written back to the
            // same characteristic, and that write's outcome arrives in onCharacteristicWrite.
            for (int i = 0; i < data.length; i++) {
                Log.i("BLEManager", "读出的值为: " + data[i]);
            }

            System.out.println("写入...");
            characteristic.setValue("AA01080602101012E");
            gatt.writeCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A null value returns early, so neither listener callback fires.
            if (characteristic.getValue() == null) {
                Log.i("BLEManager", "characteristic.getValue() == null");
                return;
            } else {
                String v = TypeConversion.bytes2HexString(characteristic.getValue(), characteristic.getValue().length);
                // Only success, GATT_FAILURE and GATT_WRITE_NOT_PERMITTED are handled, and any
                // other status is ignored. Success leaves writeTimeoutTask pending; an incoming
                // notification removes it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i("BLEManager", "写入成功：" + v);
                    if (bleConnectListener != null) {
                        bleConnectListener.onWriteSuccess(gatt, gatt.getDevice(), characteristic.getValue());
                    }
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    Log.i("BLEManager", "写入失败：" + v);
                    if (bleConnectListener != null) {
                        bleConnectListener.onWriteFailure(gatt, gatt.getDevice(), characteristic.getValue(), "写入失败");
                    }
                    handler.removeCallbacks(writeTimeoutTask);
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    Log.i("BLEManager", "没有权限！");
                    if (bleConnectListener != null) {
                        bleConnectListener.onWriteFailure(gatt, gatt.getDevice(), characteristic.getValue(), "写入失败");
                    }
                    handler.removeCallbacks(writeTimeoutTask);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // 读取到值，在这里读就行啦！
            String str = TypeConversion.bytes2HexString(characteristic.getValue(), characteristic.getValue().length);
            Log.i("TAG", "收到数据str:" + str);
            handler.removeCallbacks(writeTimeoutTask);
            if (bleConnectListener != null)
                bleConnectListener.onReceiveMessage(gatt, gatt.getDevice(), characteristic, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only calls the superclass, so the result of setupService's descriptor write reaches
            // no listener.
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Log.i("BLEManager", "onReliableWriteCompleted");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            // Only success reaches the listener; a failed RSSI read is just logged, and other
            // statuses are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLEManager", "读取RSSI值成功，RSSI值：" + rssi + ",status" + status);
                //将读取的RSSI值回调
                if (bleConnectListener != null) {
                    bleConnectListener.onReadRssi(gatt, rssi, status);
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.i("BLEManager", "读取RSSI值失败，status：" + status);
            }

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            //当设置MTU成功后，新的MTU值会回调到这里
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Three bytes of each ATT packet are taken by the opcode and handle, so this is
                // the usable payload size. For example, an MTU of 247 is reported as 244.
                int mySetMtu = mtu - 3;//MTU减3个字节
                Log.i("BLEManager", "设置MTU成功，新的MTU值：" + mySetMtu + ",status" + status);
                if (bleConnectListener != null) {
                    bleConnectListener.onMTUSetSuccess("设置后新的MTU值 = " + mySetMtu + "   status = " + status, mySetMtu);
                }

            } else if (status == BluetoothGatt.GATT_FAILURE) {
                int mySetMtu = mtu - 3;
                Log.i("BLEManager", "设置MTU值失败：" + mySetMtu + ",status" + status);
                if (bleConnectListener != null) {
                    bleConnectListener.onMTUSetFailure("设置MTU值失败：" + mySetMtu + "   status：" + status);
                }

            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // Only the superclass runs here, so PHY results reach no listener.
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }
    };

    /**
     * 写超时处理
     */
    public final Runnable writeTimeoutTask = new Runnable() {
        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            // Fires outTimeLength milliseconds after sendMessage unless it is removed first.
            // removeCallbacks drops every pending copy, even those from several sends, and the
            // value reported is the characteristic's current value, which is the last one set.
            if (bleConnectListener != null) {
                bleConnectListener.onWriteFailure(bluetoothGatt, bluetoothGatt.getDevice(), writeCharacteristic.getValue(), "写入超时");
            }
        }
    };
}
