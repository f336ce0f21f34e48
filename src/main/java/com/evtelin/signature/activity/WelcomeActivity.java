/*
 * Holds the welcome layout for 800 ms, then opens the main or login screen depending on the stored
 * login flag. initData schedules the jump on the handler, and onDestroy cancels it so that a
 * screen closed early never triggers the jump.
 */
package com.evtelin.signature.activity;

import android.os.Handler;

import com.evtelin.signature.R;
import com.evtelin.signature.util.SpManager;

public class WelcomeActivity extends BaseActivity {

    private Handler handler = new Handler() {

    };

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        handler.postDelayed(toMainActivityRunnable, 800);
    }

    private Runnable toMainActivityRunnable = new Runnable() {
        @Override
        public void run() {
            //这里面进行页面跳转
            boolean was_login = (boolean) SpManager.getInstance(WelcomeActivity.this).get(SpManager.SpKey.IS_LOGIN, false);
            if (was_login) {
                MainActivity.jumpToMainActivity(WelcomeActivity.this);
            } else {
                LoginActivity.jumpToLoginActivity(WelcomeActivity.this);
            }
            // Finishing here removes the welcome screen, so Back from the next screen does not
            // return to it.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(toMainActivityRunnable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

}
