/*
 * Describes one member's place in a task list: the membership state, mute and new-message flags
 * and sort order are bound to JSON keys, while the local list and folder uids are marked
 * JsonIgnore and must be set by local code.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 清单成员关联实体类
 */

public class MfMemRelation {
    @JsonProperty("member_id")
    public long memberId; // 清单成员id
    @JsonProperty("mem_state")
    public int memState; // 成员当前状态
    /**
     * isDisturb and isNewFlag use JacksonUtil's custom boolean serializer and deserializer pair.
     */
    @JsonProperty("is_disturb")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDisturb; // 在清单是否消息免打扰
    @JsonProperty("order_num")
    public long orderNum; // 排序号
    @JsonProperty("new_flag")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isNewFlag; // 是否为新消息
    @JsonIgnore
    public String mfUid; // 任务清单表_id
    @JsonIgnore
    public String folderUid; // 文件夹表_id

    public MfMemRelation() {

    }

    /**
     * Links a member to a list by its local list uid; state, flags, order number and folder uid
     * stay at their defaults.
     */
    public MfMemRelation(String mfUid, long memId) {
        this.mfUid = mfUid;
        this.memberId = memId;
    }

    @Override
    public String toString() {
        return "MfMemRelation{" +
                ", mfUid='" + mfUid + '\'' +
                ", memberId=" + memberId +
                ", memState=" + memState +
                ", isDisturb=" + isDisturb +
                ", folderUid='" + folderUid + '\'' +
                ", orderNum=" + orderNum +
                ", isNewFlag=" + isNewFlag +
                '}';
    }
}
