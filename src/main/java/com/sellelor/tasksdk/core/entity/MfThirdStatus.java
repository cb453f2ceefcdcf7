package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 会议清单状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MfThirdStatus {
    @JsonProperty("is_allow")
    public boolean isAllow; // 是否允许创建/查看
}
