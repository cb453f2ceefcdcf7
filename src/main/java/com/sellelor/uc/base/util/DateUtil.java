/*
 * Converts between epoch timestamps, java.util.Date values and display strings, and does the date
 * arithmetic behind chat, summary, conference and reminder screens. Every method is static, and
 * those that format or compute dates build their own Calendar or SimpleDateFormat on each call, so
 * no formatter state is shared. Results depend on the device clock and default time zone, and on
 * Context string resources where a Context is passed. Inputs mix units: some methods take
 * milliseconds and others take epoch seconds. Day-relative checks are built from getNowDate,
 * addDays, getSomeDay00Time and isSameDayOfMillis, while formatDate and parseDate map the integer
 * pattern flags to fixed patterns.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.log.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * 日期格式
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * 日期时间格式
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * Time of day with milliseconds after a space, for example 09:05:07 042.
     */
    private static final String TIME_PATTERN = "HH:mm:ss SSS";
    private static final String MONTH_DATE_TIME_PATTERN = "MM/dd HH:mm";
    /**
     * 日历用到的日期格式
     */
    private static final String CALENDAR_DATE_PATTERN = "yyyyMMdd";

    /**
     * Used only together with Locale.ENGLISH and a zero-offset GMT zone in formatDate and
     * parseDate, so day and month names are English and the zone prints as GMT.
     */
    private static final String WDY_DATE_TIME_ZONE_PATTERN = "EEE, dd-MMM-yyyy HH:mm:ss z";

    private static final boolean UTC_WORK = false;
    /**
     * 英文格式化:
     */
    public static final int GMT_ENGLISH_PATTERN_FLAG = 0;
    /**
     * 日期时间格式化
     */
    public static final int DATE_TIME_PATTERN_FLAG = 1;
    /**
     * 日期格式化
     */
    public static final int DATE_PATTERN_FLAG = 2;
    /**
     * 日期分钟格式化
     */
    public static final int MINUTE_PATTERN_FLAG = 3;
    /**
     * 时间格式化
     */
    public static final int TIME_PATTERN_FLAG = 4;
    /**
     * 月日时分格式化
     */
    public static final int MONTH_DATE_TIME_PATTERN_FLAG = 5;
    /**
     * 日历用到的日期格式
     */
    public static final int CALENDAR_DATE_PATTERN_FLAG = 6;

    /**
     * 86,400,000 still fits int arithmetic before it is widened to long; isSameDayOfMillis uses it
     * as the bound on the interval.
     */
    public static final long MILLIS_IN_DAY = 1000 * 3600 * 24;
    /**
     * 86,400; getSomeDay00Time takes the modulus by this value to find seconds since local
     * midnight.
     */
    public static final int SECONDS_IN_DAY = 3600 * 24;

    /**
     * Return a date formated with patternFlag
     * 
     * @param date
     * @param patternFlag
     *        one of following flags:<br>
     * <li>GMT_ENGLISH_PATTERN_FLAG:周,日-月-年,时\:分\:秒(GMT,ENGLISH)
     * <li>DATE_TIME_PATTERN_FLAG:年-月-日,时\:分\:秒
     * <li>DATE_PATTERN_FLAG:年-月-日
     * @return
     */
    public static String formatDate(Date date, int patternFlag) {
        // Picks one of seven fixed patterns by flag and formats with a new SimpleDateFormat on
        // each call. A null date or an unknown flag yields the empty string rather than null, so
        // callers such as convertTimeForCalendar can call string methods on the result directly.
        SimpleDateFormat dateFormat = null;
        String dateString = "";
        if (null != date) {
            switch (patternFlag) {
                case GMT_ENGLISH_PATTERN_FLAG:
                    // The English locale and a zero-offset zone named GMT keep day names, month
                    // names and the zone text independent of device settings.
                    dateFormat = new SimpleDateFormat(WDY_DATE_TIME_ZONE_PATTERN, Locale.ENGLISH);
                    dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
                    dateString = dateFormat.format(date);
                    break;
                case DATE_TIME_PATTERN_FLAG:
                    // The remaining patterns use the default locale and the device's default time
                    // zone.
                    dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                case DATE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(DATE_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                case MINUTE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(MINUTE_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                case TIME_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(TIME_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                case MONTH_DATE_TIME_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(MONTH_DATE_TIME_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                case CALENDAR_DATE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(CALENDAR_DATE_PATTERN);
                    dateString = dateFormat.format(date);
                    break;
                default:
                    // An unknown flag is reported on standard output, not through LogUtil, and
                    // leaves dateString empty.
                    System.out.println("Unknown patternFlag:" + patternFlag);
                    break;
            }
        }
        return dateString;
    }

    /**
     * Does the inverse of formatDate for the same flags. Returns null for null or blank text, an
     * unknown flag, or text the pattern rejects, so callers must check for null. Patterns without
     * a year, such as TIME_PATTERN or MONTH_DATE_TIME_PATTERN, give a Date whose missing fields
     * take SimpleDateFormat's defaults.
     */
    public static Date parseDate(String dateStr, int patternFlag) {
        if (null == dateStr || "".equals(dateStr.trim())) {
            return null;
        }
        // Trims the stored text as well as the copy checked above, so surrounding whitespace never
        // reaches the parser.
        dateStr = dateStr.trim();
        SimpleDateFormat dateFormat = null;
        Date date = null;
        // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
        // into the next year instead of failing.
        try {
            switch (patternFlag) {
                case GMT_ENGLISH_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(WDY_DATE_TIME_ZONE_PATTERN, Locale.ENGLISH);
                    dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
                    date = dateFormat.parse(dateStr);
                    break;
                case DATE_TIME_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                case DATE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(DATE_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                case MINUTE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(MINUTE_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                case TIME_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(TIME_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                case MONTH_DATE_TIME_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(MONTH_DATE_TIME_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                case CALENDAR_DATE_PATTERN_FLAG:
                    dateFormat = new SimpleDateFormat(CALENDAR_DATE_PATTERN);
                    date = dateFormat.parse(dateStr);
                    break;
                default:
                    LogUtil.w(TAG, "Unknown patternFlag:" + patternFlag);
                    break;
            }
        } catch (ParseException e) {
            // A ParseException is logged and swallowed, and date stays null.
            LogUtil.w(TAG, "[parseDate]", e);
        }
        return date;
    }

    /**
     * Return a date few days before now
     * 
     * @param days
     * @return
     */
    public static Date getNowDateBefore(int days) {
        // Moves the current moment back by whole calendar days and keeps the time of day. A
        // negative days value moves forward.
        Date nowTime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        // Calendar is lenient, so a day below 1 rolls into the previous month. On the 3rd with
        // days 5 the field becomes -2, which resolves to the third-to-last day of the previous
        // month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
        return now.getTime();
    }

    /**
     * Return current date
     * 
     * @return
     */
    public static Date getNowDate() {
        // Returns local midnight at the start of today, not the current moment.
        // formatSummaryUpdateTime, isTomorrow and the yesterday and tomorrow checks compare
        // against this value.
        Date nowTime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        // HOUR and AM_PM are cleared after HOUR_OF_DAY, so the result is hour 0 whichever hour
        // field Calendar resolves from.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.AM_PM, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    /**
     * Return current month
     * 
     * @return
     */
    public static Date getNowMonth() {
        // Returns local midnight on the first day of the current month.
        Date nowTime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.AM_PM, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // The Calendar's field dump is logged at debug level before the time is computed.
        LogUtil.d(TAG, now.toString());
        return now.getTime();
    }

    /**
     * <p>
     * 时长格式处理
     */
    public static String parseTime(Integer second) {

        // Formats a duration in seconds as mm:ss, or as hh:mm:ss once it reaches an hour, with
        // each field zero-padded to two digits. A null argument throws NullPointerException when
        // it is unboxed.
        Integer hour = 0;
        StringBuffer s = new StringBuffer();

        // Example: 3725 seconds gives hour 1, and the remaining 125 gives minutes 2 and second 5,
        // so the result is "01:02:05". An input of 125 alone gives "02:05". Hours of 100 or more
        // print every digit, so 360000 gives "100:00:00".
        hour = (second / 3600);
        second = second % 3600;

        Integer minutes = 0;
        minutes = second / 60;
        second = second % 60;

        String minutesz = "";
        if (minutes < 10) {
            minutesz = "0" + minutes;
        } else {
            minutesz = Integer.valueOf(minutes).toString();
        }

        String secondz = "";
        if (second < 10) {
            secondz = "0" + second;
        } else {
            secondz = Integer.valueOf(second).toString();
        }

        String hourz = "";
        if (hour < 10) {
            hourz = "0" + hour;
        } else {
            hourz = Integer.valueOf(hour).toString();
        }

        if (hour == 0) {
            s.append(minutesz + ":" + secondz);
        } else {
            s.append(hourz + ":" + minutesz + ":" + secondz);
        }

        return s.toString();
    }

    /**
     * 
     * <p>
     * 多方会话 时间格式化
     * 
     */
    public static String parseConferenceTime(Integer second) {

        // Spells out a duration in seconds as hours, minutes and seconds with Chinese unit
        // suffixes and leaves out every zero part. Example: 3725 gives "1小时2分5秒", 3600 gives
        // "1小时", and 0 gives the empty string.
        String time = "";

        if (second / 3600 > 0) {
            time += second / 3600 + "小时";
        }
        if ((second % 3600) / 60 > 0) {
            time += (second % 3600) / 60 + "分";
        }

        // The repeated % 60 reduces to second % 60, the leftover seconds.
        if ((second % 3600 % 60) % 60 > 0) {
            time += (second % 3600 % 60) % 60 + "秒";
        }

        return time;
    }

    public static String parseWeek(long time, Context context) {
        // Splits the millisecond timestamp into year, 1-based month and day in the default zone,
        // then delegates to the overload.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return parseWeek(year, month, day, context);
    }

    public static String parseWeek(int year, int month, int day, Context context) {
        // Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK minus one because Calendar.SUNDAY
        // is 1.
        String[] weeks = new String[7];
        weeks[0] = context.getString(R.string.sunday);
        weeks[1] = context.getString(R.string.monday);
        weeks[2] = context.getString(R.string.tuesday);
        weeks[3] = context.getString(R.string.wednesday);
        weeks[4] = context.getString(R.string.thursday);
        weeks[5] = context.getString(R.string.friday);
        weeks[6] = context.getString(R.string.saturday);

        Calendar calendar = Calendar.getInstance();
        // The Calendar starts at the current moment, and only year, month and date are replaced,
        // which leaves the weekday unaffected by the time of day. The 1-based month argument is
        // shifted to Calendar's 0-based field. Lenient resolution lets a day of 32 roll into the
        // next month.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        return weeks[weekday - 1];
    }

    /**
     * 给指定时间加上几分钟后得到最终的时间
     * 
     * @param context
     * @param startTime
     *        系统日期格式 + " HH:mm"
     * @param minute
     * @return
     */
    public static String addTime(Context context, String startTime, int minute) {
        // Parses startTime with the device's date format plus " HH:mm", adds the minutes, and
        // formats the result back with the same pattern, so the output has the same layout as the
        // input.
        String formate = getSystemDateFormate(context);
        String finalTime = null;
        SimpleDateFormat format = new SimpleDateFormat(formate + " HH:mm");
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        Date finalDate = null;
        try {
            date = format.parse(startTime);
            calendar.setTime(date);
            // Calendar.add carries into the date: a start at 23:50 plus 20 minutes yields 00:10 on
            // the following day.
            calendar.add(Calendar.MINUTE, minute);
            finalDate = calendar.getTime();
            finalTime = format.format(finalDate);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return finalTime;
    }

    /**
     * 给指定时间加上几秒钟后得到最终的时间
     * 
     * @param startTime
     * @param seconds
     * @return
     */
    public static Date addSeconds(Date startTime, int seconds) {
        // Adds a signed count of seconds through a Calendar and returns a new Date; startTime
        // itself is not modified.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    /**
     * 给指定时间加上几分钟后得到最终的时间
     * 
     * @param startTime
     * @param minutes
     * @return
     */
    public static Date addMintues(Date startTime, int minutes) {
        // Minutes are converted to seconds in int arithmetic, so values beyond 35,791,394 minutes
        // overflow.
        return addSeconds(startTime, minutes * 60);
    }

    public static Date addHours(Date startTime, int hours) {
        return addMintues(startTime, hours * 60);
    }

    public static Date addDays(Date startTime, int days) {
        // Days become steps of 86,400 seconds through the chain, so any days value above 24,855
        // overflows int. Across a daylight-saving change, the local clock time of the result
        // shifts by the size of the change.
        return addHours(startTime, days * 24);
    }

    /**
     * 时区转换
     * 
     * @param time
     * @param fromZone
     * @param toZone
     * @return
     */
    public static String parseTimeZone(String time, String fromZone, String toZone) {

        // Reinterprets a "yyyy-MM-dd HH:mm" wall-clock time from one zone ID into another.
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so a mistyped
        // zone converts without any error.
        TimeZone fromzone = TimeZone.getTimeZone(fromZone);
        TimeZone tozone = TimeZone.getTimeZone(toZone);

        // Both formats use the same pattern and differ only in zone, so the Date between them
        // carries the absolute instant. Example: 08:00 read in GMT+8 prints as 00:00 on the same
        // day in GMT.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        inputFormat.setTimeZone(fromzone);

        Date date = null;
        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        outputFormat.setTimeZone(tozone);

        // A time that does not parse returns null.
        return date == null ? null : outputFormat.format(date);
    }


    /**
     * 
     * convert time format to "yyyyMMdd'T'HHmmss"
     * 
     * @return 转换后的日期格式
     */
    public static String convertTimeForCalendar(Date time) {
        // Starts from formatDate's "yyyy-MM-dd HH:mm:ss". Removing '-', turning the space into 'T'
        // and removing ':' gives yyyyMMdd'T'HHmmss in the default zone. A null time gives an empty
        // string, because formatDate returns "".
        return formatDate(time, DateUtil.DATE_TIME_PATTERN_FLAG).replaceAll("-", "")
                .replace(' ', 'T').replace(":", "");
    }

    /**
     * 多方会议详情时间格式化 格式：系统日期格式 星期 时:分
     * 
     * @param time
     * @param context
     * @return
     */
    public static String formatConfernceTimeForDetail(Date time, Context context) {
        // Joins three parts with two spaces between each: the time formatted with the device date
        // format, the localized weekday from parseWeek, and the hour and minute.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        int year = cal.get(Calendar.YEAR);
        int month = 1 + cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Only the minute is zero-padded. The hour prints from 0 to 23 without padding, so five
        // past nine appears as "9:05".
        String s1 = minute > 9 ? "" + minute : "0" + minute;
        String timeStr = pareConferenceTime2String(getSystemDateFormate(context), time.getTime())
                + "  " + parseWeek(year, month, day, context);
        return timeStr + "  " + hour + ":" + s1;

    }

    /**
     * 时间戳转换为时间.日期是系统支持的日期格式
     * 
     * @param timeFormate
     * @param timemillis
     * @return
     */
    public static String pareConferenceTime2String(String timeFormate, long timemillis) {
        // timeFormate is a SimpleDateFormat pattern, such as the one getSystemDateFormate returns.
        // An invalid pattern makes the constructor throw IllegalArgumentException. The default
        // time zone applies.
        SimpleDateFormat outputFormat = new SimpleDateFormat(timeFormate);
        Date date = new Date(timemillis);
        return outputFormat.format(date);
    }

    /**
     * 字符串转时间.字符串的日期格式
     * 
     * @param str
     * @param formateType
     * @return
     */
    public static Date string2DateByFromateType(String str, String formateType) {
        // Parses with a pattern the caller supplies. When the text does not match, it prints the
        // stack trace and returns null.
        DateFormat format = new SimpleDateFormat(formateType);
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 字符串转时间.yy-MM-dd HH:mm 格式
     * 
     * @param str
     * @return
     */
    public static Date string2LongDate(String str) {
        // SimpleDateFormat places the two-digit year within 80 years before and 20 years after the
        // formatter's creation. Null is returned on a parse failure.
        DateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int getDurationTimePosition(Date starttime, Date endtime) {
        int posistion = 0;
        // Maps the span between two dates to an index into ConferenceConstants.durationTime by
        // comparing whole minutes.
        long start = starttime.getTime();
        long end = endtime.getTime();
        // Milliseconds are converted to minutes with truncation, so 59,999 ms counts as 0 minutes.
        int durationTime = (int) ((end - start) / 1000 / 60);
        // The loop does not break, so when several entries match, the last index wins. With no
        // match the result stays 0, which looks the same as a match at index 0.
        for (int i = 0; i < ConferenceConstants.durationTime.length; i++) {
            if (durationTime == ConferenceConstants.durationTime[i]) {
                posistion = i;
            }
        }
        return posistion;
    }

    /**
     * 转换时间为：
     * 
     * @param longTime
     *        当天：时：分
     *        其他：月-日
     * @return
     */
    public static String parseLongTimeToString(Context context, long longTime) {
        // Shows a millisecond time as zero-padded HH:mm when it falls on today's local date. Any
        // other day shows as month-day without padding, such as "3-7".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH);
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        String str = "";
        // All three fields must match, because comparing the day alone would treat the same day of
        // another month as today.
        if (year == todayYear && month == todayMonth && day == todayDay) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            str = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute));
        } else {
            // Calendar.MONTH is 0-based, hence the + 1.
            str = (month + 1) + "-" + day;
        }
        return str;
    }

    public static String changeTimeZone(String time, int flag) {
        // Converts a "yyyy-MM-dd HH:mm" string between the device's default zone and the fixed
        // offset GMT+8 by calling parseTimeZone. Flag 1 converts from local time to GMT+8, and
        // flag 2 converts from GMT+8 to local time.
        TimeZone localTimeZone = TimeZone.getDefault();
        String tempCurTimezone = "" + localTimeZone.getID();
        if (flag == 1) {
            return DateUtil.parseTimeZone(time, tempCurTimezone, "GMT+8");
        } else if (flag == 2) {
            return DateUtil.parseTimeZone(time, "GMT+8", tempCurTimezone);
        }
        // Any other flag returns the empty string, whereas text that fails to parse comes back as
        // null from parseTimeZone.
        return "";
    }

    /**
     * 获取当前手机设置中的日期格式，
     * 注意@link->SimpleDateFormat的日期格式是大写
     * 
     * @param context
     * @return
     */
    public static String getSystemDateFormate(Context context) {
        // Reads the date format stored in system settings and falls back to yyyy-MM-dd when
        // VerifyUtil.isNull accepts the stored value.
        String dateFormate = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        if (VerifyUtil.isNull(dateFormate)) {
            dateFormate = "yyyy-MM-dd";
        }
        // When the manufacturer is HTC, four characters are cut from a leading or trailing weekday
        // part, so "EE, yyyy-MM-dd" becomes "yyyy-MM-dd". Because of the else-if, a pattern that
        // starts with EE is cut only at the start.
        if (Build.MANUFACTURER.equalsIgnoreCase("htc") && !VerifyUtil.isNull(dateFormate)) {
            if (dateFormate.startsWith("EE")) {
                dateFormate = dateFormate.substring(4);
            } else if (dateFormate.endsWith("EE")) {
                dateFormate = dateFormate.substring(0, dateFormate.length() - 4);
            }
        }
        return dateFormate;
    }

    /**
     * 普通消息时间显示：
     * 当天：时：分（HH:mm）
     * 当年（今年）：月/日 时：分（MM/dd HH:mm）
     * 其他年份：年 月/日 时：分（yyyy MM/dd HH:mm）
     * 
     * @param context
     * @param msgTime
     * @return
     */
    public static String formatCommonMsgTime(Context context, long msgTime) {
        // Picks one of three layouts by comparing the message's local date with today's date.
        // Today shows HH:mm, earlier days in the current year show MM/dd HH:mm, and other years
        // show yyyy MM/dd HH:mm, all zero-padded.
        long time = msgTime;
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(currentTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        String str = "";
        // Only the calendar date counts, so a later time on today's date also takes this branch.
        if (year == todayYear && month == todayMonth && day == todayDay) {
            str = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute));
        }
        else if (year == todayYear) {
            str = (month > 9 ? month : ("0" + month)) + "/" + (day > 9 ? day : ("0" + day)) + " "
                    + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        } else {
            str = year + " " + (month > 9 ? month : ("0" + month)) + "/"
                    + (day > 9 ? day : ("0" + day)) + " " + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        return str;
    }

    /**
     * Summary消息 显示update时间规则：
     * 当天： 今天 + 空格 + 时：分（今天 HH:mm）
     * 只针对昨天： 昨天 + 空格 + 时：分（昨天 HH:mm）
     * 当年（今年）：月/日 时：分（MM/dd HH:mm）
     * 其他年份：年 月/日 时：分（yyyy MM/dd HH:mm）
     * 
     * @param context
     * @param msgTime
     * @return
     */
    public static String formatSummaryUpdateTime(Context context, long msgTime) {
        // Works like formatCommonMsgTime, but labels today and yesterday with localized words
        // followed by HH:mm.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msgTime);
        // Formatting to yyyy-MM-dd and parsing back truncates msgTime to local midnight. That lets
        // n be compared for equality with getNowDate(), which is also local midnight.
        Date n = DateUtil.parseDate(DateUtil.formatDate(convertTimestampToDate(msgTime),
                DateUtil.DATE_PATTERN_FLAG), DateUtil.DATE_PATTERN_FLAG);
        Date nowDate = DateUtil.getNowDate();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(nowDate.getTime());
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String str = "";
        /** 今天的时候，显示为：今天 12:20,的形式 */
        if (n.getTime() == nowDate.getTime()) {
            // Equal midnights cover any message time from 00:00 through 23:59:59.999 local today.
            str = context.getResources().getString(R.string.today)
                    + " "
                    + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        /** 昨天的时候，显示为：昨天 12:20,的形式 */
        else if (n.getTime() == DateUtil.addDays(nowDate, -1).getTime()) {
            // Yesterday is detected as today's midnight minus 86,400 seconds, computed with
            // addDays.
            str = context.getResources().getString(R.string.yestoday)
                    + " "
                    + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        else if (year == todayYear) {
            // The year is compared against todayCalendar, which was set from today's midnight.
            str = (month > 9 ? month : ("0" + month)) + "/" + (day > 9 ? day : ("0" + day)) + " "
                    + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        } else {
            str = year + " " + (month > 9 ? month : ("0" + month)) + "/"
                    + (day > 9 ? day : ("0" + day)) + " " + (hour > 9 ? hour : ("0" + hour)) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        return str;
    }

    /**
     * 格式化聊天信息的时间<br/>
     * 当天：“今天”<br/>
     * 昨天: “昨天”<br/>
     * 当年（今年）：月/日<br/>
     * 其他年份：年 月/日（yyyy MM/dd）<br/>
     * 
     * @param context
     * @param msgTime
     * @return
     */
    public static String formatChatMsgTime(Context context, long msgTime) {
        // Produces a date-only label for chat messages: a localized word for today or yesterday,
        // MM/dd within the current year, and yyyy MM/dd otherwise.
        long time = msgTime;
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(currentTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        String str = "";
        // Today is decided by matching year, month and day in the default zone. The branch below
        // instead checks yesterday with isSameDayOfMillis against yesterday's midnight.
        if (year == todayYear && month == todayMonth && day == todayDay) {
            str = context.getResources().getString(R.string.today);
        } else if (isSameDayOfMillis(addDays(getNowDate(), -1).getTime(), time)) {
            // Yesterday also across the turn of a month or year.
            str = context.getResources().getString(R.string.yestoday);
        } else if (year == todayYear) {
            // Both parts are zero-padded, so month 3 and day 7 give "03/07".
            str = (month > 9 ? month : ("0" + month)) + "/" + (day > 9 ? day : ("0" + day));
        } else {
            str = year + " " + (month > 9 ? month : ("0" + month)) + "/"
                    + (day > 9 ? day : ("0" + day));
        }
        return str;
    }

    /**
     * 生成int范围内的消息ID
     * 
     * @return
     */
    public static int generateMsgId() {
        // Derives an id from System.nanoTime in microseconds, masked to the 31 low bits so the int
        // is never negative.
        final int Reserve_mask = 0x7FFFFFFF; // Reserve Block
        // nanoTime counts from an arbitrary origin, and the mask wraps every 2^31 microseconds,
        // about 35.8 minutes. Ids therefore increase only within such a span, and two calls in the
        // same microsecond return the same value.
        return (int) ((System.nanoTime() / 1000) & Reserve_mask);
    }

    /**
     * 格式化消息时间<br/>
     * 当天：时：分（HH:mm）<br/>
     * 当年（今年）：月/日<br/>
     * 其他年份：年 月/日<br/>
     * 
     * @param context
     * @param msgTime
     * @return
     */
    public static String formatMsgTime(Context context, long msgTime) {
        // Works like formatChatMsgTime without the yesterday case. Today shows zero-padded HH:mm,
        // the current year shows MM/dd, and other years show yyyy MM/dd.
        long time = msgTime;
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(currentTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        String str = "";
        if (year == todayYear && month == todayMonth && day == todayDay) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            str = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute));
        } else if (year == todayYear) {
            str = (month > 9 ? month : ("0" + month)) + "/" + (day > 9 ? day : ("0" + day));
        } else {
            str = year + " " + (month > 9 ? month : ("0" + month)) + "/"
                    + (day > 9 ? day : ("0" + day));
        }
        return str;
    }

    /**
     * 格式化会议消息时间<br/>
     * 当天：时：分（HH:mm）<br/>
     * 明天:"明天"<br/>
     * 其他：月/日<br/>
     * 
     * @param context
     * @param msgTime
     * @return
     */
    public static String formatConfMsgTime(Context context, long msgTime) {
        // Produces a label for conference messages: HH:mm on today's date, a localized word for
        // tomorrow, or MM/dd for any other day. The last branch carries no year, so a day in
        // another year shows only month and day.
        long time = msgTime;
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(currentTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        String str = "";
        if (year == todayYear && month == todayMonth && day == todayDay) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            str = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute));
        } else if (isSameDayOfMillis(addDays(getNowDate(), 1).getTime(), time)) {
            // Tomorrow is matched with isSameDayOfMillis against tomorrow's local midnight. The
            // time must lie within 24 hours of that midnight and on the same local day.
            str = context.getResources().getString(R.string.tomorrow);
        } else {
            str = (month > 9 ? month : ("0" + month)) + "/" + (day > 9 ? day : ("0" + day));
        }
        return str;
    }

    /**
     * 格式化时长,时长大于60时用(min'sec"),小于60则用sec"
     * 
     * @param duration
     * @return
     */
    public static String formatDuration(int duration) {
        // Turns seconds into a short label, with ' after minutes and " after seconds; the seconds
        // part is not padded.
        String r = "";
        // The test is strictly greater than 60, so 60 prints as 60" while 61 prints as 1'1" and
        // 125 as 2'5". Zero and negative values print 0".
        if (duration > 60) {
            r = duration / 60 + "'" + duration % 60 + "\"";
        } else if (duration > 0) {
            r = duration + "\"";
        } else {
            r = "0\"";
        }
        return r;
    }

    /**
     * 格式化时长(minute:second)
     * 
     * @param duration
     * @return
     */
    public static String formatSecondDuration(long duration) {
        // Takes milliseconds, truncates them to whole seconds, and prints m:ss with unpadded
        // minutes. Examples: 125,000 ms gives "2:05", 9,000 gives "0:09", and 3,725,000 gives
        // "62:05".
        long second = duration / 1000;
        String text = "";
        if (second >= 60) {
            long tempSecond = second % 60;
            if (tempSecond >= 10) {
                text = second / 60 + ":" + tempSecond;
            } else {
                text = second / 60 + ":0" + tempSecond;
            }
        } else if (second >= 10) {
            text = "0:" + second;
        } else {
            text = "0:0" + second;
        }
        return text;
    }

    /**
     * 获取当前时间(seconds)
     * 
     * @return
     */
    public static int getCurrentTimeSeconds() {
        // Epoch seconds are cast to int, which holds values up to 2,147,483,647 before wrapping to
        // negative.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 获取当前时间戳
     * 
     * @return
     */
    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }


    /**
     * 当天0点时间
     * 
     * @return
     */
    public static long getToday00Time() {
        // Returns local midnight of today in epoch seconds, not milliseconds; isToday compares
        // against it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 某一天的0点时间
     * 
     * @param someDaySeconds
     * @return
     */
    public static long getSomeDay00Time(long someDaySeconds) {
        // Returns local midnight, in epoch seconds, of the day containing someDaySeconds. The zone
        // offset, including any daylight-saving part, is taken at that instant.
        int zoneOffset = TimeZone.getDefault().getOffset(someDaySeconds * 1000) / 1000;
        // Shifting into local time before the modulus gives the seconds since local midnight.
        // Example in UTC+8: for 1,000 seconds the offset is 28,800, (1,000 + 28,800) % 86,400 is
        // 29,800, and the result is -28,800, which is 00:00 local.
        return someDaySeconds - (someDaySeconds + zoneOffset) % SECONDS_IN_DAY;
    }

    /**
     * 是否是同一天
     * @param ms1
     * @param ms2
     * @return
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        // Returns true when two millisecond times are less than a day apart and getSomeDay00Time
        // puts them on the same local day. The range check is strict, so two times exactly
        // 86,400,000 ms apart are never the same day.
        final long interval = ms1 - ms2;
        // ms / 1000 truncates toward zero, so sub-second precision is dropped before the midnight
        // lookup.
        final long ms100Time = getSomeDay00Time(ms1 / 1000L);
        final long ms200Time = getSomeDay00Time(ms2 / 1000L);
        return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY && ms100Time == ms200Time;
    }

    /**
     * 当天23:59分时间
     * 
     * @return
     */
    public static long getToday2359Time() {
        // Returns today at 23:59:00 local in epoch seconds. Seconds and milliseconds are zeroed,
        // so the last minute of the day lies after this value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 判断同一年
     * 
     * @param startTime
     *        s
     * @return
     */
    public static boolean isSameYear(long startTime) {
        // Compares the local year of startTime, read as milliseconds, with the current local year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);

        Calendar calendarNow = Calendar.getInstance();
        calendar.setTimeInMillis(getNowTimestamp());
        int yearNow = calendarNow.get(Calendar.YEAR);
        return year == yearNow;
    }

    /**
     * 判断同一天
     * 
     * @param startTime
     *        s
     * @return
     */
    public static boolean isToday(long startTime) {
        // Takes epoch seconds, unlike isSameYear and isTomorrow, which take milliseconds.
        long time00 = getToday00Time();
        long time2359 = getToday2359Time();
        // Both inputs are epoch seconds. The range runs from 00:00:00 through 23:59:59 today.
        if (time00 <= startTime && startTime < time2359 + 60) {
            return true;
        }
        return false;
    }

    /**
     * 是否是明天
     * 
     * @param startTime
     *        s
     * @return
     */
    public static boolean isTomorrow(long startTime) {
        // Takes milliseconds and checks whether startTime falls on the local day after today,
        // using isSameDayOfMillis with tomorrow's midnight. getChinaDateString multiplies its
        // seconds by 1000 before calling it.
        Date today = getNowDate();
        Date tomorrow = addDays(today, 1);

        return isSameDayOfMillis(tomorrow.getTime(), startTime);
    }

    /**
     * 取得下一个整点时间
     * 
     * @return
     */
    public static long getNextWholePointTime() {
        // Returns the current time in milliseconds, moved forward to the next minute that is a
        // multiple of five while keeping the current seconds.
        Calendar cal = Calendar.getInstance();
        int minute = cal.get(Calendar.MINUTE);
        minute %= 10;
        int add = 0;
        // minute % 10 gives the position within a ten-minute block. At 12:37 it adds 3 to reach
        // 12:40, at 12:32 it adds 3 to reach 12:35, and at 12:35 or 12:30 it adds a full 5. The
        // step is therefore always 1 to 5 minutes.
        if (minute - 5 >= 0) {
            add = 10 - minute;
        } else {
            add = 5 - minute;
        }
        // The minute comes from cal, but the offset is added to a fresh currentTimeMillis. Seconds
        // are not cleared, so 12:37:45 becomes 12:40:45.
        return System.currentTimeMillis() + add * 60 * 1000;
    }

    /**
     * 取得预定下一个整点时间的时间字符串，如 12:40
     * 
     * @param context
     * @return
     */
    public static String getNextWholePointTimeString(Context context) {
        // Formats that time as HH:mm through getTimeString in millisecond mode.
        long time = getNextWholePointTime();
        return getTimeString(time, true, context);
    }

    /**
     * 取得时间字符串，如：11:24
     * 
     * @param time
     * @param ismilliseconds
     * @param context
     * @return
     */
    public static String getTimeString(long time, boolean ismilliseconds, Context context) {
        // Produces zero-padded 24-hour HH:mm in the default zone. When ismilliseconds is false,
        // time holds epoch seconds and is multiplied by 1000.
        StringBuilder timeStringBuilder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        if(ismilliseconds){
            calendar.setTimeInMillis(time);
        } else {
            calendar.setTimeInMillis(time * 1000);    
        }
        timeStringBuilder.append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)));
        timeStringBuilder.append(":");
        timeStringBuilder.append(String.format("%02d", calendar.get(Calendar.MINUTE)));
        return timeStringBuilder.toString();
    }

    /**
     * 格式化日期时间
     * 
     * @param context
     * @param iSameYear
     *        是否在同年
     * @param chinaFormat
     *        是否是中国格式 如123 year 12month 11 day <br>
     *        否，12-11形式
     * @return
     */
    public static String getYearMonthDayWeekString(Context context, long time, boolean iSameYear,
            boolean chinaFormat) {
        // This short form uses a '-' separator, a weekday without brackets, and no time of day.
        return getYearMonthDayWeekString(context, time, iSameYear, chinaFormat, '-', false, false);
    }

    public static String getYearMonthDayWeekString(Context context, long time, boolean iSameYear,
            boolean chinaFormat, char splitChar, boolean weekBracket, boolean includeTime) {
        // Assembles the optional year, then month and day, then a space, then the weekday label
        // only for the same year, then the optional time. With iSameYear true, chinaFormat false
        // and separator '-', month 3 day 7 gives "3-7 " followed by the R.string.week text.
        // chinaFormat instead appends the R.string.year, mouth and day resources after each
        // number.
        StringBuilder timeString = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // time is in epoch seconds, and 0 keeps the Calendar at the current moment.
        if (time != 0) {
            calendar.setTimeInMillis(time * 1000);
        }

        // The year appears only when iSameYear is false, and in that case the weekday is left out
        // below.
        if (!iSameYear) {
            timeString.append(calendar.get(Calendar.YEAR));
            if (chinaFormat) {
                timeString.append(context.getString(R.string.year));
            } else {
                timeString.append(splitChar);
            }
        }
        timeString.append(calendar.get(Calendar.MONTH) + 1);

        if (chinaFormat) {
            timeString.append(context.getText(R.string.mouth));
        } else {
            timeString.append(splitChar);
        }

        timeString.append(calendar.get(Calendar.DAY_OF_MONTH));
        if (chinaFormat) {
            timeString.append(context.getString(R.string.day));
        }

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and maps in order onto
        // china_one through china_seven.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int weekStringValue = 0;
        switch (week) {
            case 1:
                weekStringValue = R.string.china_one;
                break;
            case 2:
                weekStringValue = R.string.china_two;
                break;
            case 3:
                weekStringValue = R.string.china_three;
                break;
            case 4:
                weekStringValue = R.string.china_four;
                break;
            case 5:
                weekStringValue = R.string.china_five;
                break;
            case 6:
                weekStringValue = R.string.china_six;
                break;
            case 7:
                weekStringValue = R.string.china_seven;
                break;

            default:
                break;
        }
        // This space is appended even when no weekday follows, so results for other years end with
        // a trailing space.
        timeString.append(" ");
        // The weekday resource is looked up and formatted into R.string.week on every call, even
        // when iSameYear is false and the text is not appended.
        String weekStr = context.getString(R.string.week, context.getString(weekStringValue));
        if (iSameYear) {
            if (weekBracket) {
                timeString.append("(").append(weekStr).append(')');
            } else {
                timeString.append(weekStr);
            }
        }
        // The time follows the weekday with no separator. The hour is unpadded and the minute
        // zero-padded, as in 9:05.
        if (includeTime) {
            timeString.append(calendar.get(Calendar.HOUR_OF_DAY));
            timeString.append(":");
            timeString.append(String.format("%02d", calendar.get(Calendar.MINUTE)));
        }
        return timeString.toString();
    }

    /**
     * 格式化 时长
     * 
     * @param context
     * @param hour
     * @param minute
     * @return
     */
    public static String getDurationString(Context context, long hour, long minute) {
        // Both resources are formatted with the long arguments. When hour is 0 only the minute
        // part is returned; otherwise the hour part is followed directly by the minute part.
        String hourString = context.getString(R.string.hour, hour);
        String minuteString = context.getString(R.string.minute, minute);
        StringBuilder stringBuilder = new StringBuilder();
        if (hour == 0) {
            stringBuilder.append(minuteString);
        } else {
            stringBuilder.append(hourString).append(minuteString);
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化 时长
     * 
     * @param context
     * @param seconds
     *        :传入的时间秒数
     * @return
     */
    public static String getDurationString(Context context, long seconds) {
        String durationString = "";
        // A zero duration is logged as an error and rendered as 15 minutes.
        if (seconds == 0) {
            LogUtil.e(TAG, "getDurationString seconds = 0");
            durationString = getDurationString(context, 0, 15); // 现在默认取15分钟
        } else {
            long hour = 0;
            // For non-negative seconds both conditions hold, so hour = seconds / 3600 and minute =
            // (seconds % 3600) / 60, and the leftover seconds are dropped. Example: 3,725 gives
            // hour 1, modHour 125 and minute 2.
            long modHour = seconds % 3600;
            long minute = 0;
            if (modHour <= seconds) {
                hour = seconds / 3600;
                if(modHour % 60 <= modHour) {
                    minute = modHour / 60;
                }
            }else{
                if (seconds % 60 <= seconds) {
                    minute = seconds / 60;
                }
            }
            durationString = getDurationString(context, hour, minute);
        }
        return durationString;
    }

    /**
     * 获取 时长数据 int[0] 时 int[1] 分
     * 
     * @param str
     *        字符串的时长格式：如："01H20M"
     * @return
     */
    public static int[] getDuration(String str) {

        // Returns {hours, minutes} read from the first two digit runs of a string such as
        // "01H20M". The array stays {0, 0} for null or empty input.
        int[] duration = new int[2];

        if (str == null || str.length() <= 0) {
            LogUtil.e(TAG, "getDuration -> param error");
            return duration;
        }

        String tempStr = str;
        // Strings shorter than four characters get "0H" prepended, so "20M" becomes "0H20M" and 20
        // lands at index 1. A longer minutes-only string such as "120M" is not prefixed, so 120
        // lands in the hours slot.
        if (tempStr.length() < 4) {
            tempStr = "0H" + tempStr;
        }
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(tempStr);
        int k = 0;
        // At most two numbers are read. A digit run too long for int makes Integer.parseInt throw
        // NumberFormatException.
        while (matcher.find() && k < duration.length) {
            duration[k] = Integer.parseInt(matcher.group());
            k++;
        }

        return duration;
    }

    public static String getSimpleChinaDateString(long time) {
        Calendar calendar = Calendar.getInstance();
        // time is in epoch seconds. The date is formatted as yyyy-MM-dd in the default zone and
        // split on '-' to get unpadded numbers.
        calendar.setTimeInMillis(time * 1000);
        Date date = calendar.getTime();
        String dateString = formatDate(date, DateUtil.DATE_PATTERN_FLAG);
        String[] tempStrings = dateString.split("-");
        int year = Integer.parseInt(tempStrings[0]);
        int mouth = Integer.parseInt(tempStrings[1]);
        int day = Integer.parseInt(tempStrings[2]);
        // The year is included only outside the current year. A day in the current year gives
        // "3月7日"; otherwise the year and 年 come first.
        return !isSameYear(time * 1000) ? year + "年" + mouth + "月" + day + "日" : mouth + "月"
                + day + "日";
    }

    /**
     * 得到日期。格式为 今天# 2013年10月24日 # (九月二十五 )# 星期二
     * 
     * @param time
     * @return
     */
    public static String getChinaDateString(long time) {
        // Builds four '#'-separated fields from epoch seconds: a today or tomorrow label, the
        // getSimpleChinaDateString date, a festival name in parentheses, and the weekday. The
        // first and third fields fall back to the literal text "null" when they have no value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);

        StringBuilder builder = new StringBuilder();

        // 今天
        if (isToday(time)) {
            // isToday takes seconds, so time is passed unchanged; isTomorrow below takes
            // milliseconds.
            builder.append(MyApplication.getInstance().getString(R.string.today));
        } else if (isTomorrow(time * 1000)) {
            builder.append(MyApplication.getInstance().getString(R.string.tomorrow));
        } else {
            builder.append("null");
        }

        builder.append("#");

        Date date = calendar.getTime();
        String dateString = formatDate(date, DateUtil.DATE_PATTERN_FLAG);
        String[] tempStrings = dateString.split("-");
        int mouth = Integer.parseInt(tempStrings[1]);
        int day = Integer.parseInt(tempStrings[2]);
        builder.append(getSimpleChinaDateString(time));

        builder.append("#");

        // Month and day are zero-padded into MMdd, such as "0307", which is the key for
        // ChinaCalendarUtil.search.
        String searchString = String.format("%02d%02d", mouth, day);
        String searchResult = ChinaCalendarUtil.search(searchString);
        // The second lookup runs only when that search yields nothing. It uses the month and day
        // at indices 1 and 2 of calElement's result, also formatted as MMdd.
        if (TextUtils.isEmpty(searchResult)) {
            // 农历日期节日
            long[] tempInts = ChinaCalendarUtil.calElement(Integer.parseInt(tempStrings[0]),
                    Integer.parseInt(tempStrings[1]), Integer.parseInt(tempStrings[2]));
            long chinaMouth = tempInts[1];
            long chinaDay = tempInts[2];
            searchResult = ChinaCalendarUtil.chinaDateSearch(String.format("%02d%02d", chinaMouth,
                    chinaDay));
        }

        // A null result writes "null", while an empty string from the second lookup writes "()".
        if (searchResult != null) {
            builder.append("(").append(searchResult).append(")");
        } else {
            builder.append("null");
        }

        builder.append("#");

        String week = DateUtil.parseWeek(Integer.parseInt(tempStrings[0]),
                Integer.parseInt(tempStrings[1]), Integer.parseInt(tempStrings[2]),
                MyApplication.getInstance());
        if (week != null) {
            builder.append(week);
        }

        return builder.toString();
    }

    /**
     * 文档更新时间: time 格式为毫秒数
     * 
     * @param milliseconds
     * @return "yyyy/MM/dd HH:mm"
     */
    public static String getDocUpdateDateString(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        Date date = calendar.getTime();
        // Formats milliseconds as yyyy-MM-dd HH:mm and swaps '-' for '/', giving yyyy/MM/dd HH:mm
        // in the default zone.
        return "" + formatDate(date, DateUtil.MINUTE_PATTERN_FLAG).replace('-', '/');
    }

    /**
     * 返回提醒日期间隔
     * 
     * @param pRule
     *        重复参数
     *        每周重复规则，以bit位表示星期：0-周日，1-周一，6-周六；0-不重复，127-每周重复
     * @return
     */
    public static int parseAlertInterval(int pRule) {
        int alertInterval = 0;
        // Only the seven low weekday bits count. Any set bit makes the interval one week, 7 × 24 ×
        // 60 × 60 × 1000 = 604,800,000 ms, which fits in an int. Zero returns 0.
        int weekBit = pRule & 0x7f;
        if (weekBit != 0) {
            alertInterval = 7 * 24 * 60 * 60 * 1000;
        }
        return alertInterval;
    }

    /**
     * 返回下一次提醒时间
     * 
     * @param alertTimeStamp
     *        最近的提醒时间戳
     * @param pRule
     *        重复参数
     *        每周重复规则，以bit位表示星期：0-周日，1-周一，6-周六；0-不重复，127-每周重复
     * @return
     */
    public static int parseNextAlertTime(int alertTimeStamp, int pRule) {
        Calendar nextCalendar = Calendar.getInstance();
        // The seconds timestamp is widened with 1000L so the product does not overflow int. Only
        // its local hour and minute are passed on; the date is discarded.
        nextCalendar.setTimeInMillis(alertTimeStamp * 1000L);
        return parseNextAlertTime(nextCalendar.get(Calendar.HOUR_OF_DAY)
                , nextCalendar.get(Calendar.MINUTE)
                , pRule);
    }

    public static int parseNextAlertTime(int hourOfDay, int minute, int pRule) {
        Calendar nextCalendar = Calendar.getInstance();
        // Computes the next epoch second at which the local clock reads hourOfDay:minute:00. For a
        // repeating rule, that moment must also fall on the weekday derived from pRule.
        int nowWeekDay = nextCalendar.get(Calendar.DAY_OF_WEEK);

        // set nowHourTime in seconds
        int nowHourTime = (nextCalendar.get(Calendar.HOUR_OF_DAY)
                * 60 + nextCalendar.get(Calendar.MINUTE)) * 60;
        // set alertHourTime in seconds
        int alertHourTime = (hourOfDay * 60 + minute) * 60;
        // The time-of-day comparison counts whole minutes in seconds and ignores the current
        // seconds. Because the test is strict, an alert set for the current minute counts as
        // already passed.
        int addDays = 0;
        nextCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        nextCalendar.set(Calendar.MINUTE, minute);
        nextCalendar.set(Calendar.SECOND, 0);
        nextCalendar.set(Calendar.MILLISECOND, 0);

        // 不重复
        if (pRule == 0) {
            // 提醒时间在现在之后，则为今天+0天
            if (alertHourTime > nowHourTime) {
                addDays = 0;
            }
            // 提醒时间在现在之前，则为今天+1天
            else {
                // A non-repeating alert at or before the current minute moves to tomorrow.
                addDays = 1;
            }
        }
        // 重复
        else {
            // Takes the base-2 logarithm of pRule << 2, truncated to int. For a single set bit k
            // this is k + 2, so bit 0 gives 2 (Calendar.MONDAY) and bit 5 gives 7
            // (Calendar.SATURDAY). With several bits set, the highest one decides.
            int alertWeekDay = (int) (Math.log(pRule << 2) / Math.log(2));
            // Bit 6 gives 8, one past Calendar.SATURDAY, which wraps to Calendar.SUNDAY (1).
            if (alertWeekDay == 8) {
                alertWeekDay = Calendar.SUNDAY;
            }

            // 提醒日期是当天
            if (alertWeekDay == nowWeekDay) {
                // 提醒时间在现在之后，则为今天+0天
                if (alertHourTime > nowHourTime) {
                    addDays = 0;
                }
                // 提醒时间在现在之前，则为今天+7天
                else {
                    addDays = 7;
                }
            }
            // 提醒一周中在现在之后的一天，则为alertWeekDay-nowWeekDay
            else if (alertWeekDay > nowWeekDay) {
                // A later day in the same week: now Monday (2) and alert Thursday (5) give 3 days.
                addDays = alertWeekDay - nowWeekDay;
            }
            // 提醒一周中在现在之前的一天，则为alertWeekDay+7-nowWeekDay
            else {
                // An earlier day wraps into the next week: now Wednesday (4) and alert Monday (2)
                // give 2 + 7 - 4 = 5 days.
                addDays = alertWeekDay + 7 - nowWeekDay;
            }
        }

        // Calendar.add carries across month and year ends. Hour and minute were already set above,
        // so only the date moves.
        nextCalendar.add(Calendar.DATE, addDays);
        // The result is returned as int epoch seconds.
        return (int) (nextCalendar.getTimeInMillis() / 1000);
    }

    /**
     * 返回拉取刷新的上次更新时间的 String。
     * 
     * @return
     */
    public static String getPullUpdateTimeStr() {
        // Formats the current moment with both date and time, abbreviated, through the platform's
        // locale-aware DateUtils and the application context.
        return DateUtils.formatDateTime(MyApplication.getInstance(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * 会议消息界面，消息的时间规则：日期（MM.dd 10.10）
     * 
     * @param starttime
     * @return
     */
    public static String getConfMsgDateStr(long starttime) {
        Calendar c = Calendar.getInstance();
        // starttime is in epoch seconds; zero or a negative value falls back to the current time.
        if (starttime > 0) {
            // 传递来的时间为秒数（s)
            c.setTimeInMillis(starttime * 1000);
        } else {
            c.setTimeInMillis(System.currentTimeMillis());
        }

        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // Month and day are zero-padded and joined with a dot, as in "03.07".
        return String.format("%02d.%02d", month, dayOfMonth);
    }

    public static Date convertTimestampToDate(Long timeStamp) {
        // Wraps a millisecond timestamp in a Date through a Calendar. A null Long throws
        // NullPointerException when it is unboxed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return calendar.getTime();
    }
}
