/*
 * Drives LoadingDialogUtils' single cached dialog under Robolectric. It checks which views the
 * spinner and message modes show, back-press cancelling, reuse per activity, and that the close
 * button notifies the registered callback.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogUtilsTest {
    /**
     * Each test instance gets a fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private int notices;

    @After
    public void tearDown() {
        // LoadingDialogUtils keeps its dialog and callback in static state, so both are cleared
        // for the next test.
        LoadingDialogUtils.dismiss();
        LoadingDialogUtils.setMyCallBack(null);
    }

    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showHasSpinnerOnlyAndHonoursCancelable() {
        LoadingDialogUtils.show(activity);
        AlertDialog dialog = shown();
        assertTrue(dialog.isShowing());
        // Spinner mode shows the progress view and keeps the message and close button invisible,
        // not gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.message_text).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.close_button).getVisibility());
        // By default a back press leaves the dialog open; only after setCancelable(true) does it
        // close.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        LoadingDialogUtils.setCancelable(true);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // the cancelled dialog stays cached; another activity (as after a rotation) gets its own
        LoadingDialogUtils.show(Robolectric.setupActivity(Activity.class));
        assertNotSame(dialog, shown());
    }

    @Test
    public void seeThroughBackgroundHidesSpinner() {
        // With these two flags the progress view is invisible too, and dismiss still hides the
        // dialog.
        LoadingDialogUtils.show(activity, true, true);
        assertEquals(View.INVISIBLE, shown().findViewById(R.id.progress).getVisibility());
        LoadingDialogUtils.dismiss();
        assertFalse(shown().isShowing());
    }

    @Test
    public void closeButtonDismissesAndNotifies() {
        // Counts notice() calls to prove the close button triggers exactly one.
        LoadingDialogUtils.setMyCallBack(() -> notices++);
        LoadingDialogUtils.showMessage(activity);
        AlertDialog dialog = shown();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_text).getVisibility());
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, notices);
    }
}
