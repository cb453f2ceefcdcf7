/*
 * Declares seven single-method listener interfaces for sub-task results. Update, complete and
 * progress updates deliver raw UpdateReturnValue, while create delivers a SubTask, query a list,
 * and delete and undo a String. SubTaskAllCallbacks combines them all.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * Description : 检查点相关回调接口
 */

public class SubTaskCallbacks {
    public interface SubTaskUpdateCallback {
        void onSubTaskUpdate(int code, ReturnData<UpdateReturnValue> retData);
    }

    public interface SubTaskQueryCallback {
        void onSubTaskQuery(int code, ReturnData<List<SubTask>> retData);
    }

    public interface SubTaskCompleteCallback {
        void onSubTaskComplete(int code, ReturnData<UpdateReturnValue> retData);
    }

    public interface SubTaskCreateCallback {
        void onSubTaskCreate(int code, ReturnData<SubTask> retData);
    }

    public interface SubTaskUpdateProCallback {
        void onSubTaskUpdatePro(int code, ReturnData<UpdateReturnValue> retData);
    }

    public interface SubTaskDeleteCallback {
        /**
         * Delete and undo both report with a String payload.
         */
        void onSubTaskDelete(int code, ReturnData<String> retData);
    }

    public interface SubTaskUndoCallback {
        void onSubTaskUndoComplete(int code, ReturnData<String> retData);
    }

    /**
     * An implementer of this must supply all seven methods.
     */
    public interface SubTaskAllCallbacks extends SubTaskCompleteCallback, SubTaskCreateCallback, SubTaskDeleteCallback, SubTaskQueryCallback, SubTaskUndoCallback, SubTaskUpdateCallback, SubTaskUpdateProCallback {
    }
}
