/*
 * Maps a task notification record from sync JSON onto the TaskNotify fields plus sync-only keys,
 * and answers the Internal interface from those fields. Jackson fills the annotated public fields
 * and skips unknown keys. The copy constructor starts from an existing TaskNotify instead, so
 * every sync-only field is left at zero or null. getDataId returns the "seq" value, and getJobId
 * uses updateTime when it is positive.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.core.entity.TaskNotify;

@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskNotifyInternal extends TaskNotify implements Internal {

  /**
   * Filled from the JSON key "seq". getDataId returns it, and getJobId falls back to it when
   * updateTime is not positive.
   */
  @JsonProperty("seq")
  public long internalId; // Extend field with prefix 'internal'
  /**
   * Serializes internalTaskId under "task_id", so JSON written from this object carries the value
   * read from "data_id" under both keys.
   */
  @JsonProperty("task_id")
  public long getTaskId() {
    return this.internalTaskId;
  }
  @JsonProperty("data_id")
  public long internalTaskId; // Extend field with prefix 'internal'

  @JsonProperty("update_time")
  public long updateTime; // Internal field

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

  public TaskNotifyInternal() {

  }

  /**
   * Copies only the nine fields shared with TaskNotify. internalId, updateTime and the other sync
   * keys stay at 0 or null, so getJobId on such an object returns 0.
   */
  public TaskNotifyInternal(TaskNotify taskNotify) {
    this.uid = taskNotify.uid;
    this.taskUid = taskNotify.taskUid;
    this.dataSubType = taskNotify.dataSubType;
    this.createTime = taskNotify.createTime;
    this.dataAction = taskNotify.dataAction;
    this.operateUserId = taskNotify.operateUserId;
    this.dataContent = taskNotify.dataContent;
    this.unreadCount = taskNotify.unreadCount;
    this.dataTitle = taskNotify.dataTitle;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getAction() {
    return 0;
  }

  @Override
  public int getNoSendMsg() {
    return 0;
  }

  /**
   * Example: updateTime 1500 gives 1500, while updateTime 0 with internalId 42 gives 42.
   */
  @Override
  public long getJobId() {
    return updateTime > 0 ? updateTime : internalId;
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
    return 11;
  }

  @Override
  public String toString() {
    return "TaskNotifyInternal{" +
        "internalId=" + internalId +
        ", internalTaskId=" + internalTaskId +
        ", updateTime=" + updateTime +
        ", dataType=" + dataType +
        ", dataSubId=" + dataSubId +
        ", internalMfId=" + internalMfId +
        ", mfName='" + mfName + '\'' +
        ", convId=" + convId +
        "} " + super.toString();
  }
}
