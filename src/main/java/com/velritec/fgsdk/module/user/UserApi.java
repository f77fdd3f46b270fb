/*
 * Runs the SDK's user session: it logs users in through several login types, looks up user info,
 * caches the member record and handles logout and exit confirmation. Shared state lives in static
 * fields: the token, the username, the current login type, the listener that receives login
 * results (ulistener) and the shared-preferences helper. A login call first sets loginType and
 * ulistener and then dispatches by type. Phone and generic platform logins post signed parameters.
 * On errno 1001 the token goes to queryUser, which caches the data with a guest flag and hands the
 * record to ulistener through FGSDKApi.runMThread. newLogin skips the dialog whenever a cached
 * record and a token exist.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.ui.dialog.MainLoginDialog;
import com.velritec.fgsdk.ui.dialog.OtherLoginDialog;
import com.velritec.fgsdk.ui.dialog.ThirdPartyLoginDialog;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的相关API
 */
public class UserApi {

    /**
     * Login endpoint for platform, phone and switch/bind requests. With SWITCHACCOUNT the same URL
     * also gets logbind and token.
     */
    private static final String SWITCH_ACCOUNT_PHONE_BIND_URL = Constants.DOMAIN_URL+"/api/appsdk/login";

    /**
     * Endpoint that swaps a token for the member record. queryUser posts the token to it under the
     * name "code".
     */
    private static final String QUERY_USERINFO_URL = Constants.DOMAIN_URL+"/api/sdklogin";
    /**
     * Shared-preferences key for the cached member record, stored as a JSON string. The cache is
     * written by queryUser and setApi_token, read by newLogin, getApi_token and getUserCache, and
     * removed by sureLoginOut.
     */
    private static final String FG_USER_INFO_KEY = "fg_user_info";
    /**
     * In-memory token. It is refreshed from the cache by getApi_token and cleared by both logout
     * paths.
     */
    private static String api_token;
    private static String username;
    /**
     * Listener that login results are delivered to by _doPlatformLogin and queryUser's callback.
     * Each entry point must assign it before a platform login runs.
     */
    private static UserListener ulistener;
    private static IUiListener qqiUiListener;
    private static eLogin loginType;
    /**
     * Created lazily by queryUser and getUserCache. Until one of them runs, the cache-reading
     * methods treat the cache as absent.
     */
    private static LibSharedPreferencesUtils spUtils;


    public static eLogin getLoginType() {
        return loginType;
    }

    public static String getUsername() {
        return username;
    }

    /**
     * The cached record takes priority over the field. When a cache entry exists, its api_token
     * overwrites the field. If that entry fails to parse, the method falls through and returns
     * null even when the field holds a token.
     */
    public static String getApi_token() {
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            try {
                RetRecord rr = LibDataUtils.buildRetRecord(1001, "会员信息", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
                api_token = rr.getData().getString("api_token");
                return api_token;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!LibSysUtils.isEmpty(api_token)) {
            return api_token;
        }
        return null;
    }

    /**
     * @return 是否游客登录,true:是游客帐号
     */
    private static boolean isGuest() {
        // Defaults to guest. Only a non-empty "usertype" in the cached JSON makes the account
        // non-guest, so a parse failure also counts as guest.
        boolean guest = true;
        try {
            String usertype = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)).optString("usertype");
            if (!LibSysUtils.isEmpty(usertype)) {
                guest = false;
            } else {
                guest = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return guest;
    }

    public static IUiListener getQqiUiListener() {
        return qqiUiListener;
    }

    /**
     * The field is always updated. The cached JSON is rewritten with the new api_token only when a
     * cache entry already exists, and a parse failure leaves the cache untouched.
     */
    public static void setApi_token(String token) {
        api_token = token;
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            try {
                JSONObject user_obj = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY));
                user_obj.put("api_token", api_token);
                spUtils.putInfo(FG_USER_INFO_KEY, user_obj.toString());
            } catch (JSONException e) {
            }
        }
    }

    public static void setUsername(String name) {
        username = name;
    }

    /**
     * 显示新登录框
     *
     * @param aty
     * @param listener
     */
    public static void _doNewLogin(Activity aty, UserListener listener) {
        //启动新登录框，进入登录流程
        MainLoginDialog mlDialog = new MainLoginDialog(aty, listener);
        mlDialog.showDialog();
    }

    /**
     * Shows the login dialog unless a token and a cached record both exist. Otherwise it replays
     * the cached record to the listener with errno 1001. A cached guest flag of 1, written by
     * queryUser, restores loginType to GUEST, but any other flag leaves loginType unchanged.
     */
    public static void newLogin(Activity activity, UserListener listener) {
        //获取token；没有缓存的会员信息时也要登录
        if (getApi_token() == null || spUtils == null || spUtils.getInfo(FG_USER_INFO_KEY) == null) {
            //启动登录窗口
            _doNewLogin(activity, listener);

        } else {
            try {
                RetRecord rr = LibDataUtils.buildRetRecord(1001, "登陆成功", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
                if (rr.getData() != null && rr.getData().optInt("guest") == 1) {
                    loginType = eLogin.GUEST;
                }
                listener.afterAuth(rr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手机号验证码登录
     *
     * @param activity
     * @param listener
     * @param phone
     * @param code
     */
    public static void loginPhone(Activity activity, UserListener listener, String phone, String code) {
        // The phone number and code are passed through PhoneParams, because _doLogin's PHONE
        // branch reads them from there rather than from its arguments.
        PhoneParams.phoneNo = phone;
        PhoneParams.code = code;
        login(eLogin.PHONE, activity, listener);
    }

    /**
     * 用手机号验证码切换账号
     *
     * @param listener
     * @param phone
     * @param code
     */
    public static void switchPhone(UserListener listener, String phone, String code) {
        // Switch path: it sends the phone login with the SWITCHACCOUNT option, so the request also
        // carries logbind and the current token. The result listener can be null because
        // _doPlatformLogin calls it only for WX, and results reach the caller through ulistener.
        LoginBean data = new LoginBean();
        data.setOpenid(phone);
        data.setCode(code);
        ulistener = listener;
        loginType = eLogin.PHONE;
        _doPlatformLogin(loginType, data, null, eOption.SWITCHACCOUNT);
    }

    /**
     * 会员登陆接口
     *
     * @param e        参数的请参考 eLogin
     * @param activity 当前显示的窗口
     * @param listener 用户认证监听器
     */
    public static void login(eLogin e, Activity activity, UserListener listener) {
        // loginType and ulistener must be set before dispatching, since _doPlatformLogin and
        // queryUser read them when the response arrives.
        loginType = e;
        ulistener = listener;
        _doLogin(e, activity, listener, null);

    }

    public static void login(eLogin e, Activity activity, LoginBean data, UserListener listener) {
        loginType = e;
        ulistener = listener;
        _doLogin(e, activity, listener, data);

    }


    /**
     * Dispatches by login type. GUEST, QQ and WX hand off to their own helpers. PHONE and all
     * other types go to _doPlatformLogin with empty result callbacks, which is enough because that
     * listener is only invoked for WX.
     */
    private static void _doLogin(eLogin e, Activity activity, UserListener listener, LoginBean data) {
        switch (e) {
            case GUEST:
                PlatformUserQuickLogin guestLogin = PlatformUserQuickLogin.getInstance(activity);
                guestLogin.quickLogin(listener);
                break;
            case QQ:
                QQAuthorization qqAuth = new QQAuthorization(activity, FGSDKApi.getConfig("QQ_APP_ID", null));
                // Keeps the QQ UI listener so other code can reach it through getQqiUiListener.
                qqiUiListener = qqAuth.getiUiListener();
                qqAuth.setUserListener(listener);
                qqAuth.QQAuth();
                break;
            case WX:
                WXAuthorization wxAuth = new WXAuthorization(activity, listener);
                // WXAuth returns false when the client is missing or the request was not sent. The
                // caller then receives a 302 record instead.
                if (!wxAuth.WXAuth()) {
                    listener.afterAuth(LibDataUtils.buildRetRecord(0, "请先安装微信！",
                            302, new JSONObject()));
                }
                break;
            case PHONE:
                // Creates a bean when none was supplied. Any bean that was passed in has its
                // openid and code overwritten by the values stored in PhoneParams.
                if (data == null) {
                    data = new LoginBean();
                }
                data.setOpenid(PhoneParams.phoneNo);
                data.setCode(PhoneParams.code);
                _doPlatformLogin(e, data, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String loginResultStr) {

                    }

                    @Override
                    public void onFailed() {

                    }
                }, eOption.LOGIN);
                break;
            default:
                _doPlatformLogin(e, data, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String loginResultStr) {

                    }

                    @Override
                    public void onFailed() {

                    }
                }, eOption.LOGIN);
                break;
        }
    }

    /**
     * 查询登录的用户的信息
     *
     * @param queryUserListener 查询用户监听器
     * @param token             token
     */
    public static void queryUser(String token, QueryUserListener queryUserListener) {
        // Guards against a null or empty token. In that case nothing is sent and the listener is
        // never called.
        if (!"".equals(token) && token != null) {
            final JSONObject paramsObj = new JSONObject();
            try {
                paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                paramsObj.put("code", token);
                // The sign is the MD5 of LibMD5Utils.buildSignStr over sdkappid and code, followed
                // by "&key=" and the app key. It covers only the fields put before it.
                paramsObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramsObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
                String body_str = connectionUtil.postRequest(QUERY_USERINFO_URL, paramsObj);
                try {
                    RetRecord rr = LibDataUtils.JsonStr2RetRecord(body_str);
                    // A response that cannot be parsed is turned into an exception. The outer
                    // catch then delivers a 302 "not found" record instead.
                    if (rr == null) {
                        throw new JSONException("no response");
                    }
                    // Only errno 1001 updates the token, the username and the cache. Any other
                    // record is still passed to the listener unchanged.
                    if (rr.getErrno() == 1001) {
                        try {
                            api_token = rr.getData().getString("api_token");
                            username = rr.getData().getString("username");
                            if (spUtils == null) {
                                spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
                            }
                            // Stores guest as 1 or 0 from the current loginType, so newLogin can
                            // restore GUEST from the cache later.
                            if (UserApi.getLoginType() == eLogin.GUEST) {
                                rr.getData().put("guest", 1);
                            } else {
                                rr.getData().put("guest", 0);
                            }
                            spUtils.putInfo(FG_USER_INFO_KEY, rr.getData().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    FGSDKApi.runMThread.execute(rr, queryUserListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "未查询到此会员信息，请稍后再试！", 302, new JSONObject()), queryUserListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("query User ERROR", "token is null");
        }
    }

    /**
     * 切换帐号，重新进行登录操作
     */
    public static void switchAccount(Activity aty, UserListener listener) {
        _doNewLogin(aty, listener);
    }

    /**
     * 用户登出的接口
     *
     * @param act      当前activity
     * @param listener 用户监听
     */
    public static void loginOut(final Activity act, final UserLoginOutListener listener) {
        // With a cached record present, the user is asked to confirm first, and sureLoginOut runs
        // only from the confirm button. Without a cache, the in-memory fields are cleared and a
        // 302 "not logged in" record is returned at once.
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
            ldUtils.showTwoButtonDialog("注销账号将会清空数据，确定要注销吗？", "不，点错了", "坚决清空", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ldUtils.closeMessageDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserApi.sureLoginOut(listener);
                    ldUtils.closeMessageDialog();
                }
            });
        } else {
            RetRecord rr = LibDataUtils.buildRetRecord(0, "尚未登陆！", 302, new JSONObject());
            username = null;
            api_token = null;
            listener.onLoginOut(rr);
        }
    }

    public static void exitGame(Activity act, final UserExitGameListener listener) {
        final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
        // The listener is notified only when the confirm button is pressed. The cancel button just
        // closes the dialog.
        ldUtils.showTwoButtonDialog("确定要退出游戏吗？", "不，再等等", "我意已决", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ldUtils.closeMessageDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onExitGame();
                        ldUtils.closeMessageDialog();
                    }
                });

    }


    /**
     * 确认退出操作
     *
     * @param listener
     */
    public static void sureLoginOut(UserLoginOutListener listener) {
        // The result code follows whether the cache entry was removed: 1001 when removed, 302 when
        // not. The token and username are cleared in both cases.
        RetRecord rr;
        if (spUtils.removeInfo(FG_USER_INFO_KEY)) {
            rr = LibDataUtils.buildRetRecord(1001, "登陆退出成功", 200, new JSONObject());
        } else {
            rr = LibDataUtils.buildRetRecord(0, "登陆退出失败", 302, new JSONObject());
        }
        username = null;
        api_token = null;
        listener.onLoginOut(rr);
    }

    /**
     * 读取本地缓存的会员信息
     */
    public static RetRecord getUserCache() {
        // Returns 1001 with the cached JSON as data. When nothing is cached or the entry fails to
        // parse, it returns 302 with an empty object.
        if (spUtils == null) {
            spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
        }
        RetRecord rr;
        try {
            if (spUtils.getInfo(FG_USER_INFO_KEY) != null) {
                rr = LibDataUtils.buildRetRecord(1001, "会员信息", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
            } else {
                rr = LibDataUtils.buildRetRecord(0, "无会员信息", 302, new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rr = LibDataUtils.buildRetRecord(0, "无会员信息", 302, new JSONObject());
        }
        return rr;
    }

    /**
     * Static holder that carries the phone number and code from loginPhone to _doLogin's PHONE
     * branch.
     */
    private static class PhoneParams {
        private static String phoneNo;
        private static String code;
    }

    //region 平台登陆接口
    public static void _doPlatformLogin(final eLogin el, final LoginBean obj, final PlatformLoginResultListener listener, eOption operaType) {
        // Builds the signed login request, posts it and routes the outcome. Every result except
        // the WX raw body goes to ulistener, not to the listener parameter.
        Log.i("PlatformLogin", obj.toString());
        try {
            String nickname = null;
            String headico = null;
            JSONObject dataObj = new JSONObject();
            long currentTime = System.currentTimeMillis();
            // For PHONE, the verification code is part of the signed fields. For other types,
            // nickname and headico are only collected here and added after signing.
            if (el == eLogin.PHONE) {
                dataObj.put("code", obj.getCode());
            } else {
                if (!LibSysUtils.isEmpty(obj.getNickname())) {
                    nickname = obj.getNickname();
                }
                if (!LibSysUtils.isEmpty(obj.getHeadico())) {
                    headico = obj.getHeadico();
                }
            }
            //这里是send参数
            dataObj.put("username", username);
            dataObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            dataObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            dataObj.put("type", el.ordinal());
            dataObj.put("openid", obj.getOpenid());
            dataObj.put("time", currentTime);

            if (operaType == eOption.SWITCHACCOUNT) {//切换/绑定账号特殊参数
                dataObj.put("logbind", "1");
                dataObj.put("token", api_token);
                // Records the switch option in FGSDKApi.option for use outside this method.
                FGSDKApi.option = operaType;
            }

            // The sign covers only the fields put so far. nickname, headico, unionid and
            // qq_accessToken are added afterwards and are not part of the sign.
            dataObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(dataObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

            if (nickname != null) {
                dataObj.put("nickname", nickname);
            }
            if (headico != null) {
                dataObj.put("headico", headico);
            }
            // If reading a getter throws, the field is sent as an empty string instead.
            try {
                dataObj.put("unionid", obj.getUnionid());
            } catch (Exception e) {
                dataObj.put("unionid", "");
            }

            try {
                dataObj.put("qq_accessToken", obj.getQq_accessToken());
            } catch (Exception e) {
                dataObj.put("qq_accessToken", "");
            }

            HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
            String body_str = connectionUtil.postRequest(SWITCH_ACCOUNT_PHONE_BIND_URL, dataObj);
            // WX callers receive the raw response body before it is parsed.
            if (el == eLogin.WX) {
                listener.onSuccess(body_str);
            }
            final RetRecord record = LibDataUtils.JsonStr2RetRecord(body_str);
            // On success the new token feeds queryUser, whose callback passes the user record on
            // to ulistener. Open SDK dialogs are cleared after queryUser returns.
            if (record != null && record.getErrno() == 1001) {
                api_token = record.getData().getString("api_token");
                queryUser(api_token, new QueryUserListener() {
                    @Override
                    public void onUserInfo(RetRecord userRecord) {
                        FGSDKApi.runMThread.execute(userRecord, ulistener);
                    }
                });

                FGDialogManagerUtils.clearDialog();

            } else if (record.getStatusCode() == 109) {//账号已被绑定
                // Status 109 means the account is already bound. The prompt text depends on the
                // login type, with a generic message for any other type.
                String message;
                switch (el) {
                    case QQ:
                        message = "QQ号已被绑定，是否切换账号？";
                        break;
                    case WX:
                        message = "微信号已被绑定，是否切换账号？";
                        break;
                    case PHONE:
                        message = "手机号已被绑定，是否切换账号？";
                        break;
                    case ANZHI:
                        message = "安智账号已被绑定，是否切换账号？";
                        break;
                    case SAMSUNG:
                        message = "三星账号已被绑定，是否切换账号？";
                        break;
                    default:
                        message = "当前账号已被绑定，是否切换账号？";
                        break;
                }

                FGDialogManagerUtils.clearDialog();

                final FGCustomDialogUtils dialogUtils = new FGCustomDialogUtils(FGSDKApi.getRunActivity());
                dialogUtils.showTwoButtonDialog(message, "是", "否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.closeMessageDialog();
                                // Yes retries the same bean as SWITCHACCOUNT, which adds logbind
                                // and the current token. No delivers the original 109 record to
                                // ulistener.
                                _doPlatformLogin(el, obj, listener, eOption.SWITCHACCOUNT);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.closeMessageDialog();
                                FGSDKApi.runMThread.execute(record, ulistener);
                            }
                        });
            } else {
                FGSDKApi.runMThread.execute(record, ulistener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in building, posting or parsing becomes a 302 record with null data
            // and the exception message.
            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "登陆失败，详情：" + e.getMessage(), 302, null), ulistener);
        }
    }
    //endregion 平台登陆接口

    /**
     * 第三方快速登录方法
     *
     * @param act
     * @param tag
     */
    public static void tpLogin(Activity act, String tag, int resId, UserListener listener, FGCustomDialogUtils dialogUtils) {
        // Builds the third-party login dialog for the given tag and icon resource, then shows it.
        ThirdPartyLoginDialog tplDialog = new ThirdPartyLoginDialog(act, dialogUtils);
        Dialog tpDialog = tplDialog.createDialog(tag, resId, listener);
        tpDialog.show();
    }

    public static void bindPhone(Activity mActivity, UserListener listener) {
        OtherLoginDialog otherLoginDialog = new OtherLoginDialog(mActivity, listener,false);
        otherLoginDialog.showDialog();
    }
}
