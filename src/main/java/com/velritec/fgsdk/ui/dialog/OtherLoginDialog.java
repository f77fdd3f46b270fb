/*
 * A dialog that collects a phone number and requests a login verification code. createDialog
 * inflates the layout and wires the listeners. Send-code checks the number with
 * LibVerifyUtils.isMobileNO and then runs sendValidCode on a new thread. That method builds an
 * MD5-signed JSON request, posts it, and on errno 1001 moves to VerifyLoginDialog on the UI
 * thread, passing the phone number along. The back image either reopens MainLoginDialog or reports
 * a cancel record to the UserListener, depending on back2MainLogin. olDialog holds this dialog so
 * the anonymous listeners can hide or dismiss it.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.velritec.fgsdk.utils.LibVerifyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginDialog extends FGLoginBaseDialog {

    /**
     * Assigned in createDialog and again in repeatInitParam, each time from the activity passed
     * in.
     */
    private InputMethodManager imm;

    private static final int LAYOUT_ID = R.layout.fg_other_login_dialog;

    private EditText phone_et;

    /**
     * Set to this in createDialog, so it is null until the dialog has been built.
     */
    private OtherLoginDialog olDialog;

    private ImageView phone_edit_clear_image;

    private List<String> mList;
    /**
     * Defaults to true. Only the three-argument constructor can switch the back action to
     * reporting a cancel record.
     */
    private boolean back2MainLogin = true;

    public OtherLoginDialog(Activity act, UserListener userListener) {
        super(act, userListener);

    }

    public OtherLoginDialog(Activity act, UserListener userListener, boolean back2MainLogin) {
        this(act, userListener);
        this.back2MainLogin = back2MainLogin;
    }

    @Override
    public void repeatInitParam(final Activity activity) {
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phone_et, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected Dialog createDialog(final Activity activity) {
        WindowManager mWindowManager = (WindowManager) activity.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // The dialog takes 80% of the display width; for example, 1080 pixels gives 864.
        int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8); // 设置宽度

        LayoutInflater inflater = LayoutInflater.from(activity);
        // 获得布局实例
        View view = inflater.inflate(LAYOUT_ID, null);

        olDialog = this;

        // 获取控件实例
        phone_et = (EditText) view.findViewById(R.id.fg_other_dialog_phone_edit);

        // The watcher uses phone_edit_clear_image, which is assigned further down. This works
        // because the watcher fires only on later text changes, after createDialog has finished.
        phone_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    phone_edit_clear_image.setVisibility(View.INVISIBLE);
                } else {
                    phone_edit_clear_image.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phone_et, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final Button sendCode_btn = (Button) view.findViewById(R.id.fg_other_dialog_send_code_btn);

        sendCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNo = phone_et.getText().toString().trim();
                // Only numbers accepted by isMobileNO start a request. Anything else shows a
                // format message and sends nothing.
                if (LibVerifyUtils.isMobileNO(phoneNo)) {
                    // The request waits on the network, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendValidCode(activity, phoneNo);
                        }
                    }).start();
                } else {
                    LibMessageUtils.showDialogMessage(activity, "请输入正确格式的手机号");
                }
            }
        });

        ImageView back_main_tv = (ImageView) view.findViewById(R.id.fg_other_back_main_text);

        back_main_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the clear image empties the field and hides the icon before the dialog
                // is hidden.
                phone_edit_clear_image.performClick();
                imm.hideSoftInputFromWindow(phone_et.getWindowToken(), 0);
                olDialog.hideDialog();
                // 跳回登录页面
                if (back2MainLogin) {
                    MainLoginDialog mlDialog = new MainLoginDialog(activity, getUserListener());
                    mlDialog.showDialog();
                } else {
                    // Without a return to the main login, the listener receives a record built
                    // from 0, the cancel text and 302, with null data.
                    getUserListener().afterAuth(LibDataUtils.buildRetRecord(0, "取消绑定",
                            302, null));
                }
            }
        });

        ImageView close_image = (ImageView) view.findViewById(R.id.fg_other_close_image);
        close_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses without calling the UserListener, unlike the back image.
                dismissDialog();
            }

        });

        phone_edit_clear_image = (ImageView) view.findViewById(R.id.fg_phone_no_edit_clear_img);
        phone_edit_clear_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone_et.setText("");
                phone_edit_clear_image.setVisibility(View.INVISIBLE);
            }
        });

        Dialog loadingDialog = new Dialog(activity, R.style.fg_loading_dialog); // 创建自定义样式dialog

        // The back key cannot cancel the dialog, so the close and back images are the only exits.
        // The height follows MATCH_PARENT, and the width is the computed dialogWidth.
        loadingDialog.setCancelable(false); // 不可以用“返回键”取消
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth,
                LinearLayout.LayoutParams.MATCH_PARENT)); // 设置布局
        return loadingDialog;
    }

    private void initSpinner(Activity act, View view) {
        // Holds three dialing codes in the order +86, +1, +44, wrapped in an ArrayAdapter that
        // uses the spinner item layout.
        mList = new ArrayList<String>();
        mList.add("+86");
        mList.add("+1");
        mList.add("+44");
        TextView phoneSpinner = (TextView) view.findViewById(R.id.fg_other_dialog_phone_spinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(act, R.layout.fg_simple_spinner_item, mList);

    }

    /**
     * Must run off the UI thread because postRequest blocks. Results that need new dialogs are
     * posted back through runOnUiThread.
     */
    public void sendValidCode(final Activity activity, final String phoneNo) {
        JSONObject params_json = new JSONObject();

        try {
            // regtime is the current time in milliseconds, so each request is signed over a
            // different value.
            params_json.put("regtime", System.currentTimeMillis());
            params_json.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_json.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            params_json.put("phone", phoneNo);
            params_json.put("username", UserApi.getUsername());
            params_json.put("token", UserApi.getApi_token());

            // The sign is the MD5 of buildSignStr over the six fields, followed by "&key=" and the
            // configured app key. It is computed before "sign" is added, so the sign never covers
            // itself.
            String sign_str = LibMD5Utils
                    .getMD5(LibMD5Utils.buildSignStr(params_json) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));

            params_json.put("sign", sign_str);

            HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();

            // This is a blocking HTTP call on the calling thread; the click handler calls it from
            // a worker, and the dialogs below go back to the UI thread.
            String response_str = connectionUtil.postRequest(Constants.DOMAIN_URL + "/api/appsdk/logincode",
                    params_json);

            try {

                // A null record or any errno other than 1001 shows the send-failure message and
                // keeps this dialog open.
                RetRecord record = LibDataUtils.JsonStr2RetRecord(response_str);

                if (record != null) {
                    if (record.getErrno() == 1001) {
                        // The switch to VerifyLoginDialog touches views, so it is posted to the UI
                        // thread. This dialog is dismissed before the verify dialog is shown.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VerifyLoginDialog verifyDialog = new VerifyLoginDialog(activity, getUserListener());
                                verifyDialog.setPhoneNo(phoneNo);
                                olDialog.dismissDialog();
                                verifyDialog.showDialog();
                            }
                        });
                    } else {
                        LibMessageUtils.showDialogMessage(activity, "验证码发送失败，请稍后再试");
                    }
                } else {
                    LibMessageUtils.showDialogMessage(activity, "验证码发送失败，请稍后再试");
                }

            } catch (Exception e) {
                // Exceptions thrown while parsing or acting on the response end here and show a
                // network error message.
                e.printStackTrace();
                LibMessageUtils.showDialogMessage(activity, "网络异常，请稍后再试");
            }

        } catch (JSONException e) {
            // A failure to put a field into the request JSON ends here and shows a parameter error
            // message without posting.
            e.printStackTrace();
            LibMessageUtils.showDialogMessage(activity, "参数异常");
        }

    }

}
