/*
 * Shows message, timed, loading and two-button dialogs built by LibDialogUtils. All of them go
 * through one private show method that posts to the target activity's UI thread. The instance
 * keeps the currently shown dialog in one field. show dismisses that dialog before building the
 * next one, and the close methods dismiss it the same way. A timed dialog schedules its own
 * dismissal on a main-looper handler and closes only if it is still the current dialog.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velritec.fgsdk.utils.LibDialogUtils;

/**
 * SDK的提示框。RunMThread：无论哪个线程调用，都在主线程上显示。
 * 每个实例同时只显示一个提示框，新的提示框替换旧的。
 */
public class FGCustomDialogUtils {

    private final Activity activity;
    /**
     * Runs the auto-dismiss timers on the main thread, the same thread that sets the dialog field.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The dialog this instance last showed, or null after dismissal; it is only read and written
     * on the UI thread.
     */
    private Dialog dialog;

    public FGCustomDialogUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 提示文字与一个"关闭"按钮
     */
    public void showRunMThreadMessageDialogIncludeClose(Activity act, String msg) {
        // Only the left button is given a label and listener; the right-hand ones are null.
        show(act, msg, false, "关闭", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMessageDialog();
            }
        }, null, 0);
    }

    /**
     * 提示文字，ms毫秒后自动关闭
     */
    public void showRunMThreadDialog(Activity act, String msg, int ms) {
        // No buttons and no spinner. A ms of 0 or less schedules no timer, so the dialog stays
        // until it is replaced or closed.
        show(act, msg, false, null, null, null, null, ms);
    }

    public void showRunMThreadLoadingMessageDialog(Activity act, String msg) {
        // Loading variant with no timer, so it stays until a close method or another show
        // dismisses it.
        show(act, msg, true, null, null, null, null, 0);
    }

    public void showTwoButtonDialog(String msg, String leftText, String rightText,
                                    View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Uses the activity from the constructor, unlike the other show methods, which take an
        // activity per call.
        show(activity, msg, false, leftText, rightText, leftListener, rightListener, 0);
    }

    public void closeDialog(Activity act) {
        // Whichever activity is passed, the dialog that closes is this instance's current dialog.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public void closeMessageDialog() {
        closeDialog(activity);
    }

    private void show(final Activity act, final String msg, final boolean loading, final String leftText,
                      final String rightText, final View.OnClickListener leftListener,
                      final View.OnClickListener rightListener, final int ms) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing first keeps the field pointing at one live dialog. Without it, the
                // old dialog would stay on screen with no reference left to close it.
                dismiss();
                final Dialog shown = LibDialogUtils.buildDialog(act, msg, loading, leftText, rightText, leftListener, rightListener);
                dialog = shown;
                shown.show();
                if (ms > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This identity check stops a stale timer from closing a newer dialog.
                            // For example, if a 2000 ms message is replaced after 500 ms, its
                            // timer leaves the replacement open.
                            if (dialog == shown) {
                                dismiss();
                            }
                        }
                    }, ms);
                }
            }
        });
    }

    /**
     * Checks for null and then clears the field, so repeated closes do nothing.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
