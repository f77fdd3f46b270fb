/*
 * Drives MainActivity through its start and login flows against the platform server, one flow per
 * test. The flows are a normal start with its window, config and page settings; a refused
 * signature; start-up and login without a network; a login the page requests through its
 * JavaScript bridge; and the reload button. Dialog text is compared as the whole string
 * AppHost.topDialogText returns.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.raldania.herovsalien.aligames.ui.MainActivity;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.tencent.X5.JsInteration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import start.AppHost;

/** Issue: app start and UC login (MainActivity on FGMainActivity). */
public class MainActivityLoginTest extends AppTestBase {

    @Test
    public void startThenUcLoginLoadsTheGameWithTheUser() throws Exception {
        MainActivity a = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("http://127.0.0.1:18080", Constants.DOMAIN_URL);
        assertEquals("10001", FGSDKApi.getConfig("SDK_APP_ID"));
        View panel = a.findViewById(R.id.fg_boot_panel);
        // The boot panel is visible before login and is expected to be GONE once playLogin
        // returns.
        assertEquals(View.VISIBLE, panel.getVisibility());

        playLogin(a);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, AppHost.page(a).getSettings().getMixedContentMode());
        JSONObject user = new JSONObject(anLoginArgument(AppHost.lastLoaded(a)));
        assertEquals("aljy", user.getString("usertype"));
        RetRecord cached = FGSDKApi.getUserRecord();
        // The SDK's cached user record must carry errno 1001 and the same api token that the page
        // received.
        assertEquals(1001, cached.getErrno());
        assertEquals(user.getString("api_token"), cached.getData().getString("api_token"));

        // a nickname with quotes reaches the page unchanged
        String quoted = user.put("nickname", "O'Neil \"\\ 勇者").toString();
        // login_str is private, so reflection sets it to a nickname holding single and double
        // quotes, a backslash and non-ASCII text; the next finished page load must pass it on
        // exactly.
        Field loginStr = MainActivity.class.getDeclaredField("login_str");
        loginStr.setAccessible(true);
        loginStr.set(a, quoted);
        AppHost.finishPageLoad(a);
        assertEquals(quoted, anLoginArgument(AppHost.lastLoaded(a)));
    }

    @Test
    public void aRefusedSignOffersANewUcLogin() throws Exception {
        // With a key the app does not hold, the server's sign check fails. The finally block
        // restores the right key even when an assertion fails, so later tests are unaffected.
        AppHost.serverWithKey("not-the-app-key");
        try {
            MainActivity a = launch();
            await(() -> AppHost.answerPermissionPrompt(a, true));
            await(() -> AppHost.topDialogText().contains("重新登陆"));
            assertEquals("签名错误 | 重新登陆 | 退出游戏", AppHost.topDialogText());
            // The key is restored before the retry, so the second attempt's signature is accepted
            // and the page loads.
            AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
            AppHost.click("重新登陆");
            await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("https://"));
        } finally {
            AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
        }
    }

    @Test
    public void ucInitFailureOffersARestart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is removed before launch so start-up fails, and it is put back before
        // the restart click.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = launch();
        await(() -> AppHost.topDialogText().equals("游戏初始化失败，请点击重新启动 | 重新启动"));
        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.click("重新启动");
        // A second permission prompt shows that start-up ran again.
        await(() -> AppHost.answerPermissionPrompt(a, true));
    }

    @Test
    public void ucLoginFailureToastsAndLogsInAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        MainActivity a = launch();
        // Here the network is removed only after launch, so start-up passes and the login that
        // follows the permission grant is what fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        await(() -> AppHost.answerPermissionPrompt(a, true));
        // Advances the main looper's clock four seconds so that delayed work can run before the
        // toast is read and, the second time, before the page is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("网络连接失败，登录失败", AppHost.latestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("https://"));
    }

    @Test
    public void thePageAsksForALoginThroughItsAndroidObject() throws Exception {
        MainActivity a = launch();
        playLogin(a);
        AppHost.finishPageLoad(a);
        // Records the current username, then asks for a login through the bridge object the page
        // calls, passing an empty JSON argument.
        String username = FGSDKApi.getUserRecord().getData().getString("username");
        ((JsInteration) AppHost.pageBridge(a)).showLogin("{}");
        await(() -> AppHost.topDialogText().startsWith("登陆成功，游戏启动中..."));
        await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("https://"));
        AppHost.finishPageLoad(a);
        // The reloaded page must receive the same user that was logged in before.
        assertEquals(username, new JSONObject(anLoginArgument(AppHost.lastLoaded(a))).getString("username"));
    }

    @Test
    public void reloadLoadsTheHomeUrlWithACachedGuestToken() throws Exception {
        MainActivity a = launch();
        Rec rec = guestLogin();
        assertEquals(1001, rec.last().getErrno());
        // The reload click must load the home URL at once, with no wait, carrying the guest token
        // from the login just made.
        a.findViewById(R.id.fg_boot_reload_btn).performClick();
        assertEquals("https://game.example/hero_android/public/client/?code=" + rec.last().getData().getString("api_token"),
                AppHost.lastLoaded(a));
    }
}
