package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 任务关注人, 对应表 task_attention
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAttention {
    @JsonProperty("member_id")
    public long memberId;
}
