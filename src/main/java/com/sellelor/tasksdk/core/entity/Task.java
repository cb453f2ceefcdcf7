/*
 * Holds one task as read from and written to server JSON through Jackson, and as passed between
 * Android components through Parcelable. JSON names differ from Java names in places: end_time
 * fills deadline and ext_data1 fills startTime, and numeric flags become booleans through the
 * JacksonUtil serializer pair. Fields marked JsonIgnore, such as uid, mfId, unread and the source
 * fields, are set only on the client. Identity rests on uid, getCategoryId picks the grouping key
 * a SmartFilterRule asks for, and two getters read extra values only when the object is a
 * TaskInternal subclass.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.BadgeUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * ignoreUnknown lets payloads carrying extra keys deserialize instead of throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task implements Parcelable, ILocal {
    private static final String TAG = Task.class.getSimpleName();

    @JsonIgnore
    public String uid;
    @JsonProperty("task_name")
    public String taskName;
    @JsonProperty("task_desc")
    public String taskDesc;
    /**
     * JsonIgnore means this never comes from server JSON and must be filled on the client;
     * getCategoryId falls back to it whenever no other grouping applies.
     */
    @JsonIgnore
    public String mfId; // 任务所属清单ID
    @JsonProperty("mf_name")
    public String mfName; // 任务所属清单名称
    @JsonProperty("mf_is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean mfIsArchived; // 任务所属清单是否已归档
    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("executor_id")
    public long executorId;
    @JsonProperty("order_num")
    public long orderNum;
    /**
     * Filled from the JSON end_time key; getCategoryId passes it to
     * DateTimeUtils2.startOfDayMillis when grouping by date.
     */
    @JsonProperty("end_time")
    public long deadline;
    @JsonProperty("create_time")
    public long createTime;
    @JsonProperty("complete_time")
    public long completeTime;
    @JsonProperty("complete_uid")
    public long completeUserId;
    @JsonProperty("complete_pct")
    public int completePercent;

    // 扩展字段1，目前用于存储任务的开始时间
    @JsonProperty("ext_data1")
    public long startTime;

    // 扩展字段2
    @JsonProperty("ext_data2")
    public String extData2;

    //额外数据：是否存在附件
    @JsonProperty("is_exist_attach")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isExistAttach;
    //额外数据：是否存在评论
    @JsonProperty("is_exist_comment")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isExistComment;

    @JsonProperty("third_id")
    public long thirdId; // 第三方接口调用唯一ID

    @JsonProperty("third_manager_id")
    public long thirdManagerId;  // 第三方应用标记

    @JsonProperty("is_star")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isStar;
    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isComplete;

    /**
     * isOnlyMe travels through the Parcel, but unread is neither serialized to JSON nor written to
     * the Parcel.
     */
    @JsonIgnore
    public boolean isOnlyMe;    // 仅我负责
    @JsonIgnore
    public int unread;  // 未读数
    @JsonProperty("is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isArchived;  // 归档
    @JsonProperty("is_relevance")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isRelevance;  // 关联

    /**
     * JsonIgnore keeps these out of server JSON, while the Parcel still carries all three between
     * components.
     */
    @JsonIgnore
    public long sourceId; // 来源ID
    @JsonIgnore
    public long sourceType; // 来源类型
    @JsonIgnore
    public String sourceName; // 来源名称

    public Task() {
    }

    /**
     * Must read in the same order writeToParcel writes. Only the fields read here are restored;
     * every other field keeps its Java default after unparceling.
     */
    protected Task(Parcel in) {
        uid = in.readString();
        taskName = in.readString();
        taskDesc = in.readString();
        mfId = in.readString();
        creatorId = in.readLong();
        executorId = in.readLong();
        orderNum = in.readLong();
        deadline = in.readLong();
        isExistAttach = in.readByte() != 0;
        isExistComment = in.readByte() != 0;
        isStar = in.readByte() != 0;
        isComplete = in.readByte() != 0;
        completeUserId = in.readLong();
        completeTime = in.readLong();
        createTime = in.readLong();
        isOnlyMe = in.readByte() != 0;
        sourceId = in.readLong();
        sourceType = in.readLong();
        sourceName = in.readString();
    }

    /**
     * Booleans go out as 1 or 0 bytes. Adding a field means writing it here and reading it at the
     * same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(taskName);
        dest.writeString(taskDesc);
        dest.writeString(mfId);
        dest.writeLong(creatorId);
        dest.writeLong(executorId);
        dest.writeLong(orderNum);
        dest.writeLong(deadline);
        dest.writeByte((byte) (isExistAttach ? 1 : 0));
        dest.writeByte((byte) (isExistComment ? 1 : 0));
        dest.writeByte((byte) (isStar ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeLong(completeUserId);
        dest.writeLong(completeTime);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isOnlyMe ? 1 : 0));
        dest.writeLong(sourceId);
        dest.writeLong(sourceType);
        dest.writeString(sourceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds tasks through the protected Parcel constructor, which is also the constructor
     * TaskInternal-style subclasses would not get back: unparceling always yields a plain Task.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String id) {
        uid = id;
    }

    /**
     * Gives the numeric form of isComplete, as produced by BadgeUtil.boolToInt.
     */
    public int getIsCompleteInt() {
        return BadgeUtil.boolToInt(isComplete);
    }

    /**
     * Chooses the key that places the task in a group. A null rule logs a warning and falls back
     * to mfId. Otherwise the rule's flags are tested in the order manifest, date, executor, so the
     * first true one wins, and a rule with none set also gives mfId. For date grouping the key is
     * the text of DateTimeUtils2.startOfDayMillis(deadline), so tasks whose deadlines map to the
     * same value share a key. For executor grouping, executorId 42 gives "42".
     */
    public String getCategoryId(SmartFilterRule filterRule) {
        String categoryId;
        if (filterRule == null) {
            AppLog.warn(TAG, "invalid param of filterRule null");
            categoryId = this.mfId;
        } else if (filterRule.isGroupByMf()) {
            categoryId = this.mfId;
        } else if (filterRule.isGroupByDate()) {
            categoryId = String.valueOf(DateTimeUtils2.startOfDayMillis(this.deadline));
        } else if (filterRule.isGroupByExecutor()) {
            categoryId = String.valueOf(this.executorId);
        } else {
            categoryId = this.mfId;
        }
        return categoryId;
    }

    /**
     * Returns TaskInternal's internalMfId when this object is that subclass, and 0 for a plain
     * Task.
     */
    public long getInternalMfId() {
        if (this instanceof TaskInternal) {
            return ((TaskInternal) this).internalMfId;
        }
        return 0;
    }

    /**
     * Same pattern as getInternalMfId: mfOrderNum for a TaskInternal, otherwise 0.
     */
    public long getMfOrderNum() {
        if (this instanceof TaskInternal) {
            return ((TaskInternal) this).mfOrderNum;
        }
        return 0;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * Equality and hashCode use uid only. A task whose other fields changed still equals an
     * earlier copy with the same uid, and two tasks without a uid are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;

        Task task = (Task) o;
        if (uid != null) {
            return uid.equals(task.uid);
        } else {
            return task.uid == null;
        }
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Task{" +
                "uid='" + uid + '\'' +
                ", taskName='" + taskName + '\'' +
                ", taskDesc='" + taskDesc + '\'' +
                ", mfId='" + mfId + '\'' +
                ", creatorId=" + creatorId +
                ", executorId=" + executorId +
                ", orderNum=" + orderNum +
                ", deadline=" + deadline +
                ", isExistAttach=" + isExistAttach +
                ", isExistComment=" + isExistComment +
                ", isStar=" + isStar +
                ", isComplete=" + isComplete +
                ", completeUserId=" + completeUserId +
                ", completeTime=" + completeTime +
                ", createTime=" + createTime +
                ", isOnlyMe=" + isOnlyMe +
                ", sourceId='" + sourceId +
                ", sourceType='" + sourceType +
                ", mfName='" + mfName + '\'' +
                '}';
    }
}
