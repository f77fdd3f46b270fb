/*
 * Loads the assets config file into Properties once per instance. get then looks up a key and
 * falls back to the caller's default.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/fgsdkconf.ini 中的配置
 */
public class LibReadConfFile {

    private static final String CONF_FILE = "fgsdkconf.ini";
    private final Properties properties = new Properties();

    private LibReadConfFile(Context context) {
        try {
            InputStream is = context.getAssets().open(CONF_FILE);
            properties.load(is);
            is.close();
        } catch (Exception e) {
            // A missing or unreadable file is only logged, leaving properties empty so that every
            // get returns its default.
            Log.e("LibReadConfFile", "读取" + CONF_FILE + "失败 : " + e);
        }
    }

    /**
     * Each call reads the file again, because no instance is cached.
     */
    public static LibReadConfFile getInstance(Context context) {
        return new LibReadConfFile(context);
    }

    /**
     * 没有配置或值为空时返回默认值
     */
    public String get(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return LibSysUtils.isEmpty(value) ? defaultValue : value.trim();
    }
}
