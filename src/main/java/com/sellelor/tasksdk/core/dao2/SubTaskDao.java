package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.SubTask;

/**
 * Two kinds of key are used. querySubTasks takes the uid of the parent task; every other method
 * takes a subtask uid.
 */
public interface SubTaskDao {
    /**
     * 保存小任务信息
     *
     * @param subtask 小任务信息
     * @return int
     */
    int insertSubTask(SubTask subtask);

    /**
     * 删除小任务信息
     *
     * @param onlineId onlineId
     * @return int
     */
    int deleteSubTask(String onlineId);


    /**
     * 更新小任务的执行人
     *
     * @param onlineId   onlineId
     * @param executorId 执行人id
     * @return int
     */
    int updateSubTaskExecutor(String onlineId, long executorId);


    /**
     * 更新小任务信息的Title
     *
     * @param taskId 任务id
     * @param title  Title
     * @return int
     */
    int updateSubTaskTitle(String taskId, String title);

    /**
     * 更新小任务信息
     *
     * @param subtask SubTask
     * @return int
     */
    int updateSubTask(SubTask subtask);

    /**
     * 完成小任务
     *
     * @param onlineId 小任务id
     * @return int
     */
    int completeSubTask(String onlineId);

    /**
     * 更新小任务的截止时间
     *
     * @param onlineId 小任务id
     * @param endTime  截止时间
     * @return int
     */
    int updateSubTaskEndTime(String onlineId, long endTime);

    /**
     * 重新打开已完成的小任务
     *
     * @param onlineId onlineId
     * @return int
     */
    int reopenSubTask(String onlineId);

    /**
     * 查询任务的小任务列表
     *
     * @param taskId 任务Id
     * @return int
     */
    int querySubTasks(String taskId);

}
