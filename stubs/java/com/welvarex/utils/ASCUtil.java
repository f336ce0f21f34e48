// Stand-in for the vendor SDK's QR-code rule: one of our codes is 1-64 ASCII letters, digits, '-' or '_'.
package com.welvarex.utils;

public class ASCUtil {
    public static boolean isOurQRCode(String code) {
        return code != null && code.matches("[A-Za-z0-9_-]{1,64}");
    }
}
