package com.sellelor.tasksdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.sellelor.tasksdk.core.entity.Member;

/**
 * 外部用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExMember extends Member {
}
