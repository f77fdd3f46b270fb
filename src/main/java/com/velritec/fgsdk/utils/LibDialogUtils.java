/*
 * Shows message dialogs with up to two buttons on the UI thread, keeping at most one shown per
 * instance through the dialog field. The static buildDialog does all of the layout work and holds
 * no state.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velritec.fgsdk.R;

/**
 * 一个或两个按钮的提示框；buildDialog 也为 FGCustomDialogUtils 所用。
 * 按钮点击只调用传入的监听，关闭由调用方决定。
 */
public class LibDialogUtils {

    private final Activity activity;
    /**
     * Set on the UI thread by each show call; getDialog returns null until the first runnable has
     * run.
     */
    private Dialog dialog;

    public LibDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showSimpleButtonDialog(String alertText, String confirmText, View.OnClickListener conFirmListener) {
        // The confirm button is the left one, and passing null as the cancel text hides the right
        // button.
        showTwoButtonDialog(alertText, confirmText, null, conFirmListener, null);
    }

    public void showTwoButtonDialog(final String alertText, final String confirmText, final String cancelText,
                                    final View.OnClickListener conFirmListener, final View.OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();   // 新的提示框替换旧的
                }
                dialog = buildDialog(activity, alertText, false, confirmText, cancelText, conFirmListener, cancelListener);
                dialog.show();
            }
        });
    }

    /**
     * buildDialog:提示文字、可选的加载圈、左右两个可选按钮（文字为null时不显示）
     */
    public static Dialog buildDialog(Activity act, String text, boolean loading, String leftText, String rightText,
                                     View.OnClickListener leftListener, View.OnClickListener rightListener) {
        Dialog dialog = new Dialog(act, R.style.fg_loading_dialog);
        dialog.setContentView(R.layout.fg_message_dialog);
        ((TextView) dialog.findViewById(R.id.fg_dialog_message)).setText(text);
        // GONE rather than INVISIBLE, so a dialog without the spinner does not keep its space.
        dialog.findViewById(R.id.fg_dialog_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        setButton((Button) dialog.findViewById(R.id.fg_dialog_left_btn), leftText, leftListener);
        setButton((Button) dialog.findViewById(R.id.fg_dialog_right_btn), rightText, rightListener);
        // Cancelable only when both texts are null: a left text such as "OK" gives false, while a
        // bare loading message with no buttons gives true.
        dialog.setCancelable(leftText == null && rightText == null);
        return dialog;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        // A null text hides the button, and its listener is never attached.
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
