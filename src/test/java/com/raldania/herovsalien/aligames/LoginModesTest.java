/*
 * Runs a minimal FGMainActivity subclass in each login mode and checks what follows. Guest mode
 * delivers a guest record to the listener, and platform mode shows the platform login page. Both
 * mode shows the game's own button first, and after a guest login a new activity is expected to
 * load the game URL with that token.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.ui.FGMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

import start.AppHost;

/** Issue: FGMainActivity's login modes GUEST, VELRITEC and BOTH, as a game on the SDK starts. */
public class LoginModesTest extends AppTestBase {

    /** A game on FGMainActivity in the given login mode. */
    public static class Game extends FGMainActivity {
        /**
         * Static because Robolectric builds the activity from its class; start sets both fields
         * before building, and the overrides read them while the activity is created.
         */
        static LoginMode mode;
        static Rec listener;

        @Override protected TPLoginBean getTPLoginBean() {
            TPLoginBean bean = new TPLoginBean();
            bean.setTitle("进入游戏");
            // The same Rec receives the game-button callbacks and, through onOtherCreate, the user
            // callbacks.
            bean.setListener(listener);
            return bean;
        }
        /**
         * The {1} slot takes the api token; the last test expects the token right after code=.
         */
        @Override protected String getGameUrl() { return "https://game.example/?code={1}"; }
        @Override protected void onOtherCreate(Bundle savedInstanceState) { setUserListener(listener); }
        @Override protected LoginMode getLoginMode() { return mode; }
        @Override protected void afterInitView(TPLoginBean loginBean) { }
        @Override protected void executeOtherLogin() { }
        @Override protected void onOtherResume() { }
        @Override protected void onOtherPause() { }
        @Override protected void onOtherStop() { }
        @Override protected void onOtherDestroy() { }
        @Override protected void onOtherStart() { }
        @Override protected boolean onOtherKeyUp(int keyCode, KeyEvent event) { return false; }
        @Override protected boolean onOtherKeyDown(int keyCode, KeyEvent event) { return false; }
        @Override protected void onOtherBackPressed() { }
        @Override protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override protected void onOtherRestart() { }
        @Override protected void onOtherNewIntent(Intent intent) { }
        @Override public void pay(String payStr) { }
        @Override public void showLogin(String json) { }
    }

    private static Game start(FGMainActivity.LoginMode mode) {
        Game.mode = mode;
        // A new Rec for each start, so records from an earlier activity in the same test are not
        // read.
        Game.listener = new Rec();
        return Robolectric.buildActivity(Game.class).setup().get();
    }

    @Test
    public void guestModeLogsInAsAGuest() throws Exception {
        start(FGMainActivity.LoginMode.GUEST);
        await(Game.listener::answered);
        // guest is read with getInt, so a record without data or without that field fails the
        // test.
        assertEquals(1, Game.listener.last().getData().getInt("guest"));
    }

    @Test
    public void platformModeOpensTheLoginPage() throws Exception {
        start(FGMainActivity.LoginMode.VELRITEC);
        await(() -> AppHost.topDialogText().equals("登录 | 游客登录 | QQ登录 | 微信登录 | 手机号登录"));
    }

    @Test
    public void bothModeShowsTheGamesButtonOrLoadsACachedGuest() throws Exception {
        start(FGMainActivity.LoginMode.BOTH);
        // Read right after setup without any wait, so the game's button must already be the top
        // dialog.
        assertEquals("进入游戏", AppHost.topDialogText());
        String token = guestLogin().last().getData().getString("api_token");

        // The second activity is expected to load the game URL with the guest token directly; the
        // URL is read from the WebView underneath mWebView.
        Game again = start(FGMainActivity.LoginMode.BOTH);
        ShadowWebView page = shadowOf((android.webkit.WebView) again.mWebView.getView());
        assertEquals("https://game.example/?code=" + token, page.getLastLoadedUrl());
    }
}
