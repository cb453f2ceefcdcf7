package com.sellelor.tasksdk.core.dao2;

/**
 * Tasks are addressed by their uid String, and member ids are passed as one long array.
 */
public interface ChatDao {
    /**
     * 分页查询任务的关注成员
     *
     * @param taskUid  任务uid
     * @param pageSize 每页条数
     * @param pageNum  页码
     * @return int
     */
    int loadAttentionMembers(String taskUid, int pageSize, int pageNum);

    /**
     * 更新任务的关注成员为给定的成员ids
     *
     * @param taskUid   任务uid
     * @param memberIds 成员ids
     * @return int
     */
    int setAttentionMembers(String taskUid, long[] memberIds);
}
