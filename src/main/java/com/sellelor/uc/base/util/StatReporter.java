package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;

import com.sellelor.uc.base.log.LogUtil;

/**
 * Usage events of the app (login, uploads, joins, screen visits, durations), written to the log
 * with the tag "stat" as category/key/value lines, where the log upload takes them along.
 */
public class StatReporter
{
    private static final String TAG = "stat";

    private static volatile boolean started;

    public static void init()
    {
        started = true;
        LogUtil.i(TAG, "init");
    }

    public static void onResume(Activity activity)
    {
        if (started)
        {
            LogUtil.i(TAG, "resume %s", activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity)
    {
        if (started)
        {
            LogUtil.i(TAG, "pause %s", activity.getClass().getSimpleName());
        }
    }

    /** An event: category (e.g. "login"), key (e.g. "success") and value. */
    public static void reportEvent(Context context, String category, String key, String value)
    {
        LogUtil.i(TAG, "event %s/%s=%s", category, key, value);
    }

    /** How long something took, in milliseconds. */
    public static void reportDuration(Context context, String category, int millis)
    {
        LogUtil.i(TAG, "duration %s=%dms", category, millis);
    }
}
