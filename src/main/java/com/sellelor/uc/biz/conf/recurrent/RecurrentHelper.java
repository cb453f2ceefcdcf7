/*
 * Builds the text that describes a recurring conference schedule, and converts schedule data
 * between comma strings, integer lists, week keys and localized day names. getRecurrentDescSpan
 * fills a localized template for recurrence type 0 (daily), 1 (weekly) or 2 (monthly by date). It
 * then colours the interval and the day list inside it. getRecurrentDesc either formats a plain
 * template or flattens that span to text. getRecurrentSummary wraps the result in a daily, weekly,
 * monthly or custom sentence. The join helpers used to build a template must be the same ones used
 * later to find that text again with indexOf.
 */
package com.sellelor.uc.biz.conf.recurrent;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DisplayStrings;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 功能描述：订阅会议通知描述。
 */
public class RecurrentHelper {
    /**
     * Plain-text variant that fills the "_sub" templates. Unknown types are logged and give an
     * empty string. startIndex and endIdex are not read.
     */
    public static String getRecurrentDesc(Context context, int type, int repeat_interval, List<Integer> daysOfMonth, List<String> daysOfWeek, int startIndex, int endIdex, boolean isShowSum) {
        String descString = "";
        switch (type) {
            case 0:
                // daily
                descString = context.getString(com.sellelor.uc.R.string.conf_period_daily_desc_sub, repeat_interval);
                if (isShowSum) {
                    // Pluralises by appending to the end of the formatted text, so the template
                    // has to end with the unit word. For example, interval 2 gives the template
                    // output followed by "s".
                    descString = descString + (repeat_interval > 1 ? "s" : "");
                }
                break;
            case 1:
                // weekly
                descString = context.getString(com.sellelor.uc.R.string.conf_period_weekly_desc_sub, repeat_interval, joinLocalizedNames(daysOfWeek));
                break;
            case 2:
                // monthly by date
                descString = context.getString(com.sellelor.uc.R.string.conf_period_monthlybydate_desc_sub, repeat_interval, joinIntegers(daysOfMonth, '、'));
                break;
            default:
                LogUtil.d("RecurrentHelper", "getRecurrentDesc->unknown recurrent recurrentType: %d", type);
        }

        return descString;
    }

    /**
     * Goes through the span builder and keeps only its characters, so the colour spans are
     * dropped. recurrentProperty must not be null.
     */
    public static String getRecurrentDesc(Context context, RecurrentConfProperty recurrentProperty, boolean isShowSum) {
        return getRecurrentDescSpan(context, recurrentProperty.recurrentType, recurrentProperty.interval,
                recurrentProperty.daysOfMonth, recurrentProperty.daysOfWeek, recurrentProperty.startIndex, recurrentProperty.endIndex, isShowSum).toString();
    }

    /**
     * 获取循环会议通知描述信息
     *
     * @param context       上下文
     * @param type          循环类型
     * @param repeat_interval   重复间隔
     * @param daysOfMonth   天（每月循环的会议）
     * @param daysOfWeek    周（周循环的会议）
     * @param isShowSum     是否按英文复数形式显示
     * @return SpannableString
     */
    public static SpannableString getRecurrentDescSpan(Context context, int type, int repeat_interval, List<Integer> daysOfMonth, List<String> daysOfWeek, int startIndex, int endIdex, boolean isShowSum) {
        // Stays an empty SpannableString for an unknown type, so callers get empty text rather
        // than null.
        String descString = "";
        SpannableString ss = new SpannableString(descString);
        switch (type) {
            case 0:
                // daily
                if (isShowSum) {
                    if (repeat_interval > 1) {
                        // String.replace changes every "day" in the output to "days". For example,
                        // interval 3 passes "3" into the template and then swaps the unit word.
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_daily_desc_1, repeat_interval + "").replace("day", "days");
                    } else {
                        // For an interval of 1 in the English form, an empty string takes the
                        // place of the number, so no digit appears in the text.
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_daily_desc_1, "");
                    }
                } else {
                    descString = context.getString(com.sellelor.uc.R.string.conf_period_daily_desc_1, repeat_interval + "");
                }
                // Finds the first occurrence of the interval's digits in the formatted text. When
                // the number was left out, this is -1.
                int dailyStart = descString.indexOf(repeat_interval + "");
                int dailyEnd = dailyStart + (repeat_interval + "").length();
                ss = new SpannableString(descString);
                // Colours the interval only when it was inserted. With isShowSum and interval 1
                // the start is -1, and setSpan would throw IndexOutOfBoundsException.
                if (!isShowSum || (isShowSum && repeat_interval > 1)) {
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), dailyStart, dailyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case 1:
                // weekly
                if (isShowSum) {
                    if (repeat_interval > 1) {
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_weekly_desc_1, repeat_interval + "", joinWithAnd(daysOfWeek, ", ")).replace("week", "weeks");
                    } else {
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_weekly_desc_1, "", joinWithAnd(daysOfWeek, ", "));
                    }
                } else {
                    descString = context.getString(com.sellelor.uc.R.string.conf_period_weekly_desc_1, repeat_interval + "", joinLocalizedNames(daysOfWeek));
                }

                // Same lookup as the daily case. It finds the first place where the interval's
                // digits appear.
                int weeklyStart = descString.indexOf(repeat_interval + "");
                int weeklyEnd = weeklyStart + (repeat_interval + "").length();

                // Rebuilds the day list with the same joiner used in the template above, so
                // indexOf can locate it. A list built another way would not be found.
                String weeksString = "";
                if (isShowSum) {
                    weeksString = joinWithAnd(daysOfWeek, ", ");
                } else {
                    weeksString = joinLocalizedNames(daysOfWeek);
                }
                int weekDaysStart = descString.indexOf(weeksString);
                int weekDaysEnd = weekDaysStart + weeksString.length();
                ss = new SpannableString(descString);
                if (!isShowSum || (isShowSum && repeat_interval > 1)) {
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), weeklyStart, weeklyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The day list is always coloured. An empty daysOfWeek gives "", which indexOf
                // finds at 0, so the span covers nothing.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), weekDaysStart, weekDaysEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                // monthly by date
                String sss = "";
                if (isShowSum) {
                    if (repeat_interval > 1) {
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_monthlybydate_desc_1, repeat_interval + "", joinOrdinals(daysOfMonth, ", ")).replace("month", "months");
                    } else {
                        descString = context.getString(com.sellelor.uc.R.string.conf_period_monthlybydate_desc_1, "", joinOrdinals(daysOfMonth, ", "));
                    }
                    // Keeps the exact day-list text that was put into the template, so it can be
                    // found and coloured below.
                    sss = joinOrdinals(daysOfMonth, ", ");
                } else {
                    descString = context.getString(com.sellelor.uc.R.string.conf_period_monthlybydate_desc_1, repeat_interval + "", joinIntegers(daysOfMonth, '、'));
                    sss = joinIntegers(daysOfMonth, '、');
                }
                int daysOfMonthStart = descString.indexOf(repeat_interval + "");
                int daysOfMonthEnd = daysOfMonthStart + (repeat_interval + "").length();
                // Start and end of the day-of-month list inside the text. For example, list "1、15"
                // found at 10 spans 10 to 14.
                int ssssss = descString.indexOf(sss);
                int sssss = sss.length() + ssssss;
                ss = new SpannableString(descString);
                if (!isShowSum || (isShowSum && repeat_interval > 1)) {
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), daysOfMonthStart, daysOfMonthEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), ssssss, sssss, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            default:
                LogUtil.d("RecurrentHelper", "getRecurrentDesc->unknown recurrent recurrentType: %d", type);
        }
        return ss;
    }

    /**
     * Uses "," as the default separator. For example, "1,15" becomes [1, 15].
     */
    public static List<Integer> parseIntList(String val) {
        return parseIntList(val, ",");
    }

    /**
     * Returns null, not an empty list, when ListUtil treats the input as empty. Any element that
     * is not a number throws NumberFormatException.
     */
    public static List<Integer> parseIntList(String val, String separator) {
        if (ListUtil.isEmpty(val)) {
            return null;
        }
        // String.split reads the separator as a regular expression and drops trailing empty
        // strings. A doubled comma, as in "1,,2", leaves an empty element, and Integer.valueOf
        // throws on it.
        String[] intArr = val.split(separator);
        if (ListUtil.isEmpty(intArr)) {
            return null;
        }
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < intArr.length; i++) {
            result.add(Integer.valueOf(intArr[i]));
        }
        return result;
    }


    public static List<String> parseStringList(String val) {
        return parseStringList(val, ",");
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the split array, so add or remove on the
     * result throws UnsupportedOperationException.
     */
    public static List<String> parseStringList(String val, String separator) {
        if (ListUtil.isEmpty(val)) {
            return null;
        }
        String[] intArr = val.split(separator);
        return Arrays.asList(intArr);
    }

    public static String joinStrings(List<String> items) {
        return joinStrings(items, ',');
    }

    /**
     * Appends a separator after every item and then cuts the last one off. For example, ["a","b"]
     * becomes "a,b," and then "a,b". An empty list gives "".
     */
    public static String joinStrings(List<String> items, char separator) {
        if (ListUtil.isEmpty(items)) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer();
        for (String i : items) {
            sbuf.append(i).append(separator);
        }
        if (sbuf.length() > 0) {
            return sbuf.substring(0, sbuf.length() - 1);
        }
        return sbuf.toString();
    }

    /**
     * Each key is turned into its localized day name first. A key that is not found becomes an
     * empty name, so two separators end up side by side.
     */
    public static String joinLocalizedNames(List<String> items, char separator) {
        if (ListUtil.isEmpty(items)) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer();
        for (String i : items) {
            i = toLocalWeek(i);
            sbuf.append(i).append(separator);
        }
        if (sbuf.length() > 0) {
            return sbuf.substring(0, sbuf.length() - 1);
        }
        return sbuf.toString();
    }

    /**
     * Builds an English list whose last two entries are joined by " and ". For example, three keys
     * give "A, B and C", and two give "A and B", because no separator follows index size-2.
     */
    public static String joinWithAnd(List<String> items, String separator) {
        if (ListUtil.isEmpty(items)) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer();
        if (items.size() == 1) {
            sbuf.append(toLocalWeek(items.get(0)));
        } else {
            for (int i = 0; i < items.size() - 1; i++) {
                sbuf.append(toLocalWeek(items.get(i)));
                if (i != items.size() - 2) {
                    sbuf.append(separator);
                }
            }
            sbuf.append(" and ");
            sbuf.append(toLocalWeek(items.get(items.size() - 1)));
        }
        return sbuf.toString();
    }

    public static String joinLocalizedNames(List<String> items) {
        return joinLocalizedNames(items, '、');
    }

    /**
     * Returns null for an empty input, like the other list converters here. Otherwise, each key
     * maps to its localized name, or "" when it is unknown.
     */
    public static List<String> toLocalWeeks(List<String> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<String> results = new ArrayList<String>(items.size());
        for (String i : items) {
            results.add(toLocalWeek(i));
        }
        return results;
    }

    //将星期标识转换为本地化的星期名称，未找到时返回空串
    public static String toLocalWeek(String day) {
        // The position in RecurrentConfProperty.WEEK_KEYS is used as the index into R.array.week, so both
        // arrays must list days in the same order. A null day matches nothing.
        int index = -1;
        for (int i = 0; i < RecurrentConfProperty.WEEK_KEYS.length; i++) {
            if (RecurrentConfProperty.WEEK_KEYS[i].equals(day)) {
                index = i;
                break;
            }
        }
        return getWeekName(index);
    }

    /**
     * A negative index gives an empty name. An index at or past the length of R.array.week throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getWeekName(int index) {
        String week = "";
        if (index >= 0) {
            // Reads resources through the application singleton, not a caller's Context, so the
            // names follow the application's current configuration.
            week = MyApplication.getInstance().getResources().getStringArray(R.array.week)[index];
        }
        return week;
    }

    /**
     * The items are indexes into R.array.week. A null element throws NullPointerException when it
     * is unboxed.
     */
    public static List<String> toWeekNames(List<Integer> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<String> results = new ArrayList<String>(items.size());
        for (Integer i : items) {
            results.add(getWeekName(i));
        }
        return results;
    }

    /**
     * Shifts each value down by one, turning 1-based positions into 0-based ones. For example, [1,
     * 7] becomes [0, 6].
     */
    public static List<Integer> toZeroBased(List<Integer> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<Integer> results = new ArrayList<Integer>(items.size());
        for (Integer i : items) {
            results.add(i - 1);
        }
        return results;
    }

    /**
     * Shifts each value up by one, the inverse of toZeroBased. For example, [0, 6] becomes [1, 7].
     */
    public static List<Integer> toOneBased(List<Integer> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<Integer> results = new ArrayList<Integer>(items.size());
        for (Integer i : items) {
            results.add(i + 1);
        }
        return results;
    }

    /**
     * Items are zero-based indexes into RecurrentConfProperty.WEEK_KEYS. An out-of-range value throws.
     */
    public static List<String> toWeekKeys(List<Integer> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<String> results = new ArrayList<String>(items.size());
        for (Integer i : items) {
            results.add(RecurrentConfProperty.WEEK_KEYS[i]);
        }
        return results;
    }

    /**
     * Maps each week key to its position in WEEK_KEYS, the inverse of toWeekKeys. Unknown keys are
     * dropped, so the result can be shorter than the input. A null element throws
     * NullPointerException.
     */
    public static List<Integer> toWeekIndexes(List<String> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        List<Integer> results = new ArrayList<Integer>(items.size());
        for (String i : items) {
            int index = -1;
            for (int j = 0; j < RecurrentConfProperty.WEEK_KEYS.length; j++) {
                if (i.equals(RecurrentConfProperty.WEEK_KEYS[j])) {
                    index = j;
                    break;
                }
            }
            if (index >= 0) {
                results.add(index);
            }
        }
        return results;
    }

    /**
     * Same trailing-separator trimming as joinStrings, applied to numbers.
     */
    public static String joinIntegers(List<Integer> items, char separator) {
        if (ListUtil.isEmpty(items)) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer();
        for (Integer i : items) {
            sbuf.append(i).append(separator);
        }
        if (sbuf.length() > 0) {
            return sbuf.substring(0, sbuf.length() - 1);
        }
        return sbuf.toString();
    }

    /**
     * Each day number is used directly as an index into DisplayStrings.daySuffixes. For example,
     * day 31 needs an array of at least 32 entries. [1, 15] gives "1" plus suffix[1], then " and
     * ", then "15" plus suffix[15].
     */
    public static String joinOrdinals(List<Integer> items, String separator) {
        if (ListUtil.isEmpty(items)) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer();
        if (items.size() == 1) {
            sbuf.append(items.get(0));
            sbuf.append(DisplayStrings.daySuffixes[items.get(0)]);
        } else {
            for (int i = 0; i < items.size() - 1; i++) {
                sbuf.append(items.get(i));
                sbuf.append(DisplayStrings.daySuffixes[items.get(i)]);
                if (i != items.size() - 2) {
                    sbuf.append(separator);
                }
            }
            sbuf.append(" and ");
            sbuf.append(items.get(items.size() - 1));
            sbuf.append(DisplayStrings.daySuffixes[items.get(items.size() - 1)]);
        }
        return sbuf.toString();
    }

    public static String joinIntegers(List<Integer> items) {
        return joinIntegers(items, ',');
    }

    /**
     * 获取循环信息
     */
    public static String getRecurrentSummary(Context context, RecurrentConfProperty recurrentProperty,
                                             Calendar startTime, boolean isShowSum) {

        // A null property means no recurrence, so the default period text is returned.
        if (recurrentProperty == null) {
            return context.getString(R.string.add_conference_default_peroid_property);
        }
        // The description is built before the branches, but only the weekly, monthly and custom
        // sentences use it.
        String repeatSummary = RecurrentHelper.getRecurrentDesc(context, recurrentProperty.recurrentType, recurrentProperty.interval, recurrentProperty.daysOfMonth,
                recurrentProperty.daysOfWeek, 0, 0, isShowSum);

        // The checks are order-dependent. Daily is tested first and returns fixed text, whatever
        // the interval. Weekly and monthly are then tested against startTime, and anything else
        // falls through to the custom description.
        if (recurrentProperty.isDaily()) {
            return context.getString(R.string.add_conference_peroid_property_daily);
        }
        if (recurrentProperty.isPerWeek(startTime)) {
            return context.getString(R.string.conf_period_per_weekly_desc, repeatSummary);
        }
        if (recurrentProperty.isPerMonth(startTime)) {
            return context.getString(R.string.conf_period_per_monthly_desc, repeatSummary);
        }
        return context.getString(R.string.conf_period_customer_desc, repeatSummary);
    }
}
