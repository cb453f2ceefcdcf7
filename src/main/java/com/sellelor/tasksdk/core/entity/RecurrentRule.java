package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 会议的重复规则
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecurrentRule {
    @JsonIgnore
    public int recurrentType;       // 0 每天, 1 每周, 2 每月
    @JsonProperty("frequency")
    public String frequency;        // daily / weekly / monthly
    @JsonProperty("interval")
    public int interval;
    @JsonProperty("month")
    public int month;
    @JsonProperty("set_pos")
    public int setPos;
    @JsonProperty("week_day_list")
    public String[] weekDayList;
    @JsonProperty("month_day_list")
    public int[] monthDayList;
}
