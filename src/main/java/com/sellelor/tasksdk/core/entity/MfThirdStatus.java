package com.sellelor.tasksdk.core.entity;

/**
 * 会议清单状态
 */
public class MfThirdStatus {
    public boolean isAllow; // 是否允许创建/查看
}
