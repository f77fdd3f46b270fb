/*
 * Builds the platform login page. Three buttons each start UserApi.login with their own eLogin
 * type, and the phone button replaces this dialog with an OtherLoginDialog that is given the same
 * UserListener.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 平台登录页：游客、QQ、微信、手机号
 */
public class MainLoginDialog extends FGLoginBaseDialog {

    public MainLoginDialog(Activity act, UserListener userListener) {
        super(act, userListener);
    }

    @Override
    protected Dialog createDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.fg_loading_dialog);
        dialog.setContentView(R.layout.fg_main_login_dialog);
        // Not cancelable, so the back key or a tap outside leaves the page open.
        dialog.setCancelable(false);
        loginOnClick(dialog, R.id.fg_main_guest_btn, activity, eLogin.GUEST);
        loginOnClick(dialog, R.id.fg_main_qq_btn, activity, eLogin.QQ);
        loginOnClick(dialog, R.id.fg_main_wx_btn, activity, eLogin.WX);
        dialog.findViewById(R.id.fg_main_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first takes this dialog off the FGDialogManagerUtils list. The next
                // page is a new instance that builds its own dialog.
                dismissDialog();
                new OtherLoginDialog(activity, getUserListener()).showDialog();
            }
        });
        return dialog;
    }

    /**
     * Each login button captures its own eLogin value and the activity, so one helper can wire all
     * three buttons.
     */
    private void loginOnClick(Dialog dialog, int buttonId, final Activity activity, final eLogin type) {
        dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login click leaves this dialog showing; nothing here dismisses the page on a
                // login attempt.
                UserApi.login(type, activity, getUserListener());
            }
        });
    }
}
