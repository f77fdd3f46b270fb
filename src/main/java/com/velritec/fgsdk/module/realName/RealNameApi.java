/*
 * Sends a name and ID number for identity verification, signed with the app key, and passes the
 * server's RetRecord to the listener through FGSDKApi.runMThread. A reply with errno 1001 also
 * finishes the calling Activity before the listener runs.
 */
package com.velritec.fgsdk.module.realName;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *****************************************************************
 *
 * @类名称： RealNameApi
 * @类的用途： 实名认证
 */

public class RealNameApi {

	private static final String REAL_NAME_VERIFY_URL = Constants.DOMAIN_URL
			+ "/api/appsdk/realname";

	public final static int REAL_NAME_ACTIVITY_REQUEST_CODE = 2000;

	/**
	 * 实名认证
	 * 
	 * @param act
	 * @param realname
	 * @param idcard
	 * @param listener
	 */
	public static void requestIDCardVerify(final Activity act, String realname,
			String idcard,final RealNameListener listener) {

		final JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
			paramsObj.put("name", realname);
			paramsObj.put("idcode", idcard);
			paramsObj.put("api_token", UserApi.getApi_token());
			// buildSignStr runs before sign is put, so the digest covers only sdkappid, name,
			// idcode and api_token, followed by &key= and the app key.
			paramsObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils
					.buildSignStr(paramsObj)
					+ "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

			HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
			String body_str;

			try {
				body_str = connectionUtil.postRequest(REAL_NAME_VERIFY_URL,
						paramsObj);

				RetRecord rec = LibDataUtils.JsonStr2RetRecord(body_str);
				// An unparsable reply is replaced by the same fallback record that the catch below
				// sends, so the listener gets a result either way.
				if (rec == null)
					rec = LibDataUtils.buildRetRecord(0,
							"实名认证失败请稍后在试",
							302, null);

				if (rec.getErrno() == 1001) {
					act.finish();// 认证成功 关闭activity
				}

				FGSDKApi.runMThread.execute(rec, listener);
			} catch (Exception e) {
				e.printStackTrace();

				FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(
						0, "实名认证失败请稍后在试",
						302, null), listener);
			}

		} catch (JSONException e) {
			// If building the parameters fails, no request is made and the listener gets no
			// callback.
			e.printStackTrace();
		}

	}

}
