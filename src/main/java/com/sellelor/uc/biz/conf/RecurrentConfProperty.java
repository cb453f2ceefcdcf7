/*
 * Serializable holder of a recurring meeting's repeat rule, read by RecurrentHelper to build its
 * text description.
 */
package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * 周期性会议属性信息
 * 
 */
public class RecurrentConfProperty implements Serializable {
    private static final long serialVersionUID = -6858992652593326119L;

    /**
     * RecurrentHelper chooses the description form from values 0 to 5, and any other value gives
     * an empty description.
     */
    public int frequence;
    public int interval;
    public int weekOfMonth;
    public int dayOfMonth;
    /**
     * RecurrentHelper shows bit 0x01 as Sunday, rising in order to 0x40 as Saturday.
     */
    public int dayOfWeekMask;
    public int monthOfYear;

    public int repeatTimes;
    public long repeatUntilTime;
    public long oriStartTime;

    @Override
    public String toString() {
        return "RecurrentConfProperty [frequence=" + frequence + ", interval=" + interval + ", weekOfMonth="
                + weekOfMonth + ", dayOfMonth=" + dayOfMonth + ", dayOfWeekMask=" + dayOfWeekMask + ", monthOfYear="
                + monthOfYear + ", repeatTimes=" + repeatTimes + ", repeatUntilTime=" + repeatUntilTime + "]";
    }
}
