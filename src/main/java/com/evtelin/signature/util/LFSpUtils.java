/*
 * Reads the ID-card scan options from their own SharedPreferences file. Each getter returns either
 * the stored value or a default, which is fixed in the code or supplied by the caller.
 */
package com.evtelin.signature.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ID-card scan settings. Nothing writes them yet, so the defaults apply.
 */
public class LFSpUtils {

    private static SharedPreferences getSp(Context context) {
        // This is the scan group's own file, kept apart from "lf_liveness_setting".
        return context.getSharedPreferences("lf_scan_setting", Context.MODE_PRIVATE);
    }

    /**
     * 扫描线动画，默认开启
     */
    public static boolean getIsShowScanCursor(Context context) {
        return getSp(context).getBoolean("scan_cursor", true);
    }

    public static int getScanOrientation(Context context, int defaultValue) {
        // SharedPreferences.getInt throws ClassCastException if the key was ever stored with a
        // type other than int. The same holds for the boolean getters.
        return getSp(context).getInt("scan_orientation", defaultValue);
    }

    public static boolean getScanIsInFrame(Context context, boolean defaultValue) {
        // Whether the card must be inside the frame is left to the caller's default.
        return getSp(context).getBoolean("scan_is_in_frame", defaultValue);
    }

    public static int getScanTimeOut(Context context, int defaultValue) {
        // The time-out uses the caller's default. Its unit is not fixed here.
        return getSp(context).getInt("scan_time_out", defaultValue);
    }

    /**
     * 自动对焦，默认开启
     */
    public static boolean getScanAutoFocus(Context context) {
        return getSp(context).getBoolean("scan_auto_focus", true);
    }
}
