package com.sellelor.uc.base.common;

/**
 * 界面上拼接显示用的固定文字
 */
public class DisplayStrings {

    /**
     * English ordinal suffixes indexed by the day of the month (1 gives "st", 22 "nd", 13 "th"); index
     * 0 is unused. Used when a monthly repeat lists its days ("1st, 2nd and 15th").
     */
    public static final String[] daySuffixes = { "", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th",
            "th", "th", "st" };
}
