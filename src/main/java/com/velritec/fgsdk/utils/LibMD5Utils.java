/*
 * Provides the two parts of request signing: buildSignStr turns a JSON object into a key-sorted
 * k=v string, and getMD5 hashes a string to lowercase hex.
 */
package com.velritec.fgsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 签名工具：参数按键名排序后以 k=v 用 & 连接，再拼上 "&key=" 与应用密钥取 MD5。
 */
public class LibMD5Utils {

    /**
     * getMD5:小写十六进制的MD5
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 stops negative bytes from printing sign-extended. Each byte
                // gives exactly two digits, for example 0x0a prints as "0a", so the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * buildSignStr:参数按键名排序，k=v 以 & 连接
     */
    public static String buildSignStr(JSONObject params) {
        // TreeSet sorts keys in natural String order, so keys b and a join as "a=..&b=.." whatever
        // order the JSON holds them in. An empty object gives an empty string.
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(params.opt(key));
        }
        return sb.toString();
    }
}
