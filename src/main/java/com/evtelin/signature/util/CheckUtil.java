package com.evtelin.signature.util;

import android.content.Context;

/**
 * Input checks. They only answer true/false; every caller shows its own tip.
 */
public class CheckUtil {

    /**
     * 11-digit mainland mobile number, e.g. "13800000000" (no spaces).
     */
    public static boolean isMobile(Context context, String mobile) {
        return mobile != null && mobile.matches("1[3-9][0-9]{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * 密码须同时包含字母和数字 (length is checked by the callers).
     */
    public static boolean isContainAll(String password) {
        return password != null && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }
}
