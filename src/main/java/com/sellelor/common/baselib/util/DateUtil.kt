/*
 * Finds the local-midnight second for an instant from the default time zone's offset, then treats
 * two millisecond instants as one day when they are under a day apart and share that midnight.
 */
package com.sellelor.common.baselib.util

import java.util.TimeZone

object DateUtil {

    private const val TAG = "DateUtil"
    private const val SECONDS_IN_DAY = 60 * 60 * 24
    private const val MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY

    @JvmStatic
    fun isSameDayOfMillis(ms1: Long, ms2: Long): Boolean {
        val interval = Math.abs(ms1 - ms2)
        // Both values are divided by 1000 because getSomeDay00Time takes seconds.
        val day1 = getSomeDay00Time(ms1 / 1000)
        val day2 = getSomeDay00Time(ms2 / 1000)
        return (interval < MILLIS_IN_DAY) && (day1 == day2)
    }


    /**
     * @param someDaySeconds
     * @return 当天零点的时间戳，单位：秒
     */
    fun getSomeDay00Time(someDaySeconds: Long): Long {
        LogUtil.d(TAG, "timezone: " + TimeZone.getDefault())
        // The offset applies at that instant, daylight saving included; at UTC+8 with 1000
        // seconds, (1000+28800)%86400=29800, so midnight is 1000-29800=-28800.
        val offsetSeconds = TimeZone.getDefault().getOffset(someDaySeconds * 1000) / 1000
        LogUtil.d(TAG, "someDaySeconds: $someDaySeconds, offsetSeconds: $offsetSeconds")
        return someDaySeconds - (someDaySeconds + offsetSeconds) % SECONDS_IN_DAY
    }

}
