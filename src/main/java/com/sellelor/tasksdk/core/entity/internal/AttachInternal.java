package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"Attach" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachInternal extends Attach implements Internal {

  @JsonProperty("file_id")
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

  public AttachInternal() {

  }

  /**
   * Copies the fields of the given Attach; the internal fields stay at their defaults.
   */
  public AttachInternal(Attach attach) {
    this.commentsCount = attach.commentsCount;
    this.uid = attach.uid;
    this.fileName = attach.fileName;
    this.fileThumb = attach.fileThumb;
    this.fileUrl = attach.fileUrl;
    this.contentType = attach.contentType;
    this.fileSize = attach.fileSize;
    this.fileType = attach.fileType;
    this.fileSuffix = attach.fileSuffix;
    this.fileOwner = attach.fileOwner;
    this.fileOwnerName = attach.fileOwnerName;
    this.fileThumbType = attach.fileThumbType;
    this.fileDuration = attach.fileDuration;
    this.taskUid = attach.taskUid;
    this.createTime = attach.createTime;
    this.isTemp = attach.isTemp;
    this.progress = attach.progress;
    this.state = attach.state;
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
    return 7;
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
