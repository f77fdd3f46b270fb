/*
 * Subclasses the SDK entry activity without adding behaviour, since both overridden hooks are
 * empty and all handling is left to the superclass.
 */
package com.raldania.herovsalien.aligames.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.velritec.fgsdk.tencent.FGSDKWXEntryActivity;

public class WXEntryActivity extends FGSDKWXEntryActivity {

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        //可根据您的需求继续处理

    }

    @Override
    protected void afterOnNewIntent(Intent intent) {
        //可根据您的需求继续处理

    }

}
