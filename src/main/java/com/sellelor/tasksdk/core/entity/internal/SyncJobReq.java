package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 数据同步请求中的一条任务(/batch/sync 的 data_list 元素)
 */
public class SyncJobReq {

  @JsonProperty("job_id")
  public long jobId;

  @JsonProperty("data_type")
  public byte dataType;

  @JsonProperty("action")
  public byte action;

  @JsonProperty("data_id")
  public long dataId;

  @JsonProperty("no_send_msg")
  public int noSendMsg;

  @JsonProperty("data")
  public Internal data;

  /**
   * @throws IllegalArgumentException when entity is null
   */
  public SyncJobReq(Internal entity) {
    if (entity == null) {
      throw new IllegalArgumentException("invalid param of entity null");
    }
    this.jobId = entity.getJobId();
    this.dataType = entity.getDataType();
    this.action = entity.getAction();
    this.dataId = entity.getDataId();
    this.noSendMsg = entity.getNoSendMsg();
    this.data = entity;
  }
}
