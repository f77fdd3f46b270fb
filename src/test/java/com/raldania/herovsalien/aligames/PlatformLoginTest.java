/*
 * Drives the platform login dialogs and account calls through FGSDKApi. It covers guest, phone and
 * third-party login from the login page, and the cached record answering a later login call. It
 * also covers binding a phone to the guest account, switching account, logging out, exiting and
 * querying the user. Dialog state is read as the top dialog's texts joined with " | ", and fields
 * are typed into the last shown dialog. Each Rec collects every answer in order, so the tests
 * check how many answers arrived as well as the last one.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

import java.util.List;

import org.junit.Test;

import start.AppHost;

/** Issue: platform login dialogs and account calls (FGSDKApi, UserApi). */
public class PlatformLoginTest extends AppTestBase {

    /**
     * The expected text of the login page: its title followed by each login button in order.
     */
    private static final String LOGIN_PAGE = "登录 | 游客登录 | QQ登录 | 微信登录 | 手机号登录";

    /**
     * The most recently shown dialog; with none open, get(-1) throws, so callers must have a
     * dialog up.
     */
    private static Dialog top() {
        List<Dialog> open = AppHost.shownDialogs();
        return open.get(open.size() - 1);
    }

    /**
     * Idles the main looper after setting the text, so any work posted by the change runs before
     * the next click reads the field.
     */
    private static void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
        AppHost.idle();
    }

    @Test
    public void guestLoginFromTheLoginPageThenTheCacheAnswers() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        // With no cached user, newLogin shows the login page. The guest tap answers errno 1001 and
        // closes every dialog.
        FGSDKApi.newLogin(rec);
        assertEquals(LOGIN_PAGE, AppHost.topDialogText());
        AppHost.click("游客登录");
        await(rec::answered);
        assertEquals(1001, rec.last().getErrno());
        assertTrue(AppHost.shownDialogs().isEmpty());

        Rec again = new Rec();
        // login now answers from the cache with no await and no dialog, and the record marks the
        // account with guest set to 1.
        FGSDKApi.login(again);
        assertEquals(1001, again.last().getErrno());
        assertEquals(1, again.last().getData().getInt("guest"));
    }

    @Test
    public void guestLoginWithoutAnAnswerSaysItFailed() throws Exception {
        sdkOn();
        // With the server stopped, the guest login answers errno 0, the value the tests treat as
        // failure.
        server.stop();
        try {
            Rec rec = new Rec();
            FGSDKApi.login(eLogin.GUEST, null, rec);
            await(rec::answered);
            assertEquals(0, rec.last().getErrno());
        } finally {
            AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
        }
    }

    @Test
    public void aTokenWithoutACachedUserShowsTheLoginPage() throws Exception {
        sdkOn();
        // A token alone does not count as logged in: without a cached user record the login page
        // still opens.
        UserApi.setApi_token("a-token");
        FGSDKApi.newLogin(new Rec());
        assertEquals(LOGIN_PAGE, AppHost.topDialogText());
    }

    @Test
    public void phoneLoginChecksTheNumberAndTheSmsCode() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        FGSDKApi.newLogin(rec);
        AppHost.click("手机号登录");
        // Seven digits fail the phone format check, so an error dialog opens instead of a code
        // request.
        type(R.id.fg_other_dialog_phone_edit, "1234567");
        AppHost.click("获取验证码");
        assertEquals("请输入正确格式的手机号 | 关闭", AppHost.topDialogText());
        AppHost.click("关闭");

        type(R.id.fg_other_dialog_phone_edit, "13800138000");
        // Clicked directly rather than through AppHost.click, so the assertion right after sees
        // the dialog before the code request has returned.
        top().findViewById(R.id.fg_other_dialog_send_code_btn).performClick();
        assertFalse(AppHost.topDialogText().startsWith("13800138000")); // the click does not wait for the server
        await(() -> AppHost.topDialogText().startsWith("13800138000"));
        String code = server.sentCode("13800138000");
        // Picks a code that cannot equal the one the server sent. If it sent 000000, 111111 is
        // typed; otherwise 000000 is typed. The first attempt therefore always fails with the
        // wrong-code message.
        type(R.id.fg_verify_code_edit, code.equals("000000") ? "111111" : "000000");
        AppHost.click("登录");
        await(rec::answered);
        assertEquals("验证码错误", rec.last().getMessage());

        // Typing the real code logs in with usertype phone, errno 1001 as the second answer, and
        // then all dialogs close.
        type(R.id.fg_verify_code_edit, code);
        AppHost.click("登录");
        await(() -> rec.got.size() == 2);
        assertEquals(1001, rec.last().getErrno());
        assertEquals("phone", rec.last().getData().getString("usertype"));
        await(() -> AppHost.shownDialogs().isEmpty());
    }

    /** The phone page of a login dialog: the number, the SMS code the server printed, 登录. */
    private void phoneAndCode(String phone, Rec rec) throws InterruptedException {
        // Records the answer count first, so the final await waits for one new answer on this
        // listener rather than accepting an older one.
        int answers = rec.got.size();
        type(R.id.fg_other_dialog_phone_edit, phone);
        AppHost.click("获取验证码");
        await(() -> AppHost.topDialogText().startsWith(phone));
        type(R.id.fg_verify_code_edit, server.sentCode(phone));
        AppHost.click("登录");
        await(() -> rec.got.size() > answers);
    }

    @Test
    public void bindPhoneKeepsTheAccountAndBackCancelsTheBind() throws Exception {
        sdkOn();
        // guestLogin hands back its listener, whose last record holds the guest username to
        // compare against after binding.
        String guest = guestLogin().last().getData().getString("username");
        Rec rec = new Rec();
        FGSDKApi.bindPhone(rec);
        // Leaving the bind page through its back text cancels the bind, and the listener gets
        // errno 0.
        top().findViewById(R.id.fg_other_back_main_text).performClick();
        assertEquals("取消绑定", rec.last().getMessage());
        assertEquals(0, rec.last().getErrno());

        FGSDKApi.bindPhone(rec);
        // Binding keeps the guest username but changes the user type to phone.
        phoneAndCode("13900139000", rec);
        assertEquals(guest, rec.last().getData().getString("username"));
        assertEquals("phone", rec.last().getData().getString("usertype"));

        // After a confirmed logout, a phone login with the same number returns the guest's
        // username, which shows that the bind stayed on the account.
        FGSDKApi.loginOut(rec);
        AppHost.click("坚决清空");
        FGSDKApi.newLogin(rec);
        AppHost.click("手机号登录");
        phoneAndCode("13900139000", rec);
        assertEquals(guest, rec.last().getData().getString("username"));
    }

    @Test
    public void switchAccountShowsTheLoginPageWithItsOption() throws Exception {
        sdkOn();
        // The option passed is stored on FGSDKApi.option, a null option is stored as
        // SWITCHACCOUNT, and the login page opens.
        FGSDKApi.switchAccount(new Rec(), eOption.PAY);
        assertEquals(eOption.PAY, FGSDKApi.option);
        FGSDKApi.switchAccount(new Rec(), null);
        assertEquals(eOption.SWITCHACCOUNT, FGSDKApi.option);
        assertEquals(LOGIN_PAGE, AppHost.topDialogText());
    }

    @Test
    public void theGamesOwnLoginButtonHandsOverToTheGame() throws Exception {
        Activity a = sdkOn();
        Rec rec = new Rec();
        // tpLogin shows a dialog holding only the game's own button. Tapping it sets doAuth on the
        // listener and leaves a logging-in dialog on top.
        FGSDKApi.tpLogin("九游登录", android.R.drawable.sym_def_app_icon, rec, new FGCustomDialogUtils(a));
        assertEquals("九游登录", AppHost.topDialogText());
        AppHost.click("九游登录");
        assertTrue(rec.doAuth);
        assertEquals("登陆中...", AppHost.topDialogText());
    }

    @Test
    public void loginOutAndExitGameAskFirst() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        // With nobody logged in, loginOut answers at once with a not-logged-in message.
        FGSDKApi.loginOut(rec);
        assertEquals("尚未登陆！", rec.last().getMessage());

        guestLogin();
        FGSDKApi.loginOut(rec);
        // After the confirm choice the answer reports a successful logout, and the cached user
        // record then reads errno 0.
        AppHost.click("坚决清空");
        RetRecord out = rec.last();
        assertEquals("登陆退出成功", out.getMessage());
        assertEquals(0, FGSDKApi.getUserRecord().getErrno());

        boolean[] exited = {false};
        // exitGame asks first, and the callback runs once the confirm button is tapped.
        FGSDKApi.exitGame(() -> exited[0] = true);
        AppHost.click("我意已决");
        assertTrue(exited[0]);
    }

    @Test
    public void queryUserNeedsALogin() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        // Before login, queryUser only shows a please-log-in dialog. After guest login it answers
        // with that same username.
        FGSDKApi.queryUser(rec);
        assertEquals("请先登陆", AppHost.topDialogText());
        String username = guestLogin().last().getData().getString("username");
        FGSDKApi.queryUser(rec);
        await(rec::answered);
        assertEquals(username, rec.last().getData().getString("username"));
    }
}
