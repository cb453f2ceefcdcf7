/*
 * Carries a user id with a start and end time, and prints them for logging.
 */
package com.sellelor.uc.biz.conf;

public class ConfUpdateTime {
    public int userId;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return " ConfUpdateTime : userId= " + userId + ",startTime = " + startTime + ",endTime=" + endTime;
    }
}
