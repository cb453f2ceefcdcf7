package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"Folder" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FolderInternal extends Folder implements Internal {

  @JsonProperty("folder_id")
  public long internalId;

  @JsonProperty("site_id")
  public int siteId;

  @JsonProperty("is_system_default")
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  public boolean isDefault;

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

  public FolderInternal() {

  }

  /**
   * Copies the fields of the given Folder; the internal fields stay at their defaults.
   */
  public FolderInternal(Folder folder) {
    this.uid = folder.uid;
    this.folderName = folder.folderName;
    this.folderType = folder.folderType;
    this.creatorId = folder.creatorId;
    this.orderNum = folder.orderNum;
    this.createTime = folder.createTime;
    this.inboxRule = folder.inboxRule;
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
    return 2;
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
