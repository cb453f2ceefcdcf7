package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>"MfThird" with extra internal properties.
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MfThirdInternal extends MfThird implements Internal {

  @JsonProperty("mt_id")
  public long internalId;

  @JsonProperty("mf_id")
  public long mfId;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonProperty("no_send_msg")
  public int noSendMsg;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  public MfThirdInternal() {

  }

  /**
   * Copies the fields of the given MfThird; the internal fields stay at their defaults.
   */
  public MfThirdInternal(MfThird mfThird) {
    this.uid = mfThird.uid;
    this.mfUid = mfThird.mfUid;
    this.thirdId = mfThird.thirdId;
    this.thirdType = mfThird.thirdType;
    this.thirdManagerId = mfThird.thirdManagerId;
    this.isDeleted = mfThird.isDeleted;
    this.thirdStartTime = mfThird.thirdStartTime;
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
    return 20;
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
