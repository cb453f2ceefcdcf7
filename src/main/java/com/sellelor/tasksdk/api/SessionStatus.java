package com.sellelor.tasksdk.api;

/**
 * 会话(清单)状态: 未读数、是否已删除、是否已归档
 */
public class SessionStatus {
    public long mfId;
    public int unreadCount;
    public boolean isDeleted;
    public boolean isArchived;

    @Override
    public String toString() {
        return "SessionStatus{" +
                "mfId=" + mfId +
                ", unreadCount=" + unreadCount +
                ", isDeleted=" + isDeleted +
                ", isArchived=" + isArchived +
                '}';
    }
}
