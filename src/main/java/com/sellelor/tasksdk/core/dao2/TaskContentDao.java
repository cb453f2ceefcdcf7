package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.content.IContent;

/**
 * Content rows are addressed by their onlineId as a String; only insertTaskContent and
 * deleteContents work from long task ids. insertTaskContent takes three adjacent longs that swap
 * without a compiler error. Content type is a byte in updateContentType, but kind is an int on
 * insert. updateContentArgs is varargs, so it can be called with no arguments, which Java passes
 * as an empty array. Members have separate add, remove and update methods.
 * updateContentsStateByKeys applies one state to many onlineIds in a single call.
 */
public interface TaskContentDao {
    /**
     * 插入Task内容记录
     *
     * @param taskId 任务ID
     * @param mfId   清单ID
     * @param time   发布时间
     * @param kind   内容类型
     * @return int
     */
    int insertTaskContent(long taskId, long mfId, long time, int kind);

    /**
     * 删除内容
     *
     * @param onlineId 内容onlineId
     * @return int
     */
    int deleteTaskContent(String onlineId);

    /**
     * 更新内容类型
     *
     * @param onlineId 内容onlineId
     * @param type     内容类型
     * @return int
     */
    int updateContentType(String onlineId, byte type);

    /**
     * 更新内容状态
     *
     * @param onlineId 内容onlineId
     * @param state    目标状态
     * @param version  该状态对应的server版本号
     * @return int
     */
    int updateContentState(String onlineId, int state, int version);

    /**
     * 更新内容时间
     *
     * @param onlineId  onlineId
     * @param updateTs  更新ts
     * @param contentTs 内容ts
     * @param fileNum   文件个数
     * @param hasNewMsg hasnew
     * @return int
     */
    int updateContentTime(String onlineId, long updateTs, long contentTs, int fileNum, boolean hasNewMsg);

    /**
     * 更新内容
     *
     * @param onlineId   内容onlineId
     * @param taskUpdate 更新动作
     * @return int
     */
    int updateContent(String onlineId, IContent taskUpdate);

    /**
     * 更新内容
     *
     * @param onlineId   内容onlineId
     * @param taskUpdate 更新动作
     * @param fileTag    Tag
     * @return int
     */
    int updateContentWithTag(String onlineId, IContent taskUpdate, String fileTag);

    /**
     * 更新内容的文本消息
     *
     * @param onlineId 内容onlineId
     * @param text     文本消息
     * @return int
     */
    int updateContentText(String onlineId, String text);

    /**
     * 更新内容的文本消息和文本参数
     *
     * @param onlineId 内容onlineId
     * @param text     文本消息
     * @param args     消息参数
     * @return int
     */
    int updateContentArgs(String onlineId, String text, Object... args);

    /**
     * 更新评论message的成员ids
     *
     * @param onlineId  任务评论表的onlineId
     * @param memberIds 成员ids
     * @return int
     */
    int updateContentMembers(String onlineId, long[] memberIds);

    /**
     * 更新内容的状态
     *
     * @param onlineIds 内容onlineId
     * @param state     状态
     * @return int
     */
    int updateContentsStateByKeys(String[] onlineIds, int state);

    /**
     * 更新任务消息的状态
     *
     * @param fileId fileId
     * @param taskId taskId
     * @return int
     */
    int updateContentsState(long[] fileId, int taskId);

    /**
     * 查询任务消息
     *
     * @param mfId 清单id
     * @return int
     */
    int queryContent(String mfId);

    /**
     * 删除消息关联的成员
     *
     * @param onlineId onlineId
     * @param members  members
     * @return int
     */
    int removeContentMembers(String onlineId, long[] members);

    /**
     * 删除任务消息表对应的信息
     *
     * @param taskIds     任务id数组
     * @param keepMessage int
     * @return int
     */
    int deleteContents(long[] taskIds, int keepMessage);

    /**
     * 用户自己退出清单
     *
     * @param onlineId onlineId
     * @return int
     */
    int hideContent(String onlineId);

    /**
     * 增加评论内容成员
     *
     * @param onlineId  onlineId
     * @param memberIds memberIds
     * @return int
     */
    int addContentMembers(String onlineId, long[] memberIds);

}
