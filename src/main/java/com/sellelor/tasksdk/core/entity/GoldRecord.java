package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 金币记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoldRecord {
    @JsonProperty("member_id")
    public long memberId;
    @JsonProperty("gold_count")
    public int goldCount;
}
