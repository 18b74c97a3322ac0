/*
 * Receives every result BLEManager reports for one connection. In a normal start the order is
 * onConnectSuccess, then onServiceDiscoverySucceed; if services do not follow within 10 s, it is
 * onDisConnectSuccess, then onConnectFailure.
 */
package com.example.mylibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 连接、服务、读写回调
 */
public interface OnBleConnectListener {

    void onConnecting(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice);

    void onConnectSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status);

    /**
     * A connect or service timeout reports status -1.
     */
    void onConnectFailure(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, String exception, int status);

    void onDisConnecting(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice);

    void onDisConnectSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status);

    void onServiceDiscoverySucceed(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, int status);

    void onServiceDiscoveryFailed(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, String failMsg);

    void onReceiveMessage(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic, byte[] msg);

    /**
     * Follows the write itself; a missing notification can still produce onWriteFailure
     * afterwards.
     */
    void onWriteSuccess(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, byte[] msg);

    void onWriteFailure(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice, byte[] msg, String errorMsg);

    void onReadRssi(BluetoothGatt bluetoothGatt, int rssi, int status);

    /**
     * newMtu is the usable size, 3 less than the MTU: 247 gives 244.
     */
    void onMTUSetSuccess(String successMTU, int newMtu);

    void onMTUSetFailure(String failMTU);
}
