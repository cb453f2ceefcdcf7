package com.pritedex.android.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getCurrentTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * An elapsedRealtime() moment as UTC date and time, and how long ago it was, e.g.
     * "2026-12-16 00:30:00 UTC (75 s ago)".
     */
    public static String getUTCandRelativeDateFromElapsedTime(long elapsedRealtime) {
        long ago = SystemClock.elapsedRealtime() - elapsedRealtime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - ago)) + " (" + (ago / 1000) + " s ago)";
    }
}
