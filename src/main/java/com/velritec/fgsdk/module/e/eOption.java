/*
 * Names the SDK operation in progress; FGSDKNewPayActivity sets WECHATPAY before paying.
 */
package com.velritec.fgsdk.module.e;

/**
 * 当前进行中的操作
 */
public enum eOption {
    LOGIN, SWITCHACCOUNT, SHARE, PAY, WECHATPAY, NATIVEPAY, WECHATPAYSUCCESS, ALIPAY, REAL_NAME_AUTH
}
