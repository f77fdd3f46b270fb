/*
 * Callback that receives the user query result, delivered by RunMThread on the main thread.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface QueryUserListener {
    void onUserInfo(RetRecord record);
}
