/*
 * Keeps one app-wide loading AlertDialog in static fields, tied to its Activity through a weak
 * reference. Each show method calls init to build or reuse the dialog, shows it, then sets whether
 * it can be cancelled. showMessage adds a working close button that dismisses the dialog and then
 * notifies the registered callback. A custom layout needs the progress, close_button and
 * message_text ids that init looks up.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class LoadingDialogUtils {

    private static AlertDialog loadingDialog;
    /**
     * init compares this referent with the incoming activity to decide whether to reuse the
     * dialog.
     */
    private static WeakReference<Activity> reference;
    private static Callback myCallBack;

    private static void init(Activity activity) {
        // A layoutId of -1 takes the plain branch: an AlertDialog showing only the text message.
        init(activity, -1, false, false);
    }

    private static void init(Activity activity, int layoutId, boolean canDismiss, boolean canSeeBackground) {

        // An existing dialog is reused for the same activity while it is alive, so a later call's
        // layout and flags are ignored until dismiss() clears the state. Another activity gets a
        // new dialog.
        if (loadingDialog != null && reference != null && reference.get() == activity && !reference.get().isFinishing()) return;
        reference = new WeakReference<>(activity);
        loadingDialog = new AlertDialog.Builder(reference.get()).create();
        // Zero or negative ids skip inflation and fall back to setMessage.
        if (layoutId > 0) {
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            ProgressBar progressBar = view.findViewById(R.id.progress);
            if(canDismiss) {
                Button button = view.findViewById(R.id.close_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialogUtils.dismiss();
                        if(myCallBack != null)
                            myCallBack.notice();
                    }
                });
            }else{
                TextView textView = view.findViewById(R.id.message_text);
                Button button = view.findViewById(R.id.close_button);
                button.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);

            }
            loadingDialog.setView(view);
            // A transparent window background leaves only the inflated view's own background
            // visible.
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (canSeeBackground) {
                loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // A see-through dialog drops both the dimming and the spinner.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }else{
            loadingDialog.setMessage("加载中...");
        }
        // This is only the default; the show methods set cancelability again after showing.
        loadingDialog.setCancelable(false); // 用户不可取消加载dialog
    }

    public static void setCancelable(boolean cancelable) {
        if (loadingDialog == null) return;
        loadingDialog.setCancelable(cancelable); // 是否可取消加载dialog
    }

    public static void show(Activity activity) {
        show(activity, false, false);
    }

    public static void show(Activity activity, boolean canCancel, boolean canSeeBackground) {
        show(activity, R.layout.dialog_loading, canCancel, canSeeBackground);
    }

    public static void showMessage(Activity activity) {
        showMessage(activity, R.layout.dialog_loading);
    }

    public static void show(Activity activity, int layoutRes, boolean canCancel, boolean canSeeBackground) {
        // canCancel is never passed as canDismiss, so the close button stays hidden; it only feeds
        // setCancelable after the dialog is shown.
        init(activity, layoutRes, false, canSeeBackground);
        loadingDialog.show();
        setCancelable(canCancel);
    }

    public static void showMessage(Activity activity, int layoutRes) {
        init(activity, layoutRes, true, false);
        loadingDialog.show();
        // The message dialog is always non-cancelable, so only its close button ends it.
        setCancelable(false);
    }

    public static void dismiss() {
        // A dialog that exists but is not showing keeps its fields, and init reuses it for the
        // same live activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            reference = null;
        }
    }

    /**
     * Held statically until replaced; a null callback turns off the notice.
     */
    public static void setMyCallBack(Callback callback) {
        myCallBack = callback;
    }

    /**
     * Told when the message dialog's close button is pressed, after the dialog is dismissed.
     */
    public interface Callback {
        void notice();
    }
}
