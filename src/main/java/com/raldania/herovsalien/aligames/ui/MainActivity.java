/*
 * Hosts the game page in the base activity's web view and connects it to the UC game SDK for
 * login, pay and exit, and to the NGA ad SDK for rewarded video. On create, SDK init starts. The
 * init-success event asks for permissions, which leads to an SDK login. That login's session id is
 * checked with the game server and then turned into a platform login through FGSDKApi. A
 * successful platform login stores the user data and token and loads the game URL, and on page
 * finish hands the user data to the page through window.platform.anLogin. Video results return to
 * the page through window.platform.shareVideoCall, and account_id, api_token and userInfo_obj are
 * set by login and read by pay.
 */
package com.raldania.herovsalien.aligames.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.uc.gamesdk.UCGameSdk;

import com.velritec.bean.LoginBean;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleDialog;
import com.yanzhenjie.permission.RationaleListener;
import com.raldania.herovsalien.aligames.ICallback;
import com.raldania.herovsalien.aligames.comm.AdConfig;
import com.raldania.herovsalien.aligames.comm.UCSdkConfig;
import com.raldania.herovsalien.aligames.jsbridge.JsBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FGMainActivity {

    public static final String TAG = "SSSJ-ALIJIUYOU";

    /**
     * onLoginSucc posts the SDK session id to this endpoint; pay posts order fields to
     * GET_ORDER_SIGN_URL for signing.
     */
    private static final String CHECK_USER_URL 		= Constants.DOMAIN_URL + "/api/appsdk/aljyuser";
    private static final String GET_ORDER_SIGN_URL 	= Constants.DOMAIN_URL + "/api/appsdk/aljysign";
    private static final String SUB_USERINFO_URL 	= Constants.DOMAIN_URL + "/api/appsdk/aljyrolesend";
    private static final String CHECK_OPEN_SERVICE_URL 	= Constants.DOMAIN_URL + "/api/";
    /**
     * Request code for the settings dialog shown when a permission is always denied;
     * onOtherActivityResult does not check it and re-inits the SDK for any result.
     */
    private static final int REQUEST_CODE_SETTING = 300;

    private UCGameSdk ucGameSdk = null;
    /**
     * Account id from the platform login data; pay sends it as accountId.
     */
    private String account_id;

    /**
     * User data as a JSON string, set on platform login and passed to the page by the page-finish
     * listener in afterInitView.
     */
    private String login_str;
    private JSONObject userInfo_obj;
    private String api_token;
    private NGAVideoListener mAdListener;

    /**
     * Set by the ad init success callback or by the retry callback; showRewardVideo reads it to
     * choose between loading an ad and offering a re-init.
     */
    private boolean initAdSuccess = false;
    private NGASDK ngasdk;
    private NGAVideoController mController;
    /**
     * Set to 1 in onCompletedAd, reported on close, then reset to 0, so a close counts as watched
     * only if completion fired earlier in the same showing.
     */
    private int isCompleted=0; // 激励视频是否观看完成

    /**
     * Null until the re-init button in showRewardVideo sets it; initAd's success callback calls it
     * so the video request resumes after init.
     */
    private ICallback callback;

    /**
     * Only ordinal() is used: FAIL is 0, the same value an unwatched close sends, so reordering
     * the constants changes what the page receives.
     */
    private enum LoadVideoStatus {
        FAIL,
        SUCCESS
    }

    @Override
    protected TPLoginBean getTPLoginBean() {
        return null;
    }

    @Override
    protected String getGameUrl() {
        //如果需要对游戏接口进行域名无感更换,请在下面的url中修改域名
        mHomeUrl = "https://game.example/hero_android/public/client/?code={1}";
        return "https://game.example/hero_android/public/client/?code={1}";
    }

    /**
     * Init starts here and the event receiver is registered afterwards; the receiver's
     * init-success event is what starts the permission check and login chain.
     */
    @Override
    protected void onOtherCreate(Bundle savedInstanceState) {
        //获取阿里九游游戏sdk实例
        ucGameSdk = UCGameSdk.defaultSdk();
        //初始化成功之后才能进行随后的流程，否则可能导致不可预测的问题
        ucNetworkAndInitUCGameSDK();

        //不显示启动对话框
        setShowStartDialog(false);
        //注册监听器
        ucGameSdk.registerSDKEventReceiver(eventReceiver);
        //初始化Ad
        initAd();
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // Uses mAdListener, so initAd must have run first; the listener's onReadyAd shows the
        // video as soon as it loads.
        NGAVideoProperties properties = new NGAVideoProperties(MainActivity.this, AdConfig.appId, AdConfig.videoPosId);
        properties.setListener(mAdListener);
        ngasdk.loadAd(properties);
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        Log.d(TAG, AdConfig.toStringFormat());
        ngasdk = NGASDKFactory.getNGASDK();
        Map<String, Object> args = new HashMap<>();
        args.put("appId", AdConfig.appId);
        args.put("debugMode", false);
        // The init result arrives through this callback; failure is only printed, and the retry
        // callback set in showRewardVideo is called only on success.
        ngasdk.init(this, args, new NGASDK.InitCallback() {
            @Override
            public void success() {
                initAdSuccess = true;
                if (callback != null) {
                    callback.callback(initAdSuccess);
                }
                Log.i(TAG, "阿里九游广告初始化成功");
            }

            @Override
            public void fail(Throwable e) {
                e.printStackTrace();
            }
        });
        // Shared by every loadAd call; it closes the loading dialog and reports the outcome to the
        // page through window.platform.shareVideoCall.
        mAdListener = new NGAVideoListener() {
            /**
             * 激励视频播放完毕
             */
            @Override
            public void onCompletedAd() {
                isCompleted = 1;
            }

            /**
             * 激励视频打开时回调
             */
            @Override
            public void onShowAd() {

            }

            /**
             * 广告被点击回调
             */
            @Override
            public void onClickAd() {

            }

            /**
             * 激励视频关闭时回调
             */
            @Override
            public void onCloseAd() {
                // Clears the controller, closes the dialog and reports isCompleted, e.g. 1 after a
                // full view or 0 if closed early, then resets it for the next video.
                mController = null;
                getDialogUtils().closeDialog(MainActivity.this);
                getX5WebView().callJs("window.platform.shareVideoCall(" + isCompleted + ")");
                isCompleted = 0;
            }

            @Override
            public void onErrorAd(int errorCode, String msg) {
                // Errors close the dialog, show the SDK message for 1500 ms and report
                // FAIL.ordinal(), which is 0.
                getDialogUtils().closeDialog(MainActivity.this);
                getDialogUtils().showRunMThreadDialog(MainActivity.this, msg, 1500);
                getX5WebView().callJs("window.platform.shareVideoCall(" + LoadVideoStatus.FAIL.ordinal() + ")");
            }

            /**
             * 请求广告时回调
             */
            @Override
            public void onRequestAd() {
            }

            //加载视频成功
            @Override
            public <T extends NGAdController> void onReadyAd(T adController) {
                // The loaded controller is shown at once and kept until onCloseAd clears it.
                mController = (NGAVideoController) adController;
                mController.showAd();
            }
        };
    }

    /**
     * 阿里九游游戏sdk初始化
     */
    public void ucNetworkAndInitUCGameSDK() {
        // Single entry for SDK init, also used by the init-failure retry and after any activity
        // result.
        ucSdkInit();
    }

    /**
     * 阿里九游游戏sdk初始化
     */
    private void ucSdkInit() {
        // Init params are the configured game id and portrait orientation, under the key
        // gameParams.
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(UCSdkConfig.gameId);
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams= new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听器
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // 初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Init success starts the permission request, whose success callback starts the SDK
            // login.
            startCheckPermission();
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            // Init failure offers a button that dismisses the dialog and runs init again, as often
            // as init keeps failing.
            getDialogUtils().closeDialog(MainActivity.this);
            FGSDKApi.showSimpleButtonDialog("游戏初始化失败，请点击重新启动", "重新启动", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FGSDKApi.dialogDismiss();
                    ucNetworkAndInitUCGameSDK();
                }
            });
        }

        // 登录成功
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            getDialogUtils().showRunMThreadMessageDialogIncludeClose(MainActivity.this, "登陆成功，游戏启动中...");
            JSONObject params_obj = new JSONObject();
            try {
                // The request carries the app id and SDK session id. sign is the MD5 of
                // buildSignStr over those two fields plus "&key=" and the app key, added after
                // hashing so it is not part of its own input.
                params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params_obj.put("sid", sid);
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                // reLogin stays true unless the server returns errno 1001, so an empty response, a
                // parse error or any other errno ends in the re-login dialog. The message is the
                // server's text for other errnos and the default otherwise.
                boolean reLogin = true; //是否重新登录
                HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
                String response_str = connectionUtil.postRequest(CHECK_USER_URL , params_obj);
                String message = "服务器异常，重新登陆！";
                if (!LibSysUtils.isEmpty(response_str)) {
                    try {
                        JSONObject responseObj = new JSONObject(response_str);
                        if (responseObj != null) {
                            int errno = responseObj.optInt("errno");
                            if (errno == 1001) {
                                JSONObject resultObj = responseObj.getJSONObject("data");
                                reLogin = false;
                                // On 1001 the server's data object drives the platform login.
                                doPlatformLogin(resultObj);
                            } else {
                                message = responseObj.optString("message");
                            }
                        } else {
                            message = "response string is null";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (reLogin) {
                    reLoginOrExit(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 登录失败
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            // A failed login is shown and the SDK login starts again at once.
            otherLogin();
        }

        // 退出登录成功
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Toast.makeText(MainActivity.this, "退出登陆成功", Toast.LENGTH_SHORT).show();
        }

        // 退出登录失败
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Toast.makeText(MainActivity.this, "退出登陆失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * 退出游戏的回调函数
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            // Exit confirmed: finishes, brings up the home screen, then kills the process.
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        /**
         * 用户取消退出操作
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        // 创建订单成功
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Order events are only logged; the page gets no result from them.
            if (orderInfo != null){
                String txt =orderInfo.getOrderAmount() + ","+ orderInfo.getOrderId() + ","+ orderInfo.getPayWay();
                Log.i(TAG, "onCreateOrderSucc : " + txt);
            }
            Log.i(TAG, "pay succ");
        }

        // 用户退出支付
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            if (orderInfo != null){
                String txt =orderInfo.getOrderAmount() + ","+ orderInfo.getOrderId() + ","+ orderInfo.getPayWay();
                Log.i(TAG, "onPayUserExit : " + txt);
            }
            Log.i(TAG, "pay fail");
        }
    };

    /**
     * Shared failure dialog: the left button starts the SDK login again, the right one finishes
     * and exits the process.
     */
    private void reLoginOrExit(String msg) {
        getDialogUtils().closeDialog(MainActivity.this);
        FGSDKApi.showTwoButtonDialog(msg, "重新登陆", "退出游戏",
                new View.OnClickListener() {  //左边按钮
                    @Override
                    public void onClick(View v) {
                        FGSDKApi.dialogDismiss();
                        otherLogin();
                    }
                },
                new View.OnClickListener() {  //右边按钮
                    @Override
                    public void onClick(View v) {
                        finish();
                        System.exit(0);
                    }
                }
        );
    }

    /**
     * Default listener checkPermissions uses when given null; on always-denied permissions it
     * opens the settings dialog, whose return re-inits the SDK.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // 权限申请成功回调。
            Toast.makeText(MainActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

    @Override
    protected LoginMode getLoginMode() {
        return LoginMode.THIRDPARTY;
    }

    @Override
    protected void executeOtherLogin() {
    }

    /**
     * 检查权限
     */
    private void startCheckPermission(){
        // Requests seven permission groups. Once they are granted the SDK login starts; if any is
        // always denied the settings dialog opens instead.
        checkPermissions(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                // 自己的登录代码。
                otherLogin();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // 权限申请失败回调。
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING).show();
                }
            }
        }, Permission.PHONE, Permission.STORAGE, Permission.SMS, Permission.LOCATION, Permission.CALENDAR, Permission.CONTACTS, Permission.MICROPHONE);
    }


    @Override
    protected void afterInitView(TPLoginBean bean) {
        // Registers JsBridge as "android", so page script can call android.showRewardVideo.
        getX5WebView().addJavascriptInterface(new JsBridge(this), "android");
        setWebViewFinishListener(new WebViewFinishListener() {
            @Override
            public void onFinish() {
                // login_str is still null if the page finishes loading before login, and the
                // literal 'null' is then passed to the page. It goes in as a quoted JS string.
                getX5WebView().loadUrl("javascript:window.platform.anLogin(" + JSONObject.quote(String.valueOf(login_str)) + ")");
            }
        });
    }

    @Override
    protected void onOtherResume() {

    }

    @Override
    protected void onOtherPause() {

    }

    @Override
    protected void onOtherStop() {

    }

    @Override
    protected void onOtherDestroy() {
        // Pairs with the registration in onOtherCreate.
        ucGameSdk.unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    protected void onOtherStart() {

    }

    @Override
    protected boolean onOtherKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected boolean onOtherKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // The back key is consumed and opens the SDK exit flow; events 15 and 16 report the
        // outcome.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            otherOnExit();
            isDown = true;
        }
        return isDown ;
    }

    @Override
    protected void onOtherBackPressed() {
        try {
            ucGameSdk.exit(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-inits the SDK whatever the request code. For example, returning from the settings dialog
     * (code 300) re-runs init, whose success event asks for permissions again.
     */
    @Override
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
        //重新初始化sdk
        ucNetworkAndInitUCGameSDK();
    }

    @Override
    protected void onOtherRestart() {

    }

    @Override
    protected void onOtherNewIntent(Intent intent) {

    }

    /**
     * 退出
     */
    private void otherOnExit(){
        try {
            ucGameSdk.exit(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    @Override
    public void pay(String body){
        try {
            // 页面的支付字段，加上登录的用户，由平台服务器签名订单
            JSONObject params_obj = new JSONObject(body);
            // Adds login fields to the page's order body. JSONObject.put with a null value removes
            // the key, so before login accountId, username and api_token are left out and not
            // signed.
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("accountId", account_id);
            params_obj.put("username", userInfo_obj == null ? null : userInfo_obj.optString("username"));
            params_obj.put("api_token", api_token);
            params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            String response_str = HttpConnectionUtil.getHttp().postRequest(GET_ORDER_SIGN_URL, params_obj);
            String message = "服务器异常，支付失败！";
            if (!LibSysUtils.isEmpty(response_str)) {
                JSONObject responseObj = new JSONObject(response_str);
                // On errno 1001 every key of data is copied into SDKParams for the SDK pay screen.
                // Otherwise the server message, or the default for an empty response, is shown in
                // a dialog.
                if (responseObj.optInt("errno") == 1001) {
                    JSONObject order_obj = responseObj.getJSONObject("data");
                    SDKParams sdkParams = new SDKParams();
                    for (Iterator<String> keys = order_obj.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        sdkParams.put(key, order_obj.get(key));
                    }
                    // 结果由 eventReceiver 的事件 7、8 返回
                    ucGameSdk.pay(this, sdkParams);
                    return;
                }
                message = responseObj.optString("message");
            }
            FGSDKApi.showSimpleButtonDialog(message, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FGSDKApi.dialogDismiss();
                }
            });
        } catch (JSONException e) {
            // JSON and SDK errors are only printed, with no dialog shown.
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * js 调用登陆
     */
    @Override
    public void showLogin(String content) {
        otherLogin();
    }

    public void otherLogin(){
        try {
            // Starts the SDK login; success arrives as event 4 with the session id, failure as
            // event 5.
            ucGameSdk.login(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    private void logError(String msg){
        // Logs at error level between dash lines; used for the platform login errno.
        Log.e(TAG, "----------------- " + msg + " -----------------");
    }


    private void doPlatformLogin(JSONObject data_obj) {
        try {
            LoginBean bean = new LoginBean();
            // A missing accountId gives an empty string, while a missing nickName throws and is
            // only printed, so no platform login happens.
            account_id = data_obj.optString("accountId");
            bean.setOpenid(account_id);
            bean.setNickname(data_obj.getString("nickName"));
            bean.setHeadico("");
            FGSDKApi.login(eLogin.ALIJIUYOU, bean, new UserListener() {
                @Override
                public void beforeAuth() {
                }

                @Override
                public void doAuth() {
                }

                @Override
                public void afterAuth(RetRecord bean) {
                    if (bean != null) {
                        logError("阿里九游登陆 errno:"+ bean.getErrno());
                        switch (bean.getErrno()) {
                            // On 1001 the user data, its api_token and its string form are kept
                            // for pay and the page, then the game URL loads and the page-finish
                            // listener sends login_str.
                            case 1001:  //登录验证成功
                                userInfo_obj = bean.getData();  //用户信息
                                api_token = bean.getData().optString("api_token");
                                login_str = bean.getData().toString();
                                getX5WebView().loadUrl(mHomeUrl);
                                break;
                            default:
                                getDialogUtils().closeDialog(MainActivity.this);
                                // Other errnos show the server message with a button that repeats
                                // the platform login with the same data.
                                FGSDKApi.showSimpleButtonDialog(bean.getMessage(), "重新登陆", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FGSDKApi.dialogDismiss();
                                        doPlatformLogin(data_obj);
                                    }
                                });
                                break;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *  multi
     */
    public void checkPermissions(PermissionListener listener, String[]... permissions) {
        if (listener == null) {
            listener = permissionListener;
        }
        // permissions is varargs of permission groups, e.g. seven from startCheckPermission.
        // Cancelling the rationale dialog exits the process, while resume continues the request.
        AndPermission.with(this)
                .permission(permissions)
                .callback(listener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 此对话框可以自定义，调用rationale.resume()就可以继续申请。
                        RationaleDialog rationaleDialog= AndPermission.rationaleDialog(MainActivity.this, rationale);
                        rationaleDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                        rationaleDialog.show();
                    }
                }).start();
    }

    /*******
     * 激励视频
     */
    public void showRewardVideo() {
        // onCloseAd and onErrorAd close the dialog opened here once an ad was requested.
        getDialogUtils().showRunMThreadLoadingMessageDialog(this, "加载视频中...");
        if (initAdSuccess) {
            loadAd();
        } else {
            getDialogUtils().showTwoButtonDialog("广告初始化不成功无法播放", "重新初始化", "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry installs a callback that initAd's success calls; it stores the
                    // flag and runs this method again, which then loads the ad.
                    callback = new ICallback() {
                        @Override
                        public void callback(boolean flag) {
                            getDialogUtils().closeMessageDialog();
                            initAdSuccess = flag;
                            showRewardVideo();
                        }
                    };
                    initAd();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialogUtils().closeMessageDialog();
                    // Close reports FAIL (0) to the page so it is not left waiting for a result.
                    getX5WebView().callJs("window.platform.shareVideoCall(" + LoadVideoStatus.FAIL.ordinal() + ")");
                }
            });
        }
    }
}
