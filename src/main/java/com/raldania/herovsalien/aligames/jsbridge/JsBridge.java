/*
 * Exposes a method to page script that starts a rewarded video in the hosting activity.
 * MainActivity registers it under the name "android", and the constructor casts its context, so it
 * must be given a MainActivity.
 */
package com.raldania.herovsalien.aligames.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velritec.fgsdk.tencent.X5.JsInteration;
import com.raldania.herovsalien.aligames.ui.MainActivity;

public class JsBridge extends JsInteration {

    private MainActivity context;

    public JsBridge(Context context) {
        super(context);
        this.context = (MainActivity) context;
    }

    /**
     * 显示广告
     */
    @JavascriptInterface
    public String showRewardVideo(String params) {
        context.showRewardVideo();
        return "";
    }
}
