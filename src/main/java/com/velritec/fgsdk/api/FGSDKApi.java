/*
 * A static entry point that a game calls for login, sharing, payment, real-name checks, role
 * upload, dialogs and config. onCreate must run first: it stores the host activity, reads the
 * config and builds the helpers that the other calls rely on. It also restores a cached login
 * token. Login, share and pay calls record the pending operation in option and keep their
 * listeners in static fields. The host's onRestart, onActivityResult and onNewIntent then read
 * option and route the result that arrives through the activity lifecycle to the stored listener.
 * A user counts as logged in while UserApi holds a non-null api token.
 */
package com.velritec.fgsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velritec.bean.DialogParamsBean;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.actmanage.UIActivityManager;
import com.velritec.fgsdk.module.dev.DeviceManagerUtils;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eContentVersion;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.e.eShare;
import com.velritec.fgsdk.module.gamerole.GameRoleApi;
import com.velritec.fgsdk.module.gamerole.GameRoleInfo;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.gamerole.SubmitRoleListener;
import com.velritec.fgsdk.module.msg.RunMThread;
import com.velritec.fgsdk.module.openservice.OpenServiceApi;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.pay.PayApi;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.platformversion.PlatfromVersion;
import com.velritec.fgsdk.module.realName.RealNameApi;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.realName.ui.RealNameAuthActivity;
import com.velritec.fgsdk.module.share.QQShareApi;
import com.velritec.fgsdk.module.share.WXShareApi;
import com.velritec.fgsdk.module.share.bean.QQShareBean;
import com.velritec.fgsdk.module.share.bean.WXShareBean;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibDialogUtils;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.velritec.fgsdk.utils.LibReadConfFile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 游戏接口
 */
public class FGSDKApi {
    /**
     * Log tag for the startup and config errors; the other logs in this class use "FGSDKApi"
     * instead.
     */
    private static final String TAG = "5玩SDK";
    private static eContentVersion version;
    /**
     * The current host activity, set by initFGSDK, onRestart and onResume; login, pay, share and
     * message calls use it as their context, so it is null until onCreate gets a non-null
     * activity.
     */
    private static Activity mActivity;
    /**
     * Set only in initFGSDK; both getConfig overloads dereference it, so config can be read only
     * after onCreate.
     */
    private static LibReadConfFile confUtils;
    private static LibDialogUtils dialogUtils;
    private static GameRoleApi roleApi;
    /**
     * The listener that onNewIntent hands the WeChat login result to; login, switchAccount and the
     * deferred login in newPay and getFGOrder each replace it.
     */
    private static UserListener userListener;
    /**
     * Set by startRealNameAuth and passed on by realNameAuth, so realNameAuth reports to the
     * listener given to the last startRealNameAuth call.
     */
    private static RealNameListener realNameListener;
    /**
     * Kept so that onRestart can pass it to PayApi.getPayResult when the user returns from a
     * payment app.
     */
    private static PayListener payListener;
    public static RunMThread runMThread;
    /**
     * The pending operation; onRestart and onActivityResult branch on it to decide which result
     * they are delivering.
     */
    public static eOption option;
    public static IWXAPI iwxapi;
    /**
     * Only shareToWX stores a listener here; the QQ share methods set it to null because their
     * results go straight to the caller's listener.
     */
    private static ShareListener shareListener;


    private static final String FIRST_LOGIN_TXT = "请先登陆";
    public static Tencent tencent;

    public static eContentVersion getContentVersion() {
        return version;
    }

    public static Activity getRunActivity() {
        return mActivity;
    }


    /**
     * The order matters: confUtils must exist before checkConfigFile reads keys through getConfig.
     * Restoring the cached token makes isLogin true right after startup, without a new login.
     */
    private static void initFGSDK(Activity act) {
        mActivity = act;
        UIActivityManager.put(mActivity);
        confUtils = LibReadConfFile.getInstance(act);
        checkConfigFile();
        runMThread = new RunMThread(act);
        roleApi = new GameRoleApi();
        RetRecord record = UserApi.getUserCache();
        dialogUtils = new LibDialogUtils(act);
        // 恢复缓存的登录信息
        if (record != null) {
            try {
                // Elsewhere in this class, 1001 is the errno of success (the share success record
                // and the afterAuth check both use it). If reading username throws after api_token
                // was read, the token stays set and only the stack trace is printed.
                if (record.getErrno() == 1001) {
                    UserApi.setApi_token(record.getData().getString("api_token"));
                    UserApi.setUsername(record.getData().getString("username"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cache each time without touching the restored token or username.
     */
    public static RetRecord getUserRecord() {

        return UserApi.getUserCache();
    }


    /**
     * 初始化SDK
     *
     * @param act 当前activity
     */
    public static void onCreate(Activity act) {
        // With a null activity nothing is initialised, so every later call that needs mActivity,
        // confUtils, runMThread, roleApi or dialogUtils has no object to work with.
        if(act != null) {
            initFGSDK(act);
        } else {
            Log.e(TAG,"------------ FGSDK启动失败 ------------");
        }
    }


    /**
     * Missing keys are only logged and startup continues; FG_DOMAIN_URL is passed to Constants
     * even when it is absent, in which case the value is null.
     */
    private static void checkConfigFile() {
        if (getConfig("QQ_APP_ID") == null) {
            Log.e(TAG, "------------ QQ_APP_ID未配置 ------------");
        }

        if (getConfig("WX_APP_ID") == null) {
            Log.e(TAG, "------------ WX_APP_ID未配置 ------------");
        }

        if (getConfig("WX_APP_SECRET") == null) {
            Log.e(TAG, "------------ WX_APP_SECRET未配置 ------------");
        }

        if (getConfig("SDK_APP_ID") == null) {
            Log.e(TAG, "------------ SDK_APP_ID未配置 ------------");
        }

        if (getConfig("CHANNEL_ID") == null) {
            Log.e(TAG, "------------ CHANNEL_ID未配置 ------------");
        }

        if (getConfig("FG_APP_KEY") == null) {
            Log.e(TAG, "------------ FG_APP_KEY未配置 ------------");
        }

        if (getConfig("FG_GAME_TYPE") == null) {
            Log.e(TAG, "------------ FG_GAME_TYPE未配置 ------------");
        }

        Constants.setDomainUrl(getConfig("FG_DOMAIN_URL"));
    }

    private static void getDeviceInfo(Activity activity) {
        DeviceManagerUtils instance = DeviceManagerUtils.getInstance(activity);
        // 获取设备信息并上传
        instance.uploadDeviceInfo();
    }

    public static void onStart(Activity act) {

    }

    /**
     * @param act 当前activity
     */
    public static void onPause(Activity act) {
        //友盟
        MobclickAgent.onPause(act);
    }

    public static void onStop(Activity act) {

    }

    public static void onDestroy(Activity act) {


    }

    /**
     * 回到前台时分发微信分享结果或查询支付结果
     *
     * @param act 当前activity
     */
    public static void onRestart(Activity act) {
        // The activity is stored before anything else so that any pay query or message that
        // follows uses the activity now in front.
        mActivity = act;
        if (option == eOption.SHARE) {
            // The share result is read from a static flag on WXShareApi when the app returns to
            // the foreground, once: option is cleared after it is handed on.
            if (WXShareApi.shareStatus) {
                Log.i("FGSDKApi", "onResume 分享成功回调");
                // For example, with shareStatus true, shareListener gets a record with errno 1001,
                // message 微信分享成功 and code 200; otherwise it gets errno 0 with code 302.
                runMThread.execute(LibDataUtils.buildRetRecord(1001, "微信分享成功", 200, null), shareListener);
            } else {
                runMThread.execute(LibDataUtils.buildRetRecord(0, "微信分享失败", 302, null), shareListener);
            }
            option = null;
        } else if (option == eOption.PAY || option == eOption.WECHATPAY || option == eOption.NATIVEPAY || option == eOption.WECHATPAYSUCCESS || option == eOption.ALIPAY) {
            // Only the activity at the head of UIActivityManager triggers the query. The query
            // always uses ePay.WECHATAPPPAY, whichever pay option is set. This branch leaves
            // option unchanged, so each later restart of the head activity queries again until
            // another call changes option.
            if (UIActivityManager.getHead() == act) {
                PayApi.getPayResult(null, ePay.WECHATAPPPAY, payListener);
            }
        }
    }

    /**
     * 游戏app重新回来，这里会被onResume
     */
    public static void onResume(Activity act) {
        mActivity = act;
        //友盟
        MobclickAgent.onResume(act);
    }


    /**
     * 在onActivityResult处理
     *
     * @param act
     */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

        // Only a pending login or account switch with QQ as the login type is forwarded to the
        // Tencent SDK, using UserApi's QQ listener; every other result, including the real-name
        // activity's request code, passes through here untouched.
        if (option == eOption.LOGIN || option == eOption.SWITCHACCOUNT) {
            switch (getELoginType()) {
                case QQ:
                    Tencent.onActivityResultData(requestCode, resultCode, data, UserApi.getQqiUiListener());
                    break;
            }
        }

    }


    /**
     * 微信登陆结果的回调
     */
    public static void onNewIntent(Intent intent) {
        // A WeChat login comes back through a new intent. A present token means the login
        // succeeded, so the user is queried to build the full record. Otherwise afterAuth gets a
        // failure record with errno 0 and code 302.
        Log.i("FGSDKApi", "onNewIntent");
        if (getELoginType() == eLogin.WX) {
            if (UserApi.getApi_token() != null) {
                UserApi.queryUser(UserApi.getApi_token(), new QueryUserListener() {
                    @Override
                    public void onUserInfo(RetRecord rr) {
                        // userListener is whatever the last login, switch or deferred pay
                        // login stored.
                        userListener.afterAuth(rr);
                    }
                });
            } else {
                userListener.afterAuth(LibDataUtils.buildRetRecord(0, "微信登陆失败，请稍后再试～！", 302, null));
                Log.i("WXLOGIN", "微信登陆失败，请稍后再试～！");

            }

        }
    }


    /*****分享*********************************************************/



    public static void shared(eShare e, Activity act, ShareListener listener) {

    }


    /**
     * The refusal message is shown on mActivity, not on the act passed in.
     */
    public static void shareToQQ(Activity act, QQShareBean bean, ShareListener listener) {
        // option is set before the login check, so it stays SHARE even when the share is refused.
        // The QQ result goes to the listener directly; no WeChat listener waits for onRestart.
        option = eOption.SHARE;
        shareListener = null;
        if (isLogin()) {
            QQShareApi.qqShare(act, bean, listener);
        } else {
            LibMessageUtils.showDialogMessage(mActivity, "qq分享失败，请先登陆", 2000);
        }
    }

    /**
     * @param act
     * @param bean
     * @param listener
     */
    public static void shareToQQZone(Activity act, QQShareBean bean, ShareListener listener) {
        option = eOption.SHARE;
        shareListener = null;
        if (isLogin()) {
            QQShareApi.shareToQzone(act, bean, listener);
        } else {
            LibMessageUtils.showDialogMessage(mActivity, "qq分享失败，请先登陆", 2000);
        }
    }

    /**
     * Unlike the QQ shares, this one has no login check; its result is read in onRestart, not
     * passed to a callback.
     */
    public static void shareToWX(WXShareBean bean, ShareListener listener) {
        option = eOption.SHARE;
        shareListener = listener;
        WXShareApi wxShareApi = WXShareApi.getInstance(mActivity);
        wxShareApi.shareByWechat(bean);
    }


    /**
     * Only checks that a token is present; nothing here asks the server whether it is still valid.
     */
    private static boolean isLogin() {
        return UserApi.getApi_token() != null;
    }


    /*****分享*********************************************************/

    /*****登陆系列*****************************************************/
    public static void login(eLogin e, LoginBean obj, UserListener listener) {
        // The login type is passed in by the caller; the other two login overloads go through
        // UserApi.newLogin.
        option = eOption.LOGIN;
        userListener = listener;
        UserApi.login(e, mActivity, obj, listener);
    }



    /**
     * 登陆
     *
     * @param listener
     */
    public static void login(UserListener listener) {
        // Does the same as newLogin.
        option = eOption.LOGIN;
        userListener = listener;
        UserApi.newLogin(mActivity, listener);
    }


    /**
     * 登陆
     */

    public static void newLogin(UserListener listener) {
        option = eOption.LOGIN;
        userListener = listener;
        UserApi.newLogin(mActivity, listener);
    }

    /**
     * 切换账号
     **/
    public static void switchAccount(UserListener listener) {
        option = eOption.SWITCHACCOUNT;
        userListener = listener;
        UserApi.switchAccount(mActivity, listener);
    }

    /**
     * 第三方登录
     *
     * @param text         显示文字
     * @param resource     资源id
     * @param listener     监听
     * @param dialogUtils  对话框
     */
    public static void tpLogin(String text, int resource, UserListener listener, FGCustomDialogUtils dialogUtils) {
        // Sets neither option nor userListener, so the lifecycle callbacks keep routing to
        // whatever the last login or switch stored.
        UserApi.tpLogin(mActivity, text, resource, listener, dialogUtils);
    }

    private static eLogin getELoginType() {
        return UserApi.getLoginType();
    }

    /**
     * 注销
     *
     * @param listener
     */
    public static void loginOut(UserLoginOutListener listener) {
        // Leaves option and the stored listeners as they are.
        UserApi.loginOut(mActivity, listener);
    }

    /**
     * 退出
     * @param listener
     */
    public static void exitGame(UserExitGameListener listener) {
        // The Umeng kill notice is sent after UserApi.exitGame has been called.
        UserApi.exitGame(mActivity, listener);
        MobclickAgent.onKillProcess(mActivity);
    }

    /**
     * 登录状态
     *
     * @return
     */
    public static boolean checkLoginState() {
        return false;
    }


    /*****登陆系列 业务*****************************************************/


    /**
     * 切换账号，可指定操作类型
     * @param listener
     * @param eoption
     */
    public static void switchAccount(UserListener listener ,eOption eoption) {
        // A null eoption falls back to SWITCHACCOUNT. With LOGIN or SWITCHACCOUNT,
        // onActivityResult still routes QQ results. With a pay option, onRestart queries pay
        // results instead.
        if(eoption != null ) {
            option = eoption;
        } else {
            option = eOption.SWITCHACCOUNT;
        }
        userListener = listener;
        UserApi.switchAccount(mActivity, listener);
    }

    /**
     * 查询用户
     */
    public static void queryUser(QueryUserListener queryUserListener){
        // With no token the user only sees FIRST_LOGIN_TXT for 2000, and the listener is never
        // called.
        String api_token = getApi_token();
        if(api_token != null) {
            UserApi.queryUser(api_token, queryUserListener);
        } else {
            LibMessageUtils.showDialogMessage(mActivity, FIRST_LOGIN_TXT, 2000);
        }
    }

    /**
     *绑定手机
     */

    public static void bindPhone(UserListener userListener){
        // The parameter hides the static userListener field, which this call leaves unchanged.
        UserApi.bindPhone(mActivity,userListener);
    }



    /*****支付系列*****************************************************/

    /**
     * 支付
     * @param bean
     * @param listener
     */
    public static void pay(PayBean bean, PayListener listener){
        // If the user is not logged in, newPay replaces this PAY with LOGIN, so onRestart queries
        // pay results only when the pay starts while a token is present.
        option = eOption.PAY;
        newPay(bean,listener);
    }

    /**
     * app原生支付，未登录时先登陆
     *
     * @param bean
     * @param listener
     */
    public static void newPay(final PayBean bean, final PayListener listener) {
        // When not logged in, payment is deferred until login finishes; afterAuth pays only after
        // a successful login and hands any other record to the pay listener.
        if(isLogin()) {
            payListener = listener;
            PayApi.nativePay(mActivity,bean,listener);
        } else {
            option = eOption.LOGIN;
            // The wrapper is also stored in userListener, so a WeChat login finishing through
            // onNewIntent reaches this afterAuth and starts the payment too.
            UserApi.newLogin(mActivity, userListener = new UserListener() {
                @Override
                public void beforeAuth() {

                }

                @Override
                public void doAuth() {

                }

                @Override
                public void afterAuth(RetRecord record) {
                    // A null or failed login record is handed to onPay, so the caller learns of
                    // the login failure through the pay callback.
                    if (record == null || record.getErrno() != 1001) {
                        listener.onPay(record);
                        return;
                    }
                    payListener = listener;
                    PayApi.nativePay(mActivity,bean,listener);
                }
            });
        }
    }

    /**
     * 按订单号充值
     * @param order_no
     */
    public static void getFGOrder(final String order_no, ePay payType, PayListener thirdpartListener, final PayListener platformListener) {

        // Same deferral and login check as newPay but paying an existing order number; payType and
        // thirdpartListener are not used.
        if(isLogin()) {
            payListener = platformListener;
            // Uses the nativePay overload that takes an order number in place of a PayBean.
            PayApi.nativePay(mActivity,order_no,platformListener);
        } else {
            option = eOption.LOGIN;
            UserApi.newLogin(mActivity, userListener = new UserListener() {
                @Override
                public void beforeAuth() {

                }

                @Override
                public void doAuth() {

                }

                @Override
                public void afterAuth(RetRecord record) {
                    if (record == null || record.getErrno() != 1001) {
                        platformListener.onPay(record);
                        return;
                    }
                    payListener = platformListener;
                    PayApi.nativePay(mActivity,order_no,platformListener);
                }
            });
        }

    }


    /**
     * 跳转实名认证
     */
    public static void startRealNameAuth(RealNameListener listener) {
        // The result of RealNameAuthActivity returns through the host's onActivityResult under
        // RealNameApi.REAL_NAME_ACTIVITY_REQUEST_CODE.
        if (UserApi.getApi_token() != null) {
            realNameListener = listener;
            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
            mActivity.startActivityForResult(intent, RealNameApi.REAL_NAME_ACTIVITY_REQUEST_CODE);
        } else {
            LibMessageUtils.showDialogMessage(mActivity, FIRST_LOGIN_TXT, 2000);
        }
    }

    /**
     * 姓名身份证号实名认证
     */
    public static void realNameAuth(Activity act, String realname, final String idcard) {
        // Reports to the listener stored by startRealNameAuth, which stays null if that method has
        // not yet been called with a token present.
        option = eOption.REAL_NAME_AUTH;
        RealNameApi.requestIDCardVerify(act, realname, idcard, realNameListener);
    }



    /**
     * 读取配置
     */

    public static String getConfig(String key, String defaultValue) {
        // Returns defaultValue when the key has no entry.
        return confUtils.get(key, defaultValue);
    }

    /**
     * A missing key yields null, which is the test checkConfigFile uses.
     */
    public static String getConfig(String key) {
        return confUtils.get(key, null);
    }


    private static String getApi_token() {
        return UserApi.getApi_token();
    }


    public static void focus() {
    }



    public static void checkPlatform(PlatfromVersion.CheckPlatformListener listener) {
        PlatfromVersion.checkPlatformVersion(listener);

    }

    public static void subGameUserInfo(GameRoleInfo roleInfo, SubmitRoleListener listener) {
        // uploadRole and uploadRoleRecord (used by subGameUserInfoEx) both use the GameRoleApi
        // built in initFGSDK.
        roleApi.uploadRole(roleInfo, listener);
    }

    public static void subGameUserInfoEx(GameRoleInfo roleInfo, SubmitRoleListener listener) {
        roleApi.uploadRoleRecord(roleInfo, listener);
    }

    public static void loadGameUserInfo(String username, String url, LoadRoleListener listener) {
        roleApi.loadRoleInfo(username, url, listener);
    }

    /**
     * 显示带有一个按钮的dialog
     * @param alertText 显示提示内容
     * @param confirmText 显示按钮的内容
     * @param conFirmListener 用于添加监听
     */
    public static void showSimpleButtonDialog (String alertText, String confirmText, View.OnClickListener conFirmListener) {
        // dialogUtils is built once on the activity passed to onCreate and is not replaced by
        // onResume or onRestart, so dialogs use that activity.
        dialogUtils.showSimpleButtonDialog(alertText, confirmText, conFirmListener);
    }

    public static void showTwoButtonDialog (String alertText, String confirmText, String cancelText, View.OnClickListener conFirmListener, View.OnClickListener cancelListener) {
        dialogUtils.showTwoButtonDialog(alertText, confirmText, cancelText, conFirmListener, cancelListener);
    }

    public static void showTwoButtonDialog(DialogParamsBean bean) {
        // Takes the text and both listeners out of the bean and passes them to the same two-button
        // dialog as the overload above.
        dialogUtils.showTwoButtonDialog(bean.getContent(), bean.getConfirmText(), bean.getCancelText(), bean.getConfirmListener(), bean.getCancelListener());
    }


    /**
     * 隐藏对话框
     */
    public static void dialogDismiss () {
        // Does nothing when onCreate never ran or no dialog has been shown yet.
        if (dialogUtils != null && dialogUtils.getDialog() != null) {
            dialogUtils.getDialog().dismiss();
        }
    }

    public static void checkOpenService(String url, eLogin loginType, OpenServiceListener listener) {
        // A null url or listener is only logged and the check is skipped; a null loginType is not
        // checked and is passed on.
        if (url == null || listener == null) {
            Log.e("FGSDKApi", "checkOpenService params url is null or listener is null");
        } else {
            OpenServiceApi.checkOpenService(mActivity, url, loginType, listener);
        }
    }
}
