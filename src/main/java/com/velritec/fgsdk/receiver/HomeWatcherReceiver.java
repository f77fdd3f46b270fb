/*
 * Logs why the system asked to close system dialogs, as when Home is pressed, recents are opened,
 * the screen locks or the assistant starts. It only writes log lines and changes no state,
 * matching the reason extra against four known strings.
 */
package com.velritec.fgsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeReceiver";
    /**
     * The system puts the cause of the close request in this string extra; it may be absent, which
     * yields null.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";
    private static final String REASON_LOCK = "lock";
    private static final String REASON_ASSIST = "assist";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);
        // android.intent.action.CLOSE_SYSTEM_DIALOGS
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // 短按Home返回 reason: homekey
            // 长按Home返回 reason: recentapps
            // 锁屏 reason: lock
            String reason = intent.getStringExtra(EXTRA_REASON);
            Log.i(TAG, "reason: " + reason);
            // Each comparison calls equals on the constant, so a null reason matches no branch and
            // only the line above is logged.
            if (REASON_HOME_KEY.equals(reason)) {
                Log.i(TAG, "homekey");
            } else if (REASON_RECENT_APPS.equals(reason)) {
                Log.i(TAG, "long press home key or activity switch");
            } else if (REASON_LOCK.equals(reason)) {
                Log.i(TAG, "lock");
            } else if (REASON_ASSIST.equals(reason)) {
                Log.i(TAG, "assist");
            }
        }
    }
}
