package com.sellelor.tasksdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SyncAlarmUtil
{
    private static final String TAG = "m";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cancelSyncAlarm(Context context)
    {
        // Cancels only an alarm set with a matching broadcast PendingIntent: the same action and
        // request code 0.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.sellelor.task.action.sync"), 0); // 当前的pending intent
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);// 获取alarm服务
        manager.cancel(pi); // 取消定时同步
    }
}
