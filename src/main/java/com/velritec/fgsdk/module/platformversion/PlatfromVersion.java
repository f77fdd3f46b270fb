/*
 * Asks the server which content version applies to the configured game type and reports it to the
 * callback as an eContentVersion ordinal, caching the matching enum for getCVersion. With no
 * FG_GAME_TYPE config, or when any step fails, the callback gets THIRDPARTY's ordinal instead.
 */
package com.velritec.fgsdk.module.platformversion;

import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eContentVersion;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatfromVersion {

    public static final String FG_GAME_TYPE_URL = Constants.DOMAIN_URL + "/api/app/gametype" ;

    /**
     * Set only after a server reply indexes eContentVersion.values() without error; on every
     * fallback path it keeps its last value, which is null at first.
     */
    static private eContentVersion cversion  ;

    public static eContentVersion getCVersion(){
        return cversion;
    }

    void PlatfromVersion(){
    }

    public interface CheckPlatformListener {
        void onCheck(int version) ;
    }

    public static void checkPlatformVersion(final CheckPlatformListener listener){

        if(FGSDKApi.getConfig("FG_GAME_TYPE") == null){
            listener.onCheck(eContentVersion.THIRDPARTY.ordinal()) ;
        }else {
            JSONObject param_obj = new JSONObject();
            try {
                param_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                param_obj.put("number", FGSDKApi.getConfig("FG_GAME_TYPE"));
                HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
                String body_str = connectionUtil.postRequest(FG_GAME_TYPE_URL, param_obj);
                try {
                    // The reply body is used as an index: a body of 1 selects values()[1]. The
                    // cache is assigned before the callback, so an out-of-range index skips both
                    // and lands in the catch below.
                    cversion = eContentVersion.values()[LibSysUtils.toInt(body_str)];
                    listener.onCheck(LibSysUtils.toInt(body_str));
                    Log.e("body_str", body_str);
                } catch (Exception e) {
                    listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                listener.onCheck(eContentVersion.THIRDPARTY.ordinal()) ;
                e.printStackTrace();
            }
        }
    }
}
