/*
 * Callback that receives the real-name authentication result as a RetRecord.
 */
package com.velritec.fgsdk.module.realName.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface RealNameListener {
    void onRealNameAuth(RetRecord record);
}
