/*
 * Carries the result of a platform login: openid, nickname, head icon, a code, a unionid and a QQ
 * access token, all plain strings. The accessors store values unchecked, and toString gives a
 * one-line summary for display.
 */
package com.velritec.bean;

/**
 * 平台登陆参数
 */
public class LoginBean {
    private String openid;
    private String nickname;
    private String headico;
    private String code;
    private String unionid;
    private String qq_accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadico() {
        return headico;
    }

    public void setHeadico(String headico) {
        this.headico = headico;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getQq_accessToken() {
        return qq_accessToken;
    }

    public void setQq_accessToken(String qq_accessToken) {
        this.qq_accessToken = qq_accessToken;
    }

    @Override
    public String toString() {
        // Only openid, nickname, headico and unionid are printed; code and qq_accessToken are left
        // out, so printing this object does not reveal them.
        return "LoginBean{openid=" + openid + ", nickname=" + nickname + ", headico=" + headico
                + ", unionid=" + unionid + "}";
    }
}
