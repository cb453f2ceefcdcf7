package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 消息发送结果中的一条
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncMsgResponse {

  @JsonProperty("old_data_id")
  public long oldDataId;      // 本地临时id

  @JsonProperty("data_id")
  public long dataId;         // 服务器分配的id

  @JsonProperty("msg_type")
  public byte msgType;

  @JsonProperty("content_id")
  public long contentId;      // 文件消息的文件id

  @JsonProperty("code")
  public int code;

  public boolean isSuccess() {
    return code == 0;
  }

  @Override
  public String toString() {
    return "SyncMsgResponse{" +
        "oldDataId=" + oldDataId +
        ", dataId=" + dataId +
        ", msgType=" + msgType +
        ", contentId=" + contentId +
        ", code=" + code +
        '}';
  }
}
