// Stand-in for the UC (Aligames / 九游) game SDK: init, login, pay and exit, reported as events.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Results are not returned; they are sent as events to the private {@link Subscribe} methods of
 * the registered receivers, each in a later message on the main looper, to whoever is
 * registered when the message runs.
 */
public class UCGameSdk {

    private static final String TAG = "UCGameSdk";

    private static final int EVENT_INIT_SUCCESS = 1;
    private static final int EVENT_INIT_FAILED = 2;
    private static final int EVENT_LOGIN_SUCCESS = 4;
    private static final int EVENT_LOGIN_FAILED = 5;
    private static final int EVENT_PAY_ORDER_CREATED = 7;
    private static final int EVENT_PAY_USER_EXIT = 8;
    private static final int EVENT_EXIT_CONFIRMED = 15;
    private static final int EVENT_EXIT_CANCELED = 16;

    /** The pay way of this stand-in's pay dialog (it has no real pay channels). */
    private static final int PAY_WAY = 1;

    /** A failed connection is only known after this timeout. */
    private static final long NETWORK_TIMEOUT_MS = 3000;

    private static UCGameSdk instance;

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private volatile boolean initialized;

    private UCGameSdk() {
    }

    public static synchronized UCGameSdk defaultSdk() {
        if (instance == null) {
            instance = new UCGameSdk();
        }
        return instance;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity为空");
        }
        Object gameParams = params == null ? null : params.get("gameParams");
        if (!(gameParams instanceof ParamInfo)) {
            initialized = false;
            post(EVENT_INIT_FAILED, "缺少游戏参数，初始化失败");
            return;
        }
        if (((ParamInfo) gameParams).getGameId() <= 0) {
            initialized = false;
            post(EVENT_INIT_FAILED, "gameId无效，初始化失败");
            return;
        }
        if (!isNetworkAvailable(activity)) {
            initialized = false;
            post(EVENT_INIT_FAILED, "网络不可用，初始化失败");
            return;
        }
        initialized = true;
        post(EVENT_INIT_SUCCESS, null);
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        if (!isNetworkAvailable(activity)) {
            post(EVENT_LOGIN_FAILED, "网络连接失败，登录失败", NETWORK_TIMEOUT_MS);
            return;
        }
        // One UC player per device; each login a fresh session id "ucsid<player>.<nonce>".
        post(EVENT_LOGIN_SUCCESS, "ucsid" + player(activity) + "." + newId());
    }

    /** Shows the amount of the signed order; the player confirms (event 7) or leaves (event 8). */
    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        final OrderInfo order = new OrderInfo("ucpay" + newId(), amount, PAY_WAY);
        new AlertDialog.Builder(activity)
                .setTitle("九游支付")
                .setMessage("支付金额：" + params.get("amount") + "元")
                .setCancelable(false)
                .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EVENT_PAY_ORDER_CREATED, order);
                    }
                })
                .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EVENT_PAY_USER_EXIT, order);
                    }
                })
                .show();
    }

    public void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EVENT_EXIT_CONFIRMED, "退出游戏");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EVENT_EXIT_CANCELED, "取消退出");
                    }
                })
                .show();
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver == null) {
            return;
        }
        synchronized (receivers) {
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException("activity为空");
        }
        if (!initialized) {
            throw new AliNotInitException("SDK尚未初始化");
        }
    }

    private static String player(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ucgamesdk", Context.MODE_PRIVATE);
        if (!sp.contains("player")) {
            sp.edit().putString("player", newId()).apply();
        }
        return sp.getString("player", null);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Delivers the event in a later main-looper message, to the receivers registered then. */
    private void post(int event, Object arg) {
        post(event, arg, 0);
    }

    private void post(final int event, final Object arg, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                List<SDKEventReceiver> snapshot;
                synchronized (receivers) {
                    snapshot = new ArrayList<>(receivers);
                }
                for (SDKEventReceiver receiver : snapshot) {
                    deliver(receiver, event, arg);
                }
            }
        }, delayMs);
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args;
                if (types.length == 0) {
                    args = new Object[0];
                } else if (types.length == 1 && (arg == null || types[0].isInstance(arg))) {
                    args = new Object[] {arg};
                } else {
                    Log.w(TAG, "handler " + method + " cannot take event " + event);
                    continue;
                }
                method.setAccessible(true);
                try {
                    method.invoke(receiver, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
    }
}
