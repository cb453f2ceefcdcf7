/*
 * Carries one conference entry for the conference timeline. Jackson maps it from JSON and ignores
 * unknown properties. The four flag fields go through JacksonUtil's numeric boolean serializer and
 * deserializer. The object also crosses Android components as a Parcel, where writeToParcel and
 * the protected constructor must keep one shared field order. Identity is eventId alone, events
 * sort by start time and then end time, and isAttendee scans attendList for a user.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.List;

/**
 * Description : 会议数据传输对象（用于会议时间轴）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventBean implements Parcelable, Comparable {

    /**
     * Log tag for the debug message in isAttendee.
     */
    private static final String TAG = "EventBean";
    @JsonProperty("event_id")
    public long eventId; // 会议ID
    @JsonProperty("parent_id")
    public long parentId; // 父会议ID
    /**
     * summary, description, location and extraInfo go through StringUrlDecodeDeserializer only
     * when read. On output Jackson writes them with its default handling.
     */
    @JsonProperty("summary")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String summary; // 摘要
    @JsonProperty("description")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String description; // 描述
    @JsonProperty("start_time")
    public long startTime; // 会议开始日期
    @JsonProperty("end_time")
    public long endTime; // 会议结束日期
    @JsonProperty("ori_start_time")
    public long oriStartTime; // 会议原开始时间
    @JsonProperty("status")
    public String status; // 会议状态
    @JsonProperty("create_time")
    public long createTime; // 创建时间
    @JsonProperty("last_modify_time")
    public long lastModifyTime; // 最后更新时间
    @JsonProperty("host_id")
    public long hostId; // user id of organizer
    @JsonProperty("room_id")
    public String roomId; // 会议列表绑定的房间号
    /**
     * attendList and rRule are not part of the Parcel form, so a copy rebuilt from a Parcel has
     * both null.
     */
    @JsonProperty("attend_list")
    public List<Attendee> attendList; // 参加人列表
    @JsonProperty("recurrent_rule")
    public RecurrentRule rRule; // 循环规则
    @JsonProperty("is_recurrent")
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    public boolean isRecurrent; // 是否是循环会议
    @JsonProperty("pcode1")
    public String hostPCode;
    @JsonProperty("pcode2")
    public String attendPCode;
    @JsonProperty("billingcode")
    public String billingCode;
    @JsonProperty("host_name")
    public String hostName;
    @JsonProperty("conference_id")
    public String conferenceId; // 本系统中的会议号
    // 位置
    @JsonProperty("location")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String location;
    /**
     * extra_info 扩展字段
     */
    @JsonProperty("extra_info")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String extraInfo;
    @JsonProperty("is_gnet")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isGnet; // 是否跨企业
    @JsonProperty("importance")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isImportant;
    @JsonProperty("allow_external_attend")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean allowExternalAttend; // 是否允许外部人员参会

    @Override
    public int describeContents() {
        return 0;
    }

    public EventBean() {

    }

    /**
     * Reads in the exact order writeToParcel writes. Here createTime and lastModifyTime come
     * before oriStartTime, unlike the field declarations, so any new field must be added at the
     * matching place in both methods.
     */
    protected EventBean(Parcel in) {
        eventId = in.readLong();
        parentId = in.readLong();
        summary = in.readString();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        createTime = in.readLong();
        lastModifyTime = in.readLong();
        oriStartTime = in.readLong();
        hostId = in.readLong();
        hostName = in.readString();
        conferenceId = in.readString();
        hostPCode = in.readString();
        attendPCode = in.readString();
        billingCode = in.readString();
        roomId = in.readString();
        location = in.readString();
        extraInfo = in.readString();
        status = in.readString();
        // Each boolean comes back true for any nonzero byte, and writeToParcel writes 1 or 0.
        isGnet = in.readByte() != 0;
        isImportant = in.readByte() != 0;
        isRecurrent = in.readByte() != 0;
        allowExternalAttend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeLong(parentId);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        dest.writeLong(lastModifyTime);
        dest.writeLong(oriStartTime);
        dest.writeLong(hostId);
        dest.writeString(hostName);
        dest.writeString(conferenceId);
        dest.writeString(hostPCode);
        dest.writeString(attendPCode);
        dest.writeString(billingCode);
        dest.writeString(roomId);
        dest.writeString(location);
        dest.writeString(extraInfo);
        dest.writeString(status);
        dest.writeByte((byte) (isGnet ? 1 : 0));
        dest.writeByte((byte) (isImportant ? 1 : 0));
        dest.writeByte((byte) (isRecurrent ? 1 : 0));
        dest.writeByte((byte) (allowExternalAttend ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR field so Android can rebuild EventBean objects.
     */
    public static final Creator<EventBean> CREATOR = new Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel in) {
            return new EventBean(in);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };

    /**
     * Orders by startTime ascending and breaks ties on endTime ascending. With equal starts
     * and ends of 100 and 40 this returns a positive value, so the longer event goes later. Any object that is
     * not an EventBean gets -1.
     */
    @Override
    public int compareTo(Object obj) {

        if (!(obj instanceof EventBean)) {
            return -1;
        }

        EventBean dst = (EventBean) obj;

        if (startTime > dst.startTime) {
            return 1;
        } else if (startTime < dst.startTime) {
            return -1;
        }

        return Long.compare(endTime, dst.endTime);
    }

    public boolean isAttendee(long userId) {
        // A null or empty attendList is logged at debug level and treated as having no attendees,
        // so the result is false.
        if (CollectionUtils.isEmpty(attendList)) {
            AppLog.debug(TAG, "unexpected attendList empty");
            return false;
        }

        // Linear scan that stops at the first Attendee whose userId matches. If no entry matches,
        // the result is false.
        for (Attendee attendee : attendList) {
            if (attendee.userId == userId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventBean)) return false;
        EventBean eventBean = (EventBean) o;
        // Only eventId decides equality, so two objects for the same conference with different
        // times are equal, while compareTo can still rank them apart by those times.
        return eventId == eventBean.eventId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 the same way Long.hashCode does, so the hash
        // agrees with equals on eventId.
        return (int) (eventId ^ (eventId >>> 32));
    }
}
