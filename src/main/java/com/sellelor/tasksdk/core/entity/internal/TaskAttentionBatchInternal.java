package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 一个任务下待同步的全部关注人, 作为一条同步数据发送
 */
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAttentionBatchInternal extends TaskAttentionInternal {

  @JsonProperty("atten_mem_list")
  public List<TaskAttentionInternal> attenMemList;

  public TaskAttentionBatchInternal() {

  }
}
