/*
 * Gives screen width, screen height and dp-to-pixel conversion, all read from one set of
 * DisplayMetrics.
 */
package com.evtelin.signature.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtil {

    private static DisplayMetrics getMetrics(Context context) {
        // A null context falls back to the system resources, which give the device's metrics
        // without the app's own configuration.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getSccrenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // This adds 0.5 and then truncates, so positive values round to nearest. For example, 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
        return (int) (dp * getMetrics(context).density + 0.5f);
    }
}
