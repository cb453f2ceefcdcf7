package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.log.LogUtil;

/**
 * Used to cache the conf sync time range (startTime, endTime).
 */
public class ConfSyncInfo
{
    private static final String TAG = "ConfSyncInfo";

    /**
     * Integer.MAX_VALUE widened to long, so this is 2147483647.
     */
    public static final long MAX_END_TIME = Integer.MAX_VALUE;

    // start time
    private long startTime;

    // end time
    private long endTime;

    public ConfSyncInfo(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Merges the given range into the cached one when they intersect
     * @param st start time
     * @param et end time
     */
    public void cache(long st, long et)
    {
        // 直接保存
        if (startTime <= 0 && endTime <= 0)
        {
            // Both bounds <= 0 marks an empty cache, as after clear(). The first range is stored
            // as given, even if st > et.
            startTime = st;
            endTime = et;
            LogUtil.i(TAG, "cache->direct cache param of startTime[%d], endTime[%d]", st, et);
            return;
        }

        // 不相交跳过
        if (st > endTime || et < startTime)
        {
            LogUtil.i(TAG, "cache->no intersection,this[%d~%d],param[%d~%d]", startTime, endTime, st, et);
            return;
        }

        // 取并集
        startTime = Math.min(st, startTime);
        // Union of touching or overlapping ranges. Cached [10,20] plus (15,30) gives [10,30], and
        // (20,25) gives [10,25]. (25,30) was skipped above.
        endTime = Math.max(et, endTime);
    }

    /**
     * Resets the cached range
     */
    public void clear()
    {
        // Zeroing both bounds makes the next cache() store its range directly.
        endTime = 0;
        startTime = 0;
        LogUtil.i(TAG, "clear");
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    @Override
    public String toString()
    {
        return "ConfSyncInfo [startTime=" + startTime + ", endTime=" + endTime + "]";
    }

}
