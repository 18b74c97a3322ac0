/*
 * Tests BLEManager alone with a proxy that records every listener call. They follow each phase:
 * radio control, the name-filtered scan and its timeout, one connect at a time with its timeouts,
 * service and characteristic set-up, 20 ms delayed and queued writes, write timeouts cancelled by
 * notifications, status handling and disconnect. Timing is driven by idling the main looper, so
 * each delay and timeout is checked to the millisecond.
 */
package com.example.mylibrary.ble;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.example.mylibrary.util.SingletonStarving;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The frame MainActivity sends for command 0x0001.
     */
    private static final byte[] FRAME = {(byte) 0xAA, 0x01, 0x08, 0x06, 0x21, 0x00, 0x01, 0x2F};

    /**
     * A shared singleton whose fields SwingDevice.resetManager clears before each test.
     */
    private final BLEManager manager = BLEManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Call order as made; args keeps only the latest arguments per method name.
     */
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    // Records every listener call by method name, with its arguments.
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{OnDeviceSearchListener.class, OnBleConnectListener.class}, (proxy, method, a) -> {
                calls.add(method.getName());
                args.put(method.getName(), a);
                return null;
            });
    private SwingDevice swing;

    @Before
    public void setUp() {
        SwingDevice.resetManager();
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        // Every test needs an initialised adapter; the application context is enough.
        assertTrue(manager.initBle(app));
        swing = new SwingDevice("Swing-APP-01", ADDRESS);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Uses a 5000 ms connect timeout and returns null while another connect is pending.
     */
    private BluetoothGatt connect(String serviceUuid, String writeUuid) {
        return manager.connectBleDevice(app, swing.device, 5000, serviceUuid, writeUuid, SwingDevice.NOTIFY,
                (OnBleConnectListener) listener);
    }

    /** Connected, with the service set up. */
    private ShadowBluetoothGatt setUpService() {
        ShadowBluetoothGatt gatt = swing.answer(connect(SwingDevice.SERVICE, SwingDevice.WRITE), true);
        assertEquals(List.of("onConnectSuccess", "onServiceDiscoverySucceed"), calls);
        // Cleared so each test asserts only the calls made after set-up.
        calls.clear();
        return gatt;
    }

    @Test
    public void radioStateFollowsRequests() {
        // Robolectric's adapter starts disabled.
        assertFalse(BLEManager.isHarmonyOs());
        assertFalse(manager.isEnable());
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With false, the manager only asks the user, by starting an ACTION_REQUEST_ENABLE intent,
        // from an activity or a plain context.
        manager.openBluetooth(activity, false);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        manager.openBluetooth(app, false); // a context outside any activity
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        // With true, the radio is switched on directly.
        manager.openBluetooth(activity, true);
        assertTrue(manager.isEnable());
        manager.closeBluetooth();
        assertFalse(manager.isEnable());
    }

    @Test
    public void scanReportsOnlySwingAppDevices() {
        assertTrue(manager.startDiscoveryDevice((OnDeviceSearchListener) listener, 1000));
        // A device with another name, or with no name at all, is ignored without error.
        new SwingDevice("Other", "00:11:22:33:44:66").advertise();
        new SwingDevice(null, "00:11:22:33:44:77").advertise();
        swing.advertise();
        assertEquals(List.of("onDeviceFound"), calls);
        assertSame(swing.device, args.get("onDeviceFound")[0]);
        // Stopping removes the scan callback and cancels the timeout, so idling a further 1000 ms
        // adds no onDiscoveryOutTime.
        manager.stopDiscoveryDevice();
        assertTrue(shadowOf(manager.bluetoothAdapter).getLeScanCallbacks().isEmpty());
        idle(1000);
        assertEquals(List.of("onDeviceFound"), calls);
    }

    @Test
    public void scanTimeoutStopsTheScan() {
        manager.startDiscoveryDevice((OnDeviceSearchListener) listener, 1000);
        // The timeout fires exactly at 1000 ms, not at 999.
        idle(999);
        assertTrue(calls.isEmpty());
        idle(1);
        assertEquals(List.of("onDiscoveryOutTime"), calls);
        assertTrue(shadowOf(manager.bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanWithoutScanPermissionIsRefused() {
        // Without the scan permission, startDiscoveryDevice returns false before registering any
        // callback.
        shadowOf(app).denyPermissions(BLUETOOTH_SCAN);
        assertFalse(manager.startDiscoveryDevice((OnDeviceSearchListener) listener, 1000));
        assertTrue(shadowOf(manager.bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectReportsConnectionThenWaitsForServices() {
        BluetoothGatt gatt = connect(SwingDevice.SERVICE, SwingDevice.WRITE);
        // Set until the device reports a connection.
        assertTrue(manager.isConnecting);
        swing.answer(gatt, false);
        assertFalse(manager.isConnecting);
        assertEquals(List.of("onConnectSuccess"), calls);
        // Connecting at 0 ms cancelled the 5000 ms connect timeout, so nothing happens here.
        idle(5000); // the connect timeout was cancelled
        assertEquals(List.of("onConnectSuccess"), calls);
        // The service wait is 10 s from connection: at 10000 ms the manager disconnects and then
        // reports a failure with status -1.
        idle(5000); // no services within 10 s: disconnected, then the failure
        assertEquals(List.of("onConnectSuccess", "onDisConnectSuccess", "onConnectFailure"), calls);
        assertEquals(-1, args.get("onConnectFailure")[3]);
    }

    @Test
    public void connectTimesOutAndAllowsOneAttemptAtATime() {
        assertNotNull(connect(SwingDevice.SERVICE, SwingDevice.WRITE));
        // A second attempt while one is pending returns null.
        assertNull(connect(SwingDevice.SERVICE, SwingDevice.WRITE));
        idle(5000);
        assertEquals(List.of("onConnectFailure"), calls);
        assertEquals(-1, args.get("onConnectFailure")[3]);
        // The timeout clears isConnecting, so a new attempt is accepted again.
        assertFalse(manager.isConnecting);
        assertNotNull(connect(SwingDevice.SERVICE, SwingDevice.WRITE));
    }

    @Test
    public void disconnectStatusesGiveFailureOrDisconnected() {
        ShadowBluetoothGatt gatt = setUpService();
        // Statuses 133 and 62 are reported as onConnectFailure, and 8 as onDisConnectSuccess; in
        // every case the GATT ends up closed.
        for (int status : new int[]{133, 62, 8}) {
            manager.gattCallback.onConnectionStateChange(manager.bluetoothGatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
        assertEquals(List.of("onConnectFailure", "onConnectFailure", "onDisConnectSuccess"), calls);
        assertTrue(gatt.isClosed());
    }

    @Test
    public void serviceSetUpFindsCharacteristicsAndEnablesNotification() {
        setUpService();
        assertSame(swing.write, manager.writeCharacteristic);
        assertSame(swing.notify, manager.notifyCharacteristic);
        // The enable-notification value goes only to the config descriptor; the other descriptor
        // stays null.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, swing.config.getValue());
        assertNull(swing.notify.getDescriptors().get(0).getValue()); // only the configuration descriptor is written
        // The service discovery timeout is cancelled once set-up succeeds.
        idle(10000); // the service discovery timeout was cancelled
        assertTrue(calls.isEmpty());
    }

    @Test
    public void missingServiceOrCharacteristicFails() {
        // An unknown service UUID gives onServiceDiscoveryFailed after the connection.
        swing.answer(connect("0000aaaa-0000-1000-8000-00805f9b34fb", SwingDevice.WRITE), true);
        assertEquals(List.of("onConnectSuccess", "onServiceDiscoveryFailed"), calls);
        // setupService also returns false when the notify or the write characteristic is absent.
        assertFalse(manager.setupService(manager.bluetoothGatt, SwingDevice.SERVICE,
                SwingDevice.WRITE, "0000cccc-0000-1000-8000-00805f9b34fb"));
        assertFalse(manager.setupService(manager.bluetoothGatt, SwingDevice.SERVICE,
                "0000bbbb-0000-1000-8000-00805f9b34fb", SwingDevice.NOTIFY));
    }

    @Test
    public void sendMessageLogsAndWritesAfter20ms() {
        // With no write characteristic yet, sending is refused.
        assertFalse(manager.sendMessage(FRAME, 0));
        ShadowBluetoothGatt gatt = setUpService();
        assertTrue(manager.sendMessage(FRAME, 0));
        // The log line is added when sending is called, before the write.
        assertEquals(List.of(">>发送: 0xAA 0x01 0x08 0x06 0x21 0x00 0x01 0x2F"), SingletonStarving.getInstance().arrayList);
        // The write happens 20 ms after the call, not sooner.
        idle(19);
        assertTrue(calls.isEmpty());
        idle(1);
        assertArrayEquals(FRAME, gatt.getLatestWrittenBytes());
        assertEquals(List.of("onWriteSuccess"), calls);
        // a second message within 20 ms does not replace the first
        byte[] second = {(byte) 0xAA, 0x02};
        // Trace: FRAME is sent at 0 ms and second at 10 ms; FRAME is written at 20 ms and second
        // at 30 ms, so the writes are queued, not replaced.
        manager.sendMessage(FRAME, 0);
        idle(10);
        manager.sendMessage(second, 0);
        idle(10);
        assertArrayEquals(FRAME, gatt.getLatestWrittenBytes());
        idle(10);
        assertArrayEquals(second, gatt.getLatestWrittenBytes());
    }

    @Test
    public void writeFailsOnTimeoutOrFailureStatus() {
        setUpService();
        // No notification within 1000 ms, so the successful write is followed by a timeout
        // failure.
        manager.sendMessage(FRAME, 1000);
        idle(1000);
        assertEquals(List.of("onWriteSuccess", "onWriteFailure"), calls);
        assertEquals("写入超时", args.get("onWriteFailure")[3]);
        calls.clear();
        manager.sendMessage(FRAME, 1000);
        // A failure status is reported at once and cancels the timeout; the delayed write at 20 ms
        // still reports success, hence the order failure, then success.
        manager.gattCallback.onCharacteristicWrite(manager.bluetoothGatt, swing.write, BluetoothGatt.GATT_FAILURE);
        assertEquals("写入失败", args.get("onWriteFailure")[3]);
        idle(1000); // the failure cancelled the timeout
        assertEquals(List.of("onWriteFailure", "onWriteSuccess"), calls);
    }

    @Test
    public void notificationIsReceivedAndCancelsWriteTimeout() {
        setUpService();
        manager.sendMessage(FRAME, 1000);
        idle(20);
        byte[] answer = {(byte) 0xAA, 0x02};
        swing.notify.setValue(answer);
        // A notification is passed on with its value and cancels the pending write timeout, so no
        // failure follows.
        manager.gattCallback.onCharacteristicChanged(manager.bluetoothGatt, swing.notify);
        idle(1000);
        assertEquals(List.of("onWriteSuccess", "onReceiveMessage"), calls);
        assertArrayEquals(answer, (byte[]) args.get("onReceiveMessage")[3]);
    }

    @Test
    public void rssiMtuAndReadsAreReported() {
        ShadowBluetoothGatt gatt = setUpService();
        BluetoothGatt realGatt = manager.bluetoothGatt;
        // RSSI passes through; MTU 247 with success reports 244, and a failure status reports
        // onMTUSetFailure.
        manager.gattCallback.onReadRemoteRssi(realGatt, -60, BluetoothGatt.GATT_SUCCESS);
        manager.gattCallback.onMtuChanged(realGatt, 247, BluetoothGatt.GATT_SUCCESS);
        manager.gattCallback.onMtuChanged(realGatt, 23, BluetoothGatt.GATT_FAILURE);
        assertEquals(List.of("onReadRssi", "onMTUSetSuccess", "onMTUSetFailure"), calls);
        assertEquals(-60, args.get("onReadRssi")[1]);
        assertEquals(244, args.get("onMTUSetSuccess")[1]);
        swing.write.setValue(new byte[]{1});
        // A successful read makes the manager write; the written bytes, read as text, must equal
        // this string.
        manager.gattCallback.onCharacteristicRead(realGatt, swing.write, BluetoothGatt.GATT_SUCCESS);
        assertEquals("AA01080602101012E", new String(gatt.getLatestWrittenBytes()));
    }

    @Test
    public void disconnectClearsSendLogAndCloses() {
        // Without a connection this adds no callback, as the single onDisConnectSuccess below
        // shows.
        manager.disConnectDevice(); // not connected: nothing to do
        ShadowBluetoothGatt gatt = setUpService();
        manager.sendMessage(FRAME, 0);
        // Disconnecting clears the send log, closes the GATT and reports once.
        manager.disConnectDevice();
        assertTrue(SingletonStarving.getInstance().arrayList.isEmpty());
        assertTrue(gatt.isClosed());
        assertEquals(List.of("onDisConnectSuccess"), calls);
    }
}
