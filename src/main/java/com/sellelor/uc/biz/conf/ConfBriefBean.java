/*
 * Brief conference timing record whose natural order is by creation time, with the id breaking
 * ties.
 */
package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * 会议简报信息
 */

public class ConfBriefBean implements Serializable, Comparable<ConfBriefBean> {

    public long id;
    public long createTime;
    public long startTime;
    public long endTime;
    public long updateTime;

    @Override
    public int compareTo(ConfBriefBean other) {
        return compareByTime(other);
    }

    /**
     * Orders ascending. For example, equal createTime 100 with ids 3 and 5 gives -1 for the first;
     * the result is 0 only when both fields match.
     */
    public int compareByTime(ConfBriefBean other) {
        if (this.createTime < other.createTime) {
            return -1;
        } else if (this.createTime > other.createTime) {
            return 1;
        } else {
            if (this.id < other.id) {
                return -1;
            } else if (this.id > other.id) {
                return 1;
            }
        }
        return 0;
    }
}
