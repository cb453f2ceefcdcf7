package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * 数据同步结果中的一条(/batch/sync 的 success_data、failed_data 元素)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncJobResponse {

  @JsonProperty("job_id")
  public long jobId;

  @JsonProperty("data_type")
  public byte dataType;

  @JsonProperty("action")
  public byte action;

  @JsonProperty("data_id")
  public long dataId;

  @JsonProperty("old_data_id")
  public long oldDataId;

  @JsonProperty("code")
  public int code;

  @JsonProperty("extra_data")
  public Map<String, String> extraData;

  public boolean isSuccess() {
    return code == 0;
  }

  /**
   * The job id sent with the request is the row's update_time at sync time (see Internal.getJobId).
   */
  public long getUpdateTimeBeforeSync() {
    return jobId;
  }

  @Override
  public String toString() {
    return "SyncJobResponse{" +
        "jobId=" + jobId +
        ", dataType=" + dataType +
        ", action=" + action +
        ", dataId=" + dataId +
        ", oldDataId=" + oldDataId +
        ", code=" + code +
        ", extraData=" + extraData +
        '}';
  }
}
