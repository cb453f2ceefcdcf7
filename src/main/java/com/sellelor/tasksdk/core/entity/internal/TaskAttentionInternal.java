package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.TaskAttention;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"TaskAttention" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAttentionInternal extends TaskAttention implements Internal {

  @JsonProperty("tt_id")
  public long ttId;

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

  public TaskAttentionInternal() {

  }

  @Override
  public long getDataId() {
    return ttId;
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
    return updateTime > 0 ? updateTime : ttId;
  }

  @Override
  public int getNoSendMsg() {
    return noSendMsg;
  }

  @Override
  public byte getDataType() {
    return 16;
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
