package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 归档/回收站中的任务操作记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAction {
    @JsonIgnore
    public String uid;
    @JsonProperty("task_id")
    public long internalId;
    @JsonProperty("task_name")
    public String taskName;
    @JsonProperty("mf_id")
    public long mfId;
    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isComplete;
    @JsonProperty("action_user_id")
    public long actionUserId;
    @JsonProperty("action_time")
    public long actionTime;
}
