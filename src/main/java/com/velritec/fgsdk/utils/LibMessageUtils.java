/*
 * Sends short user messages either to an FGCustomDialogUtils dialog, built fresh for each call, or
 * to a long Toast posted to the activity's UI thread.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

public class LibMessageUtils {

    /**
     * 提示框，带关闭按钮
     */
    public static void showDialogMessage(Activity act, String msg) {
        new FGCustomDialogUtils(act).showRunMThreadMessageDialogIncludeClose(act, msg);
    }

    /**
     * 提示框，ms毫秒后自动关闭
     */
    public static void showDialogMessage(Activity act, String msg, int ms) {
        new FGCustomDialogUtils(act).showRunMThreadDialog(act, msg, ms);
    }

    /**
     * 长时间的Toast；center为true时居中显示
     */
    public static void showToastMessageLong(final Activity act, final String msg, final boolean center) {
        // runOnUiThread lets worker threads call this; when the caller is already on the UI
        // thread, the Toast is shown at once.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
