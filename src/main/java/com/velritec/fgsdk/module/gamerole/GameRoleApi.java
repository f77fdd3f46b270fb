/*
 * Posts a game role to the server, either as a role creation or as a game record, and fetches role
 * info for a user, reporting each result to a listener. Each request is a JSON object whose first
 * fields are signed: buildSignStr over them plus "&key=" and the app key, hashed with MD5. Fields
 * added after the sign are sent unsigned. postRequest returns the body directly, so the calling
 * thread waits. errno 1001 is the only success; a null body, unreadable JSON or any other errno
 * takes the failure callback.
 */
package com.velritec.fgsdk.module.gamerole;

import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleApi {

    /**
     * These addresses are fixed from the base URL when the class initialises.
     */
    private static final String FG_RECORD_INFO_URL = Constants.DOMAIN_URL + "/api/appsdk/roleinfo";

    private static final String FG_CREATE_ROLE_URL = Constants.DOMAIN_URL + "/api/appsdk/createrole";

    private static final String FG_GAME_RECORD_URL = Constants.DOMAIN_URL + "/api/appsdk/gamerecord";

    private GameRoleInfo roleInfo;

    private HttpConnectionUtil connectionUtil;

    public GameRoleApi() {
        connectionUtil = HttpConnectionUtil.getHttp();
    }


    /**
     * A null bean does nothing and calls no listener. The four signed fields are put in separate
     * try blocks, so a failure on one still lets the others in. With a bean given, listener must
     * not be null.
     */
    public void uploadRole(GameRoleInfo bean, SubmitRoleListener listener) {
        if (bean != null) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("sdkAppid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("serverId", bean.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("roleId", bean.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The sign is computed before serverName, roleName, vip, level and partyName are
                // added, so moving these lines changes what the server verifies.
                obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
                obj.put("serverName", bean.getServerName());
                obj.put("roleName", bean.getRoleName());
                obj.put("vip", bean.getVip());
                obj.put("level", bean.getLevel());
                obj.put("partyName", bean.getPartyName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String data = connectionUtil.postRequest(FG_CREATE_ROLE_URL, obj);

            try {
                if (data == null) {
                    // A failed request has no body: it fails like an unreadable one.
                    throw new JSONException("no response");
                }
                JSONObject responseObj = new JSONObject(data);
                // optInt gives 0 when errno is missing, which counts as failure.
                int errno = responseObj.optInt("errno");
                if (errno == 1001) {
                    listener.onSuccess();
                    Log.i("UploadRoleInfo", "success");
                } else {
                    listener.onFaild();
                    Log.i("UploadRoleInfo", "error");
                }
            } catch (JSONException e) {
                listener.onFaild();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as uploadRole against the game-record endpoint, with type, data and ext sent
     * unsigned after the sign.
     */
    public void uploadRoleRecord(GameRoleInfo bean, SubmitRoleListener listener) {
        if (bean != null) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("sdkAppid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("serverId", bean.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("roleId", bean.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
                obj.put("serverName", bean.getServerName());
                obj.put("roleName", bean.getRoleName());
                obj.put("type", bean.getType());
                obj.put("data", bean.getData());
                obj.put("ext", bean.getExt());
            } catch (JSONException e) {
                // This path reports failure but the post below still runs, so the listener can be
                // called twice: once here and once with the server's result.
                listener.onFaild();
            }

            String data = connectionUtil.postRequest(FG_GAME_RECORD_URL, obj);

            try {
                if (data == null) {
                    // A failed request has no body: it fails like an unreadable one.
                    throw new JSONException("no response");
                }
                JSONObject responseObj = new JSONObject(data);
                int errno = responseObj.optInt("errno");
                if (errno == 1001) {
                    listener.onSuccess();
                    Log.i("UploadRoleInfo", "success");
                } else {
                    listener.onFaild();
                    Log.i("UploadRoleInfo", "error");
                }
            } catch (JSONException e) {
                listener.onFaild();
                e.printStackTrace();
            }
        }
    }


    /**
     * A null url falls back to the role-info endpoint. An empty username returns at once with no
     * listener call. On another errno, loadFailed gets the response's data object, which may be
     * null. A missing or unreadable body gives loadFailed(null).
     */
    public void loadRoleInfo(String username, final String url, final LoadRoleListener listener) {

        if (LibSysUtils.isEmpty(username)) {
            Log.i("GameRoleApi", "loadRoleInfo function params username is null");
            return;
        }

        String uri = url;

        if (uri == null) uri = FG_RECORD_INFO_URL;

        JSONObject obj = new JSONObject();
        try {
            obj.put("sdkappid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
            obj.put("uid", username);
            obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
        } catch (JSONException e) {
            e.printStackTrace();
            // A null obj makes the code below skip the request, and no listener is called.
            obj = null;
        }


        if (obj != null) {
            String data = connectionUtil.postRequest(uri, obj);

            try {
                if (data == null) {
                    throw new JSONException("no response");
                }
                JSONObject responseObj = new JSONObject(data);
                JSONObject dataObj = responseObj.optJSONObject("data");
                int errno = responseObj.optInt("errno");
                if (errno == 1001) {
                    listener.loadSuccess(dataObj);
                    Log.i("loadRoleInfo", "success");
                } else {
                    listener.loadFailed(dataObj);
                    Log.i("loadRoleInfo", "error");
                }
            } catch (JSONException e) {
                listener.loadFailed(null);
                e.printStackTrace();
            }
        }

    }

}
