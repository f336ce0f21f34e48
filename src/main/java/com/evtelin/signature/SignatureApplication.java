/*
 * Application entry point that keeps the application context in a static field, starts
 * InitializeService and initializes Bugly when the process is created. It trims or clears Glide's
 * in-memory cache whenever the system reports memory pressure.
 */
package com.evtelin.signature;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.tencent.bugly.Bugly;

public class SignatureApplication extends Application {

    public static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        InitializeService.start(this);
        Bugly.init(this, "YOUR_BUGLY_APP_ID",false);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        //app滑至后台，清除内存缓存
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }

        // trimMemory runs for every level, after the full clear when the UI has been hidden.
        Glide.get(this).trimMemory(level);
    }

    /**
     * 当手机系统低内存时，回调该方法，清除glide的内存缓存。
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();//清除内存缓存
    }
}
