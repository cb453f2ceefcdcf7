package com.sellelor.tasksdk.core.entity;

/**
 * 拥有本地唯一标识(uid)的实体
 */
public interface ILocal {
    String getLocalID();

    void setLocalID(String id);
}
