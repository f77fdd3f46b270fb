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
        dialog.setCancelable(false);
        dialog.findViewById(R.id.fg_main_guest_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.login(eLogin.GUEST, activity, getUserListener());
            }
        });
        dialog.findViewById(R.id.fg_main_qq_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.login(eLogin.QQ, activity, getUserListener());
            }
        });
        dialog.findViewById(R.id.fg_main_wx_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.login(eLogin.WX, activity, getUserListener());
            }
        });
        dialog.findViewById(R.id.fg_main_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                new OtherLoginDialog(activity, getUserListener()).showDialog();
            }
        });
        return dialog;
    }
}
