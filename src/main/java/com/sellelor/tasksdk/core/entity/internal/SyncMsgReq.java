package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.util.NotifyMessageUtil;

/**
 * 消息发送请求中的一条(/msg/send 的 data_list 元素)
 */
public class SyncMsgReq {

  @JsonProperty("seq")
  public long seq;            // 本地临时id

  @JsonProperty("data_id")
  public long dataId;         // 任务id

  @JsonProperty("data_type")
  public byte dataType;

  @JsonProperty("data_sub_type")
  public byte dataSubType;

  @JsonProperty("mf_id")
  public long mfId;

  @JsonProperty("conv_id")
  public long convId;

  @JsonProperty("msg_type")
  public byte msgType;

  @JsonProperty("data_content")
  public String dataContent;

  @JsonProperty("create_time")
  public long createTime;

  /**
   * @throws IllegalArgumentException when the notify is null or its msgType has no content type
   */
  public SyncMsgReq(NotifyInternal notify) {
    if (notify == null) {
      throw new IllegalArgumentException("invalid param of notify null");
    }
    if (NotifyMessageUtil.getContentClass(notify.msgType) == null) {
      throw new IllegalArgumentException("invalid msgType: " + notify.msgType);
    }
    this.seq = notify.internalId;
    this.dataId = notify.internalTaskId;
    this.dataType = notify.dataType;
    this.dataSubType = notify.dataSubType;
    this.mfId = notify.internalMfId;
    this.convId = notify.convId;
    this.msgType = notify.msgType;
    this.dataContent = notify.dataContent;
    this.createTime = notify.createTime;
  }
}
