/*
 * Wraps SharedPreferences for string values. It holds the application context, so an instance
 * never keeps an activity alive.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存。setCacheKey 改变的是本实例写入的缓存文件；读取时本实例的文件没有该键，
 * 再读SDK的默认缓存（会员信息在那里）。
 */
public class LibSharedPreferencesUtils {

    private static final String DEFAULT_CACHE = "fgsdk_cache";
    private final Context context;
    /**
     * Starts on the default file. After setCacheKey("a"), putInfo writes to file "a", while
     * getInfo("k") reads "a" first and then the default file.
     */
    private SharedPreferences sp;

    private LibSharedPreferencesUtils(Context context) {
        this.context = context.getApplicationContext();
        this.sp = this.context.getSharedPreferences(DEFAULT_CACHE, Context.MODE_PRIVATE);
    }

    public static LibSharedPreferencesUtils getInstance(Context context) {
        return new LibSharedPreferencesUtils(context);
    }

    public void setCacheKey(String cacheKey) {
        sp = context.getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
    }

    public String getInfo(String key) {
        String value = sp.getString(key, null);
        if (value == null) {
            value = context.getSharedPreferences(DEFAULT_CACHE, Context.MODE_PRIVATE).getString(key, null);
        }
        return value;
    }

    public void putInfo(String key, String value) {
        // commit writes synchronously, so putInfo blocks until the value is stored; removeInfo
        // returns that commit's success.
        sp.edit().putString(key, value).commit();
    }

    public boolean removeInfo(String key) {
        return sp.edit().remove(key).commit();
    }
}
