/*
 * Shared values: payment type codes, version and role strings, the server base URL for the
 * endpoints, and configuration key names.
 */
package com.velritec.fgsdk.module.e;

public class Constants {
    public static final int ALIPAY_TYPE_VALUE = 4;
    public static final int WECHAT_PAY_TYPE_VALUE = 5;
    // platform version
    public static final String PLATFORM_VERSION_VALUE = "100";

    public static final String ROLE_USER_VALUE = "2";

    /**
     * Not final, so addresses that static fields built earlier keep the old base.
     */
    public static String DOMAIN_URL = "https://api.gameplatform.example";

    /**
     * A null argument keeps the current base.
     */
    public static void setDomainUrl(String url) {
        if (url != null) {
            Constants.DOMAIN_URL = url;
        }
    }

    public static final class ConfigParamsName {
        public static final String WX_APP_ID = "WX_APP_ID";
        public static final String WX_APP_SECRET = "WX_APP_SECRET";
        public static final String SDK_APP_ID = "SDK_APP_ID";
        public static final String FG_APP_KEY = "FG_APP_KEY";
        public static final String CHANNEL_ID = "CHANNEL_ID";
        public static final String QQ_APP_ID = "QQ_APP_ID";
        public static final String FG_GAME_TYPE = "FG_GAME_TYPE";
    }
}
