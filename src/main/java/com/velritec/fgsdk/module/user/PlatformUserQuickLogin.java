/*
 * Performs a device quick login. It posts a signed request with the current time, app id and
 * channel. On a 1001 reply it saves the returned api_token in UserApi, queries the user, and
 * passes that query's RetRecord to the UserListener through FGSDKApi.runMThread; any other reply
 * or failure is passed on as a RetRecord too. getInstance has to run first, since it fills the
 * static Activity, preferences helper and head icon path that the rest reads. A Handler maps
 * message codes 1001 and 0 onto OnCompleteRequestListener.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velritec.bean.UserInfoBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUserQuickLogin {

    private final static String QUICK_LOGIN_URL = Constants.DOMAIN_URL
            + "/api/appsdk/quickLogin";

    private final int QUICK_LOGIN_SUCCESS_CODE = 1001;
    private final int QUICK_LOGIN_FAIL_CODE = 0;
    /**
     * Static and overwritten by every getInstance call, so all instances share the most recent
     * Activity.
     */
    private static Activity context ;
    private String key = "userInfo" ;
    private static String head_icon_path ;
    private static final String TAG = "QUICK LOGIN";
    private OnCompleteRequestListener listener ;

    private static LibSharedPreferencesUtils sharedUtils ;

    /**
     * Returns null until getInstance has run at least once.
     */
    public static LibSharedPreferencesUtils getSharedPreferences(){
        return sharedUtils ;
    }

    public static PlatformUserQuickLogin getInstance(Activity context){
        // init runs on every call and a fresh object is returned each time; only the static fields
        // carry over between calls.
        init(context);
        return new PlatformUserQuickLogin();
    }

    private static void init(Activity ctx){
        context = ctx ;
        sharedUtils = LibSharedPreferencesUtils.getInstance(context);
        head_icon_path = context.getFilesDir().getAbsolutePath() + "/headicon";

        File head_icon = new File(head_icon_path) ;
        // Creates the headicon folder under the app's internal files directory on first run;
        // LibFormatTools.getInstance is called only in that case.
        if(!head_icon.exists()){
            head_icon.mkdirs();

            LibFormatTools.getInstance();
        }

    }

    private boolean isLogin(){
        return getUserInfoFromStorage() != null;
    }


    private UserInfoBean getUserInfoFromStorage(){
        UserInfoBean bean = null ;
        String response_str = sharedUtils.getInfo(key);
        return  bean;
    }

    private boolean writeStorage(UserInfoBean bean){
        // Overwrites any earlier entry under the same key, and the method returns true whatever
        // putInfo does.
        String str = bean.bean2String();
        sharedUtils.putInfo(key ,str);
        return true ;
    }

    public interface OnCompleteRequestListener {
        void onSuccess(String response) ;
        void onFailed(String response) ;
    }

    public void quickLogin(final UserListener listener) {

        JSONObject obj = new JSONObject();

        try {
            // The current time in milliseconds, sent as a string and included in the signed text.
            obj.put("regtime", "" + System.currentTimeMillis());
            obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            obj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));

            obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils
                    .buildSignStr(obj)
                    + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whichever fields were
            // added before it.
            Log.e(TAG,"快速登陆参数异常 : " + e.getMessage()) ;
            e.printStackTrace();
        }

        HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
        String response_str = connectionUtil.postRequest(QUICK_LOGIN_URL, obj);

        try {
            RetRecord record = LibDataUtils.JsonStr2RetRecord(response_str);

            if (record.getErrno() == QUICK_LOGIN_SUCCESS_CODE) {
                FGDialogManagerUtils.clearDialog();

                // The token is stored before queryUser reads it back through UserApi.getApi_token,
                // so this order matters.
                UserApi.setApi_token(record.getData().getString(
                        "api_token"));
                UserApi.queryUser(UserApi.getApi_token(),
                        new QueryUserListener() {

                            @Override
                            public void onUserInfo(RetRecord rr) {
                                FGSDKApi.runMThread.execute(rr,
                                        listener);
                            }
                        });
            } else {
                FGSDKApi.runMThread.execute(record, listener);
            }

        }catch (Exception e){
            // No answer (a null record) or a success without its token still answers the listener.
            e.printStackTrace();
            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "登陆失败，详情：" + e.getMessage(), 302, null), listener);
        }

    }

    /**
     * new Handler() binds to the Looper of the thread that creates the instance, so getInstance
     * must be called on a thread that has one. Codes other than 1001 and 0 are ignored.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("response_str");

            switch (msg.what) {
                case QUICK_LOGIN_SUCCESS_CODE: {
                    listener.onSuccess(str);
                    break;
                }

                case QUICK_LOGIN_FAIL_CODE: {
                    listener.onFailed(str);
                    break;
                }
            }
        }
    };
}
