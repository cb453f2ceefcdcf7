package com.sellelor.tasksdk.core.entity.internal;

/**
 * 与服务器同步的数据: 服务器id、操作类型、数据类型与更新时间
 */
public interface Internal {
    long getDataId();

    byte getAction();

    long getJobId();

    int getNoSendMsg();

    byte getDataType();

    void convertLocalTimeToUTC();

    void convertUTCTimeToLocal();

    long getUpdateTime();
}
