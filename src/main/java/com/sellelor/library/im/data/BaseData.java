/*
 * Abstract base for every chat message content type, holding the sender, sequence, timestamp,
 * state and mention fields they share. Subclasses supply a layout through getContentLayoutResId
 * and may override the content URL getter and setter, whose base versions only log a warning. They
 * extend isSupportLongClickMenu, and some fall back to this class for menu types they do not
 * handle. Identity is the server sequence when both sides have one and the local id otherwise,
 * while natural ordering is by timestamp. The subclasses shown write and read these fields first,
 * before their own.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;

/**
 * Desction: 聊天信息基类
 */
public abstract class BaseData implements Parcelable, Comparable<BaseData> {
    protected static final String TAG = BaseData.class.getSimpleName();

    /**
     * Identity key for messages without a positive seq. It is parcelled with writeValue, so it
     * must be a type Parcel can write.
     */
    public Object localId;           // 本地ID
    public long seq;                   // 消息序列号
    public long timestamp;             // 消息时间戳
    public long fromUserId;            // 消息发送者id
    public String fromName;            // 发送者名称
    public String fromAvatarUrl;       // 发送者头像地址
    public String fromDesc;            // 发送者备注
    public boolean isFromMe;           // 是否为自己发送的消息
    public int unreadNum;              // 未读更新数目
    /**
     * 0 marks a local temporary message and 4 a played one, as read by isLocalTempMsg and
     * isPlayed.
     */
    public int msgState;               // 消息状态
    /**
     * 1 means a single session and 2 a group session; any other value makes both checks false.
     */
    public int sessionType;            // 会话类型
    public boolean isNotice;           // 是否为通知消息
    public long[] atUsers;             // @用户id列表
    /**
     * Both extra fields are parcelled with writeValue, so they can only hold values Parcel can
     * write.
     */
    public Object extraField1;
    public Object extraField2;

    public boolean isFromMe() {
        return isFromMe;
    }

    public boolean isNoticeMsg() {
        return isNotice;
    }

    public boolean isLocalTempMsg() {
        return msgState == 0;
    }

    public boolean isSingleSession() {
        return sessionType == 1;
    }

    public boolean isGroupSession() {
        return sessionType == 2;
    }

    public boolean isPlayed() {
        return msgState == 4;
    }

    public Object getLocalKey() {
        return localId;
    }

    public String getDataContentUrl() {
        AppLog.warn(TAG, "Unexpected call abstract method");
        return null;
    }

    public void setDataContentUrl(String contentUrl) {
        AppLog.warn(TAG, "Unexpected call abstract method: %s", contentUrl);
    }

    public abstract int getContentLayoutResId();

    /**
     * Only menu types 6, 7 and 8 are handled here. Type 8 is always supported, 7 only for the
     * user's own messages, and 6 only when msgState is 0; every other type is off. For example,
     * menu 7 on a received message gives false.
     */
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        switch (menuType) {
            case 8: {
                isSupport = true;
            }
            break;

            case 7: {
                isSupport = isFromMe();
            }
            break;

            case 6: {
                isSupport = isLocalTempMsg();
            }
            break;

            default:
                isSupport = false;
                break;

        }
        return isSupport;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BaseData)) {
            return false;
        }

        BaseData baseData = (BaseData) o;
        // A seq of 0 or less counts as not yet assigned. Seqs are compared only when both are
        // positive, otherwise localIds are. With seq 5 against 0 and equal localIds, the second
        // branch runs and the messages are equal.
        if (seq > 0 && baseData.seq > 0) {
            return seq == baseData.seq;
        }
        else if (localId != null && baseData.localId != null) {
            return localId.equals(baseData.localId);
        }
        else {
            // When neither id is usable on both sides the messages are unequal, even if every
            // other field matches.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // equals may match on seq or on localId, so no field-based hash stays consistent with it.
        return 0;
    }

    // 按照发送时间排序
    @Override
    public int compareTo(BaseData another) {
        // A null argument makes this message compare as smaller, so non-null entries come before
        // null.
        if (another == null) {
            return -1;
        }
        // Equal timestamps give 0, so a stable sort keeps such messages in their previous order.
        return timestamp > another.timestamp ? 1 : (timestamp < another.timestamp ? -1 : 0);
    }

    public BaseData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field, and subclasses append
        // their own fields after calling super.
        dest.writeValue(this.localId);
        dest.writeLong(this.seq);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.fromUserId);
        dest.writeString(this.fromName);
        dest.writeString(this.fromAvatarUrl);
        dest.writeString(this.fromDesc);
        // Booleans are written as one byte each and read back as true for any non-zero byte.
        dest.writeByte(this.isFromMe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unreadNum);
        dest.writeInt(this.msgState);
        dest.writeInt(this.sessionType);
        dest.writeByte(this.isNotice ? (byte) 1 : (byte) 0);
        // A null atUsers array is written with a negative length, and createLongArray returns null
        // for it, so null survives the round trip.
        dest.writeLongArray(this.atUsers);
        dest.writeValue(this.extraField1);
        dest.writeValue(this.extraField2);
    }

    protected BaseData(Parcel in) {
        this.localId = in.readValue(Object.class.getClassLoader());
        this.seq = in.readLong();
        this.timestamp = in.readLong();
        this.fromUserId = in.readLong();
        this.fromName = in.readString();
        this.fromAvatarUrl = in.readString();
        this.fromDesc = in.readString();
        this.isFromMe = in.readByte() != 0;
        this.unreadNum = in.readInt();
        this.msgState = in.readInt();
        this.sessionType = in.readInt();
        this.isNotice = in.readByte() != 0;
        this.atUsers = in.createLongArray();
        this.extraField1 = in.readValue(Object.class.getClassLoader());
        this.extraField2 = in.readValue(Object.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "localId=" + localId +
                ", seq=" + seq +
                ", timestamp=" + timestamp +
                ", fromUserId=" + fromUserId +
                ", fromName='" + fromName + '\'' +
                ", fromAvatarUrl='" + fromAvatarUrl + '\'' +
                ", fromDesc='" + fromDesc + '\'' +
                ", isFromMe=" + isFromMe +
                ", unreadNum=" + unreadNum +
                ", msgState=" + msgState +
                ", sessionType=" + sessionType +
                ", isNotice=" + isNotice +
                ", atUsers=" + StringUtils2.joinLongs(atUsers) +
                ", extraField1=" + extraField1 +
                ", extraField2=" + extraField2 +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
