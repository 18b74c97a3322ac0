/*
 * Plays a device for Robolectric's Bluetooth shadows. advertise feeds running LE scans, and answer
 * reports the connection and serves one primary service, with a write and a notify characteristic,
 * to BLEManager's gattCallback. Connecting is split in two: connectBleDevice only opens the GATT,
 * and the test decides when and whether the device answers. resetManager undoes the state the
 * singleton carries from test to test.
 */
package com.example.mylibrary.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.example.mylibrary.util.SingletonStarving;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/** Test helper: a Swing-APP device played with Robolectric's Bluetooth shadows, the way a phone sees it. */
public final class SwingDevice {
    /**
     * The same three UUIDs MainActivity uses, lowercase as UUID.toString() gives them.
     */
    public static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000ffe2-0000-1000-8000-00805f9b34fb";

    public final BluetoothDevice device;
    public final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WRITE),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(NOTIFY),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /**
     * The descriptor BLEManager must write the enable-notification value into.
     */
    public final BluetoothGattDescriptor config = new BluetoothGattDescriptor(
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
    private final BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public SwingDevice(String name, String address) {
        // Each address gives a separate shadow device, so several can advertise in one test.
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The shadow would report the connection inside connect(); a phone reports it later, in answer().
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).setGattCallback(null));
        // A second, read-only descriptor, placed first, so tests can show that only config is
        // written.
        notify.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ));
        notify.addDescriptor(config);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** BLEManager.instance outlives a test: forget the last connection and the send log. */
    public static void resetManager() {
        BLEManager manager = BLEManager.getInstance();
        // Clearing the GATT and characteristics makes sendMessage refuse until the service is set
        // up again.
        manager.bluetoothGatt = null;
        manager.bluetoothGattService = null;
        manager.writeCharacteristic = null;
        manager.notifyCharacteristic = null;
        // A connect left pending by a previous test would otherwise make connectBleDevice return
        // null.
        manager.isConnecting = false;
        SingletonStarving.getInstance().arrayList.clear();
    }

    /** Delivers this device's advertisement to every running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Signal strength -50 and an empty scan record; the manager filters by name only.
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** After connectBleDevice: the device connects and, when offerService, offers its service for discovery. */
    public ShadowBluetoothGatt answer(BluetoothGatt gatt, boolean offerService) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Restores the callback that the connection interceptor removed, so the events below reach
        // BLEManager.
        shadow.setGattCallback(BLEManager.getInstance().gattCallback);
        // Reports a connection, which cancels the connect timeout and triggers onConnectSuccess.
        shadow.notifyConnection(device.getAddress());
        if (offerService) {
            shadow.addDiscoverableService(service);
            // Without this, enabling notification on the characteristic would not succeed under
            // the shadow.
            shadow.allowCharacteristicNotification(notify);
            // Service discovery then reaches onServicesDiscovered, where BLEManager sets up the
            // service.
            gatt.discoverServices();
        }
        return shadow;
    }
}
