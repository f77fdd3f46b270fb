/*
 * Callback that receives a share result; QQShareApi delivers it on the main thread.
 */
package com.velritec.fgsdk.module.share.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface ShareListener {
    void onShare(RetRecord record);
}
