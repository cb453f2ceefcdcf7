package com.sellelor.uc.base.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Festivals of the calendar headers: solar ones by their MMdd date, lunar ones by their lunar MMdd
 * date, and the lunar date of a day from the platform's Chinese calendar.
 */
public class ChinaCalendarUtil
{
    private static final Map<String, String> SOLAR_FESTIVALS = new HashMap<String, String>();
    private static final Map<String, String> LUNAR_FESTIVALS = new HashMap<String, String>();

    static
    {
        SOLAR_FESTIVALS.put("0101", "元旦");
        SOLAR_FESTIVALS.put("0214", "情人节");
        SOLAR_FESTIVALS.put("0308", "妇女节");
        SOLAR_FESTIVALS.put("0312", "植树节");
        SOLAR_FESTIVALS.put("0501", "劳动节");
        SOLAR_FESTIVALS.put("0504", "青年节");
        SOLAR_FESTIVALS.put("0601", "儿童节");
        SOLAR_FESTIVALS.put("0701", "建党节");
        SOLAR_FESTIVALS.put("0801", "建军节");
        SOLAR_FESTIVALS.put("0910", "教师节");
        SOLAR_FESTIVALS.put("1001", "国庆节");
        SOLAR_FESTIVALS.put("1225", "圣诞节");

        LUNAR_FESTIVALS.put("0101", "春节");
        LUNAR_FESTIVALS.put("0115", "元宵节");
        LUNAR_FESTIVALS.put("0505", "端午节");
        LUNAR_FESTIVALS.put("0707", "七夕");
        LUNAR_FESTIVALS.put("0815", "中秋节");
        LUNAR_FESTIVALS.put("0909", "重阳节");
        LUNAR_FESTIVALS.put("1208", "腊八节");
    }

    /** Solar festival of a MMdd date, e.g. "1001"; null when there is none. */
    public static String search(String monthDay)
    {
        return SOLAR_FESTIVALS.get(monthDay);
    }

    /** Lunar festival of a lunar MMdd date, e.g. "0815"; null when there is none. */
    public static String chinaDateSearch(String lunarMonthDay)
    {
        return LUNAR_FESTIVALS.get(lunarMonthDay);
    }

    /**
     * Lunar year, month (1-12) and day of a solar date (month 1-12). All 0 where the platform has no
     * Chinese calendar (before Android 7.0).
     */
    public static long[] calElement(int year, int month, int day)
    {
        long[] element = new long[3];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            android.icu.util.GregorianCalendar solar = new android.icu.util.GregorianCalendar(year, month - 1, day);
            android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(solar.getTime());
            element[0] = lunar.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR);
            element[1] = lunar.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            element[2] = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        }
        return element;
    }
}
