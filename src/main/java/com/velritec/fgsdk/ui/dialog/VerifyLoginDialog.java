/*
 * Shows an SMS code entry for the number set through setPhoneNo. On submit it sends the number and
 * code to UserApi: switchPhone when an api token is present, loginPhone otherwise. The close icon
 * dismisses the dialog through the base class.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 输入短信验证码，用手机号登录；已登录时绑定手机或切换到该手机号的账号
 */
public class VerifyLoginDialog extends FGLoginBaseDialog {

    /**
     * Must be set before the first showDialog, because createDialog copies it into the label only
     * once; the login button reads the field again on each click.
     */
    private String phoneNo;

    public VerifyLoginDialog(Activity act, UserListener userListener) {
        super(act, userListener);
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    protected Dialog createDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.fg_loading_dialog);
        dialog.setContentView(R.layout.fg_verify_login_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.fg_verify_phone_text)).setText(phoneNo);
        final EditText code_et = (EditText) dialog.findViewById(R.id.fg_verify_code_edit);
        dialog.findViewById(R.id.fg_verify_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only surrounding whitespace is removed, and an empty code is still passed on.
                String code = code_et.getText().toString().trim();
                if (UserApi.getApi_token() != null) {   // 已登录：绑定手机（bindPhone）或切换账号
                    UserApi.switchPhone(getUserListener(), phoneNo, code);
                } else {
                    UserApi.loginPhone(activity, getUserListener(), phoneNo, code);
                }
            }
        });
        dialog.findViewById(R.id.fg_verify_close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return dialog;
    }
}
