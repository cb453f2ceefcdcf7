package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"Manifest" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManifestInternal extends Manifest implements Internal {

  @JsonProperty("mf_id")
  public long internalId;

  @JsonIgnore
  public long internalFolderId;

  @JsonProperty("site_id")
  public int siteId;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonProperty("no_send_msg")
  public int noSendMsg;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  public ManifestInternal() {

  }

  /**
   * Copies the fields of the given Manifest; the internal fields stay at their defaults.
   */
  public ManifestInternal(Manifest manifest) {
    this.uid = manifest.uid;
    this.mfName = manifest.mfName;
    this.mfAvatar = manifest.mfAvatar;
    this.orderNum = manifest.orderNum;
    this.folderUid = manifest.folderUid;
    this.creatorId = manifest.creatorId;
    this.managerId = manifest.managerId;
    this.isDeleted = manifest.isDeleted;
    this.isArchived = manifest.isArchived;
    this.isUsed = manifest.isUsed;
    this.taskOrderBy = manifest.taskOrderBy;
    this.isShared = manifest.isShared;
    this.isSystemDefault = manifest.isSystemDefault;
    this.mfType = manifest.mfType;
    this.isNotDisturb = manifest.isNotDisturb;
    this.isNewFlag = manifest.isNewFlag;
    this.isSingle = manifest.isSingle;
    this.memIds = manifest.memIds;
    this.managerName = manifest.managerName;
    this.thirdId = manifest.thirdId;
    this.thirdType = manifest.thirdType;
    this.thirdManagerId = manifest.thirdManagerId;
    this.relationType = manifest.relationType;
    this.createTime = manifest.createTime;
    this.completeCount = manifest.completeCount;
    this.startTime = manifest.startTime;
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
    return 3;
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
