/*
 * Carries a platform result: errno, a message, a status code and an optional JSON data object. The
 * callers shown here build failures as errno 0 with status 302 and a QQ share success as errno
 * 1001 with status 200. FGSDKNewPayActivity reads data only when errno is 1001.
 */
package com.velritec.fgsdk.module.user.bean;

import org.json.JSONObject;

/**
 * 接口返回结果：errno 1001 为成功
 */
public class RetRecord {
    private int errno;
    private String message;
    private int statusCode;
    private JSONObject data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RetRecord{errno=" + errno + ", message=" + message + ", statusCode=" + statusCode + ", data=" + data + "}";
    }
}
