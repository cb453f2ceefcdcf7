package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.SubTask;

/**
 * Two kinds of key are used. deleteSubTask, updateSubTaskTime and hideSubTask take a subtask
 * onlineId. updateSubTaskTitle, querySubTask, updateSubTaskState and removeSubTask take a taskId
 * instead.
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
     * 更新小任务信息的修改时间
     *
     * @param onlineId onlineId
     * @param tm       修改时间
     * @return int
     */
    int updateSubTaskTime(String onlineId, long tm);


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
     * 查询任务
     *
     * @param taskId 任务id
     * @return int
     */
    int querySubTask(String taskId);

    /**
     * 更新小任务信息
     *
     * @param taskId      任务Id
     * @param subtaskSize 完成的小任务的个数
     * @return int
     */
    int updateSubTaskState(String taskId, long subtaskSize);

    /**
     * 隐藏子任务
     *
     * @param onlineId onlineId
     * @return int
     */
    int hideSubTask(String onlineId);

    /**
     * 删除小任务信息
     *
     * @param taskId 任务Id
     * @return int
     */
    int removeSubTask(String taskId);

}
