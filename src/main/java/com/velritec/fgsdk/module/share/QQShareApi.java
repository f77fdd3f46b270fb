/*
 * Shares a QQShareBean to QQ chat or Qzone through the Tencent SDK. A Tencent instance is created
 * from the QQ_APP_ID config, and a Bundle is built from the bean's title, summary, target URL and
 * image URL. The SDK's complete, error and cancel callbacks become RetRecords: errno 1001 with
 * status 200 on success, errno 0 with status 302 otherwise. The records reach the ShareListener
 * through FGSDKApi.runMThread.
 */
package com.velritec.fgsdk.module.share;

import android.app.Activity;
import android.os.Bundle;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.share.bean.QQShareBean;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ与QQ空间分享，结果在主线程上交给分享监听
 */
public class QQShareApi {

    public static void qqShare(Activity act, QQShareBean bean, ShareListener listener) {
        tencent(act).shareToQQ(act, params(bean), uiListener(listener));
    }

    public static void shareToQzone(Activity act, QQShareBean bean, ShareListener listener) {
        tencent(act).shareToQzone(act, params(bean), uiListener(listener));
    }

    /**
     * createInstance is called on every share, with the application context rather than the
     * activity.
     */
    private static Tencent tencent(Activity act) {
        return Tencent.createInstance(FGSDKApi.getConfig("QQ_APP_ID"), act.getApplicationContext());
    }

    /**
     * Null bean fields are put into the Bundle as null.
     */
    private static Bundle params(QQShareBean bean) {
        Bundle params = new Bundle();
        params.putString("title", bean.getTitle());
        params.putString("summary", bean.getSummary());
        params.putString("targetUrl", bean.getTargetUrl());
        params.putString("imageUrl", bean.getImageUrl());
        return params;
    }

    private static IUiListener uiListener(final ShareListener listener) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Any completion counts as success; the response object is not inspected.
                FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(1001, "qq分享成功", 200, null), listener);
            }

            @Override
            public void onError(UiError error) {
                // The SDK's own error message becomes the record's message.
                FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, error.errorMessage, 302, null), listener);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure record, not as a separate outcome.
                FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "qq分享取消", 302, null), listener);
            }
        };
    }
}
