// Stand-in for the Tencent QQ open SDK: reads the signed-in user's nickname and avatar.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers in a later main-looper message. */
    public void getUserInfo(final IUiListener listener) {
        // This stub builds the nickname and avatar link from the openid and sends no request,
        // unlike the QQ SDK, which fetches them from Tencent's servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "未登录或授权已过期，无法获取用户信息", null));
                    return;
                }
                String openId = token.getOpenId();
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    info.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                    info.put("figureurl_qq_1", "http://127.0.0.1/qq/" + openId + ".png");
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, "用户信息生成失败", e.getMessage()));
                    return;
                }
                listener.onComplete(info);
            }
        });
    }
}
