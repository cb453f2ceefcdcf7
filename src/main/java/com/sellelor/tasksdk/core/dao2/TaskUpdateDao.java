package com.sellelor.tasksdk.core.dao2;

/**
 * Nine positional arguments: longs sit next to longs and booleans next to booleans, so swapped
 * neighbours still compile.
 */
public interface TaskUpdateDao {
    /**
     * 保存到update表
     *
     * @param chatId      消息记录的internalId
     * @param taskId      任务ID
     * @param mfId        清单ID
     * @param action      行为
     * @param actTime     时间
     * @param itemUpdate  属性变化
     * @param reachOnline 是否送达
     * @param updateVer   服务器通知中修改记录版本
     * @param changeType  changeType
     * @return int
     */
    int insertTaskUpdate(String chatId, long taskId, long mfId, int action, long actTime,
                         boolean itemUpdate, boolean reachOnline, long updateVer, boolean changeType);

}
