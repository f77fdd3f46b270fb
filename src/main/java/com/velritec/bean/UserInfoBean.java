/*
 * Serializes the username and api_token of a quick login into a JSON object string.
 */
package com.velritec.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登陆的会员信息
 */
public class UserInfoBean {
    private String username;
    private String api_token;

    /**
     * A null field is left out, because org.json's put removes a key whose value is null. A put
     * failure is printed and the object built so far is still returned.
     */
    public String bean2String() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            obj.put("api_token", api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
