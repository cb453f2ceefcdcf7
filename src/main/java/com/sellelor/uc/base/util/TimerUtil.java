/*
 * Schedules work in three ways: it posts Runnables to the Handler from MyApplication, it runs
 * TimerTasks on one shared java.util.Timer, and it sets AlarmManager broadcasts for a heartbeat
 * and for per-group reminders. cancelTask removes Handler posts only and does not touch Timer
 * tasks. Each alarm is cancelled by rebuilding an equal Intent, so each start/end pair must build
 * the same action and data.
 */
package com.sellelor.uc.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器帮助类
 * 
 */
public class TimerUtil
{
    
    /**
     * A single Timer, so all scheduled TimerTasks run one after another on its one background
     * thread, and a slow task delays the rest.
     */
    private static Timer timer = new Timer();
    
    /**
     * 使用UI线程的Handler执行延时任务，需要慎用
     * 
     * @param task 待执行的线程
     * @param delay 延迟时间
     */
    public static void execute(Runnable task, int delay)
    {
        if (null == task)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }
        
        // A zero or negative delay becomes a plain post rather than a delayed one.
        if (delay <= 0)
        {
            MyApplication.getInstance().getHandler().post(task);
        }
        else
        {
            MyApplication.getInstance().getHandler().postDelayed(task, delay);
        }
    }
    
    /**
     * 使用UI线程的Handler执行延时任务，需要慎用
     * 
     * @param task 待执行的线程
     * @param upTimeMillis 执行时间（单位为毫秒）
     */
    public static void executeUpTime(Runnable task, long upTimeMillis)
    {
        if (null == task)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }
        
        // upTimeMillis uses the SystemClock.uptimeMillis clock; a time already past is posted at
        // once.
        if (upTimeMillis < SystemClock.uptimeMillis())
        {
            MyApplication.getInstance().getHandler().post(task);
        }
        else
        {
            MyApplication.getInstance().getHandler().postAtTime(task, upTimeMillis);
        }
    }
    
    /**
     * 立即执行Task
     * 
     * @param task 待执行的Task
     */
    public static void execute(Runnable task)
    {
        execute(task, 0);
    }
    
    /**
     * 使用Timer执行延时任务
     * 
     * @param task 待执行的线程
     * @param delay 延迟时间
     */
    public static void schedule(TimerTask task, int delay)
    {
        if (null == task)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }
        
        // Timer.schedule throws IllegalArgumentException for a negative delay, so any delay that
        // is not positive becomes 0. A TimerTask can be scheduled only once; scheduling the same
        // task again throws IllegalStateException.
        if (delay > 0)
        {
            timer.schedule(task, delay);
        }
        else
        {
            timer.schedule(task, 0);
        }
    }
    
    public static void schedule(TimerTask task, int delay, long period)
    {
        // Timer repeats with fixed delay: each run is planned period ms after the previous run
        // actually started, so a late run shifts every later run.
        if (null == task || delay < 0 || period <= 0)
        {
            LogUtil.w("TimerUtil", "execute->invalid param, task = %s, delay = %d, period = %d", task, delay,
                period);
            return;
        }
        
        timer.schedule(task, delay, period);
    }
    
    public static void scheduleUpTime(TimerTask task, long upTimeMillis)
    {
        if (null == task || upTimeMillis < 0)
        {
            LogUtil.w("TimerUtil", "execute->invalid param, task = %s, upTimeMillis = %d", task, upTimeMillis);
            return;
        }
        
        // The value goes into a Date, so it is read as wall-clock epoch milliseconds, not
        // SystemClock uptime; a date already past runs the task at once.
        timer.schedule(task, new Date(upTimeMillis));
    }
    
    /**
     * 立即执行Task
     * 
     * @param task 待执行的Task
     */
    public static void schedule(TimerTask task)
    {
        // A TimerTask is a Runnable, so this posts it to the Handler, not the Timer.
        execute(task, 0);
    }
    
    /**
     * 取消Task
     * 
     * @param task 已延迟执行的任务
     */
    public static void cancelTask(Runnable task)
    {
        // Removes only pending Handler posts of this exact Runnable instance; a task that is
        // running or on the Timer is not affected.
        MyApplication.getInstance().getHandler().removeCallbacks(task);
    }
    
    /** 启动心跳闹钟 */
    public static void startHeatbeatTask(Context context)
    {
        Intent intent = new Intent("com.sellelor.uc.action.heartbeat");
        // A PendingIntent is matched on action, data and request code, so the identical build in
        // endHeatbeatTask finds this one to cancel.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires 300000 ms (5 minutes) after now in wall-clock time, then every 5
        // minutes, and it wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L,
            300000L, alarmSender);
    }
    
    /** 取消心跳闹钟 */
    public static void endHeatbeatTask(Context context)
    {
        Intent intent = new Intent("com.sellelor.uc.action.heartbeat");
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
    }
    
    /** 启动提醒闹钟 */
    public static void registRemindTask(Context context, int nextAlertTime, int rule, int groupId)
    {
        Intent intent = new Intent("com.sellelor.uc.action.remind");
        final int curUserId = MyApplication.getInstance().getAppUserId();
        // The user id and group id in the data URI make each group's reminder a distinct
        // PendingIntent, so groups don't replace each other's alarms.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/remind/" + curUserId + "/" + groupId));
        PendingIntent alarmSender =
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // nextAlertTime is in seconds. Multiplying by 1000L works in long; in int math even
        // 3000000 seconds times 1000 would pass the int range.
        am.setRepeating(AlarmManager.RTC_WAKEUP, nextAlertTime * 1000L, DateUtil.parseAlertInterval(rule), alarmSender);
    }
    
    public static void endRemindTask(Context context, int grpId)
    {
        Intent intent = new Intent("com.sellelor.uc.action.remind");
        final int curUserId = MyApplication.getInstance().getAppUserId();
        // Cancels only when the current user id is the same as at registration, because the id is
        // part of the matched URI.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/remind/" + curUserId + "/" + grpId));
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
    }
}
