/*
 * Builds the game's own one-button login dialog from a title and an optional icon. A click closes
 * it, shows a loading message through FGCustomDialogUtils when one was given, and calls the
 * listener's doAuth.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 游戏方自己的登录按钮（图标与文字）；点击后关闭，显示登录中，交给游戏的监听去登录
 */
public class ThirdPartyLoginDialog {

    private final Activity activity;
    private final FGCustomDialogUtils dialogUtils;

    public ThirdPartyLoginDialog(Activity activity, FGCustomDialogUtils dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    /**
     * Returns the dialog without showing it, so the caller must call show.
     */
    public Dialog createDialog(String title, int resId, final UserListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.fg_loading_dialog);
        dialog.setContentView(R.layout.fg_third_party_login_dialog);
        dialog.setCancelable(false);
        // Zero means no icon, leaving whatever image the layout declares.
        if (resId != 0) {
            ((ImageView) dialog.findViewById(R.id.fg_tp_login_icon)).setImageResource(resId);
        }
        TextView login_btn = (TextView) dialog.findViewById(R.id.fg_tp_login_btn);
        login_btn.setText(title);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here registers this dialog with FGDialogManagerUtils, so it is closed
                // directly with dismiss.
                dialog.dismiss();
                if (dialogUtils != null) {
                    dialogUtils.showRunMThreadLoadingMessageDialog(activity, "登陆中...");
                }
                listener.doAuth();
            }
        });
        return dialog;
    }
}
