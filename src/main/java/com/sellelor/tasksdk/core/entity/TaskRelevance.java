/*
 * Describes a relation from one task to another: the source data type, the source task and its
 * list, the target task and its list, the relation type, a deleted flag and a creation time.
 * Jackson reads and writes only the fields marked with JsonProperty, while Parcel carries all nine
 * fields. The uid also acts as the local ID through the ILocal accessors, so both views share that
 * one field.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * JSON keys that have no matching property are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRelevance implements Parcelable, ILocal {

    /**
     * Kept out of JSON; getLocalID and setLocalID read and write this same field.
     */
    @JsonIgnore
    public String uid;       // 关联关系id
    @JsonProperty("from_data_type")
    public byte fromDataType;   // 我的待办/会议待办
    /**
     * The four task and list IDs are excluded from JSON, so after deserialization they stay null
     * until code sets them.
     */
    @JsonIgnore
    public String fromTaskId;   // 关联任务id
    @JsonIgnore
    public String fromMfId;   // 关联任务清单id
    @JsonIgnore
    public String toTaskId;   // 被关联任务id
    @JsonIgnore
    public String toMfId;   // 新的任务清单id
    /**
     * Goes through JacksonUtil's numeric boolean deserializer and serializer rather than Jackson's
     * default boolean handling, in both directions.
     */
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;
    @JsonProperty("relation_type")
    public int relationType;    // 关联关系类型
    @JsonProperty("create_time")
    public long createTime; //创建时间


    /**
     * Reads the fields in exactly the order that writeToParcel writes them; reordering or adding a
     * field on only one side shifts every later read.
     */
    protected TaskRelevance(Parcel in) {
        uid = in.readString();
        fromDataType = in.readByte();
        fromTaskId = in.readString();
        fromMfId = in.readString();
        toTaskId = in.readString();
        toMfId = in.readString();
        // The boolean travels as a byte: any nonzero value is true, matching the 1 or 0 written in
        // writeToParcel.
        isDeleted = in.readByte() != 0;
        relationType = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Parcelable looks up this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<TaskRelevance> CREATOR = new Creator<TaskRelevance>() {
        @Override
        public TaskRelevance createFromParcel(Parcel in) {
            return new TaskRelevance(in);
        }

        @Override
        public TaskRelevance[] newArray(int size) {
            return new TaskRelevance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeByte(fromDataType);
        dest.writeString(fromTaskId);
        dest.writeString(fromMfId);
        dest.writeString(toTaskId);
        dest.writeString(toMfId);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeInt(relationType);
        dest.writeLong(createTime);
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String localID) {
        uid = localID;
    }

    /**
     * No-argument constructor that lets Jackson create an instance before it fills in the
     * annotated fields.
     */
    public TaskRelevance() {
    }
}
