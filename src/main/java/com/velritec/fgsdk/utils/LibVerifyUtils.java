/*
 * Checks a phone number against a regular expression; null gives false instead of an exception.
 */
package com.velritec.fgsdk.utils;

public class LibVerifyUtils {

    /**
     * isMobileNO:11位、1开头、第二位3-9的手机号
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
