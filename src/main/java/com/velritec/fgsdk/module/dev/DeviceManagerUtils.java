/*
 * Gathers screen, phone and app details and, ten seconds after a request, posts a signed device
 * record to the server, caching the sent JSON once any response comes back. getInstance stores the
 * caller's Activity in a static field that the static getters and the upload both read, so it must
 * run before getMetrics or uploadDeviceInfo. uploadDeviceInfo schedules _uploadDeviceInfo on a
 * Timer thread, which checks the phone-state permission, builds and signs the JSON, and posts it.
 */
package com.velritec.fgsdk.module.dev;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:   device info manager utils
 */
public class DeviceManagerUtils {

    /**
     * Created anew by each uploadDeviceInfo call, which cancels the one before; it ends after its
     * one task has run.
     */
    private Timer timer;

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static DeviceManagerUtils managerUtils = null;

    /**
     * Replaced on every getInstance call, so the getters and a pending upload use the Activity
     * passed most recently.
     */
    private static Activity context;

    private TelephonyManager tm;

    private String key = "android_device_info";

    /**
     * Built once when the class initialises, so a later Constants.setDomainUrl does not change
     * this address.
     */
    public static final String FG_UPLOAD_DEVICE_URL = Constants.DOMAIN_URL + "/api/appsdk/mobilevice";


    /**
     * Overwrites the stored Activity even when the instance already exists.
     */
    public static DeviceManagerUtils getInstance(Activity mActivity) {
        context = mActivity;
        if (managerUtils == null) {
            managerUtils = new DeviceManagerUtils();
        }
        return managerUtils;
    }

    /**
     * Formats the default display size as width*height; for example, a 1080 by 2340 screen gives
     * "1080*2340". Context is null until getInstance has run.
     */
    public static String getMetrics() {
        WindowManager wm = (WindowManager) context.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        return screenWidth + "*" + screenHeight;
    }

    public static String getPhoneBrand() {
        return Build.BOARD + "  " + Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            verCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppName(Context context) {
        String curAppName = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            curAppName = (String) pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curAppName;
    }


    /**
     * upload device info
     */
    public void uploadDeviceInfo() {
        // Cancelling the earlier timer drops an upload that has not started yet, so repeated calls
        // within ten seconds lead to one upload.
        if (timer != null) {
            timer.cancel();
        }
        // The task keeps its own timer in current, so it cancels that timer even if a newer call
        // has replaced the field.
        final Timer current = timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                _uploadDeviceInfo();
                current.cancel();
            }
        };
        current.schedule(task, 10 * 1000);
    }

    private void _uploadDeviceInfo() {
        PackageManager pm = context.getPackageManager();
        // phone state permission is needed to read the device identifiers
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission this only asks for it, with request code 1009, and sends
            // nothing; an upload needs a later call after the grant.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1009);
        } else {
            if (tm == null) {
                tm = (TelephonyManager) context.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            }
            LibSharedPreferencesUtils preferencesUtils = LibSharedPreferencesUtils.getInstance(context);
            preferencesUtils.setCacheKey("fg_device_info");


            JSONObject device_obj = new JSONObject();

            try {
                device_obj.put("sdkappid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
                try {
                    device_obj.put("deviceId", tm.getDeviceId());
                    device_obj.put("simserialNumber", tm.getSimSerialNumber());
                } catch (SecurityException e) {
                    // Android 10 and later keep these ids from ordinary apps, whatever they were granted.
                    e.printStackTrace();
                }
                device_obj.put("channel_id", FGSDKApi.getConfig(Constants.ConfigParamsName.CHANNEL_ID));
                // The sign covers only the fields put so far: sdkappid, deviceId and
                // simserialNumber when they were read, and channel_id. Those go through
                // buildSignStr, then "&key=" and the app key are appended and the whole is hashed
                // with MD5. Fields added after this line are sent but not signed.
                device_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(device_obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
                // username is added only when stored user info exists. A JSONException from
                // parsing it skips every later field, but the request is still sent.
                if (preferencesUtils.getInfo("fg_user_info") != null)
                    device_obj.put("username", new JSONObject(preferencesUtils.getInfo("fg_user_info")).getString("username"));
                device_obj.put("phoneno", tm.getLine1Number());
                device_obj.put("phonemodel", getPhoneModel());
                device_obj.put("phonebrand", getPhoneBrand());
                device_obj.put("metrics", getMetrics());
                device_obj.put("android_version", Build.VERSION.SDK);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String device_str = device_obj.toString();
            // upload device info
            HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
            String response_str = connectionUtil.postRequest(FG_UPLOAD_DEVICE_URL, device_obj);
            // A null response leaves nothing cached. Any non-null response, error bodies included,
            // counts as delivered.
            if (response_str != null) {
                preferencesUtils.putInfo(key, device_str);
            }

        }

    }


}
