package com.evtelin.signature;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Background one-time initialisation, started from SignatureApplication. Nothing needs it yet:
 * Bugly is set up inline, the SDK licences on their screens, Glide needs no setup.
 */
public class InitializeService extends IntentService {

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, InitializeService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses background starts (process started in the background): skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
