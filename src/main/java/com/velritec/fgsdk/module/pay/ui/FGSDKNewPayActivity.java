/*
 * Shows an order's goods, count, description, amount and order number from its launch intent. It
 * then immediately asks PayApi, on a new thread, for that order's WeChat app-pay parameters. A
 * result with errno 1001 has its data copied into a WeChat PayReq, which is sent. A null result or
 * any other errno shows a dialog instead. FGSDKApi.option is set to WECHATPAY before the request
 * starts.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.pay.PayApi;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 支付页：显示订单，向平台取该订单的微信支付参数，拉起微信App支付
 */
public class FGSDKNewPayActivity extends Activity {

    private String order_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_pay_activity);
        Intent intent = getIntent();
        // Kept in a field because the worker thread reads it when requesting the pay parameters.
        order_no = intent.getStringExtra("order_no");
        ((TextView) findViewById(R.id.fg_pay_goods_text)).setText(intent.getStringExtra("goodsname") + " x"
                + intent.getIntExtra("goodsnum", 0) + "\n" + intent.getStringExtra("goodsdesc"));
        ((TextView) findViewById(R.id.fg_pay_money_text)).setText("￥" + LibSysUtils.toSignMoney(intent.getDoubleExtra("money", 0)));
        ((TextView) findViewById(R.id.fg_pay_order_text)).setText("订单号：" + order_no + "\n账号：" + intent.getStringExtra("uid"));
        // Payment starts straight from onCreate, so each time the activity is created another
        // parameter request starts.
        startWechatPay();
    }

    private void startWechatPay() {
        FGSDKApi.option = eOption.WECHATPAY;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so the request is not made from the main thread; which
                // thread onPay runs on depends on PayApi.
                PayApi.getPayResult(order_no, ePay.WECHATAPPPAY, new PayListener() {
                    @Override
                    public void onPay(RetRecord record) {
                        // Only errno 1001 counts as success. For example, errno 0 shows the
                        // record's own message, and a null record shows the fixed retry text.
                        if (record == null || record.getErrno() != 1001) {
                            LibMessageUtils.showDialogMessage(FGSDKNewPayActivity.this,
                                    record == null ? "获取支付参数失败，请稍后再试" : record.getMessage());
                        } else {
                            sendPayReq(record.getData());
                        }
                    }
                });
            }
        }).start();
    }

    private void sendPayReq(JSONObject data) {
        // The one WX_APP_ID value is used to create and register the API, and it is also copied
        // into the request.
        String appId = FGSDKApi.getConfig("WX_APP_ID");
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        api.registerApp(appId);
        // If WeChat is not installed, no request is sent and a dialog says so.
        if (!api.isWXAppInstalled()) {
            LibMessageUtils.showDialogMessage(this, "请先安装微信！无法完成支付");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        // optString does not throw for a missing key, so incomplete data still produces a request
        // rather than an exception here.
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.packageValue = data.optString("package");
        req.sign = data.optString("sign");
        api.sendReq(req);
    }
}
