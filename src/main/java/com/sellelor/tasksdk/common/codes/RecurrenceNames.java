package com.sellelor.tasksdk.common.codes;

/**
 * Names used in meeting recurrence rules.
 */
public class RecurrenceNames {
    /**
     * Week day codes of a recurrence rule, in the order of the week array resource (Sunday first).
     */
    public final static String[] WEEK_DAY_NAMES = new String[] {
            "SU", "MO", "TU", "WE", "TH", "FR", "SA"
    };

    /**
     * English ordinal suffix of each day of the month, indexed by the day (0 to 31).
     */
    public final static String[] DAY_SUFFIXES = new String[] {
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "st"
    };
}
