/*
 * Shows a name field and an ID card field. Each tap on submit reads both values, trims them, and
 * calls FGSDKApi.realNameAuth with them on a new thread. There is no empty-input check here, and
 * repeated taps start separate submissions.
 */
package com.velritec.fgsdk.module.realName.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;

/**
 * 实名认证页：姓名与身份证号，在工作线程上提交
 */
public class RealNameAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_real_name_activity);
        final EditText name_et = (EditText) findViewById(R.id.fg_real_name_edit);
        final EditText idcard_et = (EditText) findViewById(R.id.fg_real_idcard_edit);
        findViewById(R.id.fg_real_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the click's thread and captured as finals, so the worker thread only
                // receives strings, never the views.
                final String name = name_et.getText().toString().trim();
                final String idcard = idcard_et.getText().toString().trim();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes this activity so that realNameAuth has a context for its own
                        // handling of the result.
                        FGSDKApi.realNameAuth(RealNameAuthActivity.this, name, idcard);
                    }
                }).start();
            }
        });
    }
}
