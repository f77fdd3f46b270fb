/*
 * Launches MainActivity against the server that AppHost starts, then polls in 20 ms steps: it
 * grants any permission prompt, prints each new dialog, toast and loaded URL, and tells the
 * WebView client that each new non-script page has finished loading. The loop stops after 30
 * seconds, or as soon as a loaded URL is a script calling window.platform.anLogin.
 */
package start;

import android.app.Dialog;

import com.raldania.herovsalien.aligames.ui.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in its host, Robolectric, against the platform-server stand-in, plays
 * the user (granting the permissions asked for) and the renderer (the page finishing its load),
 * and prints what the screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        // Holds the Dialog objects already printed, so a dialog that stays on screen across passes
        // is printed only once.
        Set<Dialog> seen = new HashSet<>();
        // Toast count already reported. Only the newest text is read, so if two toasts appear
        // between passes, only the later one is printed.
        int toasts = 0;
        String url = null;
        // The last page URL reported as finished, so onPageFinished fires once for each distinct
        // page URL.
        String finished = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            if (AppHost.answerPermissionPrompt(activity, true)) {
                System.out.println("[user] allows the permissions the app asks for");
            }
            for (Dialog d : AppHost.shownDialogs()) {
                if (seen.add(d)) {
                    System.out.println("[dialog] " + AppHost.text(d));
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + AppHost.latestToast());
            }
            String last = AppHost.lastLoaded(activity);
            if (last != null && !last.equals(url)) {
                url = last;
                // substring(11) drops the "javascript:" prefix, which is 11 characters long.
                System.out.println(last.startsWith("javascript:") ? "[script] " + last.substring(11) : "[page] " + last);
                if (last.startsWith("javascript:window.platform.anLogin")) {
                    break;
                }
            }
            // A "javascript:" URL is never reported as finished; only real page loads get
            // onPageFinished.
            if (url != null && !url.startsWith("javascript:") && !url.equals(finished)) {
                finished = url;
                AppHost.finishPageLoad(activity);
                System.out.println("[renderer] page finished loading");
            }
            Thread.sleep(20);
        }
    }
}
