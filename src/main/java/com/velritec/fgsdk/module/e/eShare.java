/*
 * Lists the share targets: QQ chat, Qzone and WeChat.
 */
package com.velritec.fgsdk.module.e;

/**
 * 分享渠道
 */
public enum eShare {
    QQ, QZONE, WX
}
