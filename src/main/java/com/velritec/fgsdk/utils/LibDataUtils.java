/*
 * Converts between the server's reply fields and RetRecord: buildRetRecord fills a record from
 * values, and JsonStr2RetRecord parses a reply body into one.
 */
package com.velritec.fgsdk.utils;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答 {"errno":..,"message":..,"statusCode":..,"data":{..}} 与 RetRecord 的转换
 */
public class LibDataUtils {

    public static RetRecord buildRetRecord(int errno, String message, int statusCode, JSONObject data) {
        RetRecord record = new RetRecord();
        record.setErrno(errno);
        record.setMessage(message);
        record.setStatusCode(statusCode);
        record.setData(data);
        return record;
    }

    /**
     * 空应答返回null；不是JSON时抛出JSONException
     */
    public static RetRecord JsonStr2RetRecord(String body) throws JSONException {
        if (LibSysUtils.isEmpty(body)) {
            return null;
        }
        JSONObject obj = new JSONObject(body);
        // optInt and optString fill absent fields with 0 and an empty string, and a missing or
        // non-object data gives null, so a reply with only some fields still parses.
        return buildRetRecord(obj.optInt("errno"), obj.optString("message"), obj.optInt("statusCode"),
                obj.optJSONObject("data"));
    }
}
