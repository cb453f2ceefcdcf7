package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 任务统计(成就)数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatData {
    @JsonProperty("cmpl_task_count")
    public int cmplTaskCount;           // 完成任务数
    @JsonProperty("cmpl_ontime_task_count")
    public int cmplOnTimeTaskCount;     // 按时完成任务数
    @JsonProperty("acquired_gold_count")
    public int acquiredGoldCount;       // 获得金币数
    @JsonProperty("exchanged_gold_count")
    public int exchangedGoldCount;      // 已兑换金币数
    @JsonProperty("to_donate_gold_count")
    public int toDonateGoldCount;       // 可赠送金币数
    @JsonProperty("gold_record_list")
    public List<GoldRecord> goldRecordList;
}
