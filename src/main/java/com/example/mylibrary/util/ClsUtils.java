/*
 * Converts shorts to and from two little-endian bytes, and refreshes a GATT's service cache
 * through BluetoothGatt's hidden refresh method, found by reflection.
 */
package com.example.mylibrary.util;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

public class ClsUtils {

    /**
     * Little-endian: index 0 is the low byte.
     */
    public static short getShort(byte[] b) {
        // Masking with 0xff stops sign extension: {0x34, 0x12} gives 0x1234, and {0xFF, 0xFF}
        // gives -1.
        return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
    }

    /**
     * Little-endian: the low byte at index 0.
     */
    public static byte[] getBytes(short s) {
        return new byte[]{(byte) s, (byte) (s >> 8)};
    }

    /**
     * 刷新设备缓存，调用BluetoothGatt隐藏的refresh方法
     *
     * @return refresh的结果，失败时为false
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // Any lookup or invocation failure, including a null result failing to unbox, lands in
            // the catch and returns false.
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.i("ClsUtils", "refreshDeviceCache-->" + e);
            return false;
        }
    }
}
