/*
 * Posts an open-service check to a URL given by the caller. The request carries the SDK app id,
 * the login type's ordinal and an MD5 signature. The reply is parsed into a RetRecord and handed
 * to the listener on the main thread through FGSDKApi.runMThread.
 */
package com.velritec.fgsdk.module.openservice;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import org.json.JSONObject;

/**
 * 开服检查：向游戏给出的地址提交（签名同其他接口），应答在主线程上交给监听
 */
public class OpenServiceApi {

    public static void checkOpenService(Activity act, String url, eLogin loginType, OpenServiceListener listener) {
        RetRecord record = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            // The type is sent as the ordinal in text, so QQ becomes "1". A null type puts null,
            // which removes the key, so it is neither sent nor signed.
            obj.put("type", loginType == null ? null : loginType.ordinal() + "");
            // The signature is built after sdkappid and type are added and before sign exists, so
            // it covers only those fields plus the app key.
            obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            record = LibDataUtils.JsonStr2RetRecord(HttpConnectionUtil.getHttp().postRequest(url, obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception or a null parse result both become errno 0 with status 302, so a non-null
        // listener still hears about the failure.
        if (record == null) {
            record = LibDataUtils.buildRetRecord(0, "开服检查失败，请稍后再试", 302, null);
        }
        FGSDKApi.runMThread.execute(record, listener);
    }
}
