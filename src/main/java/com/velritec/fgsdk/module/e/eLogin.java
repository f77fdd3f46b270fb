/*
 * Lists the login methods; reordering them changes each ordinal sent as type.
 */
package com.velritec.fgsdk.module.e;

/**
 * 登陆方式；序号即发给服务器的 type
 */
public enum eLogin {
    GUEST, QQ, WX, PHONE, ANZHI, SAMSUNG, ALIJIUYOU
}
