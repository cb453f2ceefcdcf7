package com.sellelor.tasksdk.core.entity;

import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;

/**
 * 会话对应的清单及其未读数
 */
public class SessionManifestData {
    public long dataId;
    public int unreadCount;
    public ManifestInternal manifestInternal;
}
