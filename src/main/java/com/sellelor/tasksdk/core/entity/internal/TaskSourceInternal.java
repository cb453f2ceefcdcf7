/*
 * Holds a source record tied to a manifest id and a task id, in the JSON shape used for sync, plus
 * local-only state. Only annotated fields take part in JSON, and unknown keys are skipped.
 * getJobId returns updateTime when it is positive and internalId otherwise.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.TaskSource;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"TaskSource" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskSourceInternal extends TaskSource implements Internal {

  /**
   * Read from "ts_id". It serves as the data id and as the job id fallback.
   */
  @JsonProperty("ts_id")
  public long internalId;

  @JsonProperty("mf_id")
  public long mfId;

  @JsonProperty("task_id")
  public long taskId;

    @JsonProperty("source_type")
    public long sourceType;
    @JsonProperty("source_id")
    public long sourceId;

  @JsonProperty("update_time")
  public long updateTime;

  /**
   * Converted through JacksonUtil's custom serializer and deserializer rather than Jackson's
   * default boolean handling.
   */
  @JsonProperty("is_deleted")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean isDeleted;

  /**
   * syncState, action and noSendMsg are kept out of JSON. action and noSendMsg back getAction and
   * getNoSendMsg.
   */
  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;
  @JsonIgnore
  public int noSendMsg;

  public TaskSourceInternal() {

  }

  /**
   * Copies uid, maps thirdId to sourceId and maps thirdType to sourceType. mfId, taskId,
   * internalId and updateTime stay 0 here.
   */
  public TaskSourceInternal(MfThird mfThird) {
    this.uid = mfThird.uid;
      this.sourceId = mfThird.thirdId;
      this.sourceType = mfThird.thirdType;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getAction() {
    return this.action;
  }

  @Override
  public long getJobId() {
    // Example: updateTime 0 with internalId 12 gives 12.
    return updateTime > 0 ? updateTime : internalId;
  }

  @Override
  public int getNoSendMsg() {
    return noSendMsg;
  }

  @Override
  public byte getDataType() {
    return 21;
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
