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
 * 收件规则: 负责人为fromManager的清单自动放入文件夹targetFolder
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxRule implements Parcelable, ILocal {
    @JsonIgnore
    public String uid;
    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("from_manager_id")
    public long fromManagerId;
    @JsonProperty("target_folder_id")
    public long targetFolderId;
    @JsonIgnore
    public String targetFolderUid;
    @JsonProperty("is_apply_now")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isApplyNow;
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;
    @JsonProperty("create_time")
    public long createTime;
    @JsonIgnore
    public Member fromManager;
    @JsonIgnore
    public Folder targetFolder;

    public InboxRule() {
    }

    /**
     * Copies the rule fields; fromManager and targetFolder are left for the caller to fill.
     */
    public InboxRule(InboxRule rule) {
        this.uid = rule.uid;
        this.creatorId = rule.creatorId;
        this.fromManagerId = rule.fromManagerId;
        this.targetFolderId = rule.targetFolderId;
        this.targetFolderUid = rule.targetFolderUid;
        this.isApplyNow = rule.isApplyNow;
        this.isDeleted = rule.isDeleted;
        this.createTime = rule.createTime;
    }

    protected InboxRule(Parcel in) {
        uid = in.readString();
        creatorId = in.readLong();
        fromManagerId = in.readLong();
        targetFolderId = in.readLong();
        targetFolderUid = in.readString();
        isApplyNow = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        createTime = in.readLong();
        fromManager = in.readParcelable(Member.class.getClassLoader());
        targetFolder = in.readParcelable(Folder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeLong(creatorId);
        dest.writeLong(fromManagerId);
        dest.writeLong(targetFolderId);
        dest.writeString(targetFolderUid);
        dest.writeByte((byte) (isApplyNow ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeParcelable(fromManager, flags);
        dest.writeParcelable(targetFolder, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InboxRule> CREATOR = new Creator<InboxRule>() {
        @Override
        public InboxRule createFromParcel(Parcel in) {
            return new InboxRule(in);
        }

        @Override
        public InboxRule[] newArray(int size) {
            return new InboxRule[size];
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
}
