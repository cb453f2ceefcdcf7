package com.sellelor.uc.biz.conf.recurrent;

import android.text.TextUtils;

import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Expands a recurrent conference into its occurrences, from its start (conference.startTime,
 * seconds) by its RecurrentConfProperty, less its excluded occurrences.
 */
public class RecurrentConfCalculator {
    /** Without an end, a series is expanded this far past its start. */
    static final long DEFAULT_SPAN_SECONDS = 366L * 24 * 3600;
    /** No series is expanded to more occurrences than this. */
    static final int MAX_OCCURRENCES = 1000;

    private static final RecurrentConfCalculator INSTANCE = new RecurrentConfCalculator();

    public static RecurrentConfCalculator getInstance() {
        return INSTANCE;
    }

    /**
     * The occurrences that start up to endTime (seconds; 0: up to the series' own end, or a year
     * past its start when it has none). An ordinary conference gives an empty list.
     */
    public List<RecurrentConfTime> calculateRecurrentTimes(Conference conf, long endTime) {
        List<RecurrentConfTime> result = new ArrayList<RecurrentConfTime>();
        if (conf == null || !conf.isRecurrent || conf.recurrentProperty == null) {
            return result;
        }
        long duration = Math.max(0, conf.endTime - conf.startTime);
        long bound = endTime > 0 ? endTime : conf.startTime + DEFAULT_SPAN_SECONDS;
        for (long start : expand(conf, bound)) {
            result.add(new RecurrentConfTime(conf.eventId, start, start + duration));
        }
        return result;
    }

    /**
     * The start of the occurrence that runs now or comes next; the last occurrence when the
     * series is over; the conference's own start when it is not recurrent or has none.
     */
    public long calculateStartTime(Conference conf) {
        return calculateStartTime(conf, System.currentTimeMillis() / 1000);
    }

    /**
     * The occurrence that runs at now (seconds; 0: the present time) or comes next, with the
     * series' event id.
     */
    public RecurrentConfTime calculateLatest(Conference conf, long now) {
        long start = calculateStartTime(conf, now > 0 ? now : System.currentTimeMillis() / 1000);
        return new RecurrentConfTime(conf.eventId, start, start + Math.max(0, conf.endTime - conf.startTime));
    }

    long calculateStartTime(Conference conf, long now) {
        if (conf == null) {
            return 0;
        }
        if (!conf.isRecurrent || conf.recurrentProperty == null) {
            return conf.startTime;
        }
        long duration = Math.max(0, conf.endTime - conf.startTime);
        long last = conf.startTime;
        long bound = Math.max(now, conf.startTime) + DEFAULT_SPAN_SECONDS * Math.max(1, conf.recurrentProperty.interval);
        for (long start : expand(conf, bound)) {
            if (start + duration >= now) {
                return start;
            }
            last = start;
        }
        return last;
    }

    /** Occurrence starts up to bound, in order, less the excluded ones. */
    List<Long> expand(Conference conf, long bound) {
        RecurrentConfProperty p = conf.recurrentProperty;
        List<Long> starts = new ArrayList<Long>();
        int interval = Math.max(1, p.interval);
        long until = bound;
        if (p.endDate > 0) {
            // the end date counts as a whole day
            until = Math.min(until, endOfDay(p.endDate, conf.timezone));
        }
        Calendar base = Calendar.getInstance(zoneOf(conf.timezone));
        base.setTimeInMillis(conf.startTime * 1000);
        int produced = 0;
        for (int period = 0; produced < MAX_OCCURRENCES; period += interval) {
            List<Long> candidates = candidates(p, base, period);
            if (candidates == null) {
                break;
            }
            boolean past = false;
            for (long start : candidates) {
                if (start < conf.startTime) {
                    continue;
                }
                if (start > until || (p.repeatCount > 0 && produced >= p.repeatCount) || produced >= MAX_OCCURRENCES) {
                    past = true;
                    break;
                }
                starts.add(start);
                produced++;
            }
            if (past) {
                break;
            }
            if (candidates.isEmpty() && periodStart(p, base, period) > until) {
                break;
            }
        }
        Set<Long> excluded = new HashSet<Long>();
        if (conf.reConfExcludeList != null) {
            for (RecurrentConfExclude exclude : conf.reConfExcludeList) {
                excluded.add(exclude.excludeTime);
            }
        }
        List<Long> result = new ArrayList<Long>(starts.size());
        for (Long start : starts) {
            if (!excluded.contains(start)) {
                result.add(start);
            }
        }
        return result;
    }

    /** Starts (seconds, sorted) that the rule gives in the period-th day/week/month/year; null for an unknown rule. */
    private List<Long> candidates(RecurrentConfProperty p, Calendar base, int period) {
        List<Long> list = new ArrayList<Long>();
        Calendar c = (Calendar) base.clone();
        switch (p.recurrentType) {
            case RecurrentConfProperty.TYPE_DAILY:
                c.add(Calendar.DAY_OF_MONTH, period);
                list.add(c.getTimeInMillis() / 1000);
                break;
            case RecurrentConfProperty.TYPE_WEEKLY: {
                c.add(Calendar.WEEK_OF_YEAR, period);
                List<Integer> days = p.getWeekDayIndexes();
                if (days.isEmpty()) {
                    days.add(base.get(Calendar.DAY_OF_WEEK) - 1);
                }
                Collections.sort(days);
                int baseDay = c.get(Calendar.DAY_OF_WEEK) - 1;
                for (int day : days) {
                    Calendar d = (Calendar) c.clone();
                    d.add(Calendar.DAY_OF_MONTH, day - baseDay);
                    list.add(d.getTimeInMillis() / 1000);
                }
                break;
            }
            case RecurrentConfProperty.TYPE_MONTHLY: {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, period);
                List<Integer> days = p.daysOfMonth == null ? new ArrayList<Integer>() : new ArrayList<Integer>(p.daysOfMonth);
                if (days.isEmpty()) {
                    days.add(base.get(Calendar.DAY_OF_MONTH));
                }
                Collections.sort(days);
                int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day : days) {
                    if (day >= 1 && day <= max) {
                        Calendar d = (Calendar) c.clone();
                        d.set(Calendar.DAY_OF_MONTH, day);
                        list.add(d.getTimeInMillis() / 1000);
                    }
                }
                break;
            }
            case RecurrentConfProperty.TYPE_YEARLY: {
                int month = p.monthOfYear > 0 ? p.monthOfYear - 1 : base.get(Calendar.MONTH);
                int day = p.dayOfMonth > 0 ? p.dayOfMonth : base.get(Calendar.DAY_OF_MONTH);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.YEAR, period);
                c.set(Calendar.MONTH, month);
                if (day <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    c.set(Calendar.DAY_OF_MONTH, day);
                    list.add(c.getTimeInMillis() / 1000);
                }
                break;
            }
            default:
                return null;
        }
        return list;
    }

    /** Start of the period-th month or year, to stop expanding a rule that gives no day in it. */
    private long periodStart(RecurrentConfProperty p, Calendar base, int period) {
        Calendar c = (Calendar) base.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(p.recurrentType == RecurrentConfProperty.TYPE_YEARLY ? Calendar.YEAR : Calendar.MONTH, period);
        return c.getTimeInMillis() / 1000;
    }

    private static long endOfDay(long seconds, String timezone) {
        Calendar c = Calendar.getInstance(zoneOf(timezone));
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static TimeZone zoneOf(String timezone) {
        return TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
    }
}
