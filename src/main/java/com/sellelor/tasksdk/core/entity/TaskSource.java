package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 任务来源(聊天消息、会议等), 对应表 task_source
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskSource implements ILocal {
    @JsonIgnore
    public String uid;

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String id) {
        uid = id;
    }
}
