/*
 * Keeps one shared list of open screens, as weak references on a stack, so that a later call can
 * finish every live screen except the login screen. getInstance builds the single instance lazily,
 * using double-checked locking on the volatile field. addActivity pushes each new screen onto the
 * stack. finishAllActivityWithOutLoginActivity walks the stack from bottom to top. Neither public
 * method removes entries, so references to collected activities stay on the stack and are skipped.
 */
package com.evtelin.signature;

import android.support.v7.app.AppCompatActivity;

import com.evtelin.signature.activity.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityManager {
    /**
     * Weak references let a destroyed activity be garbage collected even while it is still
     * registered here.
     */
    private Stack<WeakReference<AppCompatActivity>> mStack = new Stack<>();

    private static volatile ActivityManager mActivityManager;

    public static ActivityManager getInstance() {
        if (mActivityManager == null) {
            synchronized (ActivityManager.class) {
                if (mActivityManager == null) {
                    mActivityManager = new ActivityManager();
                }
            }
        }
        return mActivityManager;
    }

    public void addActivity(AppCompatActivity activity) {
        if (mStack != null) {
            mStack.add(new WeakReference<>(activity));
        }
    }

    public void finishAllActivityWithOutLoginActivity() {
        if (mStack != null) {
            for (WeakReference<AppCompatActivity> reference : mStack) {
                // get() returns null once the activity has been collected, and those entries are
                // passed over.
                AppCompatActivity activity = reference.get();
                if (activity != null) {
                    if (!(activity instanceof LoginActivity)) {
                        activity.finish();
                    }
                }
            }
        }
    }

    private void finishActivity(AppCompatActivity activity) {
        if (mStack != null && mStack.size() > 0) {
            if (activity != null) {
                activity.finish();
                mStack.remove(activity);
            }
        }
    }

    private AppCompatActivity getLastActivity() {
        AppCompatActivity activity = null;
        if (mStack != null && mStack.size() > 0) {
            // lastElement is the most recently added reference, and its activity may already be
            // null.
            WeakReference<AppCompatActivity> appCompatActivityWeakReference = mStack.lastElement();
            activity = appCompatActivityWeakReference.get();
        }
        return activity;
    }

}
