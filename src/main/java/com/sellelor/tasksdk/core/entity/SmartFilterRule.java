/*
 * Holds the conditions of a smart task filter read from JSON, with unknown keys skipped. Raw
 * fields keep the stored values, while the get...Condition methods turn sentinel values into
 * concrete query values, such as a negative user id into the current user's id from UserSession.
 * The is... methods read byte flags where only 1 means true.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.core.UserSession;

@JsonIgnoreProperties(ignoreUnknown = true) // 忽略json文件中新增的字段
public class SmartFilterRule {
    @JsonIgnore
    public boolean isMyTask;

    @JsonProperty("atten_mem_id")
    public long attentionId; // 关注人

    @JsonProperty("group_by")
    public byte groupBy;
    /**
     * Each check matches one groupBy code, 1, 2, 3 or 5; any other value, 4 included, makes all
     * four return false.
     */
    public boolean isGroupByMf() {
        return groupBy == 1;
    }
    public boolean isGroupByDate() {
        return groupBy == 2;
    }
    public boolean isGroupByExecutor() {
        return groupBy == 3;
    }
    public boolean isGroupByConf() {
        return groupBy == 5;
    }

    @JsonProperty("start_time")
    public long startTime; // 创建时间大于等于
    @JsonProperty("end_time")
    public long endTime; // 创建时间小于等于

    @JsonProperty("duration")
    public long duration; // 时长，结束时间未设置时使用

    @JsonProperty("is_star")
    public byte isStar;
    @JsonProperty("is_complete")
    public byte isComplete;

    @JsonProperty("is_calendar")
    public byte isCalendar;
    @JsonProperty("is_show_expired")
    public byte isShowExpired;

    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("executor_id")
    public long executorId; // 负责人

    @JsonProperty("mf_id")
    public long mfId;

    public long getCreatorIdCondition() {
        // A negative creatorId, such as -1, stands for the current user; 0 and positive ids are
        // returned unchanged, and executorId follows the same rule below.
        return creatorId < 0 ? UserSession.getInstance().getUserId() : creatorId;
    }

    public long getExecutorIdCondition() {
        return executorId < 0 ? UserSession.getInstance().getUserId() : executorId;
    }

    public long getAttentionIdCondition() {
        return attentionId;
    }

    public long getStartTimeCondition() {
        // A negative startTime is replaced by DateTimeUtils2.todayStartMillis(); 0 and positive
        // values pass through.
        return startTime < 0 ?  DateTimeUtils2.todayStartMillis() : startTime;
    }

    /**
     * Without a positive endTime, a positive duration sets the end to start plus duration minus
     * 1000 ms: a start of 1,000,000 with duration 86,400,000 gives 87,399,000. Otherwise endTime
     * is returned as is, even when it is 0 or negative.
     */
    public long getEndTimeCondition() {
        // 优先时间条件
        return (endTime <= 0 && duration > 0 ?
                getStartTimeCondition() + (duration - 1000L) : endTime);
    }

    public boolean isStar() {
        return isStar == 1;
    }

    /**
     * For example, isComplete 2 or -5 both become -1.
     */
    public byte getCompleteCondition() {
        // 0-未完成，1-已完成，-1-不限制
        return (isComplete == 0 || isComplete == 1) ? isComplete : -1;
    }

    public boolean isCalendar() {
        return isCalendar == 1;
    }

    public boolean isShowExpired() {
        return isShowExpired == 1;
    }

    public long getMfIdCondition() {
        return mfId;
    }

    public boolean isMyTask() {
        return isMyTask;
    }

    public String toString() {
        return "SmartFilterRule{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", creatorId=" + creatorId +
                ", executorId=" + executorId +
                ", attentionId=" + attentionId +
                ", mfId=" + mfId +
                ", isStar=" + isStar +
                ", isComplete=" + isComplete +
                ", isCalendar=" + isCalendar +
                ", isShowExpired=" + isShowExpired +
                ", groupBy=" + groupBy +
                '}';
    }
}
