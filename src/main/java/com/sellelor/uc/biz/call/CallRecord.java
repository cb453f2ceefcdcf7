/*
 * CallRecord is a serializable, cloneable value object for one call-log entry, with public fields
 * filled by the call event handlers and read by the DAO and the UI. Ordering through compareTo
 * goes by timestamp, while equals and hashCode go by userId and contactType only. Records of the
 * same user and contact type therefore match in sets and maps even when the calls themselves
 * differ. The is… helpers read the contactType, callType and callCount codes.
 */
package com.sellelor.uc.biz.call;

import java.io.Serializable;

/**
 * 通话记录实体类
 */
public class CallRecord implements Serializable, Cloneable, Comparable {
    public int id; // 记录id
    public byte callMode; // 呼叫方式
    public String phoneNumber; // 用户号码
    public byte callType; // 呼叫类型：0-呼入，1-呼出
    public byte callResult; // 呼叫结果
    public long timestamp; // 通话创建时间戳
    public int duration;// 通话时长
    public int userId; // 通话用户id
    public String userName; // 通话用户名
    public String callUUID; // 呼叫id
    public int contactType; // 通讯录类型，0：用户通讯录；1：手机通讯录；2：讨论组
    public int recordType; // 通话记录子类型，0表示普通类型
    public boolean hasVideo; // 通话是否包含视频
    /**
     * Starts at 1 for a single call; isMultiCall reports true only when it exceeds 1, for example
     * 3 grouped calls.
     */
    public int callCount = 1; // 多条呼叫记录的集合时所属的记录数
    public int status;

    /**
     * The argument is cast, so a non-CallRecord throws ClassCastException; a null argument reaches
     * compareByTimestamp and yields 1.
     */
    public int compareTo(Object object) {
        CallRecord o = (CallRecord) object;
        return compareByTimestamp(o);
    }
    
    @Override
    public String toString() {
        return "CallRecord{" +
                "id=" + id +
                ", callMode=" + callMode +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", callType=" + callType +
                ", callResult=" + callResult +
                ", timestamp=" + timestamp +
                ", duration=" + duration +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", callUUID='" + callUUID + '\'' +
                ", recordType=" + recordType +
                ", hasVideo=" + hasVideo +
                ", contactType=" + contactType +
                '}';
    }

    /**
     * 按时间戳比较
     *
     * <-1-早; 0-相等; 1-晚>
     */
    public int compareByTimestamp(CallRecord record){
        // A null record counts as earlier, so this record compares as later and 1 is returned.
        if(record == null)
            return 1;
        return Long.compare(this.timestamp, record.timestamp);
    }

    /**
     * 是否含有recordType字段
     */
    public boolean hasRecordType() {
        return (recordType != 0);
    }

    /**
     * 是否是讨论组
     */
    public boolean isGroupContact() {
        return (contactType == 2);
    }

    /**
     * 是否是用户通讯录
     */
    public boolean isUserContact() {
        return (contactType == 0);
    }

    /**
     * 是否是手机通讯录
     */
    public boolean isPhoneContact() {
        return (contactType == 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallRecord that = (CallRecord) o;

        // Only userId and contactType take part; id, timestamp, phoneNumber and the other fields
        // are ignored.
        if (userId != that.userId) return false;
        return contactType == that.contactType;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: userId 5 with contactType 2 gives 31*5+2 = 157.
        int result = userId;
        result = 31 * result + contactType;
        return result;
    }

    @Override
    public Object clone() {
        CallRecord cr = null;
        try {
            // Object.clone makes a field-by-field copy, so the String fields refer to the same
            // instances; if cloning threw, the trace is printed and null is returned.
            cr = (CallRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cr;
    }

    public boolean isOutgoing() {
        return callType == 1;
    }

    public boolean isMultiCall() {
        return callCount > 1;
    }
}
