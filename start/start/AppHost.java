package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldania.herovsalien.aligames.ui.MainActivity;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import platformserver.PlatformServer;

/**
 * The host's part of a run under Robolectric: the platform-server stand-in, a fresh process, the
 * user's answers to the system's permission prompt, the renderer finishing a page load, and a
 * reading of what the screen shows. It holds no class or layout of the app.
 */
public final class AppHost {

    public static final Properties CONF = new Properties();
    public static PlatformServer server;

    static {
        // The path is relative to the working directory, so a run must start where src/main/assets
        // exists. If it is missing, the first use of AppHost fails with
        // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
        try (InputStream is = new FileInputStream("src/main/assets/fgsdkconf.ini")) {
            CONF.load(is);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private AppHost() {
    }

    /** The platform server at FG_DOMAIN_URL, with the app's key; started once per JVM. */
    public static synchronized PlatformServer startServer() throws Exception {
        // Only the first call makes a server. After serverWithKey, this returns that server with
        // the other key, not one with FG_APP_KEY.
        if (server == null) {
            server = serverWithKey(CONF.getProperty("FG_APP_KEY"));
        }
        return server;
    }

    /** Replaces the running server by one that signs with another key (a server the app does not match). */
    public static synchronized PlatformServer serverWithKey(String appKey) throws Exception {
        // Old and new server share the port taken from FG_DOMAIN_URL, so the old one is stopped
        // before the new one starts.
        if (server != null) {
            server.stop();
        }
        // A URL ending ":8080/" gives 8080. A URL with no explicit port gives -1.
        int port = URI.create(CONF.getProperty("FG_DOMAIN_URL")).getPort();
        server = new PlatformServer(port, CONF.getProperty("SDK_APP_ID"), appKey);
        server.start();
        return server;
    }

    /**
     * A new process: the SDK keeps its login in static fields that Robolectric carries from one
     * test to the next in the same class loader.
     */
    public static void freshProcess() throws Exception {
        // A field the SDK no longer declares makes this throw NoSuchFieldException.
        for (String field : new String[]{"api_token", "username", "ulistener", "qqiUiListener", "loginType", "spUtils"}) {
            setStatic(com.velritec.fgsdk.module.user.UserApi.class, field, null);
        }
        for (String field : new String[]{"option", "userListener", "shareListener"}) {
            setStatic(com.velritec.fgsdk.api.FGSDKApi.class, field, null);
        }
        // The list is cleared, not replaced, so the static field must already hold a list.
        java.lang.reflect.Field dialogs = com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils.class.getDeclaredField("dialogs");
        dialogs.setAccessible(true);
        ((List<?>) dialogs.get(null)).clear();
        com.velritec.fgsdk.module.share.WXShareApi.shareStatus = false;
    }

    /**
     * Reflection cannot set a static final field this way, even after setAccessible.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void idle() {
        // Runs only main-looper messages already due. It does not move Robolectric's clock, so a
        // message posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (worker threads may be answering). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked at least once, even with a timeout of 0. The timeout is in
        // wall-clock milliseconds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Real time passes here so worker threads can post their answers before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * The user's answer to the system permission prompt that AndPermission's screen raised, if
     * it raised one: every permission it asked for, granted or denied. Returns whether one was.
     */
    public static boolean answerPermissionPrompt(Activity from, boolean grant) {
        // Only peeks at the intent. A started activity that is not AndPermission's stays queued
        // for other checks.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return false;
        }
        shadowOf(from).getNextStartedActivity();
        // setup() runs the prompt screen's onCreate, which decides whether to request the
        // permissions.
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The intent has already been taken off the queue, so the same prompt is not answered
        // twice.
        if (shadowOf(prompt).getLastRequestedPermission() == null) {
            return false; // AndPermission's own rationale check: no prompt raised
        }
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting happens before the result callback, so checks made inside it see the
        // permissions held. A denial revokes nothing already granted.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, results);
        return true;
    }

    /** The system WebView behind the X5 view. */
    public static WebView page(MainActivity activity) {
        // Throws ClassCastException if the X5 view is not backed by the system WebView.
        return (WebView) activity.mWebView.getView();
    }

    public static String lastLoaded(MainActivity activity) {
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    /** The renderer's part: the page at the last loaded URL finished loading. */
    public static void finishPageLoad(MainActivity activity) {
        WebView view = page(activity);
        ShadowWebView shadow = shadowOf(view);
        // Only onPageFinished runs; onPageStarted never does. A page with no WebViewClient set
        // fails here.
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
    }

    /** The "android" object the page sees. */
    public static Object pageBridge(MainActivity activity) {
        // null if the page registered nothing under "android".
        return shadowOf(page(activity)).getJavascriptInterface("android");
    }

    /** Dialogs on screen now, newest last. */
    public static List<Dialog> shownDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Robolectric keeps dismissed dialogs in this list too, so only those still showing
            // are kept.
            if (d.isShowing()) {
                open.add(d);
            }
        }
        return open;
    }

    /** The texts of a dialog (message first, then its buttons), joined by " | ". */
    public static String text(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Depth-first, in view-tree order. Empty texts and hidden subtrees are skipped, e.g. "Pay?
        // | OK | Cancel".
        collect(dialog.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    public static String topDialogText() {
        List<Dialog> open = shownDialogs();
        // An empty string when no dialog shows.
        return open.isEmpty() ? "" : text(open.get(open.size() - 1));
    }

    /** Clicks the button of the newest dialog on screen that shows this text. */
    public static void click(String buttonText) {
        List<Dialog> open = shownDialogs();
        // Newest first, so a button with the same label in an older dialog underneath is not
        // clicked.
        for (int i = open.size() - 1; i >= 0; i--) {
            View v = find(open.get(i).getWindow().getDecorView(), buttonText);
            if (v != null) {
                v.performClick();
                // Runs the work the click listener posted before returning.
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + buttonText + " in " + open.size() + " dialogs");
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An exact, case-sensitive match. The first match in depth-first order wins, and children
        // of a hidden view are never searched.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
