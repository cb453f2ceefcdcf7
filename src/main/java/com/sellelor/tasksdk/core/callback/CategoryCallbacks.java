/*
 * Declares the callback contracts through which category queries, syncs and change notifications
 * report back. Every method receives an int error code plus a ReturnData wrapping a typed payload,
 * mostly task lists or maps from Category to its tasks. Interfaces nested in an interface are
 * implicitly public and static, so callers name them as CategoryCallbacks.X. The aggregate
 * CategoryListener at the end extends all twelve, so one object can receive every category event.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.TopCategory;

import java.util.List;
import java.util.Map;

/**
 * 目录相关操作回调接口。
 */

public interface CategoryCallbacks {
    /**
     * Delivers a flat task list, whereas the sync, change, map and group callbacks deliver tasks
     * already grouped under their Category.
     */
    interface CategoryTaskCallback {
        /**
         * 目录任务查询事件回调接口函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryTaskQuery(int errcode, ReturnData<List<Task>> returnData);
    }

    /**
     * Same payload type as CategoryTaskCallback; only the method invoked tells an implementer
     * which query produced the list.
     */
    interface CategoryTaskListCallback {
        /**
         * 目录信息页面任务查询事件回调接口函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryTaskListQuery(int errcode, ReturnData<List<Task>> returnData);
    }

    interface CategoryTaskSyncCallback {
        /**
         * 目录任务同步事件回调接口函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryTaskSync(int errcode, ReturnData<Map<Category, List<Task>>> returnData);
    }

    /**
     * Add and remove carry the identical map type, so the event kind is known only from which of
     * the two methods is invoked.
     */
    interface CategoryChangeCallback {
        /**
         * 通知事件-目录新增事件回调函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryAdd(int errcode, ReturnData<Map<Category, List<Task>>> returnData);

        /**
         * 通知事件-目录删除事件回调函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryRemove(int errcode, ReturnData<Map<Category, List<Task>>> returnData);
    }

    /**
     * Counts arrive keyed by Long values rather than by Category objects.
     */
    interface CategoryCountCallback {
        /**
         * 目录统计变更事件回调函数。
         *
         * @param errcode
         * @param returnData
         */
        void onCategoryCount(int errcode, ReturnData<Map<Long, Integer>> returnData);
    }

    /**
     * Both methods deliver the same map type and differ only in which event triggers them.
     */
    interface CategoryMapCallback {
        /**
         * 目录任务变更回调函数（任务适应目录调整）。
         *
         * @param errcode
         * @param returnData
         */
        void onCategoryMapSync(int errcode, ReturnData<Map<Category, List<Task>>> returnData);

        /**
         * 获取内存中目录任务Map的回调函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryMapQuery(int errcode, ReturnData<Map<Category, List<Task>>> returnData);
    }

    /**
     * Bundles three unrelated list results (members, tasks and manifests), so any implementer must
     * provide all three methods.
     */
    interface CategoryDataCallback {
        /**
         * 查询群内所有群成员列表回调函数。
         * @param errcode
         * @param returnData
         */
        void onMemberList(int errcode, ReturnData<List<Member>> returnData);


        /**
         * 查询群内所有群任务列表回调函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryTaskList(int errcode, ReturnData<List<Task>> returnData);

        void onManifestList(int errcode, ReturnData<List<Manifest>> returnData);
    }

    interface CategoryGroupCallback {
        /**
         * 查询群内所有目录和对应的群任务映射Map的回调函数。
         * @param errcode
         * @param returnData
         */
        void onCategoryGroup(int errcode, ReturnData<Map<Category, List<Task>>> returnData);
    }

    /**
     * Pairs a list result with onActionName, whose payload is a single String.
     */
    interface CategoryActionCallback{
        /**
         * 查询任务操作人操作动作列表回调函数。
         * @param errcode
         * @param returnData
         */
        void onTaskActionList(int errcode, ReturnData<List<TaskAction>> returnData);

        void onActionName(int errcode, ReturnData<String> returnData);
    }

    /**
     * Nests two levels: each TopCategory key maps to its own Category-to-tasks map.
     */
    interface TopCategoryCallback {
        /**
         * 根据节点查询Top目录-目录列表Map。
         * @param errcode
         * @param returnData
         */
        void onTopCategoryMap(int errcode, ReturnData<Map<TopCategory, Map<Category, List<Task>>>> returnData);
    }

    interface CategoryTaskMapCallback {
        void onCategoryTaskMap(int errcode, ReturnData<Map<Category, List<Task>>> returnData);
    }

    /**
     * Counts here are keyed by String, unlike the Long keys of CategoryCountCallback.
     */
    interface CategoryStatCallback {
        void onCategoryStat(int errcode, ReturnData<Map<String, Integer>> returnData);
    }

    /**
     * None of these interfaces declares a default method, so a class implementing this listener
     * must implement every callback method of all twelve.
     */
    interface CategoryListener extends CategoryChangeCallback,CategoryCountCallback, CategoryTaskCallback, CategoryTaskListCallback,
            CategoryDataCallback, CategoryTaskSyncCallback, TopCategoryCallback,
            CategoryActionCallback, CategoryGroupCallback, CategoryMapCallback, CategoryTaskMapCallback,CategoryStatCallback {

    }
}
