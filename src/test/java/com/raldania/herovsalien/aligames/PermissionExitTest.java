/*
 * Covers what MainActivity does around the permission prompt, the back key and the home key. A
 * permanent denial leads to a settings screen, and returning from it prompts again. A rationale
 * turns the prompt into a dialog with a cancel button. Back opens an exit dialog whose choices
 * show a toast and either keep the activity or finish it toward the home screen. A
 * close-system-dialogs broadcast with the homekey reason is logged by a receiver.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.raldania.herovsalien.aligames.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import start.AppHost;

/** Issue: permissions, back key and exit (MainActivity, AndPermission, UC exit, HomeWatcherReceiver). */
public class PermissionExitTest extends AppTestBase {

    @Test
    public void deniedForGoodOpensSettingsAndComingBackInitsAgain() throws Exception {
        MainActivity a = launch();
        // Denying brings up a dialog offering Setting. Its screen is started for result with
        // request code 300. Coming back, even with RESULT_CANCELED, asks again, and granting then
        // loads an https page.
        await(() -> AppHost.answerPermissionPrompt(a, false));
        await(() -> AppHost.topDialogText().contains("Setting"));
        AppHost.click("Setting");
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(300, settings.requestCode);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        await(() -> AppHost.answerPermissionPrompt(a, true));
        await(() -> String.valueOf(AppHost.lastLoaded(a)).startsWith("https://"));
    }

    @Test
    public void aRationaleShowsAndPermissionsDialogWithCancel() throws Exception {
        // Makes the package manager report that a rationale should be shown for phone state. The
        // await answers the prompt on every poll until a dialog with a cancel button is on top.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        MainActivity a = launch();
        await(() -> {
            AppHost.answerPermissionPrompt(a, true);
            return AppHost.topDialogText().contains("取消");
        });
    }

    @Test
    public void backAsksTheUcSdkToExit() throws Exception {
        MainActivity a = launch();
        AppHost.idle();
        // onKeyDown returns true for back because it consumed the key and opened the exit dialog.
        // Cancelling shows a toast and leaves the activity running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppHost.click("取消");
        assertEquals("取消退出", AppHost.latestToast());
        assertFalse(a.isFinishing());

        // Clearing earlier starts makes sure the activity checked below is the home intent that
        // exiting starts.
        shadowOf(a).clearNextStartedActivities();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.click("退出");
        assertEquals("退出游戏", AppHost.latestToast());
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theHomeKeyBroadcastReachesTheManifestReceiver() {
        // The broadcast is sent through the application with no activity involved, and the
        // receiver logs the reason extra under the HomeReceiver tag.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle();
        assertTrue(ShadowLog.getLogsForTag("HomeReceiver").stream().anyMatch(l -> l.msg.equals("homekey")));
    }
}
