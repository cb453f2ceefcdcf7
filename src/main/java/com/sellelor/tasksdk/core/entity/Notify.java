/*
 * Carries one notification or message about a task or list, read from JSON and passed between
 * Android components as a Parcel. The typed payload sits as a JSON string in dataContent and is
 * parsed on demand by getContent, or by getAtUsersArray for text messages. Several methods test
 * whether the object is really a NotifyInternal and, if so, return that subclass's values; on a
 * plain Notify they fall back to fixed defaults. Equality and hashing rest on the uid alone.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyMessageUtil;

public class Notify implements Parcelable, ILocal {
    private static final String TAG = "Notify";
    @JsonIgnore
    public String uid; // 本地ID
    @JsonProperty("data_sub_type")
    public byte dataSubType; // 消息子类型
    @JsonProperty("action")
    public byte dataAction; // 消息行为
    @JsonIgnore
    public String taskUid; // 任务表_id
    @JsonProperty("operate_user_id")
    public long operateUserId; // 操作者id
    @JsonProperty("operate_user_name")
    public String operateUserName; // 操作者昵称
    @JsonProperty("data_content")
    public String dataContent; // 消息内容
    @JsonProperty("create_time")
    public long createTime; // 创建时间
    /**
     * Starts at -1, is kept out of JSON and is not part of the Parcel, so an instance rebuilt from
     * a Parcel holds -1 again.
     */
    @JsonIgnore
    public int unreadCount = -1; // 未读消息数量
    @JsonIgnore
    public String mfUid; // 清单UID
    @JsonProperty("msg_type")
    public byte msgType; // 消息类型
    @JsonProperty("msg_state")
    public byte msgState; // 消息状态

    public Notify() {

    }

    /**
     * Field order here differs from declaration order; it must stay the same as in writeToParcel,
     * since the Parcel carries values by position only.
     */
    protected Notify(Parcel in) {
        uid = in.readString();
        taskUid = in.readString();
        dataSubType = in.readByte();
        dataAction = in.readByte();
        operateUserId = in.readLong();
        dataContent = in.readString();
        createTime = in.readLong();
        mfUid = in.readString();
        msgType = in.readByte();
        operateUserName = in.readString();
        msgState = in.readByte();
    }

    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel in) {
            return new Notify(in);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the mentioned user ids only for msgType 1, whose content is parsed as TextContent;
     * for any other type, or when parsing returns null, the result is null.
     */
    public long[] getAtUsersArray() {
        long[] atUserIds = null;
        if (msgType == 1) { // 文本消息
            TextContent textContent = JacksonUtil.deserialize(dataContent, TextContent.class);
            if (textContent != null) {
                atUserIds = textContent.atUserIds;
            }
        }
        return atUserIds;
    }

    public String toString() {
        return "Notify{" + "uid='" + uid + '\'' + ", taskUid='" + taskUid + '\'' + ", dataSubType=" + dataSubType
                + ", dataAction=" + dataAction + ", operateUserId=" + operateUserId + ", dataContent='" + dataContent
                + '\'' + ", createTime=" + createTime + ", mfUid='" + mfUid + '\'' + ", msgType=" + msgType
                + ", operateUserName='" + operateUserName + '\'' + ", msgState=" + msgState + '}';
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Notify))
            return false;

        Notify notify = (Notify)o;

        // Compares uids null-safely, so two instances that both have a null uid are equal, and
        // hashCode gives such instances 0.
        if (uid != null ? !uid.equals(notify.uid) : notify.uid != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * On a NotifyInternal this returns its internalMfId; on a plain Notify it returns 0, as do
     * getInternalDataId and getSeq below with internalTaskId and internalId.
     */
    public long getInternalMfId() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).internalMfId;
        else
            return 0L;
    }

    public long getInternalDataId() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).internalTaskId;
        else
            return 0L;
    }

    public long getSeq() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).internalId;
        else
            return 0L;
    }

    public boolean isFromMe() {
        // Compares the operator with the user id held by the UserSession singleton.
        return operateUserId == UserSession.getInstance().getUserId();
    }

    // 子类型 15 为 IM 消息
    public boolean isImType() {
        // For example, dataSubType 15 with msgType 3 counts as IM and as a voice message, while
        // dataSubType 15 with msgType 6 counts as neither.
        return dataSubType == 15 && msgType != 6;
    }

    public boolean isImVoiceMsg() {
        return dataSubType == 15 && msgType == 3;
    }

    /**
     * A plain Notify never needs syncing but may always be saved and shown; only a NotifyInternal
     * decides these three by its own rules.
     */
    public boolean needSync() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).needSync();

        return false;
    }

    public boolean canSave() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).canSave();

        return true;
    }

    public boolean canCallerShow() {
        if (this instanceof NotifyInternal)
            return ((NotifyInternal)this).canCallerShow();

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(taskUid);
        dest.writeByte(dataSubType);
        dest.writeByte(dataAction);
        dest.writeLong(operateUserId);
        dest.writeString(dataContent);
        dest.writeLong(createTime);
        dest.writeString(mfUid);
        dest.writeByte(msgType);
        dest.writeString(operateUserName);
        dest.writeByte(msgState);
    }

    public IContent getContent() {
        // Looks up the payload class for msgType; an unknown type is logged as a warning and
        // yields null, otherwise dataContent is deserialized into that class and cast to IContent.
        Class contentClass = NotifyMessageUtil.getContentClass(msgType);
        if (contentClass == null) {
            AppLog.warn(TAG, "unknown msgtype: %d", msgType);
            return null;
        }

        return (IContent) JacksonUtil.deserialize(dataContent, contentClass);
    }
}
