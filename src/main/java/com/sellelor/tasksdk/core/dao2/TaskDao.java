package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * Tasks are keyed by a String in two forms. onlineId is used for delete, rename, time, version,
 * query and hide. A taskId is used for flag, range, sort, remove, archive and unarchive, and it is
 * documented as the internal id for the last four. updateTaskOwner is the one method whose id
 * comes second, after extra. Deletion and restoration mirror each other in three forms: plain,
 * with a manifest uid, and with options. insertTaskWithTime and updateTaskRange take adjacent
 * numbers of the same type that swap silently. Removal has several separate paths: deleteTask,
 * deleteTasks, removeTask, hideTask and archiveTask.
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
     * 保存任务的基本信息
     *
     * @param task    一个任务的基本信息
     * @param sort    排序类型
     * @param hintEnd hintEnd
     * @return int
     */
    int insertTaskWithTime(Task task, long sort, long hintEnd);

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
     * 删除任务的基本信息
     *
     * @param onlineId onlineId
     * @return int
     */
    int deleteTask(String onlineId);

    /**
     * 更新任务的名字
     *
     * @param onlineId onlineId
     * @param new_name 新名字
     * @return int
     */
    int renameTask(String onlineId, String new_name);

    /**
     * 更新任务的flag
     *
     * @param taskId 任务id
     * @param flag   flag
     * @return int
     */
    int updateTaskFlag(String taskId, boolean flag);

    /**
     * 更新任务的Range
     *
     * @param taskId 任务id
     * @param hint   hint
     * @param range  range
     * @return int
     */
    int updateTaskRange(String taskId, int hint, int range);

    /**
     * 更新任务的修改时间
     *
     * @param onlineId 任务ID
     * @param tm       修改时间
     * @return int
     */
    int updateTaskTime(String onlineId, long tm);

    /**
     * 删除任务的基本信息
     *
     * @param onlineIds onlineIds
     * @return int
     */
    int deleteTasks(String[] onlineIds);

    /**
     * 删除任务的基本信息(带mfId)
     *
     * @param onlineIds onlineIds
     * @param uid       任务清单ID
     * @return int
     */
    int deleteTasksInFolder(String[] onlineIds, String uid);

    /**
     * 删除任务的基本信息(带mfId)
     *
     * @param onlineIds     onlineId
     * @param keepFolder    keepFolder
     * @param deleteFileTag tag
     * @param hasDueDate    是否有duedate
     * @return int
     */
    int deleteTasksWithOptions(String[] onlineIds, String keepFolder, boolean deleteFileTag, boolean hasDueDate);

    /**
     * 查询任务
     *
     * @param onlineId 任务id
     * @return int
     */
    int queryTask(String onlineId);

    /**
     * 更新任务所有者
     *
     * @param extra  extra
     * @param onlnId onlnId
     * @return int
     */
    int updateTaskOwner(String extra, String onlnId);

    /**
     * 更新任务版本号
     *
     * @param onlineId onlineId
     * @param ver      ver
     * @return int
     */
    int updateTaskVersion(String onlineId, long ver);

    /**
     * 恢复任务的基本信息
     *
     * @param onlineIds onlineIds
     * @return int
     */
    int restoreTasks(String[] onlineIds);

    /**
     * 恢复任务的基本信息(带mfId)
     *
     * @param onlineIds onlineIds
     * @param uid       任务清单ID
     * @return int
     */
    int restoreTasksInFolder(String[] onlineIds, String uid);

    /**
     * 恢复任务的基本信息(带mfId)
     *
     * @param onlineIds     onlineId
     * @param keepFolder    keepFolder
     * @param deleteFileTag tag
     * @param hasDueDate    是否有duedate
     * @return int
     */
    int restoreTasksWithOptions(String[] onlineIds, String keepFolder, boolean deleteFileTag, boolean hasDueDate);

    /**
     * 用户自己退出清单
     *
     * @param onlineId onlineId
     * @return int
     */
    int hideTask(String onlineId);

    /**
     * 移动任务
     *
     * @param taskId 内部ID
     * @param sort   排序值
     * @return int
     */
    int updateTaskSort(String taskId, long sort);

    /**
     * 任务删除
     *
     * @param taskId 内部ID
     * @return int
     */
    int removeTask(String taskId);

    /**
     * 归档任务
     *
     * @param taskId 内部ID
     * @return int
     */
    int archiveTask(String taskId);

    /**
     * 恢复任务
     *
     * @param taskId 内部ID
     * @return int
     */
    int unarchiveTask(String taskId);

}
