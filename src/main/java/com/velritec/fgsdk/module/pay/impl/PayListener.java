/*
 * Callback that receives a payment result as a RetRecord.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface PayListener {
    void onPay(RetRecord record);
}
