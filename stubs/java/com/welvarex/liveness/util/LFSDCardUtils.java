// Stand-in for the liveness part's storage helper: the external-storage root, without a trailing separator.
package com.welvarex.liveness.util;

public class LFSDCardUtils {
    public static String getSDCardBaseDir() {
        return com.welvarex.utils.LFSDCardUtils.getSDCardBaseDir();
    }
}
