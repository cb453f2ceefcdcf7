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
 * 子任务(检查项), 对应表 sub_task
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubTask implements Parcelable, ILocal {
    @JsonIgnore
    public String uid; // 本地ID
    @JsonProperty("subtask_name")
    public String subtaskName; // 子任务名称
    @JsonIgnore
    public String taskUid; // 所属任务uid
    @JsonProperty("executor_id")
    public long executorId; // 执行者id
    @JsonProperty("end_time")
    public long deadline; // 截止时间
    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isComplete; // 是否完成
    @JsonProperty("create_time")
    public long createTime; // 创建时间
    @JsonProperty("complete_time")
    public long completeTime; // 完成时间
    @JsonIgnore
    public boolean isRelevance; // 是否为关联任务的子任务

    public SubTask() {
    }

    protected SubTask(Parcel in) {
        uid = in.readString();
        subtaskName = in.readString();
        taskUid = in.readString();
        executorId = in.readLong();
        deadline = in.readLong();
        isComplete = in.readByte() != 0;
        createTime = in.readLong();
        completeTime = in.readLong();
        isRelevance = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(subtaskName);
        dest.writeString(taskUid);
        dest.writeLong(executorId);
        dest.writeLong(deadline);
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeLong(completeTime);
        dest.writeByte((byte) (isRelevance ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubTask> CREATOR = new Creator<SubTask>() {
        @Override
        public SubTask createFromParcel(Parcel in) {
            return new SubTask(in);
        }

        @Override
        public SubTask[] newArray(int size) {
            return new SubTask[size];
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

    @Override
    public String toString() {
        return "SubTask{" +
                "uid='" + uid + '\'' +
                ", subtaskName='" + subtaskName + '\'' +
                ", taskUid='" + taskUid + '\'' +
                ", isComplete=" + isComplete +
                '}';
    }
}
