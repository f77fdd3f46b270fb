/*
 * Base for login dialogs that builds its Dialog once through the subclass's createDialog and
 * reuses it on later shows, calling repeatInitParam instead of rebuilding. Every show registers
 * the dialog with FGDialogManagerUtils, and dismissDialog takes it off that list before closing
 * it.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 登录框的基类：第一次显示时创建，之后再显示时重新初始化参数
 */
public abstract class FGLoginBaseDialog {

    private final Activity activity;
    private final UserListener userListener;
    /**
     * Null until the first showDialog runs on the UI thread; hideDialog and dismissDialog do
     * nothing while it is null.
     */
    private Dialog dialog;

    public FGLoginBaseDialog(Activity activity, UserListener userListener) {
        this.activity = activity;
        this.userListener = userListener;
    }

    public UserListener getUserListener() {
        return userListener;
    }

    /**
     * showDialog:在主线程上显示（支付重新登陆时从工作线程调用）
     */
    public void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = createDialog(activity);
                } else {
                    repeatInitParam(activity);
                }
                // Registering on every show is harmless, because add skips a dialog that is
                // already listed.
                FGDialogManagerUtils.add(dialog);
                dialog.show();
            }
        });
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * hideDialog only hides and leaves the dialog registered, whereas this both unregisters and
     * dismisses it.
     */
    public void dismissDialog() {
        if (dialog != null) {
            FGDialogManagerUtils.remove(dialog);
            dialog.dismiss();
        }
    }

    protected abstract Dialog createDialog(Activity activity);

    /**
     * repeatInitParam:再次显示前重新初始化
     */
    public void repeatInitParam(Activity activity) {
    }
}
