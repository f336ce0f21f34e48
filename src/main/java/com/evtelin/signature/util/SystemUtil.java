/*
 * Builds the values for the request headers: app version, device brand, OS version and the Android
 * ID. Every value goes through one filter that turns null into "" and removes characters outside
 * printable ASCII.
 */
package com.evtelin.signature.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evtelin.signature.SignatureApplication;

/**
 * Values for the common request headers: never null, printable ASCII only (OkHttp rejects others).
 */
public class SystemUtil {

    public static String getVersion(Context context) {
        Context ctx = context != null ? context : SignatureApplication.mContext;
        try {
            // Any failure, including a null context when the application context is also unset,
            // returns "" instead of throwing.
            return toHeaderValue(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileBand() {
        return toHeaderValue(Build.BRAND);
    }

    public static String getSystemVersion() {
        return toHeaderValue(Build.VERSION.RELEASE);
    }

    public static String getDeviceId() {
        if (SignatureApplication.mContext == null) {
            return "";
        }
        // This reads the Android ID from the system settings. It is "" when the application
        // context is not set yet.
        return toHeaderValue(Settings.Secure.getString(SignatureApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String toHeaderValue(String value) {
        // This removes every character outside 0x20–0x7e, tabs and newlines included. For example,
        // "华为 P30" becomes " P30".
        return value == null ? "" : value.replaceAll("[^\\x20-\\x7e]", "");
    }
}
