/*
 * Runs the launcher flow on the shared BLEManager: it initialises Bluetooth, asks for the radio to
 * be turned on, then starts an LE scan. On Android 12 and later, the scan starts only from the
 * permission result. The first matching device stops the scan and is connected with the three
 * UUIDs below. Once its service is set up, one head frame carrying FIRST_COMMAND_ID is sent. Every
 * failure path (init, a refused scan, scan timeout, connect or service failure) goes through
 * showFailure, whose message dialog calls notice() on close and so starts the search again.
 */
package com.example.myapplication;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.example.mylibrary.ble.BLEManager;
import com.example.mylibrary.ble.OnBleConnectListener;
import com.example.mylibrary.ble.OnDeviceSearchListener;
import com.example.mylibrary.util.TypeConversion;

/**
 * 启动页：扫描 Swing-APP 设备，连接，设置服务后发送第一帧命令
 */
public class MainActivity extends Activity implements OnDeviceSearchListener, OnBleConnectListener, LoadingDialogUtils.Callback {

    // UUID.toString() is lowercase, so these must be too (see BLEManager.setupService)
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic the frame is written to; BLEManager.setupService returns false if the service
     * lacks it.
     */
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic whose notifications arrive in onReceiveMessage.
     */
    public static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    /**
     * Written high byte first, so the frame carries 00 01 at the command position.
     */
    public static final short FIRST_COMMAND_ID = 0x0001;
    /**
     * Milliseconds; when it passes without a match, BLEManager stops the scan and calls
     * onDiscoveryOutTime, which shows the failure message.
     */
    public static final long SCAN_TIMEOUT = 10000;
    public static final long CONNECT_TIMEOUT = 10000;
    /**
     * Passed to sendMessage; if no notification arrives within it, BLEManager reports
     * onWriteFailure even after a successful write.
     */
    public static final long WRITE_TIMEOUT = 3000;
    /**
     * Only this code makes onRequestPermissionsResult start the scan.
     */
    private static final int REQUEST_BLUETOOTH = 1;

    /**
     * Process-wide instance, so its connection state outlives this activity.
     */
    private final BLEManager bleManager = BLEManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the message dialog's close button calls notice() on this activity.
        LoadingDialogUtils.setMyCallBack(this);
        // Without a working adapter nothing else can run; the message is shown at once, and
        // closing it retries the search.
        if (!bleManager.initBle(this)) {
            showFailure();
            return;
        }
        // With false, BLEManager asks the user through an ACTION_REQUEST_ENABLE intent instead of
        // switching the radio on itself.
        bleManager.openBluetooth(this, false);
        // Scan and connect are runtime permissions from Android 12 on; older versions go straight
        // to the scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH);
        } else {
            startSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts whatever the grant results are; if scanning is denied,
        // startDiscoveryDevice returns false and the failure message appears.
        if (requestCode == REQUEST_BLUETOOTH) {
            startSearch();
        }
    }

    /**
     * Shows the loading dialog before scanning, so that every later failure or success has a
     * dialog to dismiss; used both at start and on retry.
     */
    private void startSearch() {
        LoadingDialogUtils.show(this);
        if (!bleManager.startDiscoveryDevice(this, SCAN_TIMEOUT)) {
            showFailure();
        }
    }

    /**
     * BLE callbacks can arrive off the main thread, so the dialog swap is posted to the UI thread.
     */
    private void showFailure() {
        runOnUiThread(() -> {
            LoadingDialogUtils.dismiss();
            LoadingDialogUtils.showMessage(this);
        });
    }

    /**
     * Called when the user closes the failure message; it restarts the whole search.
     */
    @Override
    public void notice() {
        startSearch();
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        // The scan is stopped first, so later advertisements from the same or other devices do not
        // start a second connection; BLEManager also returns null for a connect while one is
        // pending.
        bleManager.stopDiscoveryDevice();
        bleManager.connectBleDevice(this, bluetoothDevice, CONNECT_TIMEOUT, SERVICE_UUID, WRITE_UUID, NOTIFY_UUID, this);
    }

    @Override
    public void onDiscoveryOutTime() {
        showFailure();
    }

    @Override
    public void onServiceDiscoverySucceed(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status) {
        // The service is ready, so the spinner goes; the frame below is the first traffic.
        runOnUiThread(LoadingDialogUtils::dismiss);
        head frame = new head();
        frame.init();
        frame.setCommandID(FIRST_COMMAND_ID);
        // Must follow setCommandID, since the checksum XORs the bytes after 0xAA; for ID 0x0001
        // the frame is AA 01 08 06 21 00 01 with checksum 01^08^06^21^00^01 = 2F.
        frame.setChecksum();
        // BLEManager logs the frame and writes it 20 ms later; the outcome comes back through
        // onWriteSuccess or onWriteFailure, which only log here.
        bleManager.sendMessage(frame.getContent(), WRITE_TIMEOUT);
    }

    @Override
    public void onServiceDiscoveryFailed(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, String failMsg) {
        Log.i("MainActivity", "发现服务失败：" + failMsg);
        showFailure();
    }

    @Override
    public void onConnectFailure(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, String exception, int status) {
        Log.i("MainActivity", "连接失败：" + exception + " status:" + status);
        showFailure();
    }

    @Override
    public void onConnecting(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice) {
        Log.i("MainActivity", "正在连接...");
    }

    @Override
    public void onConnectSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status) {
        // A connection alone does not end the loading state; that waits for
        // onServiceDiscoverySucceed.
        Log.i("MainActivity", "连接成功 status:" + status);
    }

    @Override
    public void onDisConnecting(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice) {
        Log.i("MainActivity", "正在断开...");
    }

    @Override
    public void onDisConnectSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status) {
        Log.i("MainActivity", "断开连接 status:" + status);
    }

    @Override
    public void onReceiveMessage(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic, byte[] msg) {
        Log.i("MainActivity", "收到数据：" + TypeConversion.bytes2HexString(msg, msg.length));
    }

    @Override
    public void onWriteSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, byte[] msg) {
        Log.i("MainActivity", "写入成功：" + TypeConversion.bytes2HexString(msg, msg.length));
    }

    @Override
    public void onWriteFailure(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, byte[] msg, String errorMsg) {
        Log.i("MainActivity", "写入失败：" + errorMsg);
    }

    @Override
    public void onReadRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
        Log.i("MainActivity", "RSSI：" + rssi + ",status" + status);
    }

    @Override
    public void onMTUSetSuccess(String successMTU, int newMtu) {
        Log.i("MainActivity", successMTU);
    }

    @Override
    public void onMTUSetFailure(String failMTU) {
        Log.i("MainActivity", failMTU);
    }

    @Override
    protected void onDestroy() {
        // Stops a scan still running and disconnects; the disconnect also clears the send log and
        // closes the GATT.
        bleManager.stopDiscoveryDevice();
        bleManager.disConnectDevice();
        super.onDestroy();
    }
}
