/*
 * Covers calls that sit beside login: the real-name screen, submitting and loading game roles, the
 * platform version, the open-service check, the SDK's own dialogs and the device info upload.
 * Roles turns each role callback into a string, so the kind and order of results compare as a
 * list. submit fills in the real-name form and taps its button. A test that stops the server
 * starts it again with the configured key in a finally block.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.velritec.bean.DialogParamsBean;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.dev.DeviceManagerUtils;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eContentVersion;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.gamerole.GameRoleInfo;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.gamerole.SubmitRoleListener;
import com.velritec.fgsdk.module.platformversion.PlatfromVersion;
import com.velritec.fgsdk.module.realName.ui.RealNameAuthActivity;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import start.AppHost;

/** Issue: real-name check, game roles, platform version, open-service check, SDK dialogs, device info. */
public class RealNameRolesTest extends AppTestBase {

    /** Records role callbacks: "ok", "faild", "loaded:<data>", "none:<data>". */
    private static class Roles implements SubmitRoleListener, LoadRoleListener {
        /**
         * One entry per callback in arrival order. Load results keep the JSON text, so a test can
         * search it for a role name.
         */
        final List<String> got = new ArrayList<>();
        @Override public void onSuccess() { got.add("ok"); }
        @Override public void onFaild() { got.add("faild"); }
        @Override public void loadSuccess(JSONObject data) { got.add("loaded:" + data); }
        @Override public void loadFailed(JSONObject data) { got.add("none:" + data); }
    }

    /**
     * Idles after setting both fields, so any work the text changes posted runs before the submit
     * click reads them.
     */
    private static void submit(RealNameAuthActivity screen, String name, String idcard) {
        ((EditText) screen.findViewById(R.id.fg_real_name_edit)).setText(name);
        ((EditText) screen.findViewById(R.id.fg_real_idcard_edit)).setText(idcard);
        AppHost.idle();
        screen.findViewById(R.id.fg_real_submit_btn).performClick();
    }

    @Test
    public void realNameCheckNeedsALoginAndClosesOnlyWhenAccepted() throws Exception {
        Activity game = sdkOn();
        Rec rec = new Rec();
        // Before login only a dialog appears. After login the screen is started for result with
        // request code 2000.
        FGSDKApi.startRealNameAuth(rec);
        assertEquals("请先登陆", AppHost.topDialogText());

        guestLogin();
        FGSDKApi.startRealNameAuth(rec);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        // Built from the captured intent, since Robolectric only records the start.
        RealNameAuthActivity screen = Robolectric.buildActivity(RealNameAuthActivity.class, started.intent).setup().get();
        // A ten-digit id is refused as badly formatted, and the screen stays open for another try.
        submit(screen, "张三", "1101051949");
        await(rec::answered);
        assertEquals("身份证号格式不正确", rec.last().getMessage());
        assertFalse(screen.isFinishing());

        // An 18-character id ending in X is accepted: the second answer is errno 1001 and the
        // screen finishes.
        submit(screen, "张三", "11010519491231002X");
        await(() -> rec.got.size() == 2);
        assertEquals(1001, rec.last().getErrno());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rolesAreSubmittedAndLoadedBack() throws Exception {
        sdkOn();
        String username = guestLogin().last().getData().getString("username");
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setLevel("10");
        Roles roles = new Roles();
        // No await follows these three calls, so each answers before it returns. The first two
        // report success, and the load by the guest username returns JSON containing the role
        // name.
        FGSDKApi.subGameUserInfo(role, roles);
        role.setType("levelup");
        FGSDKApi.subGameUserInfoEx(role, roles);
        FGSDKApi.loadGameUserInfo(username, null, roles);
        assertEquals("ok", roles.got.get(0));
        assertEquals("ok", roles.got.get(1));
        assertTrue(roles.got.get(2).startsWith("loaded:") && roles.got.get(2).contains("勇者"));

        // An empty role id fails the submit and an unknown user loads as none. An empty username
        // adds no callback at all, which is why five entries remain: indexes 3 and 4 are the
        // failure and the none.
        role.setRoleId("");
        FGSDKApi.subGameUserInfo(role, roles);
        FGSDKApi.loadGameUserInfo("nobody", null, roles);
        FGSDKApi.loadGameUserInfo("", null, roles);
        assertEquals(5, roles.got.size());
        assertEquals("faild", roles.got.get(3));
        assertTrue(roles.got.get(4).startsWith("none:"));

        // With the server down every call fails. The load passes null data, recorded as none:null,
        // giving entries 5 to 7.
        server.stop();
        try {
            role.setRoleId("r1");
            FGSDKApi.subGameUserInfo(role, roles);
            FGSDKApi.subGameUserInfoEx(role, roles);
            FGSDKApi.loadGameUserInfo(username, null, roles);
            assertEquals(List.of("faild", "faild", "none:null"), roles.got.subList(5, 8));
        } finally {
            AppHost.serverWithKey(AppHost.CONF.getProperty("FG_APP_KEY"));
        }
    }

    @Test
    public void platformVersionComesFromTheGameType() throws Exception {
        sdkOn();
        int[] version = {-1};
        // The listener gets version 1 before checkPlatform returns, and the content version is
        // then PLATFORM.
        FGSDKApi.checkPlatform(v -> version[0] = v);
        assertEquals(1, version[0]);
        assertEquals(eContentVersion.PLATFORM, PlatfromVersion.getCVersion());
    }

    @Test
    public void openServiceCheckHandsOnTheAnswerAndSkipsWithoutAUrl() throws Exception {
        sdkOn();
        Rec rec = new Rec();
        // A null url is skipped without any answer, so the not-found reply to the second url is
        // the single entry on the listener.
        FGSDKApi.checkOpenService(null, eLogin.GUEST, rec);
        FGSDKApi.checkOpenService(Constants.DOMAIN_URL + "/api/", eLogin.GUEST, rec);
        await(rec::answered);
        assertEquals(1, rec.got.size());
        assertEquals("接口不存在", rec.last().getMessage());
    }

    @Test
    public void sdkDialogsShowAndDismiss() throws Exception {
        sdkOn();
        boolean[] clicked = {false};
        // The one-button dialog shows its title and button. Its click listener runs on tap, and
        // dialogDismiss closes the dialog.
        FGSDKApi.showSimpleButtonDialog("网络异常", "重试", v -> clicked[0] = true);
        assertEquals("网络异常 | 重试", AppHost.topDialogText());
        AppHost.click("重试");
        assertTrue(clicked[0]);
        FGSDKApi.dialogDismiss();

        DialogParamsBean bean = new DialogParamsBean();
        bean.setContent("确定购买吗？");
        bean.setConfirmText("购买");
        bean.setCancelText("取消");
        // A second one-button dialog, this time with a null listener, is replaced by the
        // two-button one: only one dialog is open, and dismiss leaves none.
        FGSDKApi.showSimpleButtonDialog("网络异常", "重试", null);
        FGSDKApi.showTwoButtonDialog(bean);
        assertEquals("确定购买吗？ | 购买 | 取消", AppHost.topDialogText());
        assertEquals(1, AppHost.shownDialogs().size());
        FGSDKApi.dialogDismiss();
        assertTrue(AppHost.shownDialogs().isEmpty());
    }

    @Test
    public void deviceInfoAsksForPhoneStateThenUploadsIt() throws Exception {
        Activity game = sdkOn();
        // Without phone state permission the upload first requests it. The await here is given a
        // larger timeout argument.
        DeviceManagerUtils.getInstance(game).uploadDeviceInfo();
        await(() -> shadowOf(game).getLastRequestedPermission() != null, 12000);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the upload stores JSON with sdkappid 10001 under
        // android_device_info. The cache instance is pointed at fg_device_info before reading it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceManagerUtils.getInstance(game).uploadDeviceInfo();
        LibSharedPreferencesUtils cache = LibSharedPreferencesUtils.getInstance(game);
        cache.setCacheKey("fg_device_info");
        await(() -> cache.getInfo("android_device_info") != null, 12000);
        assertEquals("10001", new JSONObject(cache.getInfo("android_device_info")).getString("sdkappid"));
    }
}
