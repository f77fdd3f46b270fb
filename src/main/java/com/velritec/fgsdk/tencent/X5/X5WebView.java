/*
 * Wraps the X5 WebView so that each instance, whether built from XML or in code, gets the same
 * setup. That setup is a JavaScript bridge object exposed as android, a user agent with
 * APP_NAME_UA appended, JavaScript, storage, zoom and cache-first loading. Both constructors log
 * which engine backs the view and then call initSetting; callJs runs a script through loadUrl.
 */
package com.velritec.fgsdk.tencent.X5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class X5WebView extends WebView{


/**
 * Appended to the default user agent so pages can tell this view apart from a plain browser.
 */
public static final String APP_NAME_UA = "/FIVEGAMEAZPAY";
public static final int FILE_CHOOSER = 0;

private  static boolean isSmallWebViewDisplayed = false;

@SuppressLint("SetJavaScriptEnabled")
public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A non-null extension means the X5 core is loaded; otherwise the view falls back to the
        // system WebView.
        if (getX5WebViewExtension() != null) {
            Log.d("5wanWYDSF", "X5");
        } else {
            Log.d("5wanWYDSF", "webview");
        }
        initSetting(context);
        }


@Override
public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
        }

public X5WebView(Context context) {
        super(context);
        Log.e("5wanWYDSF", "X5WebView super endTime : " + System.currentTimeMillis());
        if (getX5WebViewExtension() != null) {
            Log.d("5wanWYDSF", "X5");
        } else {
            Log.d("5wanWYDSF", "webview");
        }
        // The code-built constructor also sets a background colour and logs how long initSetting
        // takes.
        setBackgroundColor(85621);
        long startTime = System.currentTimeMillis();
        initSetting(context);
        Log.e("5wanWYDSF", "X5WebView initSetting : " + (System.currentTimeMillis() - startTime));
        }

@Override
public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
        }

@Override
protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Logs the vertical scroll position on each scroll before the normal handling.
        Log.i("5wan",  "webview webscroll y is" + getWebScrollY());
        super.onScrollChanged(l, t, oldl, oldt);
        }

@SuppressLint("SetJavaScriptEnabled")
private void initSetting(Context context) {
        // Pages reach the JsInteration object as window.android.
        addJavascriptInterface(new JsInteration(context), "android");
        WebSettings webSetting = getSettings();
        webSetting.setUserAgentString(webSetting.getUserAgentString() + APP_NAME_UA);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The mixed-content setting exists only from Lollipop on, so older releases skip it and
        // mixed content stays blocked by default on those pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setBlockNetworkImage(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used even when stale, and the network is hit only on a cache miss.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
@Override
public void loadUrl(String url) {
        super.loadUrl(url);
        }

public void callJs(String jsFunction) {
        // Runs a script in the current page, e.g. callJs("init()") loads "javascript:init()".
        loadUrl("javascript:" + jsFunction);
        }

private Map<String, Object> mJsBridges;


}
