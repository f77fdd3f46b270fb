/*
 * Holds the title, summary, target URL and optional thumbnail Bitmap that WXShareApi turns into a
 * WeChat webpage message. A null thumbnail means the message is sent with no thumbnail bytes. The
 * bean stores the Bitmap as given.
 */
package com.velritec.fgsdk.module.share.bean;

import android.graphics.Bitmap;

/**
 * 微信分享内容（网页）
 */
public class WXShareBean {
    private String title;
    private String summary;
    private String targetUrl;
    private Bitmap thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
