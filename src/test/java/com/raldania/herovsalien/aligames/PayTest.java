/*
 * Exercises payment end to end under Robolectric. The page bridge's pay call opens a confirmation
 * dialog. FGSDKApi.pay creates an order and starts FGSDKNewPayActivity with the order in its
 * extras. getFGOrder reopens a stored order. Failed logins, a stopped server and refused orders
 * produce error answers. The helpers build a diamonds PayBean, consume the next started activity
 * and search MainActivity's log tag. The server field comes from the base class, and a test that
 * stops it starts it again with the configured key, so later tests still find a running platform.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldania.herovsalien.aligames.ui.MainActivity;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.ui.FGSDKNewPayActivity;
import com.velritec.fgsdk.tencent.X5.JsInteration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import start.AppHost;

/** Issue: pay (FGSDKApi.pay, getFGOrder, PayApi, FGSDKNewPayActivity). */
public class PayTest extends AppTestBase {

    /**
     * Builds an order for 60 diamonds at the given price. The nanoTime suffix gives each call its
     * own order id, so repeated pay calls in one test produce distinct orders.
     */
    private static PayBean diamonds(double money) {
        PayBean bean = new PayBean();
        bean.setOrderid("game-" + System.nanoTime());
        bean.setMoney(money);
        bean.setGoodsname("钻石");
        bean.setGoodsnum(60);
        bean.setGoodsdesc("60颗钻石");
        return bean;
    }

    /**
     * Peeks until the game activity has started something, then takes that intent and checks that
     * it targets FGSDKNewPayActivity. getNextStartedActivity removes the intent, so a second call
     * waits for a fresh start rather than seeing the same one.
     */
    private static Intent awaitPayScreen(Activity game) throws InterruptedException {
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FGSDKNewPayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * True when any line logged under MainActivity's tag begins with the prefix. The page's pay
     * results are observed only through these log lines.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    @Test
    public void thePagePaysThroughTheUcSdkWithAnOrderThePlatformSigned() throws Exception {
        MainActivity a = launch();
        playLogin(a);
        JsInteration page = (JsInteration) AppHost.pageBridge(a);
        // The amount arrives as the string "6", is shown with two decimals as 6.00, and confirming
        // logs the double 6.0 with a create-order success.
        page.pay("{\"amount\":\"6\",\"cpOrderId\":\"h-1\"}");
        await(() -> AppHost.topDialogText().equals("九游支付 | 支付金额：6.00元 | 离开 | 确认支付"));
        AppHost.click("确认支付");
        await(() -> logged("onCreateOrderSucc : 6.0,ucpay"));

        // A numeric amount of 30 is formatted the same way; choosing the leave button instead logs
        // onPayUserExit with 30.0.
        page.pay("{\"amount\":30,\"cpOrderId\":\"h-2\"}");
        await(() -> AppHost.topDialogText().equals("九游支付 | 支付金额：30.00元 | 离开 | 确认支付"));
        AppHost.click("离开");
        await(() -> logged("onPayUserExit : 30.0,ucpay"));

        // With no amount at all the page gets an error dialog in place of the payment dialog.
        page.pay("{\"cpOrderId\":\"h-3\"}");
        await(() -> AppHost.topDialogText().equals("订单金额错误 | 确定"));
    }

    @Test
    public void payLogsInFirstThenOpensThePayScreenAndTheOrderStaysUnpaid() throws Exception {
        Activity game = sdkOn();
        Rec rec = new Rec();
        // No one is logged in yet, so pay shows the login page first, and the guest tap lets this
        // same call go on to the pay screen.
        FGSDKApi.pay(diamonds(6), rec);
        AppHost.click("游客登录");
        Intent intent = awaitPayScreen(game);
        assertEquals(6.0, intent.getDoubleExtra("money", 0), 0);
        assertEquals(60, intent.getIntExtra("goodsnum", 0));

        // Robolectric only records started activities, so the pay screen is built from the
        // captured intent. With no WeChat app installed it shows the install prompt.
        FGSDKNewPayActivity pay = Robolectric.buildActivity(FGSDKNewPayActivity.class, intent).setup().get();
        assertEquals("￥6.00", ((TextView) pay.findViewById(R.id.fg_pay_money_text)).getText().toString());
        await(() -> AppHost.topDialogText().equals("请先安装微信！无法完成支付 | 关闭"));

        // onRestart stands for the game returning to the front, and only then does the listener
        // get its result: errno 1001, the same order_no, and paystatus 0 for an order that was
        // never paid.
        FGSDKApi.onRestart(game);
        await(rec::answered);
        assertEquals(1001, rec.last().getErrno());
        assertEquals(intent.getStringExtra("order_no"), rec.last().getData().getString("order_no"));
        assertEquals(0, rec.last().getData().getInt("paystatus"));
    }

    @Test
    public void anExistingOrderOpensWithItsGoodsAndAnUnknownOneIsRefused() throws Exception {
        Activity game = sdkOn();
        guestLogin();
        FGSDKApi.pay(diamonds(30), new Rec());
        String orderNo = awaitPayScreen(game).getStringExtra("order_no");

        // Looking up the order number taken from the first pay screen opens the pay screen again
        // with the stored goods name and price of 30.0.
        FGSDKApi.getFGOrder(orderNo, ePay.WECHATAPPPAY, null, new Rec());
        Intent again = awaitPayScreen(game);
        assertEquals("钻石", again.getStringExtra("goodsname"));
        assertEquals(30.0, again.getDoubleExtra("money", 0), 0);

        Rec rec = new Rec();
        // An unknown order number starts no pay screen, and the listener receives the not-found
        // message.
        FGSDKApi.getFGOrder("no-such-order", ePay.WECHATAPPPAY, null, rec);
        await(rec::answered);
        assertEquals("订单不存在", rec.last().getMessage());
    }

    @Test
    public void aFailedLoginBeforePayReachesThePayListenerAndNothingIsPaid() throws Exception {
        Activity game = sdkOn();
        Rec rec = new Rec();
        FGSDKApi.pay(diamonds(6), rec);
        // A WeChat login without WeChat fails synchronously, so the message is already on the pay
        // listener without any await.
        AppHost.click("微信登录");
        assertEquals("请先安装微信！", rec.last().getMessage());
        // getFGOrder also asks for a login first, and the second failing tap adds a second answer
        // to the same listener.
        FGSDKApi.getFGOrder("game-1", ePay.WECHATAPPPAY, null, rec);
        AppHost.click("微信登录");
        assertEquals(2, rec.got.size());
        // An empty intent through onNewIntent counts as a failed WeChat reply and reaches the pay
        // listener as well.
        FGSDKApi.onNewIntent(new Intent());
        assertEquals("微信登陆失败，请稍后再试～！", rec.last().getMessage());
        // After idling, no pay screen has been started by any of these failed attempts.
        AppHost.idle();
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void withoutAnAnswerFromThePlatformPayAndOrderSayTheyFailed() throws Exception {
        sdkOn();
        guestLogin();
        // With the server stopped, neither call gets an answer, and each reports its own failure
        // message to the listener.
        server.stop();
        try {
            Rec rec = new Rec();
            FGSDKApi.pay(diamonds(6), rec);
            await(rec::answered);
            assertEquals("创建订单失败请稍后再试", rec.last().getMessage());
            FGSDKApi.getFGOrder("game-1", ePay.WECHATAPPPAY, null, rec);
            await(() -> rec.got.size() == 2);
            assertEquals("获取订单失败请稍后再试！", rec.last().getMessage());
        } finally {
            AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
        }
    }

    @Test
    public void refusedOrdersReachTheListenerAndA401LogsInAgain() throws Exception {
        Activity game = sdkOn();
        guestLogin();
        Rec rec = new Rec();
        // A null bean is refused at once with status code 3001, and no await is needed.
        FGSDKApi.pay(null, rec);
        assertEquals(3001, rec.last().getStatusCode());

        // A zero price is sent but refused, so the second answer carries errno 0.
        FGSDKApi.pay(diamonds(0), rec);
        await(() -> rec.got.size() == 2);
        assertEquals(0, rec.last().getErrno());

        // A new server instance holds no session for the earlier guest login. The order is
        // answered with 401, and the SDK shows the login page again instead of answering the
        // listener.
        server = AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
        FGSDKApi.pay(diamonds(6), rec);
        await(() -> AppHost.topDialogText().contains("游客登录"));
        AppHost.click("游客登录");
        awaitPayScreen(game);
        // After the new login the pay screen opens, and the listener still holds only its two
        // earlier answers.
        assertTrue(rec.got.size() == 2);
    }
}
