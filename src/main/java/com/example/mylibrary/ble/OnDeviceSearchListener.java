package com.example.mylibrary.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 设备扫描结果回调
 */
public interface OnDeviceSearchListener {

    /** A device whose name contains Swing-APP was found. */
    void onDeviceFound(BluetoothDevice bluetoothDevice);

    /** The scan timed out and was stopped. */
    void onDiscoveryOutTime();
}
