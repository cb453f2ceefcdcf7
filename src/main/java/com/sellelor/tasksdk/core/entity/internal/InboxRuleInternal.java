package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"InboxRule" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxRuleInternal extends InboxRule implements Internal {

  @JsonProperty("rule_id")
  public long internalId;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonProperty("no_send_msg")
  public int noSendMsg;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  public InboxRuleInternal() {

  }

  /**
   * Copies the fields of the given InboxRule; the internal fields stay at their defaults.
   */
  public InboxRuleInternal(InboxRule inboxRule) {
    this.uid = inboxRule.uid;
    this.creatorId = inboxRule.creatorId;
    this.fromManagerId = inboxRule.fromManagerId;
    this.targetFolderId = inboxRule.targetFolderId;
    this.targetFolderUid = inboxRule.targetFolderUid;
    this.isApplyNow = inboxRule.isApplyNow;
    this.isDeleted = inboxRule.isDeleted;
    this.createTime = inboxRule.createTime;
    this.fromManager = inboxRule.fromManager;
    this.targetFolder = inboxRule.targetFolder;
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
    return 19;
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
