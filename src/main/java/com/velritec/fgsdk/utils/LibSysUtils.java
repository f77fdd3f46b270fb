/*
 * Small string helpers for blank checks, filling a template, formatting money for signatures and
 * parsing integers.
 */
package com.velritec.fgsdk.utils;

import java.util.Locale;

public class LibSysUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * FormatString:用value替换模板中的{1}
     */
    public static String FormatString(String template, String value) {
        // Replaces every "{1}" in the template, and a null value inserts nothing.
        return template.replace("{1}", value == null ? "" : value);
    }

    /**
     * toSignMoney:金额保留两位小数参与签名，如 6 得 "6.00"
     */
    public static String toSignMoney(double money) {
        // Locale.US keeps a dot as the decimal separator even on devices whose locale uses a
        // comma.
        return String.format(Locale.US, "%.2f", money);
    }

    /**
     * toInt:去掉首尾空白后转为整数，不是数字时抛出NumberFormatException
     */
    public static int toInt(String str) {
        return Integer.parseInt(str.trim());
    }
}
