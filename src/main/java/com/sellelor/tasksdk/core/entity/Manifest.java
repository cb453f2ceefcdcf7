/*
 * Holds one task list's data in three forms: JSON exchanged with the server through Jackson, where
 * only fields marked JsonProperty are exchanged and unknown incoming keys are skipped; an Android
 * Parcel for passing between components; and plain public fields read elsewhere. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, because a Parcel
 * carries values by position only. Identity, equality and hashing all rest on the local uid, which
 * ILocal exposes through getLocalID and setLocalID. update copies a chosen subset of fields from
 * another instance onto this one.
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
 * 清单实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true) // 忽略json文件中新增的字段
public class Manifest implements Parcelable,ILocal {
    /**
     * Fields marked JsonIgnore, such as this local id, are never read from or written to JSON and
     * must be set by local code.
     */
    @JsonIgnore
    public String uid; // 本地id
    @JsonProperty("mf_name")
    public String mfName; // 清单名称
    @JsonIgnore
    public String mfAvatar; // 清单头像
    @JsonIgnore
    public long orderNum; // 排序号
    @JsonIgnore
    public String folderUid;// 文件夹表_id
    @JsonProperty("creator_id")
    public long creatorId; // 创建者id
    @JsonProperty("manager_id")
    public long managerId; // 管理者id
    /**
     * Each is_* flag goes through JacksonUtil's custom serializer and deserializer pair instead of
     * Jackson's default boolean handling.
     */
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted; // 是否已删除
    @JsonProperty("is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isArchived; // 是否已被归档
    @JsonProperty("is_used")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isUsed; // 是否被使用
    @JsonProperty("task_order_by")
    public int taskOrderBy; // 任务排序规则
    @JsonProperty("is_shared")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isShared; // 是否为共享清单
    @JsonProperty("is_system_default")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isSystemDefault; // 是否为系统默认清单
    @JsonProperty("mf_type")
    public int mfType; // 清单类型
    @JsonIgnore
    public boolean isNotDisturb; // 是否所有任务免打扰
    @JsonIgnore
    public boolean isNewFlag; // 是否为新消息
    @JsonIgnore
    public boolean isSingle; // 是否为单聊清单
    @JsonIgnore
    public long[] memIds; // 清单成员id列表
    @JsonIgnore
    public String managerName; // 清单管理者昵称
    @JsonIgnore
    public long thirdId; // 第三方id
    @JsonIgnore
    public long thirdType; // 第三方类型
    @JsonIgnore
    public long thirdManagerId; // 第三方清单管理者id
    @JsonProperty("relation_type")
    public int relationType; // 关联类型
    @JsonProperty("create_time")
    public long createTime; // 创建时间
    @JsonProperty("complete_count")
    public int completeCount; // 完成任务数
    @JsonIgnore
    public long startTime; // 开始时间

    public Manifest() {

    }

    /**
     * Each read here pairs with the write at the same position in writeToParcel, so adding,
     * removing or reordering a field in one method without the other shifts every later value.
     */
    protected Manifest(Parcel in) {
        this.uid = in.readString();
        this.mfName = in.readString();
        this.mfAvatar = in.readString();
        this.creatorId = in.readLong();
        this.managerId = in.readLong();
        this.taskOrderBy = in.readInt();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        this.isSystemDefault = in.readByte() != 0;
        this.isShared = in.readByte() != 0;
        this.isDeleted = in.readByte() != 0;
        this.isArchived = in.readByte() != 0;
        this.isUsed = in.readByte() != 0;
        this.isNewFlag = in.readByte() != 0;
        this.mfType = in.readInt();
        this.relationType = in.readInt();
        this.orderNum = in.readLong();
        this.createTime = in.readLong();
        this.isNotDisturb = in.readByte() != 0;
        this.isSingle = in.readByte() != 0;
        // A count of 0 stands for both a null and an empty memIds, so either one comes back as
        // null.
        int len = in.readInt();
        if (len > 0) {
            this.memIds = new long[len];
            // readLongArray fills an array that must already have the right length, which is why
            // the count is written ahead of the array.
            in.readLongArray(this.memIds);
        }
        this.thirdId = in.readLong();
        this.thirdType = in.readLong();
        this.thirdManagerId = in.readLong();
        this.folderUid = in.readString();
        this.completeCount = in.readInt();
        this.startTime = in.readLong();
    }

    public static final Creator<Manifest> CREATOR = new Creator<Manifest>() {
        @Override
        public Manifest createFromParcel(Parcel in) {
            return new Manifest(in);
        }

        @Override
        public Manifest[] newArray(int size) {
            return new Manifest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(mfName);
        dest.writeString(mfAvatar);
        dest.writeLong(creatorId);
        dest.writeLong(managerId);
        dest.writeInt(taskOrderBy);
        // true is written as 1 and false as 0.
        dest.writeByte((byte)(isSystemDefault ? 1 : 0));
        dest.writeByte((byte)(isShared ? 1 : 0));
        dest.writeByte((byte)(isDeleted ? 1 : 0));
        dest.writeByte((byte)(isArchived ? 1 : 0));
        dest.writeByte((byte)(isUsed ? 1 : 0));
        dest.writeByte((byte)(isNewFlag ? 1 : 0));
        dest.writeInt(mfType);
        dest.writeInt(relationType);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        dest.writeByte((byte)(isNotDisturb ? 1 : 0));
        dest.writeByte((byte)(isSingle ? 1 : 0));
        // Writes the member count and then the array, or just 0 when there are no members,
        // matching the reader in the Parcel constructor.
        if (memIds != null && memIds.length > 0) {
            dest.writeInt(memIds.length);
            dest.writeLongArray(memIds);
        }else dest.writeInt(0);
        dest.writeLong(thirdId);
        dest.writeLong(thirdType);
        dest.writeLong(thirdManagerId);
        dest.writeString(folderUid);
        dest.writeInt(completeCount);
        dest.writeLong(startTime);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }

    /**
     * 是否为待指派清单
     */
    public boolean isToAssignMf() {
        // For example, a system default list with mfType 2 returns true, while a non-default list
        // with mfType 2 or a system default list with mfType 1 returns false.
        return isSystemDefault && mfType == 2;
    }

    /**
     * Two Manifests are equal whenever their uid values are equal, whatever their other fields
     * hold; hashCode uses the same uid, so both agree in hash-based collections.
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Manifest))
            return false;

        Manifest manifest = (Manifest)o;

        return uid.equals(manifest.uid);

    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "Manifest{" + "uid='" + uid + '\'' + ", mfName='" + mfName + '\'' + ", mfAvatar='" + mfAvatar
            + '\'' + ", folderUid='" + folderUid + '\'' + ", creatorId=" + creatorId + ", managerId=" + managerId
            + ", taskOrderBy=" + taskOrderBy + ", managerName=" + managerName + ", isDeleted=" + isDeleted
            + ", isArchived=" + isArchived + ", isUsed=" + isUsed + ", isSystemDefault=" + isSystemDefault
            + ", isShared=" + isShared + ", isNewFlag=" + isNewFlag + ", isSingle=" + isSingle + ", thirdId="
            + thirdId + ", thirdType=" + thirdType + ", thirdManagerId=" + thirdManagerId + ", relationType="
            + relationType + ", orderNum=" + orderNum + ", completeCount=" + completeCount + ", createTime="
            + createTime + ", isNotDisturb=" + isNotDisturb + '}';
    }

    /**
     * Copies uid, name, avatar, order number, sharing, manager id and name, completion count and
     * the deleted, archived, used and new flags from other; creator, type, folder, members,
     * third-party fields and times keep their current values.
     */
    public void update(Manifest other) {
        this.uid = other.uid;
        this.mfName = other.mfName;
        this.mfAvatar = other.mfAvatar;
        this.orderNum = other.orderNum;
        this.isShared = other.isShared;
        this.managerId = other.managerId;
        this.managerName = other.managerName;
        this.completeCount = other.completeCount;
        this.isDeleted = other.isDeleted;
        this.isArchived = other.isArchived;
        this.isUsed = other.isUsed;
        this.isNewFlag = other.isNewFlag;
    }

    /**
     * Plain getter for managerId, marked JsonIgnore for Jackson.
     */
    @JsonIgnore
    public long getManagerId() {
        return managerId;
    }

}
