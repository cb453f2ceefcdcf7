/*
 * Turns a recurrence rule into a short localized sentence with the number and the listed days
 * colored, for example every N days, or every N weeks on given weekdays. getRecurrentType first
 * maps the rule's frequency and lists to a type code. buildRecurrentSpannable then picks a format
 * string by that code and fills it with the interval and a joined list. Weekday codes become
 * localized names through RecurrenceNames.WEEK_DAY_NAMES and the week string array, and month days
 * get a suffix from RecurrenceNames.DAY_SUFFIXES. The short form uses the "and" joiners, while the
 * long form joins with '、'.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.codes.RecurrenceNames;
import com.sellelor.tasksdk.core.entity.RecurrentRule;

public class RecurrentUtil
{
    // 月重复：每m月，日期集合
    // 周重复：每m周，星期几
    // 日重复：每m天
    // 每月的|每周的|每天
    public static String getRecurrentDesc(Context context, RecurrentRule recurrent, boolean shortText)
    {
        // Writes the derived type back into the rule, so the caller's RecurrentRule object is
        // changed as a side effect of getting its description.
        recurrent.recurrentType = getRecurrentType(recurrent);
        // Only the plain text is returned; the color spans built in buildRecurrentSpannable are
        // dropped by toString.
        return buildRecurrentSpannable(context, recurrent.recurrentType, recurrent.interval, recurrent.monthDayList, recurrent.weekDayList, recurrent.month, recurrent.setPos, shortText).toString();
    }

    /**
     * Type 0 fills conf_period_daily_desc_1 with the interval, type 1 fills
     * conf_period_weekly_desc_1 with interval and weekdays, and type 2 fills
     * conf_period_monthlybydate_desc_1 with interval and month days. Any other type, including 3,
     * logs a warning and gives an empty string. The month and setPos parameters are not read.
     */
    public static SpannableString buildRecurrentSpannable(Context context, int recurrentType, int interval, int[] monthDayList, String[] weekDayList, int month, int setPos, boolean shorten)
    {
        SpannableString spannableString;
        String contentText, weeks;
        switch (recurrentType)
        {
            case 0: // daily
                // In short form an interval of 1 is left out of the text by passing an empty
                // string. A larger interval pluralizes the unit word by text replace, e.g.
                // interval 3 turns "day" into "days" wherever it occurs in the formatted string.
                if (shorten)
                {
                    if (interval > 1)
                    {
                        contentText = context.getString(R.string.conf_period_daily_desc_1, "" + interval).replace("day", "days");
                    } else
                    {
                        contentText = context.getString(R.string.conf_period_daily_desc_1, "");
                    }
                } else
                {
                    contentText = context.getString(R.string.conf_period_daily_desc_1, "" + interval);
                }
                String intervalText = "" + interval;
                // The span is placed at the first place the interval digits occur in the formatted
                // text, e.g. interval 12 colors the first "12" found.
                int intervalStartPos = contentText.indexOf(intervalText);

                spannableString = new SpannableString(contentText);
                // When the short form left the interval out, its digits are not in the text and
                // indexOf may give -1, so no span is set for it.
                if (shorten && interval <= 1)
                {
                } else
                {
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), intervalStartPos, intervalStartPos + intervalText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case 1: // weekly
                if (shorten)
                {
                    if (interval > 1)
                    {
                        // Short form joins localized weekday names with ", " and " and "; long
                        // form joins them with '、' only.
                        weeks = joinWithAnd(weekDayList, ", ");
                        contentText = context.getString(R.string.conf_period_weekly_desc_1, "" + interval, weeks).replace("week", "weeks");
                    } else
                    {
                        weeks = joinWithAnd(weekDayList, ", ");
                        contentText = context.getString(R.string.conf_period_weekly_desc_1, "", weeks);
                    }
                } else
                {
                    weeks = joinWithSeparator(weekDayList, '、');
                    contentText = context.getString(R.string.conf_period_weekly_desc_1, "" + interval, weeks);
                }
                String intervalForWeekText = "" + interval;
                int intervalForWeekStartPos = contentText.indexOf(intervalForWeekText);
                // weeks holds the joined list exactly as it was inserted into the format string,
                // so indexOf finds where to color it; an empty list yields an empty string and a
                // zero-length span.
                int weeksStartPos = contentText.indexOf(weeks);
                spannableString = new SpannableString(contentText);
                if (shorten && interval <= 1)
                {
                } else
                {
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), intervalForWeekStartPos, intervalForWeekStartPos + intervalForWeekText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The weekday list is colored in both forms, unlike the interval.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), weeksStartPos, weeksStartPos + weeks.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case 2: // monthly by date
                if (shorten)
                {
                    if (interval > 1)
                    {
                        // The weeks variable is reused to hold the joined month days, e.g. "1"
                        // plus its suffix, " and 15" plus its suffix.
                        weeks = joinIntsWithAnd(monthDayList, ", ");
                        contentText = context.getString(R.string.conf_period_monthlybydate_desc_1, "" + interval, weeks).replace("month", "months");

                    } else
                    {
                        weeks = joinIntsWithAnd(monthDayList, ", ");
                        contentText = context.getString(R.string.conf_period_monthlybydate_desc_1, "", weeks);
                    }
                } else
                {
                    weeks = joinIntsWithSeparator(monthDayList, '、');
                    contentText = context.getString(R.string.conf_period_monthlybydate_desc_1, "" + interval, weeks);

                }

                String intervalForMonthText = "" + interval;
                int intervalForMonthStartPos = contentText.indexOf(intervalForMonthText);
                int forMonthWeeksStartPos = contentText.indexOf(weeks);
                spannableString = new SpannableString(contentText);
                if (shorten && interval <= 1)
                {
                } else
                {
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), intervalForMonthStartPos, intervalForMonthStartPos + intervalForMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), forMonthWeeksStartPos, forMonthWeeksStartPos + weeks.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            default:
                AppLog.warn("RecurrentUtil", "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
                spannableString = new SpannableString("");
                break;
        }
        return spannableString;
    }

    /**
     * Builds "A, B and C" from weekday codes, each part being the localized name from
     * getWeekDayIndex. One code gives just its name, and two give "A and B" because the separator
     * is skipped before the last pair. A null or empty array gives "".
     */
    public static String joinWithAnd(String[] collection, String separator)
    {
        if (CollectionUtils.isEmpty(collection))
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        if (collection.length == 1)
        {
            buffer.append(getWeekDayIndex(collection[0]));
        } else
        {
            for (int i = 0; i < collection.length - 1; i++)
            {
                buffer.append(getWeekDayIndex(collection[i]));
                // The separator is left off after the second-to-last item because " and " follows
                // it instead.
                if (i != collection.length - 2)
                {
                    buffer.append(separator);
                }
            }

            buffer.append(" and ");
            buffer.append(getWeekDayIndex(collection[collection.length - 1]));
        }

        return buffer.toString();
    }

    /**
     * Maps every code to its localized name and joins them with the separator char, e.g. three
     * codes give "A、B、C". Unknown codes add empty names between separators.
     */
    public static String joinWithSeparator(String[] collection, char separator)
    {
        if (CollectionUtils.isEmpty(collection))
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for (String index : collection)
        {
            buffer.append(getWeekDayIndex(index));
            buffer.append(separator);
        }

        String ret;
        // After a non-empty loop the buffer ends in a separator, which is stripped by dropping the
        // last char.
        if (buffer.length() > 0)
        {
            ret = buffer.substring(0, buffer.length() - 1);
        } else
        {
            ret = buffer.toString();
        }

        return ret;
    }

    /**
     * Returns the localized weekday name: the code's position in WEEK_DAY_NAMES indexes into the
     * week string array, so both arrays must list days in the same order. An unknown or null code
     * leaves index at -1 and returns "".
     */
    public static String getWeekDayIndex(String weekName)
    {
        String[] weekNames = RecurrenceNames.WEEK_DAY_NAMES;
        int index = -1;
        for (int i = 0; i < weekNames.length; i++)
        {
            if (weekNames[i].equals(weekName))
            {
                index = i;
                break;
            }
        }
        return getWeekName(index);
    }

    public static String getWeekName(int weekDay)
    {
        String weekDayText = "";
        if (weekDay >= 0)
        {
            // Reads resources through the app-wide context rather than a passed one; weekDay must
            // be below the array's length or the lookup throws.
            String[] weeks = AppContext.getContext().getResources().getStringArray(R.array.week);
            weekDayText = weeks[weekDay];
        }
        return weekDayText;
    }

    /**
     * Joins day numbers with the separator char, e.g. {1, 15} with '、' gives "1、15"; a null or
     * empty array gives "".
     */
    public static String joinIntsWithSeparator(int[] collection, char separator)
    {
        if (LongArrayUtils.isEmptyIntArray(collection))
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for (int index : collection)
        {
            buffer.append(index);
            buffer.append(separator);
        }

        String ret;
        if (buffer.length() > 0)
        {
            ret = buffer.substring(0, buffer.length() - 1);
        } else
        {
            ret = buffer.toString();
        }

        return ret;
    }

    /**
     * Works like joinWithAnd but for day numbers, appending RecurrenceNames.DAY_SUFFIXES[day]
     * after each number, so every day value must be a valid index into that array. E.g. {1, 5, 20}
     * gives "1"+s[1]+", 5"+s[5]+" and 20"+s[20].
     */
    public static String joinIntsWithAnd(int[] collection, String separator)
    {
        if (LongArrayUtils.isEmptyIntArray(collection))
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        if (collection.length == 1)
        {
            buffer.append(collection[0]);
            buffer.append(RecurrenceNames.DAY_SUFFIXES[collection[0]]);
        } else
        {
            for (int i = 0; i < collection.length - 1; i++)
            {
                buffer.append(collection[i]);
                buffer.append(RecurrenceNames.DAY_SUFFIXES[collection[i]]);
                if (i != collection.length - 2)
                {
                    buffer.append(separator);
                }
            }
            buffer.append(" and ");
            buffer.append(collection[collection.length - 1]);
            buffer.append(RecurrenceNames.DAY_SUFFIXES[collection[collection.length - 1]]);
        }

        return buffer.toString();
    }

    // 0: daily, 1: weekly, 2: monthly by date, 3: monthly by weekday
    public static int getRecurrentType(RecurrentRule recurrentRule)
    {
        int recurrentType;
        // Frequency is compared case-insensitively; an unrecognized or null frequency falls
        // through to 0.
        if ("daily".equalsIgnoreCase(recurrentRule.frequency))
        {
            recurrentType = 0;
        } else if ("weekly".equalsIgnoreCase(recurrentRule.frequency))
        {
            recurrentType = 1;
        } else if ("monthly".equalsIgnoreCase(recurrentRule.frequency))
        {
            // A monthly rule with month days is by date (2); otherwise one with weekdays is by
            // weekday (3); with neither list it is treated as daily (0).
            if (!LongArrayUtils.isEmptyIntArray(recurrentRule.monthDayList))
            {
                recurrentType = 2;
            } else if (!CollectionUtils.isEmpty(recurrentRule.weekDayList))
            {
                recurrentType = 3;
            } else
            {
                recurrentType = 0;
            }
        } else
        {
            recurrentType = 0;
        }

        return recurrentType;
    }
}
