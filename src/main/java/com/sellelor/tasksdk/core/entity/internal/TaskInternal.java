package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"Task" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskInternal extends Task implements Internal {

  @JsonProperty("task_id")
  public long internalId;

  @JsonProperty("mf_id")
  public long internalMfId;

  @JsonProperty("site_id")
  public int siteId;

  @JsonIgnore
  public long mfOrderNum;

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

  public TaskInternal() {

  }

  /**
   * Copies the fields of the given Task; the internal fields stay at their defaults.
   */
  public TaskInternal(Task task) {
    this.uid = task.uid;
    this.taskName = task.taskName;
    this.taskDesc = task.taskDesc;
    this.mfId = task.mfId;
    this.mfName = task.mfName;
    this.mfIsArchived = task.mfIsArchived;
    this.creatorId = task.creatorId;
    this.executorId = task.executorId;
    this.orderNum = task.orderNum;
    this.deadline = task.deadline;
    this.createTime = task.createTime;
    this.completeTime = task.completeTime;
    this.completeUserId = task.completeUserId;
    this.completePercent = task.completePercent;
    this.startTime = task.startTime;
    this.extData2 = task.extData2;
    this.isExistAttach = task.isExistAttach;
    this.isExistComment = task.isExistComment;
    this.thirdId = task.thirdId;
    this.thirdManagerId = task.thirdManagerId;
    this.isStar = task.isStar;
    this.isComplete = task.isComplete;
    this.isOnlyMe = task.isOnlyMe;
    this.unread = task.unread;
    this.isArchived = task.isArchived;
    this.isRelevance = task.isRelevance;
    this.sourceId = task.sourceId;
    this.sourceType = task.sourceType;
    this.sourceName = task.sourceName;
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
    return 5;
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
