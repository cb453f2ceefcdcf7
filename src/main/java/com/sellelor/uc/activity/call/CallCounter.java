/*
 * Plain holder for one party's missed, dialed and received call counts and the timestamp of the
 * latest call.
 */
package com.sellelor.uc.activity.call;

public class CallCounter {
    public int missedCount;   //未接来电数量
    public int dialedCount;   //呼出数量
    public int receivedCount;
    public long lastCallTime = 0; // 最后通话时间戳
}
