package com.sellelor.uc.biz.conf.recurrent;

import java.io.Serializable;

/**
 * One occurrence taken out of a recurrent conference (cancelled or moved): the series' event id
 * and the start of the occurrence, in seconds.
 */
public class RecurrentConfExclude implements Serializable {
    private static final long serialVersionUID = 1L;

    public long eventId;
    public long excludeTime;

    public RecurrentConfExclude() {
    }

    public RecurrentConfExclude(long eventId, long excludeTime) {
        this.eventId = eventId;
        this.excludeTime = excludeTime;
    }

    @Override
    public String toString() {
        return "RecurrentConfExclude [eventId=" + eventId + ", excludeTime=" + excludeTime + "]";
    }
}
