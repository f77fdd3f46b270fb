/*
 * Receives WeChat OpenSDK callbacks for login and sharing, and turns a successful login into an
 * SDK platform login. Each create or new intent reads the app id from the fgsdkconf.ini asset,
 * registers it and hands the intent to the OpenSDK, which calls back onReq or onResp. On an
 * authorized SendAuth response, a worker thread exchanges the code for an access token and openid,
 * fetches the user profile, and passes openid, avatar and nickname to UserApi._doPlatformLogin.
 * Every path ends by finishing the activity, and subclasses get hooks after each intent is
 * handled.
 */
package com.velritec.fgsdk.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.share.WXShareApi;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 微信登录
 */

abstract public class FGSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "5WANSDK";
    /**
     * Holds the config loaded by the latest getProperties call; getCodeRequest reads WX_APP_ID and
     * WX_APP_SECRET from it, so initEntry must have run first.
     */
    private static Properties properties;
    /**
     * Template whose APPID, SECRET and CODE placeholders getCodeRequest replaces with URL-encoded
     * values.
     */
    private String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    /**
     * Template filled by getUserInfo with the token and openid from the first reply.
     */
    private String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this precedes
        // afterOnCreate, where a subclass may set its layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The intent is handed to the OpenSDK before the subclass hook runs.
        initEntry();
        afterOnCreate(savedInstanceState);
    }


    private void initEntry() {
        Log.i(TAG, "initEntry");
        String wx_app_id = getProperties(this,"fgsdkconf.ini","WX_APP_ID","");
        // The final true asks the OpenSDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, wx_app_id,true);
        api.registerApp(wx_app_id);
        // A failure here is only logged, so a malformed intent does not crash the activity.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Log.i(TAG, "initEntry excepiton :"+e.getClass().getName());
            e.printStackTrace();
        }
    }

    /**
     * Reads one key from a properties file in assets. Returns defaultValue only when context is
     * null; a missing or empty key or a read error gives "". Found values are trimmed.
     */
    private static String getProperties(Context context, String fileName, String key, String defaultValue) {
        InputStream is = null;
        if (context == null) {
            Log.i("FGSDK_USER_WX", "readConfigFromFile context is null");
            return defaultValue;
        }
        try {
            is = context.getResources().getAssets().open(fileName);
            // A fresh Properties replaces the static one on each call, so only the latest file's
            // keys remain.
            properties = new Properties();
            properties.load(is);
            String val = properties.getProperty(key, "");
            if (val == null || val.length() == 0) {
                Log.i("FGSDK_USER_WX", "no key: " + key);
                return "";
            }
            return val.trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }



    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not processed; the activity just closes.
        this.finish();
    }


    @Override
    public void onResp(BaseResp baseResp) {

        // Every branch ends the activity, either directly or once the login thread completes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //拒绝授权
                Log.i(TAG, "微信拒绝授权");
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消授权
                Log.i(TAG, "微信取消授权");
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "微信授权成功回调");
                // Only a SendAuth.Resp means a login; any other successful response is treated as
                // a share result.
                if (baseResp instanceof SendAuth.Resp) {
                    //授权成功的code
                    String code = ((SendAuth.Resp) baseResp).code;
                    final String get_access_token = getCodeRequest(code);

                    // Both HTTP calls run on a worker thread because Android rejects network
                    // access on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                URL url = new URL(get_access_token.trim());
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setUseCaches(false);
                                urlConnection.setRequestMethod("GET");
                                InputStream is = urlConnection.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len;
                                // Reads in 1024-byte chunks until -1; a 2500-byte body arrives as
                                // 1024, 1024 and 452 bytes.
                                while (-1 != (len = is.read(buffer))) {
                                    baos.write(buffer, 0, len);
                                    baos.flush();
                                }
                                is.close();
                                urlConnection.disconnect();
                                //获取的token以及oppid等数据
                                JSONObject jsonObject = new JSONObject(baos.toString("utf-8"));

                                // getString throws if the reply lacks access_token or openid, as
                                // an error reply would, and the catch below then closes the
                                // activity.
                                String get_user_info = getUserInfo(jsonObject.getString("access_token"), jsonObject.getString("openid"));

                                //获取用户信息
                                url = new URL(get_user_info.trim());
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setUseCaches(false);
                                urlConnection.setRequestMethod("GET");
                                is = urlConnection.getInputStream();
                                baos = new ByteArrayOutputStream();
                                buffer = new byte[1024];
                                while (-1 != (len = is.read(buffer))) {
                                    baos.write(buffer, 0, len);
                                    baos.flush();
                                }
                                is.close();
                                urlConnection.disconnect();

                                JSONObject wxJsonObject = new JSONObject(baos.toString("utf-8"));
                                LoginBean bean = new LoginBean();
                                bean.setOpenid(wxJsonObject.getString("openid"));
                                bean.setHeadico(wxJsonObject.getString("headimgurl"));

                                bean.setNickname(wxJsonObject.getString("nickname"));
                                // The profile fields go to the SDK platform login; success and
                                // failure both end in finish.
                                UserApi._doPlatformLogin(eLogin.WX, bean, new PlatformLoginResultListener() {
                                    @Override
                                    public void onSuccess(String bodyStr) {
                                        callbackActivity(bodyStr);
                                    }

                                    @Override
                                    public void onFailed() {
                                        FGSDKWXEntryActivity.this.finish();
                                    }
                                }, FGSDKApi.option);


                            } catch (Exception e) {
                                // Any network or JSON failure in either request ends the flow
                                // without a login.
                                e.printStackTrace();
                                FGSDKWXEntryActivity.this.finish();
                            }


                        }
                    }).start();

                } else {
                    //微信分享回调
                    WXShareApi.shareStatus = true;
                    // Marks the share as done before closing so the share module can read the
                    // result.
                    this.finish();
                }
                break;
            default:
                Log.i(TAG, "default微信取消授权");
                this.finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initEntry's getIntent would return the original intent and the new
        // callback would be missed.
        setIntent(intent);
        initEntry();
        afterOnNewIntent(intent);
    }

    private String getCodeRequest(String code) {

        // Fills the template from the static properties, e.g. code "a b" is encoded to "a+b"
        // before it replaces CODE.
        String request = GetCodeRequest.replace("APPID", urlEncodeUTF8(properties.getProperty("WX_APP_ID")));
        request = request.replace("SECRET", urlEncodeUTF8(properties.getProperty("WX_APP_SECRET")));
        request = request.replace("CODE", urlEncodeUTF8(code));

        return request;
    }

    private String getUserInfo(String access_token, String openid) {



        // Both values are URL-encoded so characters such as & or = cannot break the query string.
        String request = GetUserInfo.replace("ACCESS_TOKEN", urlEncodeUTF8(access_token));
        request = request.replace("OPENID", urlEncodeUTF8(openid));



        return request;
    }

    /**
     * Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; if encoding throws, the input is
     * returned unchanged.
     */
    private String urlEncodeUTF8(String str){
        String result = str;
        try{
            result = URLEncoder.encode(str,"UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ends the flow by closing the activity once the platform login reports success.
     */
    private void callbackActivity(String body_str) {
        this.finish();
    }


    /**
     * Subclass hook called after the launching intent has been passed to the OpenSDK.
     */
    abstract protected void afterOnCreate(Bundle savedInstanceState);

    /**
     * Subclass hook called after a new intent has been stored and passed to the OpenSDK.
     */
    abstract protected void afterOnNewIntent(Intent intent);


}
