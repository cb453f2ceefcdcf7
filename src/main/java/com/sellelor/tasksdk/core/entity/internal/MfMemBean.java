package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 搜索结果中的一条清单及其会议信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MfMemBean {

  @JsonProperty("manifest")
  public ManifestInternal manifest;

  @JsonProperty("mf_third")
  public MfThirdInternal mfThirdInternal;
}
