/*
 * Tracks login dialogs that are showing so clearDialog can close them all at once. add and remove
 * lock the class, and clearDialog does its work on the main thread.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的登录框；clearDialog 在主线程上关闭它们
 */
public class FGDialogManagerUtils {

    private static final List<Dialog> dialogs = new ArrayList<>();

    static synchronized void add(Dialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    static synchronized void remove(Dialog dialog) {
        dialogs.remove(dialog);
    }

    public static void clearDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Dialog> open;
                // Copies and empties the list under the same class lock that add and remove take,
                // then dismisses outside the lock. The loop therefore walks a copy that later add
                // or remove calls cannot change.
                synchronized (FGDialogManagerUtils.class) {
                    open = new ArrayList<>(dialogs);
                    dialogs.clear();
                }
                for (Dialog dialog : open) {
                    dialog.dismiss();
                }
            }
        });
    }
}
