package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

import java.util.List;

/**
 * Entries are fetched by a long internal id but removed and checked by pushTime as a String, so a
 * caller needs both keys. listNotifyKeys filters by tab.
 */
public interface NotifyCache {
    /**
     * 从cache中获取Notify
     *
     * @param key internal notify id
     * @return Notify
     */
    NotifyInternal getNotifyById(long key);

    /**
     * 根据tab获取Notify缓存key列表
     *
     * @param tab 功能
     * @return List
     */
    List<String> listNotifyKeys(int tab);

    /**
     * 清空Notify cache
     */
    void clearNotifies();

    /**
     * 从cache中删除Notify
     *
     * @param pushTime notify推送时间
     */
    void removeNotify(String pushTime);

    /**
     * 缓存Notify
     *
     * @param notifies 通知列表
     */
    void saveNotifies(List<NotifyInternal> notifies);

    /**
     * 检查是否有该notify
     *
     * @param pushTime pushTime
     * @return boolean
     */
    boolean hasNotify(String pushTime);

    /**
     * 是否有未处理完的notify
     *
     * @param pushTime pushTime
     * @return true/false
     */
    boolean isNotifyPending(String pushTime);
}
