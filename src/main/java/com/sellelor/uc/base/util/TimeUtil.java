package com.sellelor.uc.base.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Times for the screens and the message layer. What {@link DateUtil} already does (message
 * times, durations, day starts, alert times) is done there; seconds and milliseconds are named
 * in each method.
 */
public class TimeUtil
{
    /** Local sequence numbers of messages not yet sent: negative, so they never meet a server seq. */
    private static final AtomicLong LOCAL_SEQ = new AtomicLong(-1);

    private static final long RECENT_MILLIS = 24L * 3600 * 1000;

    private static final long TIME_SECTION_MILLIS = 5L * 60 * 1000;

    // ---- now ----

    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static long todayMillis()
    {
        return getTodayStartTime() * 1000L;
    }

    /** Now in seconds. */
    public static int currentTimeSeconds()
    {
        return DateUtil.getCurrentTimeSeconds();
    }

    /** Local midnight of today, in seconds. */
    public static long getTodayStartTime()
    {
        return DateUtil.getToday00Time();
    }

    /** Local midnight of the day of a time in seconds, in seconds. */
    public static long getDayStart(long seconds)
    {
        return DateUtil.getSomeDay00Time(seconds);
    }

    /** A time in seconds moved by whole days. */
    public static long addDays(long seconds, int days)
    {
        return seconds + (long) days * DateUtil.SECONDS_IN_DAY;
    }

    public static Date getDateBeforeDays(int days)
    {
        return DateUtil.getNowDateBefore(days);
    }

    /** First and last second of a month (month 0 to 11), in milliseconds. */
    public static long[] getMonthRange(int year, int month)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1, 0, 0, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        return new long[] { start, calendar.getTimeInMillis() - 1 };
    }

    /** Months from the first year/month to the second. */
    public static int getMonthOffset(int fromYear, int fromMonth, int toYear, int toMonth)
    {
        return (toYear - fromYear) * 12 + (toMonth - fromMonth);
    }

    /** Months from the month of the first time to the month of the second (milliseconds). */
    public static int getMonthDiff(long fromMillis, long toMillis)
    {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(fromMillis);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(toMillis);
        return getMonthOffset(from.get(Calendar.YEAR), from.get(Calendar.MONTH), to.get(Calendar.YEAR), to.get(Calendar.MONTH));
    }

    // ---- ids and sequence numbers ----

    public static int createMsgId()
    {
        return DateUtil.generateMsgId();
    }

    /** Sequence number of a new local message: now in milliseconds. */
    public static long createSeq()
    {
        return System.currentTimeMillis();
    }

    /** Sequence number of a message kept only here: negative and falling. */
    public static long getLocalSeq()
    {
        return LOCAL_SEQ.getAndDecrement();
    }

    /** Next reminder time (seconds) at hour:minute on the rule's week day (AlertRuleType). */
    public static int getRemindTime(int hour, int minute, int rule)
    {
        return DateUtil.parseNextAlertTime(hour, minute, rule);
    }

    // ---- comparing ----

    public static boolean isSameDay(long millis1, long millis2)
    {
        return DateUtil.isSameDayOfMillis(millis1, millis2);
    }

    /** Within five minutes of each other: messages then share a time line. */
    public static boolean isSameTimeSection(long millis1, long millis2)
    {
        return Math.abs(millis1 - millis2) < TIME_SECTION_MILLIS;
    }

    /** Within the last day; the time may be in seconds or milliseconds. */
    public static boolean isRecent(long time)
    {
        long millis = time < 100000000000L ? time * 1000L : time;
        return System.currentTimeMillis() - millis < RECENT_MILLIS;
    }

    // ---- parsing ----

    /** "yyyy-MM-dd HH:mm", or null. */
    public static Date parseDateTime(String text)
    {
        return parse(text, "yyyy-MM-dd HH:mm", TimeZone.getDefault());
    }

    /** The date and time as the screens show them ("yyyy/MM/dd HH:mm", or with dashes), or null. */
    public static Date parseDisplayDateTime(String text)
    {
        if (text == null)
        {
            return null;
        }
        return parse(text.replace('/', '-'), "yyyy-MM-dd HH:mm", TimeZone.getDefault());
    }

    /** An iCalendar time ("yyyyMMdd'T'HHmmss", a trailing Z for UTC) in the zone, in ms; 0 if unreadable. */
    public static long parseTime(String text, String timeZone)
    {
        if (text == null)
        {
            return 0;
        }
        String value = text.trim();
        TimeZone zone = value.endsWith("Z") ? TimeZone.getTimeZone("UTC")
                : (timeZone == null || timeZone.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        if (value.endsWith("Z"))
        {
            value = value.substring(0, value.length() - 1);
        }
        Date date = parse(value, value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd", zone);
        return date == null ? 0 : date.getTime();
    }

    /** Hours and minutes of a duration text such as "01H20M". */
    public static int[] parseDuration(String text)
    {
        return DateUtil.getDuration(text);
    }

    private static Date parse(String text, String pattern, TimeZone zone)
    {
        if (text == null)
        {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try
        {
            return format.parse(text.trim());
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    // ---- durations ----

    /** Seconds as 1'5" (see DateUtil.formatDuration). */
    public static String formatDuration(int seconds)
    {
        return DateUtil.formatDuration(seconds);
    }

    /** Milliseconds as m:ss. */
    public static String formatDuration(long millis)
    {
        return DateUtil.formatSecondDuration(millis);
    }

    /** Seconds as mm:ss, or with hours as h:mm:ss when withHours is set or they are needed. */
    public static String formatDuration(int seconds, boolean withHours)
    {
        int s = Math.max(0, seconds);
        int h = s / 3600;
        int m = (s % 3600) / 60;
        int sec = s % 60;
        if (withHours || h > 0)
        {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, sec);
        }
        return String.format(Locale.US, "%02d:%02d", m, sec);
    }

    public static String formatTime(int seconds, boolean withHours)
    {
        return formatDuration(seconds, withHours);
    }

    public static String formatTime(int seconds)
    {
        return formatDuration(seconds, false);
    }

    /** Minutes as "1 hour 20 minutes" text of the app. */
    public static String formatDuration(Context context, int minutes)
    {
        return DateUtil.getDurationString(context, minutes / 60, minutes % 60);
    }

    public static String formatDuration(Context context, int hours, int minutes)
    {
        return DateUtil.getDurationString(context, hours, minutes);
    }

    public static String formatDuration(Context context, long hours, long minutes)
    {
        return DateUtil.getDurationString(context, hours, minutes);
    }

    public static String formatDurationSeconds(Context context, long seconds)
    {
        return DateUtil.getDurationString(context, seconds);
    }

    // ---- dates and times for display ----

    /** Date by a DateUtil pattern flag. */
    public static String formatDate(Date date, int patternFlag)
    {
        return DateUtil.formatDate(date, patternFlag);
    }

    public static String formatTime(Date date, int patternFlag)
    {
        return DateUtil.formatDate(date, patternFlag);
    }

    /** Milliseconds by a DateUtil pattern flag. */
    public static String formatTime(long millis, int patternFlag)
    {
        return DateUtil.formatDate(new Date(millis), patternFlag);
    }

    /** Milliseconds as an iCalendar UTC time: yyyyMMdd'T'HHmmss'Z'. */
    public static String formatUtcTime(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String formatByPattern(String pattern, long millis)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as yyyy-MM-dd. */
    public static String formatDate(long seconds)
    {
        return DateUtil.formatDate(new Date(seconds * 1000L), DateUtil.DATE_PATTERN_FLAG);
    }

    /** Milliseconds as yyyy-MM-dd HH:mm. */
    public static String formatTime(long millis)
    {
        return DateUtil.formatDate(new Date(millis), DateUtil.MINUTE_PATTERN_FLAG);
    }

    /** Seconds (0 for now) as year, month, day and week day of the app, split by the character. */
    public static String formatDate(Context context, long seconds, char splitChar)
    {
        return DateUtil.getYearMonthDayWeekString(context, seconds, false, false, splitChar, false, false);
    }

    public static String formatDate(Context context, long seconds)
    {
        return DateUtil.getYearMonthDayWeekString(context, seconds, false, false);
    }

    public static String formatDate(Context context, long seconds, boolean sameYear, boolean chinaFormat)
    {
        return DateUtil.getYearMonthDayWeekString(context, seconds, sameYear, chinaFormat);
    }

    public static String formatDateTime(Context context, long seconds, boolean sameYear, boolean chinaFormat)
    {
        return DateUtil.getYearMonthDayWeekString(context, seconds, sameYear, chinaFormat, '-', false, true);
    }

    /** Milliseconds as date and time in the device's style. */
    public static String formatDateTime(Context context, long millis)
    {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatDateTime(long millis, boolean withSeconds)
    {
        return DateUtil.formatDate(new Date(millis), withSeconds ? DateUtil.DATE_TIME_PATTERN_FLAG : DateUtil.MINUTE_PATTERN_FLAG);
    }

    public static String formatTime(long time, boolean isMillis, Context context)
    {
        return DateUtil.getTimeString(time, isMillis, context);
    }

    public static String formatTime(long millis, Context context)
    {
        return DateUtil.getTimeString(millis, true, context);
    }

    public static String getDefaultStartTime(Context context)
    {
        return DateUtil.getNextWholePointTimeString(context);
    }

    /** Time of a message in a list (milliseconds): time today, else the date. */
    public static String formatMsgTime(Context context, long millis)
    {
        return DateUtil.formatMsgTime(context, millis);
    }

    public static String formatTime(Context context, long millis)
    {
        return DateUtil.formatCommonMsgTime(context, millis);
    }

    /** Time line shown above the messages of a chat (milliseconds). */
    public static String formatDateLine(Context context, long millis)
    {
        return DateUtil.formatChatMsgTime(context, millis);
    }

    public static String formatMessageTime(long millis, boolean withTime, Context context)
    {
        return withTime ? DateUtil.formatChatMsgTime(context, millis) : DateUtil.formatMsgTime(context, millis);
    }

    /** Now, for "last updated" labels. */
    public static String formatCurrentTime()
    {
        return DateUtil.getPullUpdateTimeStr();
    }

}
