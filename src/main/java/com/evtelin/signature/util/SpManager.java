/*
 * Wraps one SharedPreferences file, "signature_sp", behind a lazily created singleton. getInstance
 * records an application context. get and put each choose the typed call from the runtime type of
 * the value, and SpKey names the keys in use.
 */
package com.evtelin.signature.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtelin.signature.SignatureApplication;

/**
 * SharedPreferences store. get() reads by the type of the default ("" String, false boolean,
 * 0 int); put() stores by the value's type, a null value removes the key.
 */
public class SpManager {
    /**
     * This is volatile so that the double-checked creation below publishes a fully built instance
     * to other threads.
     */
    private static volatile SpManager mSpManager;
    private Context context;

    public static SpManager getInstance(Context context) {
        if (mSpManager == null) {
            synchronized (SpManager.class) {
                if (mSpManager == null) {
                    mSpManager = new SpManager();
                }
            }
        }
        // A null context (fragment not attached) keeps the one already known.
        if (context != null) {
            // Keeping only the application context means the singleton never holds an Activity.
            mSpManager.context = context.getApplicationContext();
        }
        return mSpManager;
    }

    private SharedPreferences getSp() {
        // The application's static context wins. At least one of the two must be set before the
        // first get or put.
        Context ctx = SignatureApplication.mContext != null ? SignatureApplication.mContext : context;
        return ctx.getSharedPreferences("signature_sp", Context.MODE_PRIVATE);
    }

    /**
     * For example, get(SpKey.IS_LOGIN, false) returns a Boolean that the caller casts. A null
     * default goes to getString and returns null when the key is absent. Any other default type,
     * such as Long, reaches the String cast, whose ClassCastException is caught, so the default
     * itself comes back.
     */
    public Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        try {
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            }
            return sp.getString(key, (String) defaultValue);
        } catch (ClassCastException e) {
            // Stored with another type (e.g. USER_TYPE "" after logout): the default is returned.
            return defaultValue;
        }
    }

    /**
     * Long, Float and other types are stored as their toString() text, so get must then be called
     * with a String default to read them. apply() updates memory at once and writes to disk in the
     * background.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * These are the key names used with get and put. Two constants with the same string would
     * share one stored value.
     */
    public static class SpKey {
        public static final String LOGIN_TOKEN = "login_token";
        public static final String IS_LOGIN = "is_login";
        public static final String USER_INFO_USER_ACCOUNT = "user_info_user_account";
        public static final String USER_ACCOUNT = "user_account";
        public static final String USER_TEL = "user_tel";
        public static final String USER_EMAIL = "user_email";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_TYPE = "user_type";
        public static final String LEG_PERSON_NAME = "leg_person_name";
        public static final String QR_lAST_CODE = "qr_last_code";
    }
}
