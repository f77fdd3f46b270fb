/*
 * Holds the ad app ID and the video placement ID as mutable static strings, and formats both into
 * one readable string.
 */
package com.raldania.herovsalien.aligames.comm;

/**
 * 广告配置（占位值，换成广告后台申请的ID）
 */
public class AdConfig {

    public static String appId = "1000000001";

    public static String videoPosId = "2000000001";

    public static String toStringFormat() {
        return "AdConfig{appId=" + appId + ", videoPosId=" + videoPosId + "}";
    }
}
