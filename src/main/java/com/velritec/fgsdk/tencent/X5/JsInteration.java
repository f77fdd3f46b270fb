/*
 * Exposes pay and showLogin to page JavaScript through @JavascriptInterface. Each forwards its
 * string argument unchanged to the FGMainActivity method of the same name, on the UI thread. Both
 * do nothing when the stored context is not an FGMainActivity.
 */
package com.velritec.fgsdk.tencent.X5;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velritec.fgsdk.ui.FGMainActivity;

/**
 * 页面中的 "android" 对象：把页面的调用交给游戏的 FGMainActivity（在主线程上）
 */
public class JsInteration {

    private final Context context;

    public JsInteration(Context context) {
        this.context = context;
    }

    /**
     * 充值
     */
    @JavascriptInterface
    public void pay(final String payStr) {
        // Any other context, such as the application context, silently drops the call.
        if (context instanceof FGMainActivity) {
            final FGMainActivity activity = (FGMainActivity) context;
            // JavaScript interface methods are called on a WebView background thread, so the call
            // is moved to the UI thread before it touches the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.pay(payStr);
                }
            });
        }
    }

    /**
     * 游戏框架显示登录
     */
    @JavascriptInterface
    public void showLogin(final String json) {
        if (context instanceof FGMainActivity) {
            final FGMainActivity activity = (FGMainActivity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showLogin(json);
                }
            });
        }
    }
}
