package com.sellelor.uc.biz.conf.recurrent;

import java.io.Serializable;

/**
 * One occurrence of a recurrent conference: the series' event id and the occurrence's start and
 * end, in seconds.
 */
public class RecurrentConfTime implements Serializable {
    private static final long serialVersionUID = 1L;

    public long eventId;
    public long startTime;
    public long endTime;

    public RecurrentConfTime() {
    }

    public RecurrentConfTime(long eventId, long startTime, long endTime) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "RecurrentConfTime [eventId=" + eventId + ", startTime=" + startTime + ", endTime=" + endTime + "]";
    }
}
