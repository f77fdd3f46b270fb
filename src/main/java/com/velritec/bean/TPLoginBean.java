/*
 * Describes one login button supplied by the game: its label, an int resource id for its icon, and
 * the UserListener to call once the button is tapped. This class only stores the three values.
 */
package com.velritec.bean;

import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 游戏方自己的登录按钮：文字、图标资源与点击后的监听
 */
public class TPLoginBean {
    private String title;
    private int resourceId;
    private UserListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public UserListener getListener() {
        return listener;
    }

    public void setListener(UserListener listener) {
        this.listener = listener;
    }
}
