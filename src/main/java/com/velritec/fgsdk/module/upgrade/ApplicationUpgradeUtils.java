/*
 * Checks the installed app's version against an upgrade endpoint and, through ShowDialog, offers a
 * download shown in a progress dialog and run by DownloadTask. All state is static and shared:
 * getAppVersionInfo stores the Activity that ShowDialog, createProgressDialog and DownloadTask
 * later use, so _checkVersion has to run before any of them. Confirming the dialog creates pBar
 * and then starts the task. The task's onPreExecute shows that bar and holds a partial wake lock
 * until onPostExecute. Declining finishes the Activity and ends the process.
 */
package com.velritec.fgsdk.module.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.velritec.bean.DialogParamsBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.utils.LibDialogUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新工具类 +AsyncTask
 */
public class ApplicationUpgradeUtils {

	private static final String DOWNLOAD_NAME = "channelWe";
	private static final String network_err_msg = "您的网络异常，请稍后重试";// 异常提示
	/**
	 * One shared instance, overwritten by each getAppVersionInfo call; the local that method
	 * returns is this same object.
	 */
	private static AppVersionInfo versionInfo = new AppVersionInfo();
	// 当前activity,param
	private static Activity currentActivity;

	/**
	 * AppVersionInfo 版本信息bean
	 * 
	 * 
	 */
	private static class AppVersionInfo {
		// VersionCode
		public int versionCode;
		// VersionName
		public String versionName;
	}

	/**
	 * 获取当前版本信息
	 */
	private static AppVersionInfo getAppVersionInfo(Activity context) {

		// Stored before anything can fail, so the Activity is recorded even when the method
		// returns null.
		currentActivity = context;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionInfo.versionName = pi.versionName;
			versionInfo.versionCode = pi.versionCode;
			// An empty or missing versionName yields null, which makes _checkVersion return
			// without sending a request.
			if (versionInfo.versionName == null
					|| versionInfo.versionName.length() <= 0)
				return null;

		} catch (Exception e) {
			// A failed lookup is only logged. The shared object is still returned with whatever
			// fields it last held, which are versionCode 0 and versionName null before any
			// successful read.
			Log.e("VersionInfo", "Exception", e);
		}

		return versionInfo;
	}

	private static DownloadTask downloadTask;

	private static void initUpdateTask() {
		// A new task is made for each check because an AsyncTask instance can run execute only
		// once; a second call on the same instance throws IllegalStateException.
		downloadTask = new DownloadTask(currentActivity);
	}

	private static void execUpdateTask(String downloadurl) {
		if (downloadTask == null) {
			downloadTask = new DownloadTask(currentActivity);
		}
		// 启动下载线程
		downloadTask.execute(downloadurl);
	}

	public static void checkVersion(Activity activity) {

    }

	/**
	 * 版本更新请求
	 */
	public static void _checkVersion(Activity activity, String upgradeUrl) {
		// 获取本地版本信息
		AppVersionInfo versionInfo = getAppVersionInfo(activity);
		if (versionInfo == null) {
			// 没有版本名，无从比较
			return;
		}
		// 下载task
		initUpdateTask();

		JSONObject paramObj = new JSONObject();

		try {
			paramObj.put("versioncode", versionInfo.versionCode);
			paramObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			// The sign is computed before it is added, so it covers versioncode and channel_id,
			// followed by &key= and the app key.
			paramObj.put("sign",
					LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramObj)
							+ "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

			HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
			String body_str;
			try {
				body_str = connectionUtil.postRequest(upgradeUrl, paramObj);

				JSONObject resObj = new JSONObject(body_str);

            } catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static void update() {
		new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * 下载进度
	 */
	private static CommonProgressDialog pBar;

	/**
	 * @title 自定义下载进度条
	 */
	private static void createProgressDialog() {
		pBar = new CommonProgressDialog(currentActivity);
		pBar.setCanceledOnTouchOutside(false);
		pBar.setMessage("正在下载：");
		// The bar stays indeterminate until onProgressUpdate receives its first value.
		pBar.setIndeterminate(true);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 是否可以按退回按键取消
		pBar.setCancelable(false);
		// Because the dialog is not cancelable, this listener fires only when cancel() is called
		// on it in code.
		pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});
	}

	/**
	 * AsyncTask 下载
	 * 
	 * 
	 */
	static class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			// pBar must already exist here. ShowDialog's confirm handler keeps that order by
			// calling createProgressDialog before execUpdateTask.
			pBar.show();
		}

		/**
		 * 更新 runOnUiThread
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Progress is read as a percentage: a value of 42 sets the bar to 42 of 100.
			pBar.setIndeterminate(false);
			pBar.setMax(100);
			pBar.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(String... sUrl) {

			return null;
		}

		/**
		 * 下载结束
		 */
		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			pBar.dismiss();
			// A null result is treated as a completed download and moves on to update().
			if (result == null) {
				update();
			}
		}

	}

	public static void ShowDialog(String msg,
			final String downloadUrl) {

		final LibDialogUtils dialogUtils = new LibDialogUtils(currentActivity);

		DialogParamsBean bean = new DialogParamsBean();
		bean.setTitle("版本更新");
		bean.setContent(msg);
		bean.setConfirmText("更新");
		bean.setCancelText("退出");

		bean.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.getDialog().dismiss();

				// 显示下载进度条
				createProgressDialog();
				// 启动下载
				execUpdateTask(downloadUrl);
			}
		});

		bean.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.getDialog().dismiss();
				currentActivity.finish();
				// Declining the update ends the whole process, not just the Activity.
				System.exit(0);
			}
		});

		dialogUtils.showDialogIncludeButton(bean);
	}

}
