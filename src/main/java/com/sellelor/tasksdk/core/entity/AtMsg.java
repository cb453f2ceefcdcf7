package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * @我的消息, 对应表 at_msg
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtMsg {
    @JsonProperty("seq")
    public long seq;        // 消息id
    @JsonProperty("from_id")
    public long fromId;     // 发送者id
    @JsonIgnore
    public String toId;     // 所在任务uid
    @JsonIgnore
    public Member fromUser; // 发送者

    @Override
    public String toString() {
        return "AtMsg{" +
                "seq=" + seq +
                ", fromId=" + fromId +
                ", toId='" + toId + '\'' +
                '}';
    }
}
