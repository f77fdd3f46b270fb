/*
 * Drives in-app payment, either by creating a platform order from a PayBean or by looking up an
 * existing order by id, then opens FGSDKNewPayActivity with the order details. getPayResult
 * separately queries an order's state. Network calls run on a new background thread, and the
 * Activity start and error callbacks go back through runOnUiThread. The last order number the
 * server returned is kept in a static field, so a later getPayResult with an empty id queries that
 * order. A 401 status on order creation starts a new login in switch-account mode and, after one
 * that succeeds, runs the whole PayBean flow again.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;
import android.content.Intent;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.OrderListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.pay.ui.FGSDKNewPayActivity;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:   pay api
 */
public class PayApi {
    public static ePay PAY_TYPE = ePay.WECHATAPPPAY;

    private static PayMode payMode = PayMode.NATIVE;

    /**
     * Written by each successful lookup or creation in nativePay; read by getPayResult when it
     * gets an empty id.
     */
    private static String order_no;

    public enum PayMode {
        H5Pay, NATIVE, THIRD;
    }

    /**
     * Blocks on the post, which is why nativePay calls it from a background thread. A null payType
     * puts null, which JSONObject.put treats as removing the key, so type is left out of both the
     * body and the sign. Otherwise type is the enum's ordinal as a string: the third constant
     * gives "2". The record, or a built failure record, is handed with the listener to
     * FGSDKApi.runMThread.
     */
    public static void getPayResult(String orderid, ePay payType, PayListener listener) {

        String GET_ORDER_URL = Constants.DOMAIN_URL + "/api/appsdk/getorder";

        JSONObject obj = new JSONObject();
        try {
            // A null or empty orderid falls back to the stored order_no.
            String orderid_req = LibSysUtils.isEmpty(orderid) ? order_no : orderid;
            obj.put("sdkappid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
            obj.put("order_no", orderid_req);
            obj.put("type", payType == null ? null : payType.ordinal() + "");
            obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //connection server get data
        HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
        String data = connectionUtil.postRequest(GET_ORDER_URL, obj);

        // convert data to RetRecord object
        try {
            RetRecord record = LibDataUtils.JsonStr2RetRecord(data);
            // A null record takes the same failure path as a parse error, which reports errno 0
            // with status 302.
            if (record == null) {
                throw new JSONException("no response");
            }
            FGSDKApi.runMThread.execute(record, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, like no answer at all, is reported to the listener as errno 0 with status 302.
            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "获取订单失败请稍后再试！", 302, null), listener);
        }
    }


    //*********************** private function **************************

    private static void createPlatformOrder(final Activity act, final PayBean bean, final OrderListener orderListener) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("orderid", bean.getOrderid());
            obj.put("money", LibSysUtils.toSignMoney(bean.getMoney()));
            obj.put("uid", UserApi.getUsername());
            obj.put("sdkappid", FGSDKApi.getConfig(Constants.ConfigParamsName.SDK_APP_ID));
            // Only orderid, money (after toSignMoney), uid and sdkappid are signed; channel_id and
            // the goods fields go in afterwards and are sent unsigned.
            obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig(Constants.ConfigParamsName.FG_APP_KEY)));
            obj.put("channel_id", FGSDKApi.getConfig(Constants.ConfigParamsName.CHANNEL_ID));
            obj.put("goodsname", bean.getGoodsname());
            obj.put("goodsnum", bean.getGoodsnum());
            obj.put("goodsdesc", bean.getGoodsdesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (bean != null) {
            HttpConnectionUtil connectionUtil = HttpConnectionUtil.getHttp();
            String url = Constants.DOMAIN_URL + "/api/appsdk/createorder";
            String data = connectionUtil.postRequest(url, obj);

            try {
                RetRecord retRecord = LibDataUtils.JsonStr2RetRecord(data);
                // A null record is replaced by an errno 0, status 302 failure record, so onCreate
                // gets a non-null argument. An exception shows a long toast and then makes the
                // same callback.
                orderListener.onCreate(retRecord != null ? retRecord : LibDataUtils.buildRetRecord(0, "创建订单失败请稍后再试", 302, null));
            } catch (Exception e) {
                e.printStackTrace();
                LibMessageUtils.showToastMessageLong(act, "创建订单失败请稍后再试", false);
                orderListener.onCreate(LibDataUtils.buildRetRecord(0, "创建订单失败请稍后再试", 302, null));
            }

        } else {
            LibMessageUtils.showToastMessageLong(act, "创建订单失败请稍后再试", false);
        }
    }


    /**
     * Only a login record with errno 1001 and status 200 runs nativePay again with the same bean;
     * any other outcome ends without calling the pay listener.
     */
    private static void repeatLogin401(final Activity act, final PayBean bean, final PayListener listener) {
        FGSDKApi.option = eOption.SWITCHACCOUNT;
        UserApi._doNewLogin(act, new UserListener() {
            @Override
            public void beforeAuth() {

            }

            @Override
            public void doAuth() {

            }

            @Override
            public void afterAuth(RetRecord record) {
                if (record.getErrno() == 1001 && record.getStatusCode() == 200) {
                    nativePay(act, bean, listener);
                }
            }
        });
    }


    /**
     * 拉起原生的支付SDK
     */
    public static void nativePay(final Activity mActivity, final String order_id, final PayListener listener) {
        // A missing Activity or empty order id reports errno 0 with status 3001 at once, on the
        // calling thread.
        if (mActivity == null || LibSysUtils.isEmpty(order_id))
            listener.onPay(LibDataUtils.buildRetRecord(0, "未传入订单信息PayBean或当前场景Activity", 3001, new JSONObject()));
        else {
            // getPayResult waits on the network, so it runs on a new thread. The Intent start and
            // the listener call are posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // this is exec from activity thread, must init thread to exec activity thread
                    PayApi.getPayResult(order_id, null, new PayListener() {
                        @Override
                        public void onPay(final RetRecord record) {
                            if (record != null) {
                                if (record.getErrno() == 1001) {
                                    try {
                                        // Without order_no in the response data, the JSONException
                                        // ends the flow with no listener call.
                                        final String order_no = record.getData().getString("order_no");
                                        final JSONObject data_obj = record.getData();
                                        PayApi.order_no = order_no;
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent mIntent = new Intent(mActivity, FGSDKNewPayActivity.class);
                                                mIntent.putExtra("order_no", order_no);
                                                mIntent.putExtra("uid", UserApi.getUsername());
                                                // A missing money or goods field stops the remaining
                                                // extras from being set, but the activity still
                                                // starts with whatever was put.
                                                try {
                                                    mIntent.putExtra("money", data_obj.getDouble("money"));
                                                    mIntent.putExtra("goodsnum", data_obj.getInt("goodsnum"));
                                                    mIntent.putExtra("goodsdesc", data_obj.getString("goodsdesc"));
                                                    mIntent.putExtra("goodsname", data_obj.getString("goodsname"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                mActivity.startActivity(mIntent);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPay(record);
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }


    public static void nativePay(final Activity mActivity, final PayBean bean, final PayListener listener) {
        // A missing Activity or bean reports errno 0 with status 3001 at once.
        if (mActivity == null || bean == null)
            listener.onPay(LibDataUtils.buildRetRecord(0, "未传入订单信息PayBean或当前场景Activity", 3001, new JSONObject()));
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // this is exec from activity thread, must init thread to exec activity thread
                    PayApi.createPlatformOrder(mActivity, bean, new OrderListener() {
                        @Override
                        public void onCreate(final RetRecord retRecord) {
                            if (retRecord != null) {
                                if (retRecord.getErrno() == 1001) {
                                    try {
                                        final String order_no = retRecord.getData().getString("order_no");
                                        PayApi.order_no = order_no;
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent mIntent = new Intent(mActivity, FGSDKNewPayActivity.class);
                                                mIntent.putExtra("order_no", order_no);
                                                mIntent.putExtra("uid", UserApi.getUsername());
                                                mIntent.putExtra("money", bean.getMoney());
                                                mIntent.putExtra("goodsnum", bean.getGoodsnum());
                                                mIntent.putExtra("goodsdesc", bean.getGoodsdesc());
                                                mIntent.putExtra("goodsname", bean.getGoodsname());
                                                mActivity.startActivity(mIntent);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (retRecord.getStatusCode() == 401) {
                                    // A 401 status with an errno other than 1001 starts a new
                                    // login and calls the pay listener only through the retried
                                    // flow.
                                    repeatLogin401(mActivity, bean, listener);
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPay(retRecord);
                                        }
                                    });

                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }


}
