/*
 * Subclasses supply initTPParams, which onCreate calls only after the FG_DOMAIN_URL config value
 * has been passed to Constants. If the key is missing, the default null is passed.
 */
package com.velritec.fgsdk.ui;

import android.app.Application;

import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.utils.LibReadConfFile;

/**
 * SDK的Application：在任何activity的类加载之前设置平台域名（它们加载时就拼好接口地址），
 * 再初始化第三方参数。
 */
public abstract class FGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.setDomainUrl(LibReadConfFile.getInstance(this).get("FG_DOMAIN_URL", null));
        initTPParams();
    }

    /**
     * initTPParams:初始化第三方参数
     */
    protected abstract void initTPParams();
}
