// Stand-in for the vendor SDK's logger: android.util.Log at info level.
package com.welvarex.utils;

import android.util.Log;

public class LFLog {
    public static void i(String msg) {
        Log.i("LFLog", msg);
    }
}
