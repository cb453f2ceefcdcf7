package com.sellelor.tasksdk.core.dao2;

/**
 * Relevance is requested by task uid for a task and by subtask uid for a subtask.
 */
public interface LabelDao {
    /**
     * 通过taskUid向服务器请求任务的关联信息
     *
     * @param taskUid 任务的唯一标识
     * @return int
     */
    int queryTaskRelevance(String taskUid);

    /**
     * 通过子任务uid向服务器请求子任务的关联信息
     *
     * @param subTaskUid 子任务的唯一标识
     * @return int
     */
    int querySubTaskRelevance(String subTaskUid);
}
