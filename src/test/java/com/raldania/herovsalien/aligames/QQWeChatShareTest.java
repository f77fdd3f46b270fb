/*
 * Checks QQ and WeChat login and sharing. QQ prompts are answered by tapping dialog buttons, and
 * no WeChat app is installed. WeChat results arrive in two ways: login failures through
 * onNewIntent, and auth or share responses through WXEntryActivity.onResp, which finishes that
 * activity. A share listener is answered when FGSDKApi.onRestart reports the game back in front,
 * and it is answered once per share.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.raldania.herovsalien.aligames.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.share.WXShareApi;
import com.velritec.fgsdk.module.share.bean.QQShareBean;
import com.velritec.fgsdk.module.share.bean.WXShareBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import start.AppHost;

/** Issue: QQ and WeChat login, WXEntryActivity, and sharing. */
public class QQWeChatShareTest extends AppTestBase {

    @Test
    public void qqLoginGrantedLogsInAndCancelledSaysSo() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        FGSDKApi.login(eLogin.QQ, null, rec);
        // Granting logs in with usertype qq and a nickname starting with the default prefix, and
        // no log line anywhere contains access_token.
        AppHost.click("授权");
        await(rec::answered);
        assertEquals(1001, rec.last().getErrno());
        assertEquals("qq", rec.last().getData().getString("usertype"));
        assertTrue(rec.last().getData().getString("nickname").startsWith("QQ用户"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("access_token")));

        FGSDKApi.login(eLogin.QQ, null, rec);
        // Cancelling the QQ prompt answers the same listener a second time with the cancel
        // message.
        AppHost.click("取消");
        await(() -> rec.got.size() == 2);
        assertEquals("QQ取消授权", rec.last().getMessage());
    }

    @Test
    public void weChatLoginWithoutWeChatAsksToInstallIt() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        FGSDKApi.login(eLogin.WX, null, rec);
        // Without WeChat the login answers at once with an install message. A later empty intent
        // through onNewIntent adds the failure message.
        assertEquals("请先安装微信！", rec.last().getMessage());
        FGSDKApi.onNewIntent(new Intent());
        assertEquals("微信登陆失败，请稍后再试～！", rec.last().getMessage());
    }

    @Test
    public void weChatAnswersReachWXEntryActivity() {
        // A fresh WXEntryActivity stays open until it gets a response, and a cancelled auth
        // response finishes it.
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(cancelled.isFinishing());
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        assertTrue(cancelled.isFinishing());

        WXEntryActivity shared = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful share response sets the static WXShareApi.shareStatus flag and also
        // finishes the activity.
        shared.onResp(ok);
        assertTrue(WXShareApi.shareStatus);
        assertTrue(shared.isFinishing());
    }

    @Test
    public void qqShareNeedsALoginThenGoesThroughQQ() throws Exception {
        sdkOn();
        QQShareBean bean = new QQShareBean();
        bean.setTitle("英雄大战外星人");
        bean.setSummary("一起来玩");
        bean.setTargetUrl("https://game.example/share");
        Rec rec = new Rec();
        // Sharing before login only shows a dialog. After guest login, tapping send answers errno
        // 1001.
        FGSDKApi.shareToQQ(FGSDKApi.getRunActivity(), bean, rec);
        assertEquals("qq分享失败，请先登陆", AppHost.topDialogText());

        guestLogin();
        FGSDKApi.shareToQQ(FGSDKApi.getRunActivity(), bean, rec);
        AppHost.click("发送");
        await(rec::answered);
        assertEquals(1001, rec.last().getErrno());
    }

    @Test
    public void weChatShareResultIsGivenWhenTheGameComesBack() throws Exception {
        Activity game = sdkOn();
        WXShareBean bean = new WXShareBean();
        bean.setTitle("英雄大战外星人");
        bean.setTargetUrl("https://game.example/share");
        Rec rec = new Rec();
        // With WeChat missing, the share shows an install prompt, and the failure reaches the
        // listener only after onRestart.
        FGSDKApi.shareToWX(bean, rec);
        assertEquals("请先安装微信！", AppHost.topDialogText());
        FGSDKApi.onRestart(game);
        await(rec::answered);
        assertEquals("微信分享失败", rec.last().getMessage());

        FGSDKApi.shareToWX(bean, rec);
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // An OK response delivered to WXEntryActivity before the game returns turns the next
        // onRestart answer into the success message.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(ok);
        FGSDKApi.onRestart(game);
        await(() -> rec.got.size() == 2);
        assertEquals("微信分享成功", rec.last().getMessage());

        // each share is answered once, and a QQ share answers no WeChat listener
        FGSDKApi.onRestart(game);
        FGSDKApi.shareToQQ(game, new QQShareBean(), new Rec());
        FGSDKApi.onRestart(game);
        AppHost.idle();
        assertEquals(2, rec.got.size());
    }

}
