/*
 * Tests the reward video the page asks for through JsBridge.showRewardVideo. The outcome returns
 * to the page as a javascript: url calling window.platform.shareVideoCall, with 1 for a watched
 * video and 0 otherwise. Two tests blank an AdConfig field to force a failure and restore it in a
 * finally block. These fields are static, so a blank value would otherwise reach later tests.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldania.herovsalien.aligames.comm.AdConfig;
import com.raldania.herovsalien.aligames.jsbridge.JsBridge;
import com.raldania.herovsalien.aligames.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;

import start.AppHost;

/** Issue: reward video from the page (JsBridge, MainActivity.showRewardVideo, NGA ads). */
public class RewardVideoTest extends AppTestBase {

    /**
     * Waits until the last url loaded into the page is exactly this script.
     */
    private static void awaitScript(MainActivity a, String script) throws InterruptedException {
        await(() -> ("javascript:" + script).equals(AppHost.lastLoaded(a)));
    }

    @Test
    public void aWatchedVideoReportsOneAndTheNextStartsUnwatched() throws Exception {
        MainActivity a = launch();
        AppHost.idle();
        JsBridge page = (JsBridge) AppHost.pageBridge(a);
        page.showRewardVideo("{}");
        await(() -> AppHost.topDialogText().contains("看完视频"));
        AppHost.click("看完视频");
        awaitScript(a, "window.platform.shareVideoCall(1)");
        assertTrue(AppHost.shownDialogs().isEmpty());

        // A second request starts unwatched: closing without watching reports 0, so the earlier
        // watched state does not carry over.
        page.showRewardVideo("{}");
        await(() -> AppHost.topDialogText().contains("看完视频"));
        AppHost.click("关闭");
        awaitScript(a, "window.platform.shareVideoCall(0)");
    }

    @Test
    public void anAdErrorIsShownForAMomentAndReportsZero() throws Exception {
        String posId = AdConfig.videoPosId;
        // An empty position id makes the ad fail at once. The page gets 0 and an error dialog,
        // which closes by itself once the main looper advances 1600 ms.
        AdConfig.videoPosId = "";
        try {
            MainActivity a = launch();
            AppHost.idle();
            ((JsBridge) AppHost.pageBridge(a)).showRewardVideo("{}");
            awaitScript(a, "window.platform.shareVideoCall(0)");
            assertEquals("广告参数错误（activity、appId或posId为空）", AppHost.topDialogText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertTrue(AppHost.shownDialogs().isEmpty());
        } finally {
            AdConfig.videoPosId = posId;
        }
    }

    @Test
    public void adsNotInitialisedOfferToInitAgainOrClose() throws Exception {
        String appId = AdConfig.appId;
        // With an empty app id at launch, ads are not initialised, so each request offers to
        // initialise again or close, and closing reports 0.
        AdConfig.appId = "";
        MainActivity a;
        try {
            a = launch();
            AppHost.idle();
            JsBridge page = (JsBridge) AppHost.pageBridge(a);
            page.showRewardVideo("{}");
            await(() -> AppHost.topDialogText().equals("广告初始化不成功无法播放 | 重新初始化 | 关闭"));
            AppHost.click("关闭");
            awaitScript(a, "window.platform.shareVideoCall(0)");
            assertTrue(AppHost.shownDialogs().isEmpty());

            page.showRewardVideo("{}");
            await(() -> AppHost.topDialogText().contains("重新初始化"));
        } finally {
            // The app id is restored before the re-init tap, so that tap initialises with the
            // configured id, and the video then plays and reports 1.
            AdConfig.appId = appId;
        }
        AppHost.click("重新初始化");
        await(() -> AppHost.topDialogText().contains("看完视频"));
        AppHost.click("看完视频");
        awaitScript(a, "window.platform.shareVideoCall(1)");
    }
}
