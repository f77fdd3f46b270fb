/*
 * Sets up each Robolectric test: before it, a platform server is started and the process is reset;
 * after it, every activity opened through launch or sdkOn is torn down. Helpers wait on
 * conditions, drive MainActivity through its login start-up, decode the anLogin script's argument
 * and log in as a guest. Rec captures every RetRecord that reaches an SDK listener.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldania.herovsalien.aligames.ui.MainActivity;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;
import start.AppHost;

/** Each test: the platform-server stand-in, a fresh process, and the activities it started destroyed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PlatformServer server;
    /**
     * Every controller that launch and sdkOn create, in order; destroy walks this list so that no
     * activity outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void host() throws Exception {
        server = AppHost.startServer();
        AppHost.freshProcess();
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            // Brings each activity back down the lifecycle in order: pause, then stop, then
            // destroy.
            c.pause().stop().destroy();
        }
    }

    protected MainActivity launch() {
        ActivityController<MainActivity> c = AppHost.launch();
        started.add(c);
        return c.get();
    }

    /** The SDK on a plain activity of the game, as FGSDKApi.onCreate sets it up. */
    protected Activity sdkOn() {
        // setup runs create, start and resume on a bare Activity, and FGSDKApi.onCreate is then
        // called on it as a game would call it.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        started.add(c);
        FGSDKApi.onCreate(c.get());
        return c.get();
    }

    /**
     * Waits up to ten seconds by default; a false result from AppHost.waitFor fails the test
     * through assertTrue.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000);
    }

    protected static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        assertTrue(AppHost.waitFor(condition, timeoutMs));
    }

    /** MainActivity's start up to the anLogin script: the user grants, the renderer finishes the page. */
    protected static void playLogin(MainActivity a) throws InterruptedException {
        await(() -> AppHost.answerPermissionPrompt(a, true));
        // String.valueOf turns a null last URL into "null", so the check stays false instead of
        // throwing until a page loads.
        await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("https://"));
        AppHost.finishPageLoad(a);
        await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("javascript:window.platform.anLogin"));
    }

    /** The string the anLogin script hands the page, read as the page's JavaScript reads it. */
    protected static String anLoginArgument(String script) throws org.json.JSONException {
        String call = "javascript:window.platform.anLogin(";
        // Rejects any script that is not exactly one anLogin call before parsing it.
        assertTrue(script.startsWith(call) && script.endsWith(")"));
        // Wrapping the argument text in brackets and parsing it as a JSON array decodes the quoted
        // literal's escapes, so escaped quotes and backslashes come back as the original
        // characters.
        return new org.json.JSONArray("[" + script.substring(call.length(), script.length() - 1) + "]").getString(0);
    }

    protected Rec guestLogin() throws InterruptedException {
        Rec rec = new Rec();
        // No activity is passed to the guest login, and the wait ends as soon as the listener has
        // received any result.
        FGSDKApi.login(eLogin.GUEST, null, rec);
        await(rec::answered);
        return rec;
    }

    /** Records what reaches any SDK listener. */
    protected static class Rec implements UserListener, QueryUserListener, PayListener, ShareListener,
            RealNameListener, OpenServiceListener, UserLoginOutListener {
        /**
         * Every RetRecord delivered to any callback, in arrival order; answered and last read this
         * list.
         */
        public final List<RetRecord> got = new ArrayList<>();
        public boolean doAuth;

        public boolean answered() {
            return !got.isEmpty();
        }

        public RetRecord last() {
            // Throws when nothing has arrived, so call it only after answered is true.
            return got.get(got.size() - 1);
        }

        /**
         * beforeAuth records nothing and doAuth only sets its flag; every other callback appends
         * its record.
         */
        @Override public void beforeAuth() { }
        @Override public void doAuth() { doAuth = true; }
        @Override public void afterAuth(RetRecord r) { got.add(r); }
        @Override public void onUserInfo(RetRecord r) { got.add(r); }
        @Override public void onPay(RetRecord r) { got.add(r); }
        @Override public void onShare(RetRecord r) { got.add(r); }
        @Override public void onRealNameAuth(RetRecord r) { got.add(r); }
        @Override public void onCheck(RetRecord r) { got.add(r); }
        @Override public void onLoginOut(RetRecord r) { got.add(r); }
    }
}
