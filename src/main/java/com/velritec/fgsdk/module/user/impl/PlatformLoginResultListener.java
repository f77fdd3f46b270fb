/*
 * Callback for platform login: success receives a result string, failure receives nothing.
 */
package com.velritec.fgsdk.module.user.impl;

public interface PlatformLoginResultListener {
    void onSuccess(String loginResultStr);
    void onFailed();
}
