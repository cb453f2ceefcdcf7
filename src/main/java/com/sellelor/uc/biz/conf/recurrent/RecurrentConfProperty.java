package com.sellelor.uc.biz.conf.recurrent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Recurrence rule of a conference: every interval days (type daily), weeks on the given week days
 * (weekly), months on the given days of the month (monthly) or years on a date (yearly). Times
 * are in seconds.
 */
public class RecurrentConfProperty implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_DAILY = 0;
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_MONTHLY = 2;
    public static final int TYPE_YEARLY = 4;

    /** Week day keys as sent in "byday", index 0 is Sunday (Calendar.DAY_OF_WEEK - 1). */
    public static final String[] WEEK_KEYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /** TYPE_DAILY, TYPE_WEEKLY, TYPE_MONTHLY or TYPE_YEARLY. */
    public int recurrentType;
    /** "daily", "weekly", "monthly" or "yearly" (the server's frequency). */
    public String frequency;
    public int interval = 1;
    /** Week day keys of a weekly rule (WEEK_KEYS). */
    public List<String> daysOfWeek;
    /** Days (1-31) of a monthly rule. */
    public List<Integer> daysOfMonth;
    /** Date of a yearly rule: month (1-12) and day of month. */
    public int monthOfYear;
    public int dayOfMonth;
    /** Week of the month and day of the week (1 = Sunday) of a monthly-by-week rule. */
    public int weekOfMonth;
    public int dayOfWeek;
    /** Start of the series, in seconds. */
    public long startTime;
    /** Last day of the series in seconds, 0 when open. */
    public long endDate;
    /** Number of occurrences, 0 when open. */
    public int repeatCount;
    /** Highlighted span of the rule's description. */
    public int startIndex;
    public int endIndex;

    private static final String[] FREQUENCIES = {"daily", "weekly", "monthly", null, "yearly"};

    public static String frequencyOf(int type) {
        return type >= 0 && type < FREQUENCIES.length ? FREQUENCIES[type] : null;
    }

    /**
     * The preset rules of the repeat screen: every day, every week on the start's week day, every
     * month on the start's day, every year on the start's date.
     */
    public static RecurrentConfProperty create(int type, long startSeconds) {
        RecurrentConfProperty property = new RecurrentConfProperty();
        property.recurrentType = type;
        property.frequency = frequencyOf(type);
        property.interval = 1;
        property.startTime = startSeconds;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startSeconds * 1000);
        if (type == TYPE_WEEKLY) {
            property.daysOfWeek = new ArrayList<String>(1);
            property.daysOfWeek.add(WEEK_KEYS[start.get(Calendar.DAY_OF_WEEK) - 1]);
        } else if (type == TYPE_MONTHLY) {
            property.daysOfMonth = new ArrayList<Integer>(1);
            property.daysOfMonth.add(start.get(Calendar.DAY_OF_MONTH));
        } else if (type == TYPE_YEARLY) {
            property.monthOfYear = start.get(Calendar.MONTH) + 1;
            property.dayOfMonth = start.get(Calendar.DAY_OF_MONTH);
        }
        return property;
    }

    public boolean isDaily() {
        return recurrentType == TYPE_DAILY;
    }

    public boolean isWeekly() {
        return recurrentType == TYPE_WEEKLY;
    }

    public boolean isMonthly() {
        return recurrentType == TYPE_MONTHLY;
    }

    public boolean isYearly() {
        return recurrentType == TYPE_YEARLY;
    }

    /** Daily, every single day. */
    public boolean isEveryDay() {
        return isDaily() && interval == 1;
    }

    /** Every week, on the week day of start only. */
    public boolean isPerWeek(Calendar start) {
        return isWeekly() && interval == 1 && start != null && daysOfWeek != null && daysOfWeek.size() == 1
                && WEEK_KEYS[start.get(Calendar.DAY_OF_WEEK) - 1].equals(daysOfWeek.get(0));
    }

    /** Every month, on the day of month of start only. */
    public boolean isPerMonth(Calendar start) {
        return isMonthly() && interval == 1 && start != null && daysOfMonth != null && daysOfMonth.size() == 1
                && daysOfMonth.get(0) == start.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The rule in the numbering of calendar files: 0 daily, 1 weekly, 2 monthly by date, 3 monthly
     * by week (weekOfMonth set), 4 yearly by date, 5 yearly by week.
     */
    public int getFrequence() {
        if ((isMonthly() || isYearly()) && weekOfMonth > 0) {
            return recurrentType + 1;
        }
        return recurrentType;
    }

    public void setFrequence(int frequence) {
        recurrentType = frequence == 3 || frequence == 5 ? frequence - 1 : frequence;
        frequency = frequencyOf(recurrentType);
    }

    /** Week days as a bit mask, bit i for WEEK_KEYS[i]: Monday, Wednesday and Friday give 42. */
    public int getDayOfWeekMask() {
        int mask = 0;
        for (int index : getWeekDayIndexes()) {
            mask |= 1 << index;
        }
        return mask;
    }

    public void setDayOfWeekMask(int mask) {
        daysOfWeek = new ArrayList<String>();
        for (int i = 0; i < WEEK_KEYS.length; i++) {
            if (((mask >> i) & 1) == 1) {
                daysOfWeek.add(WEEK_KEYS[i]);
            }
        }
    }

    /** Week days as "MO,WE" (empty when there are none). */
    public String getWeekDayStr() {
        return join(daysOfWeek);
    }

    /** Days of month as "1,15" (empty when there are none). */
    public String getMonthDayStr() {
        return join(daysOfMonth);
    }

    private static String join(List<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** Zero-based week day indexes (0 = Sunday) of daysOfWeek; unknown keys are dropped. */
    public List<Integer> getWeekDayIndexes() {
        List<Integer> result = new ArrayList<Integer>();
        if (daysOfWeek != null) {
            for (String key : daysOfWeek) {
                for (int i = 0; i < WEEK_KEYS.length; i++) {
                    if (WEEK_KEYS[i].equalsIgnoreCase(key)) {
                        result.add(i);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** Same rule (the span indexes and the start do not count). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecurrentConfProperty)) {
            return false;
        }
        RecurrentConfProperty other = (RecurrentConfProperty) o;
        return recurrentType == other.recurrentType && interval == other.interval
                && monthOfYear == other.monthOfYear && dayOfMonth == other.dayOfMonth
                && weekOfMonth == other.weekOfMonth && dayOfWeek == other.dayOfWeek
                && endDate == other.endDate && repeatCount == other.repeatCount
                && getWeekDayStr().equals(other.getWeekDayStr()) && getMonthDayStr().equals(other.getMonthDayStr());
    }

    @Override
    public int hashCode() {
        int h = recurrentType;
        h = h * 31 + interval;
        h = h * 31 + getWeekDayStr().hashCode();
        h = h * 31 + getMonthDayStr().hashCode();
        h = h * 31 + (int) (endDate ^ (endDate >>> 32));
        return h * 31 + repeatCount;
    }

    @Override
    public RecurrentConfProperty clone() {
        try {
            RecurrentConfProperty copy = (RecurrentConfProperty) super.clone();
            copy.daysOfWeek = daysOfWeek == null ? null : new ArrayList<String>(daysOfWeek);
            copy.daysOfMonth = daysOfMonth == null ? null : new ArrayList<Integer>(daysOfMonth);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The days of an iCalendar rule as daysOfWeek keys ("MO", ...), without their week offsets. */
    public List<String> toList(net.fortuna.ical4j.model.WeekDayList days) {
        List<String> result = new ArrayList<String>();
        for (Object day : days) {
            result.add(((net.fortuna.ical4j.model.WeekDay) day).getDay());
        }
        return result;
    }

    /** The month days of an iCalendar rule as daysOfMonth. */
    public List<Integer> toList(net.fortuna.ical4j.model.NumberList numbers) {
        List<Integer> result = new ArrayList<Integer>();
        for (Object number : numbers) {
            result.add((Integer) number);
        }
        return result;
    }

    @Override
    public String toString() {
        return "RecurrentConfProperty [recurrentType=" + recurrentType + ", frequency=" + frequency + ", interval="
                + interval + ", daysOfWeek=" + daysOfWeek + ", daysOfMonth=" + daysOfMonth + ", monthOfYear="
                + monthOfYear + ", dayOfMonth=" + dayOfMonth + ", startTime=" + startTime + ", endDate=" + endDate
                + ", repeatCount=" + repeatCount + "]";
    }
}
