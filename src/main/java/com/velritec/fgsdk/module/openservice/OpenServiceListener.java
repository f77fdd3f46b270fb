/*
 * Receives the open-service check result, delivered on the main thread.
 */
package com.velritec.fgsdk.module.openservice;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface OpenServiceListener {
    void onCheck(RetRecord record);
}
