/*
 * Login callback in three steps; RunMThread delivers only afterAuth, with its record.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserListener {
    void beforeAuth();
    void doAuth();
    void afterAuth(RetRecord record);
}
