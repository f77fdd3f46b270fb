/*
 * Lists two content versions; declaration order fixes each constant's ordinal.
 */
package com.velritec.fgsdk.module.e;

/**
 * 平台内容版本；服务器返回的数字即序号
 */
public enum eContentVersion {
    THIRDPARTY, PLATFORM
}
