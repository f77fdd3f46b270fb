/*
 * Sends a webpage share to a WeChat chat. Each instance creates a WeChat API object and registers
 * WX_APP_ID with it. shareByWechat builds a message from a WXShareBean's URL, title, summary and
 * optional thumbnail. shareStatus is a shared static flag that is reset to false at the start of
 * each share.
 */
package com.velritec.fgsdk.module.share;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.share.bean.WXShareBean;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信网页分享。结果由微信回到 WXEntryActivity 时写入 shareStatus，游戏回到前台时（FGSDKApi.onRestart）读取。
 */
public class WXShareApi {

    /**
     * Static and shared by all instances, so a new share clears the result of the previous one.
     */
    public static boolean shareStatus = false;

    private final Activity activity;
    private final IWXAPI api;

    private WXShareApi(Activity activity) {
        this.activity = activity;
        String appId = FGSDKApi.getConfig("WX_APP_ID");
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
    }

    /**
     * Returns a new object on each call, so each call creates and registers the API again.
     */
    public static WXShareApi getInstance(Activity activity) {
        return new WXShareApi(activity);
    }

    public void shareByWechat(WXShareBean bean) {
        // Reset before the install check, so a share that never starts still leaves the flag
        // false.
        shareStatus = false;
        if (!api.isWXAppInstalled()) {
            LibMessageUtils.showDialogMessage(activity, "请先安装微信！", 2000);
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = bean.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = bean.getTitle();
        msg.description = bean.getSummary();
        // A null thumbnail is skipped, and the message is then sent without thumbData.
        if (bean.getThumb() != null) {
            msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(bean.getThumb());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixed with the current time in milliseconds, so successive shares get different
        // transaction ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Always sends to a chat session, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
