/*
 * Callback that receives the RetRecord produced when an order is created.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface OrderListener {
    void onCreate(RetRecord record);
}
