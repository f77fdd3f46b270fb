/*
 * Holds the content of a two-button dialog: its text, the confirm and cancel button labels, and a
 * click listener for each button. The fields are set and read through plain accessors with no
 * checks, so any field that was never set is read back as null.
 */
package com.velritec.bean;

import android.view.View;

/**
 * 两个按钮的对话框参数
 */
public class DialogParamsBean {
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * The listener for each button is stored independently of its label, so a label can be set
     * without a listener and the reverse.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
