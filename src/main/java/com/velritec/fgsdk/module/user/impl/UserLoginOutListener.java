/*
 * Callback that receives the logout result as a RetRecord.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserLoginOutListener {
    void onLoginOut(RetRecord record);
}
