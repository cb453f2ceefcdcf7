package com.sellelor.tasksdk.core.entity;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

/**
 * 归档/回收站中的任务: 任务及其操作人、操作时间
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAction extends TaskInternal {
    @JsonProperty("action_user_id")
    public long actionUserId;
    @JsonProperty("action_time")
    public long actionTime;
}
