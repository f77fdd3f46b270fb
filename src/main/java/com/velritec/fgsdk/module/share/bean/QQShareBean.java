/*
 * Holds the title, summary, target URL and image URL that QQShareApi copies into its share Bundle.
 * Values are stored unchecked. The image is given as a URL rather than held as a bitmap.
 */
package com.velritec.fgsdk.module.share.bean;

/**
 * QQ分享内容
 */
public class QQShareBean {
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
