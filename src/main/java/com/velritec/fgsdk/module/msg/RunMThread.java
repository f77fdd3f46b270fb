/*
 * Delivers a RetRecord to a result listener on the main thread by posting a Runnable to a
 * main-looper Handler. Each overload serves one listener type and calls that type's single result
 * method. A null listener means nothing is posted. The call is queued rather than run inline, so
 * the listener runs only after the current main-thread work finishes, even when execute itself is
 * called on the main thread.
 */
package com.velritec.fgsdk.module.msg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 在主线程上把结果交给监听；监听为null时不做任何事
 */
public class RunMThread {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread built or
     * calls this object.
     */
    private final Handler handler;

    /**
     * The activity argument is not used; only the main looper matters.
     */
    public RunMThread(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The record is passed through unchanged, so a null record reaches afterAuth as null.
     */
    public void execute(final RetRecord record, final UserListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.afterAuth(record);
                }
            });
        }
    }

    /**
     * The remaining overloads follow the same pattern and differ only in the method called:
     * onUserInfo, onPay, onShare, onRealNameAuth or onCheck.
     */
    public void execute(final RetRecord record, final QueryUserListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInfo(record);
                }
            });
        }
    }

    public void execute(final RetRecord record, final PayListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPay(record);
                }
            });
        }
    }

    public void execute(final RetRecord record, final ShareListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onShare(record);
                }
            });
        }
    }

    public void execute(final RetRecord record, final RealNameListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRealNameAuth(record);
                }
            });
        }
    }

    public void execute(final RetRecord record, final OpenServiceListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCheck(record);
                }
            });
        }
    }
}
