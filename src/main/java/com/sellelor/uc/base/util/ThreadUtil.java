package com.sellelor.uc.base.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread (now or later) or on the shared pool, and sets the alarms of the
 * heartbeat and of group reminders (through {@link TimerUtil}).
 */
public class ThreadUtil
{
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** At once when called on the main thread, else queued to it. */
    public static void runOnUiThread(Runnable runnable)
    {
        MainThreadUtil.runOnMainThread(runnable);
    }

    /** Queued to the main thread, also when called there. */
    public static void post(Runnable runnable)
    {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis)
    {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable)
    {
        MAIN.removeCallbacks(runnable);
    }

    /** On the shared pool. */
    public static void execute(Runnable runnable)
    {
        ThreadPools.executeAsyncTask(runnable);
    }

    /** On the shared pool after the delay. */
    public static void runTaskDelayed(final Runnable task, int delayMillis)
    {
        MAIN.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ThreadPools.executeAsyncTask(task);
            }
        }, delayMillis);
    }

    // ---- heartbeat alarm ----

    public static void startTask(Context context)
    {
        TimerUtil.startHeatbeatTask(context);
    }

    public static void cancelTask(Context context)
    {
        TimerUtil.endHeatbeatTask(context);
    }

    // ---- group reminder alarms ----

    /** The reminder of the group at nextAlertTime (seconds), repeated by the week rule. */
    public static void setRemindAlarm(Context context, int nextAlertTime, int rule, int groupId)
    {
        TimerUtil.registRemindTask(context, nextAlertTime, rule, groupId);
    }

    public static void cancelRemindAlarm(Context context, int groupId)
    {
        TimerUtil.endRemindTask(context, groupId);
    }

    /** Takes every notification of the app off the screen. */
    public static void clearNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
        {
            nm.cancelAll();
        }
    }
}
