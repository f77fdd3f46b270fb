// Stand-in for the Tencent QQ open SDK: QQ sign-in and QQ / Qzone sharing through plain dialogs.
package com.tencent.tauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The user's choice in the dialog is the answer; results arrive through the IUiListener, never
 * through activity results. Share bundles use the keys "title", "summary", "targetUrl" and
 * "imageUrl"; title and targetUrl are required.
 */
public class Tencent {

    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Asks for consent in a dialog; "授权" answers with openid, access_token and expires_in. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String appId = token.getAppId();
        if (TextUtils.isEmpty(appId)) {
            postError(listener, new UiError(-1, "appid为空", null));
            return;
        }
        if (activity == null) {
            postError(listener, new UiError(-2, "activity为空", null));
            return;
        }
        // This stub asks for consent in a local dialog, ignores scope, and makes up the openid and
        // access token itself; the QQ SDK hands authorization to the QQ app or a web page, and
        // Tencent's servers issue the openid and token.
        new AlertDialog.Builder(activity)
                .setTitle("QQ授权登录")
                .setMessage("应用（" + appId + "）申请获得你的昵称、头像信息")
                .setCancelable(false)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("ret", 0);
                            result.put("openid", openIdFor(appId));
                            result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                            result.put("expires_in", EXPIRES_IN);
                        } catch (JSONException e) {
                            listener.onError(new UiError(-4, "授权结果生成失败", e.getMessage()));
                            return;
                        }
                        listener.onComplete(result);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /** This stand-in answers through dialogs only, so there is never an activity result to read. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // In the QQ SDK this call passes the results of login and sharing on to the listener; in
        // this stub the dialogs call the listener directly.
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "分享到QQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "分享到QQ空间");
    }

    private void share(Activity activity, Bundle params, final IUiListener listener, String title) {
        if (TextUtils.isEmpty(token.getAppId())) {
            postError(listener, new UiError(-1, "appid为空", null));
            return;
        }
        if (activity == null) {
            postError(listener, new UiError(-2, "activity为空", null));
            return;
        }
        String shareTitle = params == null ? null : params.getString("title");
        String targetUrl = params == null ? null : params.getString("targetUrl");
        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(targetUrl)) {
            postError(listener, new UiError(-6, "分享内容缺少标题或链接", null));
            return;
        }
        String summary = params.getString("summary");
        StringBuilder message = new StringBuilder(shareTitle);
        if (!TextUtils.isEmpty(summary)) {
            message.append('\n').append(summary);
        }
        message.append('\n').append(targetUrl);
        // Sharing in this stub only shows the text in a dialog and reports ret 0 on the positive
        // button, and it never reads imageUrl; the QQ SDK hands the content to the QQ app to be
        // shared.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("ret", 0);
                        } catch (JSONException e) {
                            listener.onError(new UiError(-4, "分享结果生成失败", e.getMessage()));
                            return;
                        }
                        listener.onComplete(result);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /** The same user on the same device gets the same openid for one app, a different one per app. */
    private String openIdFor(String appId) {
        return md5Hex(appId + "|" + deviceId()).toUpperCase();
    }

    private String deviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void postError(final IUiListener listener, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
