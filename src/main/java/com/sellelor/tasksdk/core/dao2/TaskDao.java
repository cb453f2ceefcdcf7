package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * Tasks are keyed by their uid String. A numeric string given to loadTaskDetail is taken as the
 * internal id instead. insertTaskWithSource and listTags take adjacent numbers of the same type
 * that swap silently. Completing, archiving and moving each come as a single and a batch method.
 */
public interface TaskDao {
    /**
     * 保存任务的基本信息
     *
     * @param task 一个任务的基本信息
     * @return int
     */
    int insertTask(Task task);

    /**
     * 保存任务的基本信息(带来源)
     *
     * @param task       一个任务的基本信息
     * @param sourceId   来源id
     * @param sourceType 来源类型
     * @return int
     */
    int insertTaskWithSource(Task task, long sourceId, long sourceType);

    /**
     * 保存任务的基本信息
     *
     * @param task     task
     * @param manifest manifest
     * @return int
     */
    int insertTaskInManifest(Task task, Manifest manifest);

    /**
     * 保存任务的基本信息(带mfId)
     *
     * @param task 一个任务的基本信息
     * @param uid  mfOnlineId
     * @return int
     */
    int insertTaskWithKey(Task task, String uid);

    /**
     * 查询任务详情
     *
     * @param onlineId 任务uid, 或数字形式的internalId
     * @return int
     */
    int loadTaskDetail(String onlineId);

    /**
     * 更新任务的名字
     *
     * @param onlineId onlineId
     * @param new_name 新名字
     * @return int
     */
    int renameTask(String onlineId, String new_name);

    /**
     * 更新任务的星标
     *
     * @param taskId 任务id
     * @param flag   是否星标
     * @return int
     */
    int updateTaskStar(String taskId, boolean flag);

    /**
     * 分页查询标签
     *
     * @param tag      标签过滤
     * @param pageNo   页码
     * @param pageSize 每页数量
     * @return int
     */
    int listTags(String tag, int pageNo, int pageSize);

    /**
     * 更新任务的执行人
     *
     * @param onlineId   任务ID
     * @param executorId 执行人id
     * @return int
     */
    int updateTaskExecutor(String onlineId, long executorId);

    /**
     * 批量完成任务
     *
     * @param onlineIds onlineIds
     * @return int
     */
    int completeTasks(String[] onlineIds);

    /**
     * 给任务名加上标签
     *
     * @param onlineIds onlineIds
     * @param tag       加在任务名前的标签
     * @return int
     */
    int addTagToTasks(String[] onlineIds, String tag);

    /**
     * 复制任务到清单
     *
     * @param onlineIds onlineId
     * @param mfId      目标清单ID
     * @param isAssign  isAssign
     * @param isLink    是否关联
     * @return int
     */
    int copyTasksToManifest(String[] onlineIds, String mfId, boolean isAssign, boolean isLink);

    /**
     * 删除任务
     *
     * @param onlineId 任务id
     * @return int
     */
    int deleteTask(String onlineId);

    /**
     * 移动任务到清单
     *
     * @param onlineId 任务id
     * @param mfId     目标清单ID
     * @return int
     */
    int moveTask(String onlineId, String mfId);

    /**
     * 更新任务截止时间
     *
     * @param onlineId onlineId
     * @param endTime  截止时间
     * @return int
     */
    int updateTaskEndTime(String onlineId, long endTime);

    /**
     * 批量归档任务
     *
     * @param onlineIds onlineIds
     * @return int
     */
    int archiveTasks(String[] onlineIds);

    /**
     * 批量移动任务到清单
     *
     * @param onlineIds onlineIds
     * @param uid       任务清单ID
     * @return int
     */
    int moveTasksToManifest(String[] onlineIds, String uid);

    /**
     * 把子任务复制为清单中的任务(只用第一个id)
     *
     * @param onlineIds 子任务id
     * @param mfId      目标清单ID
     * @param isAssign  isAssign
     * @param isLink    是否关联
     * @return int
     */
    int copySubtaskToManifest(String[] onlineIds, String mfId, boolean isAssign, boolean isLink);

    /**
     * 归档任务
     *
     * @param onlineId onlineId
     * @return int
     */
    int archiveTask(String onlineId);

    /**
     * 移动任务
     *
     * @param taskId 内部ID
     * @param sort   排序值
     * @return int
     */
    int updateTaskSort(String taskId, long sort);

    /**
     * 取消归档任务
     *
     * @param taskId 任务uid
     * @return int
     */
    int unarchiveTask(String taskId);

    /**
     * 完成任务
     *
     * @param taskId 任务uid
     * @return int
     */
    int completeTask(String taskId);

    /**
     * 重新打开已完成的任务
     *
     * @param taskId 任务uid
     * @return int
     */
    int reopenTask(String taskId);

}
