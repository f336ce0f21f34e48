/*
 * Formats epoch-millisecond stamps as local date-time text, either with or without seconds.
 */
package com.evtelin.signature.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Epoch milliseconds to local time text.
 */
public class TimeUtil {

    /**
     * e.g. "2020-05-01 14:30:05"
     */
    public static String stampTime2Format(long time) {
        // A new formatter per call means no SimpleDateFormat is shared, since that class is not
        // thread-safe. The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * e.g. "2020-05-01 14:30"
     */
    public static String stampTime2FormatNoS(long time) {
        // This is the same as above but leaves out the seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
