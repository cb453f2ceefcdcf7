/*
 * Links a task list to an entity of another system: the third-party id, type, manager, start time
 * and deletion flag are bound to JSON keys, while the local uid and list uid stay local. It
 * round-trips through an Android Parcel, where the constructor must read fields in the order
 * writeToParcel writes them, and exposes its uid through ILocal.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 任务清单与第三方实体关联实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MfThird implements Parcelable, ILocal {
    @JsonIgnore
    public String uid; // 本地ID
    @JsonIgnore
    public String mfUid; // 关联清单uid
    @JsonProperty("third_id")
    public long thirdId; // thirdId
    @JsonProperty("third_type")
    public long thirdType; // 关联类型
    @JsonProperty("third_manager_id")
    public long thirdManagerId; // 第三方清单管理者id
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted; // 标记删除字段
    /**
     * The JSON key ext_data1 is bound to thirdStartTime.
     */
    @JsonProperty("ext_data1")
    public long thirdStartTime; // 关联事件开始时间

    public MfThird() {

    }

    /**
     * Takes only the uid and the deleted flag from an inbox rule; mfUid stays null and the
     * third-party numbers stay 0.
     */
    public MfThird(InboxRuleInternal inboxRule) {
        this.uid = inboxRule.uid;
        this.isDeleted = inboxRule.isDeleted;
    }

    /**
     * Reads in the same order as writeToParcel: uid, mfUid, the three third-party numbers, start
     * time, then the deleted flag as a byte where nonzero means true.
     */
    protected MfThird(Parcel in) {
        uid = in.readString();
        mfUid = in.readString();
        thirdId = in.readLong();
        thirdType = in.readLong();
        thirdManagerId = in.readLong();
        thirdStartTime = in.readLong();
        isDeleted = in.readByte() != 0;
    }

    public static final Creator<MfThird> CREATOR = new Creator<MfThird>() {
        @Override
        public MfThird createFromParcel(Parcel in) {
            return new MfThird(in);
        }

        @Override
        public MfThird[] newArray(int size) {
            return new MfThird[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(mfUid);
        dest.writeLong(thirdId);
        dest.writeLong(thirdType);
        dest.writeLong(thirdManagerId);
        dest.writeLong(thirdStartTime);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }
}
