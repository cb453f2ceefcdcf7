/*
 * Declares the result callbacks for task-relevance operations, each receiving an int error code
 * and a typed ReturnData. The payloads are a single TaskRelevance, a String name, a
 * TaskRelevanceInfoEntity or a list of TaskRelevance. TaskRelevanceListener joins all four, so one
 * object can take every result.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;

import java.util.List;

/**
 * 任务关联相关操作回调接口。
 */

public class TaskRelevanceCallbacks {
    /**
     * 任务关联查询执行返回监听器。
     */
    public interface TaskRelevanceCallback {
        /**
         * 任务关联查询执行返回结果回调函数。
         * @param errcode
         * @param returnData
         */
        void onTaskRelevance(int errcode, ReturnData<TaskRelevance> returnData);
    }

    /**
     * The only callback here whose payload is a plain String rather than a relevance entity.
     */
    public interface RelevanceNameCallback {
        void onRelevanceName(int errcode, ReturnData<String> returnData);
    }

    /**
     * Carries TaskRelevanceInfoEntity, a type separate from the TaskRelevance delivered by the
     * other callbacks.
     */
    public interface TaskRelevanceInfoCallback {
        /**
         * 任务关联信息返回回调函数。
         * @param errcode
         * @param returnData
         */
        void onTaskRelevanceInfo(int errcode, ReturnData<TaskRelevanceInfoEntity> returnData);
    }

    /**
     * 任务关联列表查询返回监听。
     */
    public interface TaskRelevanceListCallback {
        /**
         * 任务关联查询执行返回结果回调函数。
         * @param errcode
         * @param returnData
         */
        void onTaskRelevanceList(int errcode, ReturnData<List<TaskRelevance>> returnData);
    }

    /**
     * 任务关联监听器集合接口。
     */
    public interface TaskRelevanceListener extends TaskRelevanceCallback, RelevanceNameCallback,
            TaskRelevanceInfoCallback, TaskRelevanceListCallback {

    }
}
