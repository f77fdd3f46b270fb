package com.velritec.fgsdk.module.e;

/**
 * 支付方式；序号即发给服务器的 type
 */
public enum ePay {
    /**
     * The ordinal, 0, is sent as type. Append new methods after it.
     */
    WECHATAPPPAY
}
