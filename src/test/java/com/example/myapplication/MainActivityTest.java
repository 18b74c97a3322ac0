/*
 * Runs MainActivity end to end under Robolectric against a SwingDevice. It checks the happy path
 * from scan to the first frame on the wire and to closing on destroy. It also checks the retry
 * path, where a scan timeout shows the message and closing it scans again.
 */
package com.example.myapplication;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.mylibrary.ble.BLEManager;
import com.example.mylibrary.ble.SwingDevice;
import com.example.mylibrary.util.SingletonStarving;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same singleton MainActivity uses, read to reach the GATT it opened.
     */
    private final BLEManager manager = BLEManager.getInstance();
    /**
     * Its name contains Swing-APP, so the scan accepts it.
     */
    private final SwingDevice swing = new SwingDevice("Swing-APP-07", "00:11:22:33:44:88");

    @Before
    public void setUp() {
        // The singleton and send log persist across tests and are reset first.
        SwingDevice.resetManager();
        // Scanning and connecting check these permissions, whatever the mocked dialog answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        LoadingDialogUtils.dismiss();
    }

    /** Starts the launcher activity; the user grants the Bluetooth permissions that it asks for. */
    private ActivityController<MainActivity> start() {
        // setup() runs onCreate, which on this SDK requests the permissions instead of scanning.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(List.of(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), List.of(request.requestedPermissions));
        // Granting them is what actually starts the scan and the loading dialog.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return controller;
    }

    /**
     * True while any LE scan callback is registered with the shadow adapter.
     */
    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    @Test
    public void startFindsConnectsAndSendsTheFirstFrame() {
        ActivityController<MainActivity> controller = start();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(scanning());
        // onDeviceFound stops the scan and opens a GATT to this device, checked by the next two
        // lines.
        swing.advertise();
        assertFalse(scanning());
        assertSame(swing.device, manager.bluetoothGatt.getDevice());
        // Connection and service discovery together reach onServiceDiscoverySucceed, which
        // dismisses the dialog and queues the frame.
        ShadowBluetoothGatt gatt = swing.answer(manager.bluetoothGatt, true);
        assertFalse(loading.isShowing());
        // sendMessage writes 20 ms after the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // FIRST_COMMAND_ID is 0x0001; checksum 01^08^06^21^00^01
        byte[] frame = {(byte) 0xAA, 0x01, 0x08, 0x06, 0x21, 0x00, 0x01, 0x2F};
        assertArrayEquals(frame, gatt.getLatestWrittenBytes());
        assertArrayEquals(frame, swing.write.getValue());
        // The log line is added when the frame is queued, with the bytes spaced as by
        // bytes20xHexString2.
        assertEquals(List.of(">>发送: 0xAA 0x01 0x08 0x06 0x21 0x00 0x01 0x2F"), SingletonStarving.getInstance().arrayList);
        // onDestroy's disconnect must close the GATT.
        controller.destroy();
        assertTrue(gatt.isClosed());
    }

    @Test
    public void noDeviceShowsMessageWhoseCloseButtonSearchesAgain() {
        start();
        // No device advertises, so after SCAN_TIMEOUT the scan stops and the failure message
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SCAN_TIMEOUT));
        assertFalse(scanning());
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // Closing the message calls notice(), which shows a new loading dialog and scans again.
        message.findViewById(R.id.close_button).performClick();
        assertFalse(message.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(scanning());
    }
}
