package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"Notify" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotifyInternal extends Notify implements Internal {

  @JsonProperty("seq")
  public long internalId;

  @JsonProperty("data_id")
  public long internalTaskId;

  @JsonProperty("data_type")
  public byte dataType;

  @JsonProperty("data_sub_id")
  public long dataSubId;

  @JsonProperty("mf_id")
  public long internalMfId;

  @JsonProperty("mf_name")
  public String mfName;

  @JsonProperty("conv_id")
  public long convId;

  @JsonProperty("is_deleted")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean isDeleted;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  @JsonProperty("task")
  public TaskInternal task;

  @JsonProperty("res_id")
  public long resId;

  @JsonProperty("notify_id")
  public long notifyId;

  @JsonProperty("mf_is_deleted")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean mfIsDeleted;

  @JsonProperty("task_name")
  public String taskName;

  @JsonProperty("control_type")
  public int controlType;

  @JsonProperty("update_types")
  public byte[] updateTypes;

  public NotifyInternal() {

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
    return 0;
  }

  @Override
  public byte getDataType() {
    return 11;
  }

  @Override
  public void convertLocalTimeToUTC() {

  }

  @Override
  public void convertUTCTimeToLocal() {

  }

  /**
   * A row changed locally (syncState not 0) still has to be pushed to the server.
   */
  public boolean needSync() {
    return syncState != 0;
  }

  /**
   * Bit 1 of controlType marks a notify that is only dispatched and never stored.
   */
  public boolean canSave() {
    return (controlType & 1) == 0;
  }

  /**
   * Bit 4 of controlType marks a notify that is kept from the caller's lists.
   */
  public boolean canCallerShow() {
    return (controlType & 4) == 0;
  }

  @Override
  public long getUpdateTime() {
    return updateTime;
  }
}
