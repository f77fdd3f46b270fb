/*
 * Wraps the WeChat open SDK for one context. The constructor creates and registers an IWXAPI with
 * the configured app id and publishes it through FGSDKApi.iwxapi. WXAuth checks that the client is
 * installed, notifies the listener and sends a userinfo auth request, returning only whether the
 * request was sent. sharePicByFile sends an image with a thumbnail to the timeline scene.
 */
package com.velritec.fgsdk.module.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * Weixin authorization class
 */
public class WXAuthorization {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Used by the installed-package fallback in isWeChatAppInstalled.
     */
    Context context;
    UserListener listener;

    /**
     * Registers the app with the same configured WX_APP_ID that created the API object. The shared
     * FGSDKApi.iwxapi is replaced on each construction.
     */
    public WXAuthorization(Context context, UserListener listener) {
        this.context = context;
        this.listener = listener;
        api = WXAPIFactory.createWXAPI(context, FGSDKApi.getConfig("WX_APP_ID"), false);
        api.registerApp(FGSDKApi.getConfig("WX_APP_ID"));
        FGSDKApi.iwxapi = api;
    }

    /**
     * Weixin authorization login
     */
    public boolean WXAuth() {
        // beforeAuth is called only when the client is found. When it is missing, the method
        // returns false without touching the listener, and UserApi then reports the missing
        // client.
        boolean retValue = false;
        if (isWeChatAppInstalled()) {
            listener.beforeAuth();
            //用户认证
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xmzfkj";
            retValue = api.sendReq(req);
        }
        return retValue;
    }

    public void WXShared() {

    }

    /**
     * Weixin Whether to install the client
     */
    public boolean isWeChatAppInstalled() {
        //判断 openapi 是否已经安装
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT) {
            return true;
        } else {
            // Fallback when the SDK check fails: it scans the installed packages for the WeChat
            // package name, ignoring case. A client found this way counts as installed even if its
            // API level is below Build.MIN_SDK_INT.
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String packageName = pinfo.get(i).packageName;
                    if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将图片文件分享到微信朋友圈
     *
     * @param picFile
     * @param tag
     */
    public void sharePicByFile(File picFile,String tag ){
        // A missing file, or one that BitmapFactory cannot decode, results in no request being
        // sent.
        if (picFile.exists()){
            Bitmap pic = BitmapFactory.decodeFile(picFile.toString());
            if (pic == null) {
                // not a picture: nothing to share
                return;
            }

            //load photo
            WXImageObject imageObject = new WXImageObject(pic);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            //set photo size
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(pic, 150, 150, true);
            // The thumbnail is always scaled to 150x150 without keeping the aspect ratio. Its
            // bytes come from LibFormatTools.
            msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(thumbBitmap);

            // req.transaction is the only indication. Use this field to differentiate
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // The caller's tag becomes the transaction id, which lets the response be matched to
            // this share.
            req.transaction = tag ;
            api.sendReq(req);
        }
    }
}
