package com.evtelin.signature.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtelin.signature.SignatureApplication;

public class ShowTipUtil {
    public static final int SHORT_TIME = Toast.LENGTH_SHORT;

    /**
     * Shows the text as a Toast. Empty text is skipped; a null context (detached fragment) falls
     * back to the application context. Call on the main thread.
     */
    public static void showTip(Context context, String tip, int time) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        Context ctx = context != null ? context : SignatureApplication.mContext;
        if (ctx != null) {
            Toast.makeText(ctx, tip, time).show();
        }
    }
}
