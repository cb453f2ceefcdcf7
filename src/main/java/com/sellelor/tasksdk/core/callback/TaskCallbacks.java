package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * Holder for the task callback interfaces. Every callback takes an error code plus a ReturnData
 * typed to that operation's result. TaskWriteCallback, TaskRenameCallback and TaskNameCallback
 * each declare two methods, so an implementor must supply both even when it listens for one.
 * TaskListener extends all ten interfaces, so one object registered with it receives every task
 * event, but it has to implement every method.
 */
public class TaskCallbacks {
    /**
     * 群任务创建返回结果监听。
     */
    public interface TaskCreateCallback {
        /**
         * 群任务创建结果回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskCreate(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 任务写操作返回结果监听。
     */
    public interface TaskWriteCallback {
        /**
         * 任务写操作结果回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskWrite(int errcode, ReturnData<UpdateReturnValue> returnData);

        /**
         * 保存、编辑任务操作返回结果回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskUndoDelete(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 任务更新返回结果监听。
     */
    public interface TaskUpdateCallback {
        /**
         * 任务更新结果回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskUpdate(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 标签查询返回结果监听。
     */
    public interface TagQueryCallback {
        /**
         * 标签查询回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTagQueryResult(int errcode, ReturnData<List<Tag>> returnData);
    }

    /**
     * 任务重命名和移动返回结果监听。
     */
    public interface TaskRenameCallback {
        /**
         * 任务重命名函数回调。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskDelete(int errcode, ReturnData<String> returnData);

        /**
         * 任务移动函数回调。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskReopen(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 任务复制返回结果监听。
     */
    public interface TaskCopyCallback {
        /**
         * 任务复制函数回调。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskCopy(int errcode, ReturnData<CopyOperateReturnValue> returnData);
    }

    /**
     * 批量操作结果监听。
     *
     */
    public interface BatchOperateCallback {
        /**
         * 批量操作结果回调。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onBatchOperate(int errcode, ReturnData<BatchReturnValue> returnData);
    }

    /**
     * 任务信息查询回调结果监听。
     */
    public interface TaskNameCallback {
        /**
         * 根据id查询任务名称回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskArchive(int errcode, ReturnData<String> returnData);

        /**
         * 根据id查询任务信息回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果。
         */
        void onTaskUnarchive(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 任务详情查询回调监听。
     */
    public interface TaskDetailCallback {
        /**
         * 查询任务回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果，返回任务信息。
         */
        void onTaskDetail(int errcode, ReturnData<Task> returnData);
    }

    /**
     * 任务统计查询回调监听。
     */
    public interface TaskCountCallback {
        /**
         * 任务统计查询回调函数。
         *
         * @param errcode    操作错误码。
         * @param returnData 操作结果，返回统计数据。
         */
        void onTaskTag(int errcode, ReturnData<Integer> returnData);
    }

    /**
     * 群内任务操作事件监听器集。
     */
    public interface TaskListener extends TaskCreateCallback, TaskWriteCallback, TaskUpdateCallback, TagQueryCallback, TaskRenameCallback, TaskCopyCallback, BatchOperateCallback,
            TaskNameCallback, TaskDetailCallback, TaskCountCallback {
    }
}
