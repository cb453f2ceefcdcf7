package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskNotify extends Notify {
    private static final String TAG = TaskNotify.class.getSimpleName();

    public static final Creator<TaskNotify> CREATOR = new Creator<TaskNotify>() {
        @Override
        public TaskNotify createFromParcel(Parcel in) {
            return new TaskNotify(in);
        }

        @Override
        public TaskNotify[] newArray(int size) {
            return new TaskNotify[size];
        }
    };

    @JsonProperty("task")
    public TaskInternal task;
    @JsonProperty("data_title")
    @Deprecated
    public String dataTitle; // 任务标题
    @JsonProperty("unread_count")
    public int unreadCount; // 未读消息数
    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @Deprecated
    public boolean isComplete;

    @JsonProperty("mf_is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean mfIsArchived;

    /**
     * Header fields are copied only when notify.canCallerShow() is true. The embedded task is
     * taken from a NotifyInternal whenever it has one, even if the header was not copied. A null
     * notify leaves this object unchanged.
     */
    public void update(Notify notify) {
        if (notify == null) {
            AppLog.warn(TAG, "Unexpected param of notify null for taskId: %s", this.taskUid);
            return;
        }
        if (notify.canCallerShow()) {
            this.uid = notify.uid;
            this.taskUid = notify.taskUid;
            this.dataSubType = notify.dataSubType;
            this.dataAction = notify.dataAction;
            this.operateUserId = notify.operateUserId;
            this.dataContent = notify.dataContent;
            this.createTime = notify.createTime;
            this.msgType = notify.msgType;
            this.operateUserName = notify.operateUserName;
            this.msgState = notify.msgState;
        }

        // update task
        TaskInternal task = null;
        if (notify instanceof NotifyInternal) {
            task = ((NotifyInternal) notify).task;
        }
        // A null task in the incoming notify never clears the one already held.
        if (task != null) {
            this.task = task;
        }
    }

    /**
     * unreadCount starts at 0 on a new object, so a notify built here always counts 1 unread.
     */
    public static TaskNotify fromNotify(Notify notify) {
        TaskNotify taskNotify = new TaskNotify();
        taskNotify.update(notify);
        taskNotify.unreadCount ++;
        return taskNotify;
    }

    /**
     * This accessor and those below prefer the embedded task and fall back to the deprecated flat
     * fields only when there is no task, so reads and writes always reach the same source.
     */
    @JsonIgnore
    public String getDataTitle() {
        if (this.task != null) {
            return this.task.taskName;
        } else {
            return dataTitle;
        }
    }

    @JsonIgnore
    public boolean isTaskComplete() {
        if (this.task != null) {
            return this.task.isComplete;
        } else {
            return this.isComplete;
        }
    }

    @JsonIgnore
    public void setComplete(boolean complete) {
        if (this.task != null) {
            this.task.isComplete = complete;
        } else {
            this.isComplete = complete;
        }
    }

    @JsonIgnore
    public void setDataTitle(String title) {
        if (this.task != null) {
            this.task.taskName = title;
        } else {
            this.dataTitle = title;
        }
    }

    /**
     * There is no flat field for the percentage, so without a task the value is logged and
     * dropped.
     */
    @JsonIgnore
    public void setCompletePercent(int completePercent) {
        if (this.task != null) {
            this.task.completePercent = completePercent;
        } else {
            AppLog.error(TAG, "unexpected complete percent: %d", completePercent);
        }
    }

    /**
     * Without an embedded task this is always false.
     */
    @JsonIgnore
    public boolean isTaskDeleted() {
        return this.task != null && (this.task.isArchived || this.task.isDeleted);
    }

    /**
     * super's fields go first, then these in a fixed order that the Parcel constructor mirrors.
     * mfIsArchived is not written, so it comes back false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(dataTitle);
        dest.writeInt(unreadCount);
        dest.writeByte(isComplete ? (byte) 1 : (byte) 0);
        dest.writeParcelable(task, flags);
    }

    public TaskNotify() {
    }

    protected TaskNotify(Parcel in) {
        super(in);
        dataTitle = in.readString();
        unreadCount = in.readInt();
        isComplete = in.readByte() != 0;
        task = in.readParcelable(TaskInternal.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "TaskNotify{" +
                "dataTitle='" + dataTitle + '\'' +
                ", unreadCount=" + unreadCount +
                ", isComplete=" + isComplete +
                ", task=" + task +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskNotify)) return false;

        TaskNotify that = (TaskNotify) o;

        // When both sides carry a task, the internalId decides, and taskUid is compared only
        // otherwise.
        if (that.task != null && this.task != null) {
            return this.task.internalId == that.task.internalId;
        }

        if (taskUid != null) {
            return taskUid.equals(that.taskUid);
        } else {
            return that.taskUid == null;
        }

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        if (this.task != null) {
            // The cast keeps only the low 32 bits of internalId, so 4294967297 hashes like 1.
            result = 31 * result + (int) this.task.internalId;
        } else {
            result = 31 * result + unreadCount;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
