/*
 * Reads the liveness-detection options from their own SharedPreferences file. Each getter returns
 * either the stored value or a default, which is fixed in the code or supplied by the caller.
 */
package com.evtelin.signature.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Liveness-detection settings. Nothing writes them yet, so the defaults apply.
 */
public class LFSpLivenessUtils {

    private static SharedPreferences getSp(Context context) {
        // This file name is separate from the scan settings in LFSpUtils, so the two groups of
        // options never share keys.
        return context.getSharedPreferences("lf_liveness_setting", Context.MODE_PRIVATE);
    }

    public static String getOutputType(Context context, String defaultValue) {
        // The caller supplies the default, so each call site decides what applies when nothing is
        // stored.
        return getSp(context).getString("output_type", defaultValue);
    }

    /**
     * 随机动作顺序，默认关闭（使用固定顺序）
     */
    public static boolean getUseRandomSequence(Context context) {
        // When this is false, the fixed sequence is used, whether stored or built by the caller.
        return getSp(context).getBoolean("use_random_sequence", false);
    }

    /**
     * The stored motion sequence, or null when none is stored.
     */
    public static String getActionSequence(Context context) {
        // The null default lets a caller tell "nothing stored" apart from an empty string and
        // build its own sequence, for example with LFCommonUtils.getActionSequence.
        return getSp(context).getString("action_sequence", null);
    }

    /**
     * 提示音，默认开启
     */
    public static boolean getMusicTipSwitch(Context context) {
        return getSp(context).getBoolean("music_tip", true);
    }

    public static String getComplexity(Context context, String defaultValue) {
        // As with output_type, the default comes from the caller.
        return getSp(context).getString("complexity", defaultValue);
    }
}
