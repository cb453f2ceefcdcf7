package com.sellelor.tasksdk.core.entity;

import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

/**
 * 关联任务的详情: 任务、所在清单、子任务, 以及当前用户是否有权查看
 */
public class TaskRelevanceInfoEntity {
    private TaskInternal task;
    private ManifestInternal manifest;
    private SubTaskInternal subTask;
    private boolean allow;          // 成员权限
    private boolean taskRelevance;  // 关联数据是否为任务

    public TaskRelevanceInfoEntity(TaskInternal task, ManifestInternal manifest, SubTaskInternal subTask, boolean allow, boolean taskRelevance) {
        this.task = task;
        this.manifest = manifest;
        this.subTask = subTask;
        this.allow = allow;
        this.taskRelevance = taskRelevance;
    }

    public TaskInternal getTask() {
        return task;
    }

    public ManifestInternal getManifest() {
        return manifest;
    }

    public SubTaskInternal getSubTask() {
        return subTask;
    }

    public boolean isAllow() {
        return allow;
    }

    public boolean isTaskRelevance() {
        return taskRelevance;
    }

    @Override
    public String toString() {
        return "TaskRelevanceInfoEntity{" +
                "task=" + task +
                ", manifest=" + manifest +
                ", subTask=" + subTask +
                ", allow=" + allow +
                ", taskRelevance=" + taskRelevance +
                '}';
    }
}
