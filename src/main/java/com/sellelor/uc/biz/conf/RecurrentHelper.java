/*
 * Builds localized text describing a recurring meeting's repeat rule from a RecurrentConfProperty.
 * getRecurrentDesc dispatches on frequence to one of six format methods. Each of those gathers
 * shared pieces (the interval, the start date, the end condition and, for the weekly,
 * monthly-by-week and yearly-by-week forms, the weekday list) and fills them into a string
 * resource as format arguments. All methods are static and keep no state; they read only the
 * property and the Context's resources.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;

/**
 * 周期性会议描述辅助类
 * 
 */
public class RecurrentHelper {
    private static final String TAG = "RecurrentHelper";

    /**
     * 获取周期性会议描述
     */
    public static String getRecurrentDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        // Stays empty for an unknown frequence, so callers get "" rather than null, and the value
        // is only logged as a warning.
        String recurrentDesc = "";
        // Values 0 to 5 map in order to the daily, weekly, monthly-by-date, monthly-by-week,
        // yearly-by-date and yearly-by-week forms.
        switch (recurrentConfProperty.frequence) {
        case 0:
            recurrentDesc = getRecurrentDailyDesc(context, recurrentConfProperty);
            break;
        case 1:
            recurrentDesc = getRecurrentWeeklyDesc(context, recurrentConfProperty);
            break;
        case 2:
            recurrentDesc = getRecurrentMonthlyByDateDesc(context, recurrentConfProperty);
            break;
        case 3:
            recurrentDesc = getRecurrentMonthlyByWeekDesc(context, recurrentConfProperty);
            break;
        case 4:
            recurrentDesc = getRecurrentYearlyByDateDesc(context, recurrentConfProperty);
            break;
        case 5:
            recurrentDesc = getRecurrentYearlyByWeekDesc(context, recurrentConfProperty);
            break;
        default:
            LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent frequence: %d", recurrentConfProperty.frequence);
            break;
        }
        return recurrentDesc;
    }

    /**
     * 每天类型的周期会议描述翻译
     */
    public static String getRecurrentDailyDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        // Format arguments go in the order interval, start, end. The interval is "" when it is 1
        // or less.
        return context.getString(R.string.conf_period_daily_desc, getRecurrentInterval(context, recurrentConfProperty),
                repeatStartStr, repeatEndStr);
    }

    /**
     * 每周类型的周期会议描述翻译
     */
    public static String getRecurrentWeeklyDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        String weekMaskStr = getRecurrentWeeklyMaskDesc(context, recurrentConfProperty);

        // The weekday list built from the mask sits between the interval and the start date in the
        // format arguments.
        return context.getString(R.string.conf_period_weekly_desc, getRecurrentInterval(context, recurrentConfProperty),
                weekMaskStr, repeatStartStr, repeatEndStr);
    }

    /**
     * 按某日期的每月周期会议描述翻译
     */
    public static String getRecurrentMonthlyByDateDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        // dayOfMonth is passed as the raw int right after the interval.
        return context.getString(R.string.conf_period_monthlybydate_desc, getRecurrentInterval(context,
                recurrentConfProperty), recurrentConfProperty.dayOfMonth, repeatStartStr, repeatEndStr);
    }

    /**
     * 每月某周某日的周期会议描述翻译
     */
    public static String getRecurrentMonthlyByWeekDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        String weekMaskStr = getRecurrentWeeklyMaskDesc(context, recurrentConfProperty);

        // weekOfMonth is passed raw and comes before the weekday list. For example, weekOfMonth 2
        // with mask 0x02 passes 2 and then the Monday name.
        return context.getString(R.string.conf_period_monthlybyweek_desc, getRecurrentInterval(context,
                recurrentConfProperty), recurrentConfProperty.weekOfMonth, weekMaskStr, repeatStartStr, repeatEndStr);
    }

    /**
     * 按某年某日的周期会议描述翻译
     */
    public static String getRecurrentYearlyByDateDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        // monthOfYear and dayOfMonth are passed as raw ints, in that order, after the interval.
        return context.getString(R.string.conf_period_yearlybydate_desc, getRecurrentInterval(context,
                recurrentConfProperty), recurrentConfProperty.monthOfYear, recurrentConfProperty.dayOfMonth,
                repeatStartStr, repeatEndStr);
    }

    /**
     * 某年某月某周某日的周期会议描述翻译
     */
    public static String getRecurrentYearlyByWeekDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String repeatStartStr = getRecurrentStartTimeDesc(context, recurrentConfProperty);
        String repeatEndStr = getRecurrentUntilDesc(context, recurrentConfProperty);
        String weekMaskStr = getRecurrentWeeklyMaskDesc(context, recurrentConfProperty);

        // This form passes six values: interval, monthOfYear, weekOfMonth, weekday list, start and
        // end.
        return context.getString(R.string.conf_period_yearlybyweek_desc, getRecurrentInterval(context,
                recurrentConfProperty), recurrentConfProperty.monthOfYear, recurrentConfProperty.weekOfMonth,
                weekMaskStr, repeatStartStr, repeatEndStr);
    }

    /**
     * 获取一周会议日期的描述
     */
    public static String getRecurrentWeeklyMaskDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        // Each set bit, checked from 0x01 (Sunday) to 0x40 (Saturday), appends that day's name and
        // a '、' separator. Bits above 0x40 are ignored.
        StringBuilder maskStr = new StringBuilder();
        if ((recurrentConfProperty.dayOfWeekMask & 0x01) != 0) {
            maskStr.append(context.getString(R.string.sunday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x02) != 0) {
            maskStr.append(context.getString(R.string.monday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x04) != 0) {
            maskStr.append(context.getString(R.string.tuesday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x08) != 0) {
            maskStr.append(context.getString(R.string.wednesday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x10) != 0) {
            maskStr.append(context.getString(R.string.thursday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x20) != 0) {
            maskStr.append(context.getString(R.string.friday)).append('、');
        }
        if ((recurrentConfProperty.dayOfWeekMask & 0x40) != 0) {
            maskStr.append(context.getString(R.string.saturday)).append('、');
        }

        // Drops the trailing separator. For example, mask 0x05 yields the Sunday and Tuesday names
        // joined by '、', and mask 0 yields "" because nothing was appended.
        return maskStr.length() > 0 ? maskStr.substring(0, maskStr.length() - 1) : maskStr.toString();
    }

    /**
     * 获取周期会议截止日期的描述
     */
    public static String getRecurrentUntilDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        String desc = "";

        // A positive repeat count takes precedence over an end time. When neither is positive the
        // end description is "", which still fills the format's last slot.
        if (recurrentConfProperty.repeatTimes > 0) {
            desc = context.getString(R.string.conf_period_repeat_times_desc, recurrentConfProperty.repeatTimes);
        } else if (recurrentConfProperty.repeatUntilTime > 0) {
            String untilTimeDesc = DateUtil.getYearMonthDayWeekString(context, recurrentConfProperty.repeatUntilTime,
                    false, true, '/', true, false);
            desc = context.getString(R.string.conf_period_until_time_desc, untilTimeDesc);
        }

        return desc;
    }

    /**
     * 获取周期会议开始描述
     */
    public static String getRecurrentStartTimeDesc(Context context, RecurrentConfProperty recurrentConfProperty) {
        // Formats oriStartTime with the same DateUtil options as the end date in
        // getRecurrentUntilDesc, except for the final flag.
        return DateUtil.getYearMonthDayWeekString(context, recurrentConfProperty.oriStartTime, false, true, '/', true,
                true);
    }

    /**
     * 周期性会议间隔描述
     */
    public static String getRecurrentInterval(Context context, RecurrentConfProperty recurrentConfProperty) {
        // An interval of 1, 0 or a negative number gives "", so the text reads without a count,
        // while an interval of 3 gives "3".
        return (recurrentConfProperty.interval > 1) ? String.valueOf(recurrentConfProperty.interval) : "";
    }
}
