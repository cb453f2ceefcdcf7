/*
 * Static helpers that turn epoch times into display strings, calendar grids and day boundaries,
 * read through Calendar or TimeZone in the device's default zone. Most formatters split both the
 * given instant and the current clock into year, month and day, then choose a label by comparing
 * them: a localized word from BaseResources.CallUtil, a zero-padded MM/dd, or yy/MM/dd when the
 * year differs. Inputs are epoch milliseconds unless a method multiplies by 1000, which marks
 * epoch seconds. The two formatDate overloads build a fresh SimpleDateFormat per call and return
 * an empty string instead of throwing. No state is kept between calls.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.base.BaseResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils2 {

    /**
     * Tag used for every Log.e call in this class.
     */
    private static final String logTag = "b";

    /**
     * Returns "" when date is null, pattern is null or empty, or SimpleDateFormat rejects the
     * pattern, logging the cause instead of throwing. A new formatter is created on each call in
     * the default locale and zone, so no formatter instance is shared between threads.
     */
    public static String formatDate(Date date, String pattern) {
        String dateString = "";
        if (null != date && !TextUtils.isEmpty(pattern)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                dateString = simpleDateFormat.format(date);
            } catch (Exception e) {
                Log.e(logTag, "formatDate->exception: " + e.getMessage());
            }
        } else {
            Log.e(logTag, "formatDate->invalid param null");
        }
        return dateString;
    }

    /**
     * Treats time as epoch milliseconds; the primitive is boxed to Long for toDate.
     */
    public static String formatDate(long time, String pattern) {
        return formatDate(toDate(time), pattern);
    }

    public static Date toDate(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (field 7, Sunday = 1 to Saturday = 7) to a Monday-first
     * offset: Monday gives 0, Saturday 5, and Sunday gives -1, which wraps to 6. The result is how
     * many days precede this day in a week row that starts on Monday.
     */
    public static int getWeekOffset(Calendar calendar) {
        int firstDayWeek = calendar.get(7) - 2;
        if (firstDayWeek < 0) {
            firstDayWeek += 7;
        }
        return firstDayWeek;
    }

    /**
     * Returns 42 daily timestamps (six rows of seven), starting firstDayWeek days before the
     * calendar's current date. Given a month's first day and its getWeekOffset value, cell 0 is
     * the Monday on or before it; for a month starting on Wednesday the offset is 2, so the grid
     * begins two days earlier. The passed calendar is mutated and ends 42 - firstDayWeek days
     * after its input date.
     */
    public static long[] getMonthGridTimes(Calendar c, int firstDayWeek) {
        long[] dates = new long[42];
        int i = 0;
        c.add(Calendar.DATE, -firstDayWeek);
        while (i < dates.length) {
            dates[i] = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            i++;
        }
        return dates;
    }

    /**
     * Sets day-of-month to today's value minus day instead of using add; the default lenient
     * Calendar rolls values below 1 back into earlier months, e.g. day 3 on the 2nd lands on the
     * last day of the previous month. Time of day is kept from now.
     */
    public static Date getDateBefore(int day) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DATE, c.get(Calendar.DATE) - day);
        return c.getTime();
    }

    /**
     * Always produces HH:mm for the given millis; when the date is not today it is prefixed by the
     * yesterday string, by MM/dd for the same year, or by yy/MM/dd otherwise.
     */
    public static String formatChatTimestamp(Context context, long time) {
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(currentTime);

        int mYear = now.get(Calendar.YEAR);
        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        int mHour = now.get(Calendar.HOUR_OF_DAY);
        int mMinute = now.get(Calendar.MINUTE);

        int nYear = nowCopy.get(Calendar.YEAR);
        int nMonth = (nowCopy.get(Calendar.MONTH) + 1);
        int nDay = nowCopy.get(Calendar.DAY_OF_MONTH);

        String result = "";
        // Pads hour and minute by hand to two digits, e.g. 7:05 becomes "07:05".
        if (mHour > 9) {
            result = result + mHour;
        } else {
            result = result + "0" + mHour;
        }
        if (mMinute > 9) {
            result = result + ":" + mMinute;
        } else {
            result = result + ":" + "0" + mMinute;
        }
        if (!(mYear == nYear && mMonth == nMonth && mDay == nDay)) {
            if (mYear == nYear && mMonth == nMonth && (mDay + 1) == nDay) {
                result = context.getResources().getString(BaseResources.CallUtil.yestoday) + " " + result;
            } else if (mYear == nYear) {
                String date = "";
                if (mMonth > 9) {
                    date += mMonth;
                } else {
                    date += "0" + mMonth;
                }
                if (mDay > 9) {
                    date += "/" + mDay;
                } else {
                    date += "/" + "0" + mDay;
                }
                result = date + " " + result;
            } else {
                // Drops the first two characters of the year, so 2023-04-09 07:05 gives "23/04/09
                // 07:05".
                String subYear = String.valueOf(mYear).substring(2);
                String date = subYear;
                if (mMonth > 9) {
                    date += "/" + mMonth;
                } else {
                    date += "/" + "0" + mMonth;
                }
                if (mDay > 9) {
                    date += "/" + mDay;
                } else {
                    date += "/" + "0" + mDay;
                }
                result = date + " " + result;
            }
        }
        return result;
    }

    /**
     * Builds MM/dd, or yy/MM/dd for another year, then two spaces and the localized weekday name,
     * and prefixes the today string when time falls on the current date.
     */
    public static String formatDateWithWeekday(Context context, long time) {
        // Ordered Sunday to Saturday to match Calendar.DAY_OF_WEEK values 1 to 7, which is why the
        // lookup subtracts one.
        String[] weekString = {context.getString(BaseResources.CallUtil.sunday),
                context.getString(BaseResources.CallUtil.monday),
                context.getString(BaseResources.CallUtil.tuesday),
                context.getString(BaseResources.CallUtil.wednesday),
                context.getString(BaseResources.CallUtil.thursday),
                context.getString(BaseResources.CallUtil.friday),
                context.getString(BaseResources.CallUtil.saturday)};

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(System.currentTimeMillis());

        int mYear = now.get(Calendar.YEAR);
        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);

        int nYear = nowCopy.get(Calendar.YEAR);
        int nMonth = (nowCopy.get(Calendar.MONTH) + 1);
        int nDay = nowCopy.get(Calendar.DAY_OF_MONTH);

        String result = "";

        if (mYear == nYear) {
            if (mMonth > 9) {
                result += mMonth;
            } else {
                result += "0" + mMonth;
            }

            if (mDay > 9) {
                result += "/" + mDay;
            } else {
                result += "/" + "0" + mDay;
            }
        } else {
            String subYear = String.valueOf(mYear).substring(2);
            result += subYear;
            if (mMonth > 9) {
                result += "/" + mMonth;
            } else {
                result += "/" + "0" + mMonth;
            }

            if (mDay > 9) {
                result += "/" + mDay;
            } else {
                result += "/" + "0" + mDay;
            }
        }

        result += "  " + weekString[now.get(Calendar.DAY_OF_WEEK) - 1];

        if (mYear == nYear && mMonth == nMonth && mDay == nDay) {
            if (mDay == nDay) {
                result = context.getString(BaseResources.CallUtil.today) + "  " + result;
            } else if ((mDay + 1) == nDay) {
                result = context.getResources().getString(BaseResources.CallUtil.yestoday) + "  " + result;
            } else if ((mDay - 1) == nDay) {
                result = context.getResources().getString(BaseResources.CallUtil.tomorrow) + "  " + result;
            }
        }

        return result;
    }

    /**
     * Returns just the today string for the current date, the yesterday or tomorrow string plus
     * two spaces for adjacent days in the same month, MM/dd for other dates in this year, and
     * yy/MM/dd for other years.
     */
    public static String formatRelativeDate(Context context, long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(System.currentTimeMillis());

        int mYear = now.get(Calendar.YEAR);
        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        int nYear = nowCopy.get(Calendar.YEAR);
        int nMonth = (nowCopy.get(Calendar.MONTH) + 1);
        int nDay = nowCopy.get(Calendar.DAY_OF_MONTH);

        if (mYear == nYear) {
            if (mMonth == nMonth) {
                if (mDay == nDay) {
                    return context.getString(BaseResources.CallUtil.today);
                } else if (mDay + 1 == nDay) {
                    return context.getResources().getString(BaseResources.CallUtil.yestoday) + "  ";
                } else if (mDay - 1 == nDay) {
                    return context.getResources().getString(BaseResources.CallUtil.tomorrow) + "  ";
                }
                // The ternary yields either an int or a String, and both concatenate to text, so 7
                // March gives "03/" then "03/07".
                String result = (mMonth > 9 ? mMonth : "0" + mMonth) + "/";
                return result + (mDay > 9 ? mDay : "0" + mDay);
            }
            String result = (mMonth > 9 ? mMonth : "0" + mMonth) + "/";
            return result + (mDay > 9 ? mDay : "0" + mDay);
        }
        String year, month, day;
        year = String.valueOf(mYear).substring(2) + "/";
        month = (mMonth > 9 ? mMonth : "0" + mMonth) + "/";
        day = mDay > 9 ? mDay + "" : "0" + mDay;
        return year + month + day;
    }

    /**
     * Always MM/dd for the given millis, with no year and no relative word whatever the current
     * date.
     */
    public static String formatMonthDay(Context context, long time) {
        String result = "";

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(System.currentTimeMillis());

        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        if (mMonth > 9) {
            result += mMonth;
        } else {
            result += "0" + mMonth;
        }

        if (mDay > 9) {
            result += "/" + mDay;
        } else {
            result += "/" + "0" + mDay;
        }
        return result;
    }

    /**
     * Same relative rules as formatRelativeDate, but time is in epoch seconds and the relative
     * words carry no trailing spaces. Other dates go through formatDate with patterns read from
     * resources, so an invalid pattern yields "".
     */
    public static String formatRelativeDateFromSeconds(Context context, long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time * 1000);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(System.currentTimeMillis());

        int mYear = now.get(Calendar.YEAR);
        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        int nYear = nowCopy.get(Calendar.YEAR);
        int nMonth = (nowCopy.get(Calendar.MONTH) + 1);
        int nDay = nowCopy.get(Calendar.DAY_OF_MONTH);

        if (mYear == nYear) {
            if (mMonth == nMonth) {
                if (mDay == nDay) {
                    return context.getString(BaseResources.CallUtil.today);
                } else if (mDay + 1 == nDay) {
                    return context.getString(BaseResources.CallUtil.yestoday);
                } else if (mDay - 1 == nDay) {
                    return context.getString(BaseResources.CallUtil.tomorrow);
                } else {
                    return formatDate(now.getTime(), context.getString(BaseResources.CallUtil.base_format_month_day));
                }
            }

            return formatDate(now.getTime(), context.getString(BaseResources.CallUtil.base_format_month_day));
        }

        return formatDate(now.getTime(), context.getString(BaseResources.CallUtil.base_format_year_month_day));
    }

    /**
     * 获取格式化时间
     *
     * @param second   秒
     * @param showHour 是否显示小时
     * @return 时间，格式00:00或00:00:00
     */
    public static String formatDuration(int second, boolean showHour) {
        // Splits seconds into minutes and remainder; with showHour the minutes are split again, so
        // 3725 gives "01:02:05", while without it minutes are not capped and 3725 gives "62:05".
        // The fixed locale keeps digit formatting independent of the device default.
        int minute = second / 60;
        second = second % 60;

        String result;
        if (showHour == true) {
            int hour = minute / 60;
            minute = minute % 60;
            result = String.format(Locale.CHINESE, "%02d:%02d:%02d", hour, minute, second);
        } else {
            result = String.format(Locale.CHINESE, "%02d:%02d", minute, second);

        }
        return result;
    }

    /**
     * Truncates to whole seconds and formats m:ss with unpadded minutes: 9000 ms gives "0:09",
     * 125400 ms gives "2:05", 3,700,000 ms gives "61:40".
     */
    public static String formatDurationMillis(long totalTimeMillis) {
        long totalTimeSec = totalTimeMillis / 1000;
        String totalTimeStr = "";
        if (totalTimeSec >= 60) {
            long temp_time;
            if ((temp_time = totalTimeSec % 60) >= 10) {
                totalTimeStr = totalTimeSec / 60 + ":" + temp_time;
            } else {
                totalTimeStr = totalTimeSec / 60 + ":0" + temp_time;
            }
        } else {
            if (totalTimeSec >= 10) {
                totalTimeStr = "0:" + totalTimeSec;
            } else {
                totalTimeStr = "0:0" + totalTimeSec;
            }
        }
        return totalTimeStr;
    }

    /**
     * Epoch seconds narrowed to int by the cast.
     */
    public static int currentUnixSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 获取当天0点的秒数
     *
     * @return 秒数
     */
    public static long todayStartSeconds() {
        // Clears hour, minute, second and millisecond so the result is exactly local midnight of
        // today in the default zone, then converts milliseconds to seconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * 获取当天0点的毫秒数
     *
     * @return 毫秒数
     */
    public static long todayStartMillis() {
        // Same local-midnight computation as todayStartSeconds, returned in milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获取给定时间（秒）所在当天0点的秒数，按默认时区计算
     */
    public static long startOfDaySeconds(long unixSeconds) {
        // Computes midnight without Calendar: adding the zone offset valid at that instant
        // (daylight saving included) makes the remainder mod 86400 the seconds since local
        // midnight. With UTC+8 the offset is 28800; for 100000 the remainder is 128800 % 86400 =
        // 42400, giving 57600, which is 00:00 local.
        long secondsInMillis = unixSeconds * 1000;
        TimeZone tz = TimeZone.getDefault();
        int timezoneOffset = tz.getOffset(secondsInMillis) / 1000;
        return unixSeconds - ((timezoneOffset + unixSeconds) % 86400);
    }

    /**
     * 获取给定时间（毫秒）所在当天0点的毫秒数，按默认时区计算
     */
    public static long startOfDayMillis(long unixMillis) {
        // Same arithmetic in milliseconds with a day of 86,400,000: offset 28,800,000 and time
        // 100,000,000 leave 42,400,000, giving 57,600,000.
        TimeZone tz = TimeZone.getDefault();
        int timezoneOffset = tz.getOffset(unixMillis);
        return unixMillis - ((timezoneOffset + unixMillis) % 86400000);
    }

    /**
     * Compares two millisecond times by year, month and day-of-month in the default zone, so 23:59
     * and 00:01 of the next day are different days.
     */
    public static boolean isSameDay(long first, long second) {
        Calendar calendarFirst = Calendar.getInstance();
        calendarFirst.setTimeInMillis(first);

        Calendar calendarSecond = Calendar.getInstance();
        calendarSecond.setTimeInMillis(second);

        if (calendarFirst.get(Calendar.YEAR) == calendarSecond.get(Calendar.YEAR)
                && calendarFirst.get(Calendar.MONTH) == calendarSecond.get(Calendar.MONTH)
                && calendarFirst.get(Calendar.DAY_OF_MONTH) == calendarSecond.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * isJustTime true means time is epoch milliseconds and false means epoch seconds; output is
     * 24-hour HH:mm in the default zone, e.g. 9:05 PM gives "21:05".
     */
    public static String formatHourMinute(long time, boolean isJustTime, Context context) {
        StringBuilder result = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        if (isJustTime) {
            cal.setTimeInMillis(time);
        } else {
            cal.setTimeInMillis(time * 1000);
        }

        // String.format without a locale argument formats with the device's default locale.
        String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", cal.get(Calendar.MINUTE));

        result.append(hour).append(":").append(minute);
        return result.toString();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static long currentMillisCopy() {
        return System.currentTimeMillis();
    }

    /**
     * Shows HH:mm for a time today, the tmr string for tomorrow within the same month, and MM/dd
     * with no year for anything else.
     */
    public static String formatRelativeTimeOrDate(Context context, long time) {
        String result = "";

        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        Calendar nowCopy = Calendar.getInstance();
        nowCopy.setTimeInMillis(currentTime);

        int mYear = now.get(Calendar.YEAR);
        int mMonth = (now.get(Calendar.MONTH) + 1);
        int mDay = now.get(Calendar.DAY_OF_MONTH);

        int nYear = nowCopy.get(Calendar.YEAR);
        int nMonth = (nowCopy.get(Calendar.MONTH) + 1);
        int nDay = nowCopy.get(Calendar.DAY_OF_MONTH);

        if (mYear == nYear && mMonth == nMonth && mDay == nDay) {
            int mHour = now.get(Calendar.HOUR_OF_DAY);
            int mMinute = now.get(Calendar.MINUTE);
            if (mHour > 9) {
                result += mHour;
            } else {
                result += "0" + mHour;
            }
            if (mMinute > 9) {
                result += ":" + mMinute;
            } else {
                result += ":" + "0" + mMinute;
            }
        } else if (mYear == nYear && mMonth == nMonth && mDay - 1 == nDay) {
            // Reached only when the date is exactly one day after today in the same year and
            // month.
            result = context.getResources().getString(BaseResources.CallUtil.tmr);
        } else {
            if (mMonth > 9) {
                result += mMonth;
            } else {
                result += "0" + mMonth;
            }
            if (mDay > 9) {
                result += "/" + mDay;
            } else {
                result += "/" + "0" + mDay;
            }
        }
        return result;
    }

}
