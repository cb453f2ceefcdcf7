package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 会议参加人
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attendee {
    @JsonProperty("user_id")
    public long userId;
}
