/*
 * Holds a relation record between a "from" manifest/task pair and a "to" manifest/task pair, in
 * the JSON shape used for sync, plus local-only bookkeeping. Field auto-detection is off, so only
 * members with a JSON name are read or written, and unknown keys are skipped. syncState, action
 * and noSendMsg never travel in JSON. action and noSendMsg are the values returned by getAction
 * and getNoSendMsg.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>Internal form of <code>TaskRelevance</code> with extended properties used for syncing.
 */
@SuppressLint("ParcelCreator")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRelevanceInternal extends TaskRelevance implements Internal {
  /**
   * Read from "tr_id". getDataId returns it, and getJobId falls back to it.
   */
  @JsonProperty("tr_id")
  public long internalId; // Extend field with prefix 'internal'

  /**
   * This field, fromDataType, isDeleted and relationType hide same-named fields reachable through
   * TaskRelevance. The copy constructor reads the argument's inherited fields and writes these,
   * which are the ones Jackson reads and writes.
   */
  @JsonProperty("create_time")
  public long createTime;
  
  @JsonProperty("from_mf_id")
  public long fromMfId;
  
  @JsonProperty("from_tid")
  public long fromTaskId;
  
  @JsonProperty("to_mf_id")
  public long toMfId;
  
  @JsonProperty("to_tid")
  public long toTaskId;
  
  @JsonProperty("from_data_type")
  public int fromDataType;
  
  /**
   * Converted through JacksonUtil's custom serializer and deserializer rather than Jackson's
   * default boolean handling.
   */
  @JsonProperty("is_deleted")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean isDeleted;
  
  @JsonProperty("relation_type")
  public int relationType;
 
  @JsonProperty("update_time")
  public long updateTime; // Internal field

  /**
   * Excluded from JSON and set or read only on the local side.
   */
  @JsonIgnore
  public int syncState; // Internal field

  /**
   * Local-only. getAction returns this field, and getNoSendMsg returns the one below.
   */
  @JsonIgnore
  public byte action;
  @JsonIgnore
  public int noSendMsg;

  public TaskRelevanceInternal() {

  }

  /**
   * Copies uid and the four relation attributes. The from/to ids, internalId and updateTime stay
   * 0, so getJobId returns 0 until they are set.
   */
  public TaskRelevanceInternal(TaskRelevance taskRelevance) {
    this.uid = taskRelevance.uid;
    this.fromDataType = taskRelevance.fromDataType;
    this.isDeleted = taskRelevance.isDeleted;
    this.relationType = taskRelevance.relationType;
    this.createTime = taskRelevance.createTime;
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
    // Example: updateTime 0 with internalId 7 gives 7, and any positive updateTime wins over
    // internalId.
    return updateTime > 0 ? updateTime : internalId;
  }

  @Override
  public int getNoSendMsg() {
    return noSendMsg;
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

  @Override
  public byte getDataType() {
    return 18;
  }

  /**
   * Has no members. Only its annotation matters, and it lists five JSON keys to ignore wherever
   * Jackson applies this class.
   */
  @JsonIgnoreProperties({"create_time", "subtask_id", "siteId", "is_deleted", "update_time"})
  public static class SubTaskSerializeFilter {
  }
}
