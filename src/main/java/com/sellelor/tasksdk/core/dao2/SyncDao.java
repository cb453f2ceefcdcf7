package com.sellelor.tasksdk.core.dao2;

/**
 * mfId slots are longs, so an old uuid must already be in long form. Both version numbers are
 * always passed together, in the same order.
 */
public interface SyncDao {
    /**
     * 向同步表中插入新同步记录
     *
     * @param mfId            清单旧uuid或者新internalId
     * @param updateTime      修改时间的版本号
     * @param completeVersion 完成情况的版本号
     * @return int
     */
    int insertSync(long mfId, long updateTime, long completeVersion);

    /**
     * 更新Sync表
     *
     * @param oldId           旧的uuid
     * @param newId           新的internalId
     * @param updateTime      修改时间的版本号
     * @param completeVersion 完成情况的版本号
     * @param replace         是否更改mfId
     * @return int
     */
    int updateSync(long oldId, long newId, long updateTime, long completeVersion, boolean replace);
}
