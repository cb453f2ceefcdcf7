package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"SubTask" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubTaskInternal extends SubTask implements Internal {

  @JsonProperty("subtask_id")
  public long internalId;

  @JsonProperty("task_id")
  public long internalTaskId;

  @JsonProperty("is_deleted")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean isDeleted;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonProperty("no_send_msg")
  public int noSendMsg;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  public SubTaskInternal() {

  }

  /**
   * Copies the fields of the given SubTask; the internal fields stay at their defaults.
   */
  public SubTaskInternal(SubTask subTask) {
    this.uid = subTask.uid;
    this.subtaskName = subTask.subtaskName;
    this.taskUid = subTask.taskUid;
    this.executorId = subTask.executorId;
    this.deadline = subTask.deadline;
    this.isComplete = subTask.isComplete;
    this.createTime = subTask.createTime;
    this.completeTime = subTask.completeTime;
    this.isRelevance = subTask.isRelevance;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getAction() {
    return action;
  }

  public void setAction(byte action) {
    this.action = action;
  }

  @Override
  public long getJobId() {
    return updateTime > 0 ? updateTime : internalId;
  }

  @Override
  public int getNoSendMsg() {
    return noSendMsg;
  }

  @Override
  public byte getDataType() {
    return 6;
  }

  @Override
  public void convertLocalTimeToUTC() {

  }

  @Override
  public void convertUTCTimeToLocal() {

  }

  @Override
  public long getUpdateTime() {
    return updateTime;
  }
}
