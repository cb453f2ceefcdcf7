/*
 * Starts and stops a repeating RTC_WAKEUP alarm that broadcasts the
 * "com.sellelor.task.action.sync" intent every fifteen minutes, first firing fifteen minutes after
 * it is set.
 */
package com.sellelor.tasksdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SyncAlarmUtil
{
    private static final String TAG = "SyncAlarmUtil";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sets the repeating alarm that ScheduleReceiver syncs on, every 15 minutes from now; cancelSyncAlarm ends it. */
    public static void setSyncAlarm(Context context)
    {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.sellelor.task.action.sync"), 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi); // 定时同步
    }

    public static void cancelSyncAlarm(Context context)
    {
        // Cancel only matches when this PendingIntent is built the same way as in setSyncAlarm,
        // with request code 0 and the same action, so both must change together.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.sellelor.task.action.sync"), 0); // 当前的pending intent
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);// 获取alarm服务
        manager.cancel(pi); // 取消定时同步
    }
}
