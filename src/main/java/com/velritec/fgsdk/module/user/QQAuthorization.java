/*
 * Runs QQ sign-in through the Tencent SDK and passes the resulting profile on to the SDK's
 * platform login. QQAuth requests the get_simple_userinfo scope. On completion, the returned
 * openid and token are set on the Tencent instance and the user info is fetched with that token.
 * Its openid, figureurl_qq_1 and nickname then go into a LoginBean for UserApi._doPlatformLogin.
 * Each error, cancel or JSON failure along the way becomes a RetRecord sent to the UserListener
 * through FGSDKApi.runMThread.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.util.Log;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthorization {

    private Tencent tencent ;
    private String QQ_APP_ID ;
    private Activity context ;
    private UserListener listener ;
    private String TAG ="QQAuthorization";

    /**
     * Leaves tencent unset; QQAuth creates it on first use from QQ_APP_ID, which this constructor
     * does not set.
     */
    public QQAuthorization(Activity context) {
        this.context = context;
    }

    private QQAuthorization(Activity context, IUiListener iqq, String qq_app_id) {
        this.context = context;
        this.QQ_APP_ID = qq_app_id;
        tencent = Tencent.createInstance(qq_app_id, this.context.getApplicationContext());
    }

    /**
     * Creates the Tencent instance at once, bound to the application context rather than the
     * Activity.
     */
    public QQAuthorization(Activity context, String qq_app_id) {
        this.context = context;
        this.QQ_APP_ID = qq_app_id;
        tencent = Tencent.createInstance(qq_app_id, this.context.getApplicationContext());
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    public void QQAuth() {

        // Creates the instance on first use when the constructor did not.
        if (tencent == null) {
            Log.i(TAG, "QQAPI尚未初始化");
            tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        }
        // setUserListener must have been called first, because listener is dereferenced here and
        // used by every callback below.
        listener.beforeAuth();
        tencent.login(context, "get_simple_userinfo", iUiListener);
    }


    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onError(UiError error) {
            Log.i(TAG, "QQ授权失败");
            FGSDKApi.runMThread.execute(
                    LibDataUtils.buildRetRecord(0,error.errorMessage,302,null),listener);
        }

        @Override
        public void onComplete(Object response) {
            JSONObject jsonObject;
            try {
                // openid, access_token and expires_in are read with getString, so a reply missing
                // any of them throws and ends in the failure record below.
                jsonObject = new JSONObject(response.toString());
                Log.i(TAG, "result openid :" + jsonObject.optString("openid"));
                tencent.setOpenId(jsonObject.getString("openid"));
                tencent.setAccessToken(jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
                // The token and openid must be set on tencent before this line, since UserInfo is
                // built from getQQToken.
                UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError userError) {
                        FGSDKApi.runMThread.execute(
                                LibDataUtils.buildRetRecord(0,userError.errorMessage,302,null),listener);
                    }

                    @Override
                    public void onComplete(Object userResponse) {
                        Log.i(TAG, "onComplete :" + userResponse.toString());

                        JSONObject jsonObj ;
                        try {
                            jsonObj  = new JSONObject(userResponse.toString());
                            // Copies the openid into the profile JSON so the bean below reads all
                            // three fields from one object. A profile without figureurl_qq_1 or
                            // nickname throws into the catch.
                            jsonObj.put("openid", tencent.getOpenId());
                            //回调到服务器中验证平台登陆

                            LoginBean bean = new LoginBean();
                            bean.setOpenid(jsonObj.getString("openid"));
                            bean.setHeadico(jsonObj.getString("figureurl_qq_1"));
                            bean.setNickname(jsonObj.getString("nickname"));
                            UserApi._doPlatformLogin(eLogin.QQ,bean,new PlatformLoginResultListener() {
                                @Override
                                public void onSuccess(String str) {}
                                @Override
                                public void onFailed() {}
                            },FGSDKApi.option);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FGSDKApi.runMThread.execute(
                                    LibDataUtils.buildRetRecord(0,e.getMessage(),302,null),listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        FGSDKApi.runMThread.execute(
                                LibDataUtils.buildRetRecord(0,"QQ取消授权",302,null),listener);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                FGSDKApi.runMThread.execute(
                        LibDataUtils.buildRetRecord(0,e.getMessage(),302,null),listener);
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "QQ 取消授权");
            FGSDKApi.runMThread.execute(
                    LibDataUtils.buildRetRecord(0,"QQ取消授权",302,null),listener);
        }

    };


    /**
     * Returns the same listener passed to tencent.login, so a caller can route QQ login results to
     * it.
     */
    public IUiListener getiUiListener() {
        return iUiListener;
    }

}
