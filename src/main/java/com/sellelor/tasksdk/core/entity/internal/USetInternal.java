/*
 * Wraps a UserSetting with sync data. Site id, update time and value type come from JSON, while
 * internalId, syncState and action stay out of JSON and exist only locally. getJobId returns
 * updateTime when it is positive and internalId otherwise.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.core.entity.UserSetting;

@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class USetInternal extends UserSetting implements Internal {

  @JsonIgnore
  public long internalId;

  @JsonIgnore
  public int syncState;

  @JsonIgnore
  public byte action;

  @JsonProperty("site_id")
  public int siteId;

  @JsonProperty("update_time")
  public long updateTime;

  @JsonProperty("value_type")
  public byte valueType;

  public USetInternal() {

  }

  /**
   * Copies user id, category, key name and key value. siteId, updateTime and valueType stay 0, so
   * getJobId falls back to internalId, which is also 0.
   */
  public USetInternal(UserSetting userSetting) {
    this.userId = userSetting.userId;
    this.category = userSetting.category;
    this.keyName = userSetting.keyName;
    this.keyValue = userSetting.keyValue;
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
  public int getNoSendMsg() {
    return 0;
  }

  @Override
  public long getJobId() {
    return (updateTime > 0 ? updateTime : internalId);
  }

  @Override
  public long getUpdateTime() {
    return updateTime;
  }

  @Override
  public byte getDataType() {
    return 9;
  }

  @Override
  public void convertLocalTimeToUTC() {

  }

  @Override
  public void convertUTCTimeToLocal() {

  }
}
