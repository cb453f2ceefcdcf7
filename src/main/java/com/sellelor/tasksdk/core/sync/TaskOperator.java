/*
 * Queues task operations (create, edit, complete, archive, move, copy, tag, delete, load) onto a
 * thread pool and reports each result to a TaskEventDispatcher. Each TaskDao method packs its
 * arguments, passes them to executeAction with an integer dispatch type and the current request
 * number, and returns that number so the caller can match the later callback. A TaskAsyncRunner
 * runs the matching private method off the main thread, mostly against the local DAOs from
 * DatabaseHelper and in a few steps against the server. It then chooses the callback by dispatch
 * type. Side effects shared by many paths are kept in one place each: addTags for tag rows,
 * addMembersToTask for member and attention rows, and updateManifestCompleteCount for each
 * manifest's completed-task count.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao.TagDao;
import com.sellelor.tasksdk.core.dispatch.TaskEventDispatcher;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThirdCreateResult;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.core.message.TaskApi;
import com.sellelor.tasksdk.core.dao2.TaskDao;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncScheduler;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.TagUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dispatch type passed to executeAction selects both the work in runAction and the callback in
 * dispatchResult, so a new type needs a case in both switches. The byte action_type written into
 * ContentValues and UpdateReturnValue is a separate code set. For example, updateTaskSort writes
 * update action 12, while dispatch type 12 means reopen.
 */
public class TaskOperator implements TaskDao
{
    /**
     * Static, so request ids are unique across every TaskOperator in the process, starting at 1.
     * Each queuing method hands the current value to the runner and then post-increments it, so
     * the id it returns is the same id the callback later carries.
     */
    private static int requestSeq = 1;
    /**
     * Every runner is started on this pool, so the order in which results complete depends on the
     * pool, not on the order of calls.
     */
    private Executor executor;
    /**
     * Receives every result, on the thread where AsyncTask delivers onPostExecute, through
     * dispatchResult.
     */
    private TaskEventDispatcher callback;
    private static final String TAG = "TaskOperator";

    public TaskOperator(TaskEventDispatcher callback)
    {
        this.executor = ThreadPools.threadPoolExecutor;
        this.callback = callback;
    }

    /**
     * Dispatch type 6. The runner treats an all-digit id as a server internal id and fetches it
     * from the server. Any other string is read as a local uid. The result arrives at
     * onTaskDetail.
     */
    @Override
    public int loadTaskDetail(String uid)
    {
        executeAction(requestSeq, 6, uid);
        return requestSeq++;
    }

    /**
     * Dispatch type 1 runs saveNewTask with system false, so the stored row gets noSendMsg 0. The
     * stored task comes back through onTaskCreate.
     */
    @Override
    public int insertTask(Task record)
    {
        executeAction(requestSeq, 1, record);
        return requestSeq++;
    }

    /**
     * Dispatch type 13 runs saveTaskWithManifest, which casts the manifest to ManifestInternal. A
     * manifest whose internalId is 0 is first created on the server and stored locally before the
     * task is inserted.
     */
    @Override
    public int insertTaskInManifest(Task record, Manifest manifest)
    {
        executeAction(requestSeq, 13, record, manifest);
        return requestSeq++;
    }

    /**
     * Stores the source id and source type with the new task.
     */
    @Override
    public int insertTaskWithSource(Task record, long sourceId, long sourceType)
    {
        // Dispatch type 14 ends in saveTaskWithSource. The task is saved first and the source row
        // second, so a failing source insert returns its error code while the new task stays
        // stored.
        executeAction(requestSeq, 14, record, sourceId, sourceType);
        return requestSeq++;
    }

    @Override
    public int insertTaskWithKey(Task record, String callkey)
    {
        // callkey is the uid of an existing task. saveTaskByUid turns it into that task's internal
        // id and stores it as source type 5, the type queryTaskDetail later resolves to a source
        // task name.
        executeAction(requestSeq, 16, record, callkey);
        return requestSeq++;
    }

    /**
     * Queues action 3, which deletes the task with this uid, and its source row when it has one.
     * The result goes to onTaskDelete.
     */
    @Override
    public int deleteTask(String uid)
    {
        executeAction(requestSeq, 3, uid);
        return requestSeq++;
    }

    /**
     * Queues action 5, a paged tag listing filtered by tag.
     */
    @Override
    public int listTags(String tag, int pageNo, int pageSize)
    {
        // The tag and paging values go straight to TagDao.listTags, and its ReturnData reaches
        // onTagQueryResult unchanged.
        executeAction(requestSeq, 5, tag, pageNo, pageSize);
        return requestSeq++;
    }

    /**
     * Every single-task update uses dispatch type 2 with three params: the uid, the column values,
     * and an UpdateReturnValue whose action byte equals action_type. The runner sends action 6 to
     * moveTasks and every other action to updateTaskValue.
     */
    @Override
    public int renameTask(String uid, String name)
    {
        ContentValues values = new ContentValues();
        // Update action 3 makes updateTaskValue record, after a successful write, any tags found
        // in the new name.
        values.put("task_name", name);
        values.put("action_type", (byte) 3);

        UpdateReturnValue<String> returnValue = new UpdateReturnValue<String>((byte) 3, uid, name);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Queues action 17. tag is used as the prefix added to each task name.
     */
    @Override
    public int addTagToTasks(String[] taskUids, String tag)
    {
        // tagTasks leaves unchanged every task whose prefixed name would exceed 100 by
        // CollectionUtils.byteLength, and returns the number left unchanged as its data.
        executeAction(requestSeq, 17, taskUids, tag);
        return requestSeq++;
    }

    /**
     * Update action 11. After the write, updateTaskValue adds a positive executor id to the task's
     * members and attention list. An id of 0 or less is written to the column but adds no member.
     */
    @Override
    public int updateTaskExecutor(String uid, long executorId)
    {
        ContentValues values = new ContentValues();
        values.put("executor_id", executorId);
        values.put("action_type", (byte) 11);

        UpdateReturnValue<Long> returnValue = new UpdateReturnValue<Long>((byte) 11, uid , executorId);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Update action 5 has no follow-up in updateTaskValue; only the column is written.
     */
    @Override
    public int updateTaskEndTime(String uid, long endTime)
    {
        ContentValues values = new ContentValues();
        values.put("end_time", endTime);
        values.put("action_type", (byte) 5);

        UpdateReturnValue<Long> returnValue = new UpdateReturnValue<Long>((byte) 5, uid, endTime);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Update action 6 sends the single uid through moveTasks. moveTasks swaps mf_id from the
     * manifest uid to its internal id before the write and moves completed tasks' count from the
     * old manifest to the new one.
     */
    @Override
    public int moveTask(String uid, String mfUid)
    {
        ContentValues values = new ContentValues();
        values.put("mf_id", mfUid);
        values.put("action_type", (byte) 6);

        UpdateReturnValue<String> returnValue = new UpdateReturnValue<String>((byte) 6, uid, mfUid);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Update action 8 is a plain column write with no follow-up.
     */
    @Override
    public int updateTaskStar(String uid, boolean flag)
    {
        ContentValues values = new ContentValues();
        values.put("is_star", flag);
        values.put("action_type", (byte) 8);

        UpdateReturnValue<Boolean> returnValue = new UpdateReturnValue<Boolean>((byte) 8, uid, flag);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }
    /**
     * The completer is the session user, and the time is read on the calling thread at queue time.
     * Update action 9 makes updateTaskValue return this time as the result timestamp and add one
     * to the manifest's completed count.
     */
    @Override
    public int completeTask(String uid)
    {
        ContentValues values = new ContentValues();
        values.put("is_complete", true);
        values.put("complete_uid", UserSession.getInstance().getUserId());
        values.put("complete_time", DateTimeUtils2.currentMillis());
        values.put("action_type", (byte) 9);

        UpdateReturnValue<Boolean> returnValue = new UpdateReturnValue<Boolean>((byte) 9, uid, true);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Uses dispatch type 12 rather than the update path. reopenTaskRecord clears is_complete,
     * writes action_type 18, takes one off the manifest's completed count and returns the task
     * with manifest uid and name to onTaskReopen.
     */
    @Override
    public int reopenTask(String uid)
    {
        executeAction(requestSeq, 12, uid);
        return requestSeq++;
    }

    /**
     * Update action 12 is the sort order. It shares the number 12 with the reopen dispatch type
     * but belongs to the action_type code set, and updateTaskValue has no follow-up for it.
     */
    @Override
    public int updateTaskSort(String uid, long order)
    {
        ContentValues values = new ContentValues();
        values.put("order_num", order);
        values.put("action_type", (byte) 12);

        UpdateReturnValue<Long> returnValue = new UpdateReturnValue<Long>((byte) 12, uid, order);
        executeAction(requestSeq, 2, uid, values, returnValue);
        return requestSeq++;
    }

    /**
     * Batch form of completeTask, sent as dispatch type 7. updateTasksBatch writes all rows in one
     * call. processStatusChange then adds uids.length to the completed count of the manifest of
     * the first task found.
     */
    @Override
    public int completeTasks(String[] uids)
    {
        ContentValues values = new ContentValues();
        values.put("is_complete", true);
        values.put("complete_uid", UserSession.getInstance().getUserId());
        values.put("complete_time", DateTimeUtils2.currentMillis());
        values.put("action_type", (byte) 9);

        BatchReturnValue<Boolean> returnValue = new BatchReturnValue<Boolean>((byte) 9, uids, true);
        executeAction(requestSeq, 7, uids, values, returnValue);
        return requestSeq++;
    }

    /**
     * Batch action 20 with value true becomes status 69 in updateTasksBatch. That takes the tasks
     * among uids that are already completed off their manifest's count.
     */
    @Override
    public int archiveTasks(String[] uids)
    {
        ContentValues values = new ContentValues();
        values.put("is_archived", (byte) 1);
        values.put("action_type", (byte) 20);

        BatchReturnValue<Boolean> returnValue = new BatchReturnValue<Boolean>((byte) 20, uids, true);
        executeAction(requestSeq, 7, uids, values, returnValue);
        return requestSeq++;
    }

    /**
     * id is a manifest uid. Batch action 6 routes to moveTasks, which resolves it to an internal
     * id and rebalances the completed counts of the old and new manifests.
     */
    @Override
    public int moveTasksToManifest(String[] uids, String id)
    {
        ContentValues values = new ContentValues();
        values.put("mf_id", id);
        values.put("action_type", (byte) 6);

        BatchReturnValue<String> returnValue = new BatchReturnValue<String>((byte) 6, uids, id);
        executeAction(requestSeq, 7, uids, values, returnValue);
        return requestSeq++;
    }

    /**
     * Params go in as uids, values, isAssign, isLink, returnValue, and runAction reorders them to
     * match the copyTasks signature. copyTasks reads only mf_id from these values and sets
     * newMfName on the return value to the destination manifest's name.
     */
    @Override
    public int copyTasksToManifest(String[] uids, String mfId, boolean isAssign, boolean isLink)
    {
        ContentValues values = new ContentValues();
        values.put("mf_id", mfId);
        values.put("action_type", (byte) 1);

        CopyOperateReturnValue returnValue = new CopyOperateReturnValue((byte) 1, uids, isLink, null);
        executeAction(requestSeq, 8, uids, values, isAssign, isLink, returnValue);
        return requestSeq++;
    }

    /**
     * Same parameter layout as copyTasksToManifest, but copySubtask reads only the first uid and
     * turns that one subtask into a new task in the destination manifest.
     */
    @Override
    public int copySubtaskToManifest(String[] uids, String mfId, boolean isAssign, boolean isLink)
    {
        ContentValues values = new ContentValues();
        values.put("mf_id", mfId);
        values.put("action_type", (byte) 1);

        CopyOperateReturnValue returnValue = new CopyOperateReturnValue((byte) 1, uids, isLink, null);
        executeAction(requestSeq, 9, uids, values, isAssign, isLink, returnValue);
        return requestSeq++;
    }

    /**
     * Dispatch type 10 runs archiveTaskRecord. It returns the uid as data even on failure and
     * takes a completed task off its manifest's count.
     */
    @Override
    public int archiveTask(String uid)
    {
        executeAction(requestSeq, 10, uid);
        return requestSeq++;
    }

    /**
     * Dispatch type 11 runs unarchiveTaskRecord, which returns the task with manifest uid and name
     * and puts a completed task back into the count.
     */
    @Override
    public int unarchiveTask(String uid)
    {
        executeAction(requestSeq, 11, uid);
        return requestSeq++;
    }

    /**
     * Saves the order of the given rows, first row first: the rows get descending order numbers
     * counted down to startOrder + 1, since lists show the highest order number first. Null slots
     * (rows that are no tasks) are skipped. Returns the request id of the last update queued, or
     * -1 when nothing was queued.
     */
    public int updateTasksOrder(String[] uids, long startOrder)
    {
        // Example: for uids {a, null, c} and startOrder 100, a gets 103 and c gets 101. The null
        // slot at index 1 still uses up the value 102, so gaps follow the array layout.
        int lastId = -1;
        for (int i = 0; i < uids.length; i++)
        {
            if (uids[i] != null)
            {
                lastId = updateTaskSort(uids[i], startOrder + uids.length - i);
            }
        }
        return lastId;
    }

    /**
     * Builds a fresh AsyncTask for every call, because one AsyncTask instance can run only once.
     * actionId is the request id the callback carries, and action is the dispatch type both
     * switches use.
     */
    private void executeAction(int actionId, int action, Object... params)
    {
        new TaskAsyncRunner(actionId, action).executeOnExecutor(executor, params);
    }

    /**
     * Inserts a new task locally and makes its creator, plus its executor when one is set,
     * members. system true stores noSendMsg 1; copies pass true and direct creations pass false.
     * Returns code 11 for a null task, the DAO's code on any lookup or insert failure, and
     * otherwise the stored TaskInternal as first data (saveTaskWithSource and copyTasks cast it
     * back).
     */
    private ReturnData<Task> saveNewTask(Task task, boolean system)
    {
        ReturnData<Task> result = new ReturnData<Task>();
        if (task == null)
        {
            AppLog.warn(TAG, "invalid param of task null");
            return result.setCode(11);
        }

        long internalMfId;
        // Without a manifest uid the system default manifest is used. getSystemDefaultId returns
        // the internal id at index 0 and the uid at index 1, and the uid is written back into the
        // caller's Task.
        if (TextUtils.isEmpty(task.mfId))
        {
            ReturnData<Object> r = DatabaseHelper.getInstance().getManifestDao().getSystemDefaultId();
            if (!r.isOk())
            {
                AppLog.warn(TAG, "query to assign mfid failed, errCode = %d", r.getCode());
                return result.setCode(r.getCode());
            }

            internalMfId = (Long) r.getData(0);
            task.mfId = (String) r.getData(1);
        }
        else
        {
            // A given manifest uid must resolve to a local internal id; otherwise the DAO's code
            // is returned before any row is written.
            ReturnData<Long> r = DatabaseHelper.getInstance().getManifestDao().queryInternalId(task.mfId);
            if (!r.isOk())
            {
                AppLog.warn(TAG, "query mf internalId failed, errCode = %d", r.getCode());
                return result.setCode(r.getCode());
            }
            internalMfId = r.getFirstData();
        }

        TaskInternal taskInternal = new TaskInternal(task);
        taskInternal.convertLocalTimeToUTC();
        taskInternal.internalMfId = internalMfId;
        // The row gets a freshly generated internal id and the session's site and user. The action
        // 1 / syncState 1 pair below is the same pair every insert in this class writes, for tags,
        // sources, subtasks and relevances alike.
        taskInternal.internalId = EntityValues.generateInternalId();
        taskInternal.siteId = UserSession.getInstance().getSiteId();
        taskInternal.creatorId = UserSession.getInstance().getUserId();
        taskInternal.isDeleted = false;
        taskInternal.noSendMsg = (byte) (system ? 1 : 0);
        taskInternal.action = 1;
        taskInternal.syncState = 1;
        taskInternal.createTime = DateTimeUtils2.currentMillis();
        taskInternal.updateTime = taskInternal.createTime;
        // orderNum equals createTime, so a task created later starts with a larger order number
        // than earlier ones.
        taskInternal.orderNum = taskInternal.createTime;

        // save to local database
        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().insert(taskInternal);
        if (!saveResult.isOk())
        {
            return result.setCode(saveResult.getCode());
        }

        // Tags are taken from the stored name, then the creator and any positive executor are
        // added as members. Neither follow-up changes the returned code, so a failure there still
        // reports success.
        addTags(taskInternal.taskName);
        long[] uidArr = {taskInternal.creatorId};
        if (taskInternal.executorId > 0)
        {
            uidArr = LongArrayUtils.appendLong(uidArr, taskInternal.executorId);
        }
        addMembersToTask(taskInternal.uid, uidArr, true);

        return result.setCode(saveResult.getCode()).setData((Task) saveResult.getFirstData());
    }

    /**
     * Creates a task inside the given manifest, creating the manifest first when it has no local
     * row. The caller's Task and Manifest objects are both changed: task.mfId is set, and a newly
     * created manifest gets its internalId. The codes and result data match saveNewTask, with the
     * manifest creation steps as extra failure points.
     */
    private ReturnData<Task> saveTaskWithManifest(Task task, boolean system, Manifest manifest)
    {
        ReturnData<Task> result = new ReturnData<Task>();
        if (task == null)
        {
            AppLog.warn(TAG, "invalid param of task null");
            return result.setCode(11);
        }

        long internalMfId;
        // internalId 0 means the manifest has no local row yet. It is created on the server with
        // createMfThird, and then the manifest, its member relations and its third-party record
        // are stored locally, in that order. Any failure stops before the task is inserted.
        if (((ManifestInternal) manifest).internalId == 0)
        {
            ReturnData<MfThirdCreateResult> mfThirdCreateResult = TaskApi.getInstance().createMfThird(manifest.mfName, manifest.creatorId,
                manifest.memIds, manifest.thirdId, manifest.thirdType, manifest.thirdManagerId, manifest.startTime);
            if (!mfThirdCreateResult.isOk())
            {
                AppLog.warn(TAG, "create mf failed: %d", mfThirdCreateResult.getCode());
                return result.setCode(mfThirdCreateResult.getCode());
            }

            MfThirdCreateResult json = mfThirdCreateResult.getFirstData();
            // The server result takes the caller's uid, so the local manifest keeps the uid the
            // caller already holds.
            json.manifestInternal.uid = manifest.uid;
            ReturnData<ManifestInternal> manifestInternalReturnData = DatabaseHelper.getInstance().getManifestDao().saveOrUpdate(json.manifestInternal);
            if (!manifestInternalReturnData.isOk())
            {
                AppLog.warn(TAG, "save mf failed: %d", manifestInternalReturnData.getCode());
                return result.setCode(manifestInternalReturnData.getCode());
            }
            ManifestInternal mfInternal = manifestInternalReturnData.getFirstData();

            ReturnData mfMemReturnData = DatabaseHelper.getInstance().getMfMemRelationDao().saveAll(json.mfMemInternalList, false);
            if (!mfMemReturnData.isOk())
            {
                AppLog.warn(TAG, "save mf mem list failed: %d", mfMemReturnData.getCode());
                return result.setCode(mfMemReturnData.getCode());
            }

            ReturnData<MfThirdInternal> mfThirdInternalReturnData = DatabaseHelper.getInstance().getMfThirdDao().saveOrUpdate(json.mfThirdInternal);
            if (!mfThirdInternalReturnData.isOk())
            {
                AppLog.warn(TAG, "save mf third failed: %d", mfThirdInternalReturnData.getCode());
                return result.setCode(mfThirdInternalReturnData.getCode());
            }
            MfThirdInternal mfThirdInternal = mfThirdInternalReturnData.getFirstData();

            // The third-party fields are copied onto the saved manifest object after its save, so
            // the onMfSingleLoad listener below receives them with the manifest.
            mfInternal.thirdId = mfThirdInternal.thirdId;
            mfInternal.thirdType = mfThirdInternal.thirdType;
            mfInternal.thirdManagerId = mfThirdInternal.thirdManagerId;
            mfInternal.uid = manifest.uid;

            internalMfId = mfInternal.internalId;
            // the caller's next task (chain-create keeps this manifest) goes to the list now made
            ((ManifestInternal) manifest).internalId = internalMfId;

            // update task mfUid
            task.mfId = mfInternal.uid;

            // Request id -1 marks a listener call not tied to a queued request. Every direct
            // listener call in this class uses it.
            TaskSdkManager.getInstance().getListenerDispatcher().onMfSingleLoad(-1, new ReturnData<ManifestInternal>(0, mfInternal));
        }
        else
        {
            // Known manifest: the task takes the manifest's uid, replacing any mfId already on the
            // Task, and the uid must resolve to a local internal id.
            task.mfId = manifest.uid;
            ReturnData<Long> r = DatabaseHelper.getInstance().getManifestDao().queryInternalId(manifest.uid);
            if (!r.isOk())
            {
                AppLog.warn(TAG, "query mf internalId failed, errCode = %d", r.getCode());
                return result.setCode(r.getCode());
            }
            internalMfId = r.getFirstData();
        }

        TaskInternal taskInternal = new TaskInternal(task);
        taskInternal.convertLocalTimeToUTC();
        taskInternal.internalMfId = internalMfId;
        taskInternal.internalId = EntityValues.generateInternalId();
        taskInternal.siteId = UserSession.getInstance().getSiteId();
        taskInternal.creatorId = UserSession.getInstance().getUserId();
        taskInternal.isDeleted = false;
        taskInternal.noSendMsg = (byte) (system ? 1 : 0);
        taskInternal.action = 1;
        taskInternal.syncState = 1;
        taskInternal.createTime = DateTimeUtils2.currentMillis();
        taskInternal.updateTime = taskInternal.createTime;
        taskInternal.orderNum = taskInternal.createTime;

        // save to local database
        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().insert(taskInternal);
        if (!saveResult.isOk())
        {
            return result.setCode(saveResult.getCode());
        }

        // Manifest type 3 also links the task to the manifest's third-party id as source type 6.
        // Any failure here is only logged, and the task is still returned as created.
        if (manifest.mfType == 3)
        {
            ReturnData<MfThirdInternal> mfThirdInternalReturnData = DatabaseHelper.getInstance().getMfThirdDao().queryByInternalId(internalMfId);
            if (!mfThirdInternalReturnData.isOk())
            {
                AppLog.warn(TAG, "save mf third failed: %d", mfThirdInternalReturnData.getCode());
            }
            else
            {
                MfThirdInternal mfThirdInternal = mfThirdInternalReturnData.getFirstData();
                ReturnData<TaskSourceInternal> taskSourceInsertResult = saveTaskSource(taskInternal.internalId, taskInternal.internalMfId,
                        mfThirdInternal.thirdId, 6L);
                if (!taskSourceInsertResult.isOk())
                {
                    AppLog.warn(TAG, "save new task source failed: %s", taskSourceInsertResult.toString());
                }
            }
        }

        addTags(taskInternal.taskName);
        long[] uidArr = {taskInternal.creatorId};
        if (taskInternal.executorId > 0)
        {
            uidArr = LongArrayUtils.appendLong(uidArr, taskInternal.executorId);
        }
        addMembersToTask(taskInternal.uid, uidArr, true);

        return result.setCode(saveResult.getCode()).setData((Task) saveResult.getFirstData());
    }

    /**
     * callkey is a task uid. Its internal id becomes the source id with source type 5, and a
     * failed lookup returns that code before anything is saved.
     */
    private ReturnData<Task> saveTaskByUid(Task task, boolean system, String callkey)
    {
        ReturnData<Task> result = new ReturnData<Task>();
        ReturnData r = DatabaseHelper.getInstance().getTaskDao().queryInternalId(callkey);
        if (!r.isOk())
        {
            AppLog.warn(TAG, "get task id failed, uid: " + callkey + ", errCode: " + r.getCode());
            return result.setCode(r.getCode());
        }

        return saveTaskWithSource(task, system, ((Long) r.getFirstData()).longValue(), 5L);
    }

    /**
     * Saves the task through saveNewTask and then inserts one source row for it. A source failure
     * replaces the code in the returned result, but the task row inserted before it stays in the
     * database.
     */
    private ReturnData<Task> saveTaskWithSource(Task task, boolean system, long sourceId, long sourceType)
    {
        ReturnData<Task> result = saveNewTask(task, system);
        if (!result.isOk())
        {
            AppLog.warn(TAG, "create task failed, result:" + result);
            return result;
        }
        TaskInternal taskInternal = (TaskInternal) result.getFirstData();

        //Create new task source
        ReturnData<TaskSourceInternal> taskSourceInsertResult = saveTaskSource(taskInternal.internalId, taskInternal.internalMfId, sourceId, sourceType);
        if (!taskSourceInsertResult.isOk())
        {
            AppLog.warn(TAG, "save new task source failed: %s", taskSourceInsertResult.toString());
            return result.setCode(taskSourceInsertResult.getCode());
        }
        TaskSourceInternal taskSourceInternal = taskSourceInsertResult.getFirstData();

        return result;
    }

    /**
     * Inserts one task source row with a fresh internal id. taskId and mfId are internal ids, not
     * uids. noSendMsg is fixed at 1 whatever the task's own flag.
     */
    private ReturnData<TaskSourceInternal> saveTaskSource(long taskId, long mfId, long sourceId, long sourceType)
    {
        TaskSourceInternal taskSouce = new TaskSourceInternal();
        taskSouce.internalId = EntityValues.generateInternalId();
        taskSouce.taskId = taskId;
        taskSouce.mfId = mfId;
        taskSouce.sourceId = sourceId;
        taskSouce.sourceType = sourceType;
        taskSouce.isDeleted = false;
        taskSouce.noSendMsg = 1;
        taskSouce.updateTime = DateTimeUtils2.currentMillis();
        taskSouce.action = 1;
        taskSouce.syncState = 1;

        ReturnData<TaskSourceInternal> taskSourceInsertResult = DatabaseHelper.getInstance().getTaskSourceDao().insert(taskSouce);
        return taskSourceInsertResult;
    }

    /**
     * Loads one task by uid for display and fills in manifest uid and name, relevance and source.
     * Returns code 11 for an empty uid and 1016 when the row is marked deleted. On success the
     * data is a one-element array holding the TaskInternal.
     */
    private ReturnData queryTaskDetail(String taskUid)
    {
        ReturnData result = new ReturnData();
        if (TextUtils.isEmpty(taskUid))
        {
            AppLog.warn(TAG, "invalid param of taskUid null");
            return result.setCode(11);
        }

        // query from db
        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!queryResult.isOk())
        {
            return result.setCode(queryResult.getCode());
        }
        TaskInternal taskInternal = queryResult.getFirstData();
        if (taskInternal.isDeleted)
        {
            return result.setCode(1016);
        }
        // A completed task is reloaded through queryTaskInfo, which asks the server and stores its
        // answer locally. A failure there fails the whole detail request.
        if (taskInternal.isComplete)
        {
            ReturnData<TaskInternal> completeQueryResult = queryTaskInfo(taskInternal.internalId);
            if (!completeQueryResult.isOk())
            {
                AppLog.warn(TAG, "query complete task failed, taskId: %d, errCode: %s", taskInternal.internalId,
                    completeQueryResult.getCode());
                return result.setCode(completeQueryResult.getCode());
            }

            taskInternal = completeQueryResult.getFirstData();
        }

        //query manifest of task
        ReturnData<ManifestInternal> mfQueryResult = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(taskInternal.internalMfId);
        if (!mfQueryResult.isOk())
        {
            return result.setCode(mfQueryResult.getCode());
        }
        taskInternal.mfId = mfQueryResult.getFirstData().uid;
        taskInternal.mfName = mfQueryResult.getFirstData().mfName;

        //check if task is relevance
        ReturnData<Boolean> queryRelevanceResult = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(taskInternal.internalId);
        // A failing relevance lookup is ignored, and isRelevance keeps the value read from the
        // row.
        if (queryRelevanceResult.isOk())
        {
            taskInternal.isRelevance = queryRelevanceResult.getFirstData();
        }

        //query task source
        ReturnData<TaskSourceInternal> querySourceResult = DatabaseHelper.getInstance().getTaskSourceDao().getSourceByTask(taskInternal.internalId);
        // A session-expired result clears sourceType to 0. Any other failure is only logged and
        // keeps the source values read from the row.
        if (!querySourceResult.isSessionExpired())
        {
            if (!querySourceResult.isOk())
            {
                AppLog.warn(TAG, "get task source failed");
            }
            else
            {
                taskInternal.sourceId = querySourceResult.getFirstData().sourceId;
                taskInternal.sourceType = querySourceResult.getFirstData().sourceType;

                // Source type 5 is another task whose internal id is sourceId. Its name is shown
                // only when the current user belongs to that task's manifest and the source task
                // is neither deleted nor archived; in every other case sourceName is null.
                if (taskInternal.sourceType == 5L)
                {
                    ReturnData<TaskInternal> sourceTaskQueryResult = DatabaseHelper.getInstance().getTaskDao().queryByInternalId(taskInternal.sourceId);
                    if (!sourceTaskQueryResult.isOk())
                    {
                        AppLog.warn(TAG, "get source task failed: %d", taskInternal.sourceId);
                        taskInternal.sourceName = null;
                    }
                    else
                    {
                        // judge permission
                        boolean isMember = isMember(sourceTaskQueryResult.getFirstData().internalMfId, UserSession.getInstance().getUserId());
                        if (!isMember)
                        {
                            taskInternal.sourceName = null;
                        }
                        else
                        {
                            // query the source task again
                            ReturnData<TaskInternal> sourceTaskQueryAgainResult = DatabaseHelper.getInstance().getTaskDao()
                                .queryByInternalId(taskInternal.sourceId);
                            if (!sourceTaskQueryAgainResult.isOk())
                            {
                                taskInternal.sourceName = null;
                            }
                            else
                            {
                                TaskInternal sourceTaskInternal = sourceTaskQueryAgainResult.getFirstData();
                                if (sourceTaskInternal.isDeleted || sourceTaskInternal.isArchived)
                                {
                                    taskInternal.sourceName = null;
                                }
                                else
                                {
                                    taskInternal.sourceName = sourceTaskInternal.taskName;
                                }
                            }
                        }
                    }
                }
                else if (taskInternal.sourceType == 6L)
                {
                    // Type 6 names come from TaskListenerAPI.getChatName with the stored id and
                    // type unchanged.
                    taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.sourceId, taskInternal.sourceType);
                }
                else if (taskInternal.sourceType == 1L)
                {
                    // Type 1 is resolved from the viewer's side. The creator sees the name for
                    // sourceId. A viewer who is the sourceId gets sourceId replaced by the
                    // creator, so the creator's name is shown. Anyone else gets null.
                    if (taskInternal.creatorId == UserSession.getInstance().getUserId())
                    {
                        taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.sourceId, taskInternal.sourceType);
                    }
                    else if (taskInternal.sourceId == UserSession.getInstance().getUserId())
                    {
                        taskInternal.sourceId = taskInternal.creatorId;
                        taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.creatorId, taskInternal.sourceType);
                    }
                    else
                    {
                        taskInternal.sourceName = null;
                    }
                }
                else
                {
                    // Every other source type asks getChatName with the stored id and type.
                    taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.sourceId, taskInternal.sourceType);
                }
            }
        }
        else
        {
            taskInternal.sourceType = 0L;
        }

        // build and return task
        Object[] taskArr = {taskInternal};
        // Code 0 is set explicitly here, because queries that failed softly above may have left
        // other codes only in their own results.
        return result.setCode(0).setDataArray(taskArr);
    }

    /**
     * Fetches a task by internal id from the server, stores it and its subtasks locally, and
     * returns the stored row with manifest uid and name and relevance filled in. An id of 0 or
     * less returns code 11 without any request. Server and parse errors pass their codes through.
     */
    private ReturnData<TaskInternal> queryTaskInfo(long taskInternalId)
    {
        ReturnData<TaskInternal> result = new ReturnData<TaskInternal>();
        if (taskInternalId <= 0)
        {
            AppLog.warn(TAG, "invalid param of taskId: %d", taskInternalId);
            return result.setCode(11);
        }

        ReturnData<Object> r = fetchTaskFromServer(taskInternalId);
        if (!r.isOk())
        {
            AppLog.warn(TAG, "request task info failed: %d", r.getCode());
            return result.setCode(r.getCode());
        }

        TaskInternal taskInternal = (TaskInternal) r.getData(0);
        ReturnData<TaskInternal> saveResult = DatabaseHelper.getInstance().getTaskDao().saveOrUpdate(taskInternal);
        // When saveOrUpdate fails, the local row with the same internal id is used instead. The
        // call fails only when that row is missing too.
        if (!saveResult.isOk())
        {
            ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByInternalId(taskInternal.internalId);
            if (!queryResult.isOk())
            {
                AppLog.warn(TAG, "query data by internal id %s failed, errCode = %d", taskInternal.internalId, queryResult.getCode());
                return result.setCode(queryResult.getCode());
            }
            taskInternal = queryResult.getFirstData();
        }
        else
        {
            taskInternal = saveResult.getFirstData();
        }

        // The manifest must already exist locally; a task whose manifest is not stored fails with
        // the manifest DAO's code.
        ReturnData<ManifestInternal> manifestResult = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(taskInternal.internalMfId);
        if (!manifestResult.isOk())
        {
            return result.setCode(manifestResult.getCode());
        }
        taskInternal.mfId = manifestResult.getFirstData().uid;
        taskInternal.mfName = manifestResult.getFirstData().mfName;

        //check if task is relevance
        ReturnData<Boolean> queryRelevanceResult = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(taskInternal.internalId);
        if (queryRelevanceResult.isOk())
        {
            taskInternal.isRelevance = queryRelevanceResult.getFirstData();
        }

        // Index 1 of the fetch result is the subtask list. Its save result does not affect the
        // returned code.
        List<SubTaskInternal> list = (List<SubTaskInternal>) r.getData(1);
        DatabaseHelper.getInstance().getSubTaskDao().saveAll(list, false);

        return result.setCode(0).setDataArray(new TaskInternal[] {taskInternal});
    }

    /**
     * Applies a single-task column update and then the follow-up for its action byte. The result
     * starts as code 0 with the UpdateReturnValue as data, so callbacks always get the value back
     * and only the code changes. The task is read first so its manifest id is known; a missing
     * task returns the query's code and nothing is written.
     */
    private ReturnData<UpdateReturnValue> updateTaskValue(String taskUid, ContentValues values, UpdateReturnValue returnValue)
    {
        ReturnData<UpdateReturnValue> result = new ReturnData<UpdateReturnValue>(0, returnValue);

        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if(!queryResult.isOk()){
            return result.setCode(queryResult.getCode());
        }

        // update data in db
        TaskInternal taskInternal = queryResult.getFirstData();

        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().updateByUid(taskUid, values);
        if (updateResult.isOk())
        {
            // Follow-ups run only after a successful write. Action 3 records tags of the new name,
            // 9 sets the result timestamp and adds one to the completed count, 11 adds the new
            // executor as member, and 18 takes one off the count. Other actions have no follow-up.
            if (returnValue.action == 3)
            {
                addTags((String) returnValue.value);
            }
            else if (returnValue.action == 9)
            {
                Long completeTime = values.getAsLong("complete_time");
                // A missing or zero complete_time leaves the result timestamp unset, but the
                // completion is still counted.
                if (completeTime==null || completeTime == 0)
                {
                    AppLog.warn(TAG, "invalid param of completeTime: %s", completeTime);
                }
                else
                {
                    result.setTimestamp(completeTime);
                }
                updateManifestCompleteCount(new String[] {taskUid}, true, taskInternal.internalMfId);
            }
            else if (returnValue.action == 11)
            {
                // For action 11 the value is the executor id that updateTaskExecutor put in the
                // return value.
                Long time = (Long) returnValue.value;
                if (time != null && time > 0)
                {
                    addMembersToTask(taskUid, new long[] {time}, false);
                }
            }
            else if (returnValue.action == 18)
            {
                updateManifestCompleteCount(new String[] {taskUid}, false, taskInternal.internalMfId);
            }
        }

        return result.setCode(updateResult.getCode());
    }

    /**
     * Puts name in front of each listed task's name, one update per task with action_type 3. Names
     * over 100 by CollectionUtils.byteLength are left unchanged and counted, and the count is the
     * result data. Example: a 4-unit prefix on a 97-unit name gives 101, so that task is skipped
     * and the count rises by one.
     */
    private ReturnData<Integer> tagTasks(String[] uids, String name)
    {
        ReturnData<Integer> result = new ReturnData<Integer>();
        ReturnData<List<TaskInternal>> listResult = DatabaseHelper.getInstance().getTaskDao().queryByUids(uids);
        if (!listResult.isOk())
        {
            AppLog.error(TAG, "query tasklist failed: %d", listResult.getCode());
            return result.setCode(listResult.getCode());
        }

        // update data in db
        List<TaskInternal> list = listResult.getFirstData();
        ContentValues values = new ContentValues();
        values.put("action_type", (byte) 3);
        int count = 0;
        for (TaskInternal task : list)
        {
            String newName = name + task.taskName;
            int length = CollectionUtils.byteLength(newName);
            if (length > 100)
            {
                AppLog.warn(TAG, "tag task name length too long, new task name: %s, length: %d", newName, length);
                count++;
                continue;
            }

            // values is reused across iterations; task_name is overwritten each time while
            // action_type stays 3.
            values.put("task_name", newName);

            ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().updateByUid(task.uid, values);
            // An update failure stops the loop. Tasks renamed before it stay renamed, and no tags
            // are added.
            if (!updateResult.isOk())
            {
                AppLog.error(TAG, "tag task update failed, task uid: %s, length: %s", task.uid, values);
                return result.setCode(updateResult.getCode());
            }
        }
        // Tags come from the prefix alone and are added once, even when every task was skipped.
        addTags(name);
        return result.setData(count).setCode(0);
    }

    /**
     * Adds memberIds to the task's manifest through EntityValues.replaceMemberIds and as
     * attentions on the task, then notifies the member dispatcher with the task uid and the ids.
     * Null or empty ids do nothing. Each failing step logs and returns, so the steps before it
     * stay applied.
     */
    private void addMembersToTask(String taskUid, long[] memberIds, boolean noLocalNotify)
    {
        if (memberIds != null && memberIds.length > 0)
        {
            ReturnData<TaskInternal> taskQueryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
            if (!taskQueryResult.isOk())
            {
                AppLog.warn(TAG, "query task by taskUid[%s] failed:%d ", taskUid, taskQueryResult.getCode());
                return;
            }

            TaskInternal task = taskQueryResult.getFirstData();
            ReturnData<Integer> replaceResult = EntityValues.replaceMemberIds(task.internalMfId, memberIds);
            if(!replaceResult.isOk()){
                AppLog.warn(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
                        task.internalMfId, StringUtils2.joinLongs(memberIds), replaceResult.getCode());
                return;
            }

            // noLocalNotify is passed through to insertAttentions. Creation and copy pass true;
            // the executor update passes false.
            ReturnData taskAttentionInsertResult = DatabaseHelper.getInstance().getTaskAttentionDao().insertAttentions(task.internalId, memberIds, false, noLocalNotify);
            if(!taskAttentionInsertResult.isOk()){
                AppLog.warn(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
                        task.internalId, StringUtils2.joinLongs(memberIds), taskAttentionInsertResult.getCode());
                return;
            }

            TaskSdkManager.getInstance().getTaskMemberDispatcher().onAttenMemOp(-1, new ReturnData<Object>(0).setDataArray(task.uid, memberIds));
        }
    }

    /**
     * Moves tasks to another manifest. The mf_id value arrives as a manifest uid and is replaced
     * in the same ContentValues by its internal id before the batch write. Empty uids return 11.
     * The tasks are read before the write so each one's old manifest and completion flag are known
     * for notifyCompleteChanges.
     */
    private ReturnData<UpdateReturnValue> moveTasks(String[] taskUidArr, ContentValues values, Object returnValue)
    {
        ReturnData result = new ReturnData(0, returnValue);
        if (CollectionUtils.isEmpty(taskUidArr))
        {
            return result.setCode(11);
        }

        ReturnData<List<TaskInternal>> listResult = DatabaseHelper.getInstance().getTaskDao().queryByUids(taskUidArr);
        if (!listResult.isOk())
        {
            AppLog.warn(TAG, "query tasklist failed: %d", listResult.getCode());
            return result.setCode(listResult.getCode());
        }
        List<TaskInternal> taskList = listResult.getFirstData();

        String mfId = values.getAsString("mf_id");
        ReturnData<Long> internalIdResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfId);
        if (!internalIdResult.isOk())
        {
            AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, internalIdResult.getCode());
            return result.setCode(internalIdResult.getCode());
        }
        long internalMfId = internalIdResult.getFirstData();
        // This changes the caller's ContentValues: from here on mf_id holds a long, not the uid.
        values.put("mf_id", internalMfId);

        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().batchUpdateByUids(taskUidArr, values);
        if (!updateResult.isOk())
        {
            return result.setCode(updateResult.getCode());
        }

        notifyCompleteChanges(taskList, internalMfId);

        return result.setCode(0);
    }

    /**
     * Writes the same values to all uids in one call and, on success, adjusts completed counts
     * through processStatusChange. The result keeps returnValue as data and takes the write's
     * code.
     */
    private ReturnData<BatchReturnValue> updateTasksBatch(String[] taskUidArr, ContentValues values, BatchReturnValue returnValue)
    {
        ReturnData<BatchReturnValue> result = new ReturnData<BatchReturnValue>(0, returnValue);
        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().batchUpdateByUids(taskUidArr, values);
        if (updateResult.isOk())
        {
            byte action = returnValue.action;
            // Batch action 20 means archive when the value is true and unarchive when it is false.
            // It is remapped to 69 or 70 so processStatusChange can tell the two apart.
            // archiveTasks always passes true.
            if (action == 20)
            {
                if (Boolean.TRUE.equals(returnValue.value))
                {
                    // archive
                    action = 69;
                }
                else
                {
                    // unarchive
                    action = 70;
                }
            }

            // The 0L manifest id makes processStatusChange use the first found task's manifest for
            // the whole batch.
            processStatusChange(taskUidArr, action, 0L);
        }
        return result.setCode(updateResult.getCode());
    }

    /**
     * Groups completed tasks by their old manifest and takes each group's size off that manifest's
     * count, then adds the total to newMfId. Example: two completed tasks from manifest 10 and one
     * from 20 moved to 30 give 10 minus 2, 20 minus 1 and 30 plus 3. Tasks that are not complete
     * change nothing.
     */
    private void notifyCompleteChanges(List<TaskInternal> list, long newMfId)
    {
        String[] completeTaskUids = null;
        Map<Long, String[]> mfUidMap = new HashMap<Long, String[]>();
        for (TaskInternal task : list)
        {
            if (task.isComplete)
            {
                String[] uids = mfUidMap.get(task.internalMfId);
                uids = CollectionUtils.appendString(uids, task.uid);
                mfUidMap.put(task.internalMfId, uids);
                completeTaskUids = CollectionUtils.appendString(completeTaskUids, task.uid);
            }
        }

        Set<Long> mfIdSet = mfUidMap.keySet();
        for (long mfId : mfIdSet)
        {
            updateManifestCompleteCount(mfUidMap.get(mfId), false, mfId);
        }

        if (!CollectionUtils.isEmpty(completeTaskUids))
        {
            updateManifestCompleteCount(completeTaskUids, true, newMfId);
        }
    }

    /**
     * Copies each listed task into the destination manifest as a new task, with its subtasks, and
     * links each copy to its original by a relevance row. Empty input or no task found returns 11.
     * On success returnValue comes back as data with newMfName set.
     */
    private ReturnData<CopyOperateReturnValue> copyTasks(String[] taskUidArr, boolean isAssign, boolean isLink, ContentValues destValues,
                                                         CopyOperateReturnValue returnValue)
    {
        ReturnData<CopyOperateReturnValue> result = new ReturnData<CopyOperateReturnValue>();
        if (CollectionUtils.isEmpty(taskUidArr))
        {
            AppLog.warn(TAG, "taskUidArr empty");
            return result.setCode(11);
        }

        ReturnData<List<TaskInternal>> listResult = DatabaseHelper.getInstance().getTaskDao().queryByUids(taskUidArr);
        if (!listResult.isOk())
        {
            AppLog.warn(TAG, "query tasklist failed: %d", listResult.getCode());
            return result.setCode(listResult.getCode());
        }

        List<TaskInternal> list = listResult.getFirstData();
        if (list.isEmpty())
        {
            AppLog.warn(TAG, "query task list failed, uid = %s", StringUtils2.joinStrings(taskUidArr));
            return result.setCode(11);
        }

        String mfId = destValues.getAsString("mf_id");
        ReturnData<ManifestInternal> queryResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(mfId);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, queryResult.getCode());
            return result.setCode(queryResult.getCode());
        }
        long internalMfId = queryResult.getFirstData().internalId;
        returnValue.newMfName = queryResult.getFirstData().mfName;

        // Each copy is saved in full (task, subtasks, members, relevance) before the next starts.
        // A failure returns at once, and the copies already made stay stored.
        for (int i = 0; i < list.size(); i++)
        {
            Task task = new Task();
            TaskInternal oldTask = list.get(i);
            task.taskName = oldTask.taskName;
            task.isStar = oldTask.isStar;
            task.mfId = mfId;
            // saveNewTask sets createTime and orderNum on the stored row itself, so these two
            // values only live on this temporary Task.
            task.createTime = System.currentTimeMillis();
            task.orderNum = task.createTime;
            task.deadline = oldTask.deadline;

            // Without isAssign the copy and its subtasks get no executor, and only the creator
            // becomes a member.
            if (isAssign)
            {
                task.executorId = oldTask.executorId;
            }

            // system true stores noSendMsg 1. saveNewTask also adds the creator and any executor
            // as members of the copy.
            ReturnData<Task> saveResult = saveNewTask(task, true);
            if (!saveResult.isOk())
            {
                AppLog.warn(TAG, "save new task failed: %s", saveResult.toString());
                return result.setCode(saveResult.getCode());
            }

            TaskInternal taskInternal = (TaskInternal) saveResult.getFirstData();

            // Subtasks are read by the original task's internal id and recreated under the copy's
            // internal id with fresh ids.
            ReturnData<List<SubTask>> querySubResult = DatabaseHelper.getInstance().getSubTaskDao().findByTaskId(oldTask.internalId);
            if (!querySubResult.isOk())
            {
                AppLog.warn(TAG, "get old subtask failed: %s", querySubResult.toString());
                return result.setCode(querySubResult.getCode());
            }

            List<SubTask> subList = querySubResult.getFirstData();
            for (int j = 0; j < subList.size(); j++)
            {
                SubTask oldSubtask = subList.get(j);
                SubTaskInternal subTask = new SubTaskInternal();
                subTask.internalId = EntityValues.generateInternalId();
                subTask.subtaskName = oldSubtask.subtaskName;
                subTask.internalTaskId = taskInternal.internalId;

                if (isAssign)
                {
                    subTask.executorId = oldSubtask.executorId;
                }

                subTask.deadline = oldSubtask.deadline;
                subTask.isDeleted = false;
                subTask.noSendMsg = 1;
                subTask.action = 1;
                subTask.syncState = 1;
                subTask.createTime = DateTimeUtils2.currentMillis();
                subTask.updateTime = subTask.createTime;

                ReturnData<SubTaskInternal> saveSubResult = DatabaseHelper.getInstance().getSubTaskDao().insert(subTask);
                if (!saveSubResult.isOk())
                {
                    AppLog.warn(TAG, "create subtask failed: %s", saveSubResult.toString());
                    return result.setCode(saveSubResult.getCode());
                }
            }

            // With isAssign, the original task's attention ids are added to the copy as members as
            // well.
            if (isAssign)
            {
                ReturnData attentionQueryResult = DatabaseHelper.getInstance().getTaskAttentionDao().queryAttentionIds(oldTask.internalId);
                if (!attentionQueryResult.isOk())
                {
                    AppLog.warn(TAG, "query task attention ids failed: %s", attentionQueryResult.toString());
                    return result.setCode(attentionQueryResult.getCode());
                }
                long[] memberIds = (long[]) attentionQueryResult.getFirstData();
                addMembersToTask(taskInternal.uid, memberIds, true);
            }

            // link the copy to the original task
            TaskRelevanceInternal taskRelevance = new TaskRelevanceInternal();
            taskRelevance.internalId = EntityValues.generateInternalId();
            // fromDataType 5 marks a task as the origin; copySubtask uses 6 for a subtask.
            // relationType is 0 when isLink and 1 otherwise.
            taskRelevance.fromDataType = 5;
            taskRelevance.fromTaskId = oldTask.internalId;
            taskRelevance.fromMfId = oldTask.internalMfId;
            taskRelevance.toTaskId = taskInternal.internalId;
            taskRelevance.toMfId = internalMfId;
            taskRelevance.isDeleted = false;
            taskRelevance.relationType = (byte) (isLink ? 0 : 1);
            taskRelevance.noSendMsg = 1;
            taskRelevance.createTime = DateTimeUtils2.currentMillis();
            taskRelevance.updateTime = taskRelevance.createTime;
            taskRelevance.action = 1;
            taskRelevance.syncState = 1;

            ReturnData<TaskRelevanceInternal> taskRelevanceInsertResult = DatabaseHelper.getInstance().getTaskRelevanceDao().insert(taskRelevance);
            if (!taskRelevanceInsertResult.isOk())
            {
                AppLog.warn(TAG, "save new task relevance failed: %s", taskRelevanceInsertResult.toString());
                return result.setCode(taskRelevanceInsertResult.getCode());
            }
        }

        return result.setCode(0).setData(returnValue);
    }

    /**
     * Turns one subtask into a new task in the destination manifest and links it back by a
     * relevance row. Only the subtask's name, deadline and, with isAssign, executor are carried
     * over. Returns 11 for empty input or a missing subtask or parent task.
     */
    private ReturnData<CopyOperateReturnValue> copySubtask(String[] subtaskUidArr, boolean isAssign, boolean isLink, ContentValues destValues,
                                                           CopyOperateReturnValue returnValue)
    {
        ReturnData<CopyOperateReturnValue> result = new ReturnData<CopyOperateReturnValue>();
        if (CollectionUtils.isEmpty(subtaskUidArr))
        {
            AppLog.warn(TAG, "subtaskUidArr empty");
            return result.setCode(11);
        }

        // Only the first uid is used; any further uids in the array are ignored.
        String subtaskUid = subtaskUidArr[0];
        ReturnData<SubTaskInternal> querySubtaskResult = DatabaseHelper.getInstance().getSubTaskDao().queryByUid(subtaskUid);
        if (!querySubtaskResult.isOk())
        {
            AppLog.warn(TAG, "query subtask failed: %d", querySubtaskResult.getCode());
            return result.setCode(querySubtaskResult.getCode());
        }

        SubTaskInternal subTaskInternal = querySubtaskResult.getFirstData();
        if (subTaskInternal == null)
        {
            AppLog.warn(TAG, "query subtask failed, uid = %s", subtaskUid);
            return result.setCode(11);
        }

        ReturnData<TaskInternal> queryTaskResult = DatabaseHelper.getInstance().getTaskDao().queryByInternalId(subTaskInternal.internalTaskId);
        if (!queryTaskResult.isOk())
        {
            AppLog.warn(TAG, "query task failed: %d", queryTaskResult.getCode());
            return result.setCode(queryTaskResult.getCode());
        }

        TaskInternal oldTaskInternal = queryTaskResult.getFirstData();
        if (oldTaskInternal == null)
        {
            AppLog.warn(TAG, "query task list failed, uid = %d", subTaskInternal.internalTaskId);
            return result.setCode(11);
        }
        // The parent task's manifest is recorded as the relevance origin manifest.
        long oldInternalMfId = oldTaskInternal.internalMfId;

        String mfUid = destValues.getAsString("mf_id");
        ReturnData<ManifestInternal> queryResult = DatabaseHelper.getInstance().getManifestDao().queryByUid(mfUid);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfUid, queryResult.getCode());
            return result.setCode(queryResult.getCode());
        }
        long internalMfId = queryResult.getFirstData().internalId;
        returnValue.newMfName = queryResult.getFirstData().mfName;

        Task task = new Task();
        task.taskName = subTaskInternal.subtaskName;
        task.mfId = mfUid;
        task.createTime = System.currentTimeMillis();
        task.orderNum = task.createTime;
        task.deadline = subTaskInternal.deadline;

        if (isAssign)
        {
            task.executorId = subTaskInternal.executorId;
        }

        // No subtasks or attention members are copied here, beyond what saveNewTask adds for
        // creator and executor.
        ReturnData<Task> saveResult = saveNewTask(task, true);
        if (!saveResult.isOk())
        {
            AppLog.warn(TAG, "save new task failed: %s", saveResult.toString());
            return result.setCode(saveResult.getCode());
        }
        TaskInternal taskInternal = (TaskInternal) saveResult.getFirstData();

        // link the new task to the original subtask
        TaskRelevanceInternal taskRelevance = new TaskRelevanceInternal();
        taskRelevance.internalId = EntityValues.generateInternalId();
        // fromTaskId holds the subtask's internal id, and fromDataType 6 tells readers that it
        // names a subtask, not a task.
        taskRelevance.fromDataType = 6;
        taskRelevance.fromTaskId = subTaskInternal.internalId;
        taskRelevance.fromMfId = oldInternalMfId;
        taskRelevance.toTaskId = taskInternal.internalId;
        taskRelevance.toMfId = internalMfId;
        taskRelevance.isDeleted = false;
        taskRelevance.relationType = (byte) (isLink ? 0 : 1);
        taskRelevance.noSendMsg = 1;
        taskRelevance.createTime = DateTimeUtils2.currentMillis();
        taskRelevance.updateTime = taskRelevance.createTime;
        taskRelevance.action = 1;
        taskRelevance.syncState = 1;

        ReturnData<TaskRelevanceInternal> taskRelevanceInsertResult = DatabaseHelper.getInstance().getTaskRelevanceDao().insert(taskRelevance);
        if (!taskRelevanceInsertResult.isOk())
        {
            AppLog.warn(TAG, "save new task relevance failed: %s", taskRelevanceInsertResult.toString());
            return result.setCode(taskRelevanceInsertResult.getCode());
        }

        return result.setCode(0).setData(returnValue);
    }

    /**
     * Deletes a task by uid after removing its source row when it has one. Returns 11 for an empty
     * uid, and otherwise the code of the first failing step or the task DAO's delete result.
     */
    private ReturnData<String> deleteTaskWithSource(String taskUid)
    {
        if (TextUtils.isEmpty(taskUid))
        {
            AppLog.warn(TAG, "invalid param of uid null");
            return new ReturnData<String>(11);
        }

        // Query Task info by taskUid
        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "get task failed, uid: %s", taskUid);
            return new ReturnData<String>(queryResult.getCode());
        }

        TaskInternal taskInternal = queryResult.getFirstData();
        // A non-zero sourceType means a source row should exist. Its lookup or deletion failing
        // stops the call before the task is deleted.
        if (taskInternal.sourceType != 0)
        {
            //Query Source By taskId
            ReturnData<TaskSourceInternal> querySourceResult = DatabaseHelper.getInstance().getTaskSourceDao().getSourceByTask(taskInternal.internalId);
            if (!querySourceResult.isOk())
            {
                AppLog.warn(TAG, "get task source failed, task id: %d", taskInternal.internalId);
                return new ReturnData<String>(querySourceResult.getCode());
            }

            TaskSourceInternal taskSourceInternal = querySourceResult.getFirstData();
            // The source row is deleted by its local id.
            ReturnData localDeleteResult = DatabaseHelper.getInstance().getTaskSourceDao().deleteByUid(taskSourceInternal.getLocalID());
            if (!localDeleteResult.isOk())
            {
                AppLog.warn(TAG, "delete task source failed, task id: %d", taskInternal.internalId);
                return new ReturnData<String>(localDeleteResult.getCode());
            }

        }

        //Delete Task By uid
        return DatabaseHelper.getInstance().getTaskDao().deleteByUid(taskUid);
    }

    /**
     * Clears is_deleted with action_type 16, then reads the row back and fills in manifest uid and
     * name for the callback. Completed counts are not touched here.
     */
    private ReturnData<Task> undoDelete(String taskUid)
    {
        ReturnData<Task> result = new ReturnData<Task>();
        if (TextUtils.isEmpty(taskUid))
        {
            AppLog.warn(TAG, "invalid param of uid null");
            return result.setCode(11);
        }

        ContentValues values = new ContentValues();
        values.put("is_deleted", (byte) 0);
        values.put("action_type", (byte) 16);

        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().updateByUid(taskUid, values);
        if (!updateResult.isOk())
        {
            AppLog.warn(TAG, "undo delete failed, uid = %s, errCode = %d", taskUid, updateResult.getCode());
            return result.setCode(updateResult.getCode());
        }

        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "query notify internal failed for uid:%s", taskUid);
            return result.setCode(queryResult.getCode());
        }

        TaskInternal taskInternal = queryResult.getFirstData();
        ReturnData<ManifestInternal> manifestResult = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(taskInternal.internalMfId);
        if (!manifestResult.isOk())
        {
            AppLog.warn(TAG, "query manifest failed for internalMfId[%d], errCode = %d", taskInternal.internalMfId, manifestResult.getCode());
            return result.setCode(manifestResult.getCode());
        }
        taskInternal.mfId = manifestResult.getFirstData().uid;
        taskInternal.mfName = manifestResult.getFirstData().mfName;

        return result.setCode(queryResult.getCode()).setData(taskInternal);
    }

    /**
     * Clears is_complete with action_type 18, reads the row back, fills in manifest uid and name,
     * and takes one off the manifest's completed count. A failed update returns before the count
     * changes.
     */
    private ReturnData<Task> reopenTaskRecord(String taskUid)
    {
        ReturnData<Task> result = new ReturnData<Task>();
        if (TextUtils.isEmpty(taskUid))
        {
            AppLog.warn(TAG, "invalid param of uid null");
            return result.setCode(11);
        }

        ContentValues values = new ContentValues();
        values.put("is_complete", (byte) 0);
        values.put("action_type", (byte) 18);

        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().updateByUid(taskUid, values);
        if (!updateResult.isOk())
        {
            AppLog.warn(TAG, "undo delete failed, uid = %s, errCode = %d", taskUid, updateResult.getCode());
            return result.setCode(updateResult.getCode());
        }

        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "query notify internal failed for uid:%s", taskUid);
            return result.setCode(queryResult.getCode());
        }
        TaskInternal taskInternal = queryResult.getFirstData();
        ReturnData<ManifestInternal> manifestResult = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(taskInternal.internalMfId);
        if (!manifestResult.isOk())
        {
            AppLog.warn(TAG, "query manifest failed for internalMfId[%d], errCode = %d", taskInternal.internalMfId, manifestResult.getCode());
            return result.setCode(manifestResult.getCode());
        }

        taskInternal.mfId = manifestResult.getFirstData().uid;
        taskInternal.mfName = manifestResult.getFirstData().mfName;

        // notify
        updateManifestCompleteCount(new String[] {taskUid}, false, taskInternal.internalMfId);

        return result.setCode(queryResult.getCode()).setData(taskInternal);
    }

    // archive task record to local
    private ReturnData<String> archiveTaskRecord(String taskUid)
    {
        // The uid is set as data first, so every outcome, success or failure, returns it to
        // onTaskArchive.
        ReturnData<String> result = new ReturnData<String>().setData(taskUid);
        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!queryResult.isOk())
        {
            AppLog.warn(TAG, "query single task failed by uid = %s, code = %d", taskUid, queryResult.getCode());
            return result.setCode(queryResult.getCode());
        }

        TaskInternal taskInternal = queryResult.getFirstData();
        ContentValues values = new ContentValues();
        values.put("is_archived", (byte) 1);
        values.put("action_type", (byte) 20);
        ReturnData updateResult = DatabaseHelper.getInstance().getTaskDao().updateByUid(taskUid, values);
        // Only a completed task leaves the count, because open tasks were never counted in it.
        if (updateResult.isOk() && taskInternal.isComplete)
        {
            updateManifestCompleteCount(new String[]{taskUid}, false, taskInternal.internalMfId);
        }
        return result.setCode(updateResult.getCode());
    }

    // unarchive task record
    private ReturnData<Task> unarchiveTaskRecord(String uid)
    {
        // Clears is_archived through updateTaskValue, which has no follow-up for action 20, so a
        // completed task is put back into its manifest's count below. Returns the task with
        // manifest uid and name.
        ReturnData<Task> result = new ReturnData<Task>();
        UpdateReturnValue<Boolean> returnValue = new UpdateReturnValue<Boolean>((byte) 20, uid, Boolean.FALSE);
        ContentValues values = new ContentValues();
        values.put("is_archived", (byte) 0);
        values.put("action_type", (byte) 20);

        ReturnData<UpdateReturnValue> updateResult = updateTaskValue(uid, values, returnValue);
        if (!updateResult.isOk())
        {
            AppLog.warn(TAG, "undo archive task failed, uid = %s, code: %d", uid, updateResult.getCode());
            return result.setCode(updateResult.getCode());
        }

        ReturnData<TaskInternal> queryResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(uid);
        if (!queryResult.isOk())
        {
            AppLog.error(TAG, "query task failed, uid = %s, code: %d", uid, queryResult.getCode());
            return result.setCode(updateResult.getCode());
        }
        TaskInternal taskInternal = queryResult.getFirstData();
        ReturnData<ManifestInternal> mfManifestInternalReturnData = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(taskInternal.internalMfId);
        if (!mfManifestInternalReturnData.isOk())
        {
            AppLog.warn(TAG, "query manifest failed for internalMfId[%d], errCode = %d", taskInternal.internalMfId, mfManifestInternalReturnData.getCode());
            return result.setCode(mfManifestInternalReturnData.getCode());
        }
        ManifestInternal mfInternal = mfManifestInternalReturnData.getFirstData();

        // notification
        if (taskInternal.isComplete)
        {
            // The manifest's internal id from the lookup is used, matching the task's
            // internalMfId.
            updateManifestCompleteCount(new String[] {taskInternal.uid}, true, mfInternal.internalId);
        }

        taskInternal.mfId = mfInternal.uid;
        taskInternal.mfName = mfInternal.mfName;

        return result.setCode(0).setData(taskInternal);
    }

    /**
     * Extracts tags from a task name and inserts one tag row per tag, each with frequency 1 and
     * the session site. A name without tags adds nothing. Insert results are not checked, so the
     * callers' codes never depend on this step.
     */
    private void addTags(String name)
    {
        String[] tagArr = TagUtil.extractTags(name);
        if (tagArr != null && tagArr.length > 0)
        {
            TagDao dao = DatabaseHelper.getInstance().getTagDao();
            for (String tag : tagArr)
            {
                TagInternal record = new TagInternal();
                record.internalId = EntityValues.generateInternalId();
                record.siteId = UserSession.getInstance().getSiteId();
                record.action = 1;
                record.syncState = 1;
                record.updateTime = DateTimeUtils2.currentMillis();
                // The stored tag name is the extracted tag without its prefix.
                record.tagName = TagUtil.stripTagPrefix(tag);
                record.frequency = 1L;
                dao.insert(record);
            }
        }
    }

    /**
     * Requests /task/info for one internal task id and parses the reply. On success the data array
     * holds the task at index 0, the subtask list at index 1 and the attachment list at index 2,
     * and queryTaskInfo relies on the first two positions. A JSON build failure returns 11 without
     * sending.
     */
    private static ReturnData<Object> fetchTaskFromServer(long taskId)
    {
        // build json param
        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("task_id", taskId);
        }
        catch (JSONException e)
        {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<Object>(11);
        }

        // build request
        String url = ServerConfig.getUrl("/task/info");
        // Headers come from RequestHeaders, and ReloginRequestSender sends the request and returns
        // the parsed JSON body.
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest jsonRequest = new JsonRequest(url, requestJson, headers);

        // send and return
        JSONObject responseJson = ReloginRequestSender.getInstance().send(jsonRequest);

        ReturnData<Object> result = new ReturnData<Object>();
        try
        {
            // From here any exception, including a missing code field or a failed Jackson mapping,
            // becomes code 174 with the exception message.
            int code = responseJson.getInt("code");
            result.setCode(code);
            // msg, request_id and timestamp are optional and are copied even when the code is an
            // error.
            result.setMessage(responseJson.optString("msg"));
            result.setInfo(responseJson.optString("request_id"));
            result.setTimestamp(responseJson.optLong("timestamp"));

            if (result.isOk())
            {
                JSONObject entityJson = responseJson.getJSONObject("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();

                TaskInternal taskInternal = mapper.readValue(entityJson.toString(), TaskInternal.class);

                // get attachment array
                List<AttachInternal> attachList;
                JSONArray attachArray = entityJson.optJSONArray("attach_list");
                // A missing array becomes an empty list, so readers of index 1 or 2 never get
                // null.
                if (attachArray != null)
                {
                    JavaType configType = mapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
                    attachList = mapper.readValue(attachArray.toString(), configType);
                }
                else
                {
                    attachList = new ArrayList<AttachInternal>(0);
                }

                // get subtask array
                List<SubTaskInternal> subTaskList;
                JSONArray subTaskArray = entityJson.optJSONArray("subtask_list");
                if (subTaskArray != null)
                {
                    JavaType configType = mapper.getTypeFactory().constructParametricType(List.class, SubTaskInternal.class);
                    subTaskList = mapper.readValue(subTaskArray.toString(), configType);
                }
                else
                {
                    subTaskList = new ArrayList<SubTaskInternal>(0);
                }

                result.setDataArray(taskInternal, subTaskList, attachList);
                AppLog.info(TAG, "get task info success, task: %s", taskInternal);
            }
            else
            {
                AppLog.warn(TAG, "get task info failed, errCode = %d", result.getCode());
            }
        }
        catch (Exception e)
        {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            result.setCode(174).setMessage(e.getMessage());
        }

        return result;
    }

    /**
     * Adds or subtracts taskUids.length to a manifest's completed count, floored at 0, then saves
     * it and notifies the listener. Example: a count of 1 minus 3 becomes 0. A count of 0 minus 1
     * stays 0, so nothing is written. A failed manifest lookup is logged and changes nothing.
     */
    private void updateManifestCompleteCount(String[] taskUids, boolean flag, long internalMfId)
    {
        ManifestInternal mf;
        ReturnData<ManifestInternal> result = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(internalMfId);
        if (result.isOk())
        {
            mf = result.getFirstData();
        }
        else
        {
            AppLog.error(TAG, "query manifest failed: %d, mfid: %s", result.getCode(), internalMfId);
            return;
        }

        int oldCompleteCount = mf.completeCount;
        if (flag)
        {
            mf.completeCount = mf.completeCount + taskUids.length;
        }
        else
        {
            mf.completeCount = mf.completeCount - taskUids.length;
        }
        if (mf.completeCount < 0)
        {
            mf.completeCount = 0;
        }

        // An unchanged count skips both the write and the listener call.
        if (oldCompleteCount == mf.completeCount)
        {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("complete_count", mf.completeCount);
        // Only complete_count is written, keyed by the manifest uid. The listener then receives
        // the manifest object with the new count.
        DatabaseHelper.getInstance().getManifestDao().updateByUid(mf.uid, values, false);

        TaskSdkManager.getInstance().getListenerDispatcher().onMfSingleLoad(-1, new ReturnData<ManifestInternal>(0, mf));
    }

    /**
     * Turns a batch status action into a completed-count change on one manifest. Status 9 adds
     * every uid and 18 subtracts every uid. Status 69 subtracts, and 70 adds, only the tasks
     * already complete. Any other action changes nothing. A failed or empty task query returns
     * early.
     */
    private void processStatusChange(String[] uids, int action, long internalMfId)
    {
        List<TaskInternal> list;
        String[] completeTaskUids;
        ReturnData<List<TaskInternal>> result = DatabaseHelper.getInstance().getTaskDao().queryByUids(uids);
        if (result.isOk())
        {
            list = result.getFirstData();
        }
        else
        {
            AppLog.warn(TAG, "query multi task failed: %d", result.getCode());
            return;
        }

        if (CollectionUtils.isEmpty(list))
        {
            AppLog.warn(TAG, "not found any task by taskUidArr: %s", StringUtils2.joinStrings(uids));
            return;
        }

        // flag true means add to the count; the cases below set it false for a subtraction.
        boolean flag = true;
        switch (action)
        {
            case 69:
                // archive: completed tasks leave the count
                flag = false;
                completeTaskUids = null;
                for (TaskInternal task : list)
                {
                    if (task.isComplete)
                    {
                        completeTaskUids = CollectionUtils.appendString(completeTaskUids, task.uid);
                    }
                }
                break;
            case 70:
                // unarchive: completed tasks return to the count
                completeTaskUids = null;
                for (TaskInternal task : list)
                {
                    if (task.isComplete)
                    {
                        completeTaskUids = CollectionUtils.appendString(completeTaskUids, task.uid);
                    }
                }
                break;
            case 18:
                completeTaskUids = uids;
                flag = false;
                break;
            case 9:
                completeTaskUids = uids;
                break;
            default:
                completeTaskUids = null;
                flag = false;
                break;
        }

        // A manifest id of 0 or less falls back to the first found task's manifest, so the whole
        // change lands on one manifest even when the tasks sit in several.
        if (internalMfId <= 0)
        {
            TaskInternal task = list.get(0);
            internalMfId = task.internalMfId;
        }

        if (CollectionUtils.isEmpty(completeTaskUids))
        {
            return;
        }

        updateManifestCompleteCount(completeTaskUids, flag, internalMfId);
    }

    /**
     * Returns true when userId appears either among the Member objects or in the plain user id
     * list of the manifest's member result. A failed lookup returns false.
     */
    private boolean isMember(long internalMfId, long userId)
    {
        ReturnData membersResult = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberList(internalMfId);
        if (!membersResult.isOk())
        {
            AppLog.warn(TAG, "get mem failed, error code: " + membersResult.getCode());
            return false;
        }
        boolean isGroupMember = false;
        // The member result holds Member objects at index 0 and user ids at index 1; both lists
        // are searched.
        List<Member> members = (List<Member>) membersResult.getData(0);
        List<Long> userIds = (List<Long>) membersResult.getData(1);
        for (Member member : members)
        {
            if (member.userId == userId)
            {
                isGroupMember = true;
            }
        }
        for (Long userIdTemp : userIds)
        {
            if (userIdTemp == userId)
            {
                isGroupMember = true;
            }
        }
        return isGroupMember;
    }

    // runs one queued operation off the main thread and hands its result to the callback
    private class TaskAsyncRunner extends AsyncTask<Object, Object, ReturnData>
    {

        /**
         * The request id handed to the callback, equal to the value the queuing method returned.
         */
        private int actionId;
        /**
         * Dispatch type that selects both the work in runAction and the callback in
         * dispatchResult.
         */
        private int actionType;

        public TaskAsyncRunner(int seq, int type)
        {
            actionId = seq;
            actionType = type;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs on an executor thread, so every DAO and server call in runAction stays off the main
         * thread.
         */
        @Override
        protected ReturnData doInBackground(Object... params)
        {
            return runAction(params);
        }

        /**
         * Runs on the thread AsyncTask delivers results to, so callbacks are not called from the
         * pool.
         */
        @Override
        protected void onPostExecute(ReturnData returnData)
        {
            dispatchResult(returnData);
        }

        protected void dispatchResult(ReturnData result)
        {
            // Types 1, 13, 14 and 16 are all creations and share onTaskCreate, while 8 and 9 share
            // onTaskCopy. A type without a case gets no callback at all.
            switch (actionType)
            {
                case 1:
                case 16:
                case 13:
                case 14:
                    callback.onTaskCreate(actionId, result);
                    break;
                case 2:
                    callback.onTaskWrite(actionId, result);
                    break;
                case 3:
                    callback.onTaskDelete(actionId, result);
                    break;
                case 6:
                    callback.onTaskDetail(actionId, result);
                    break;
                case 17:
                    callback.onTaskTag(actionId, result);
                    break;
                case 4:
                    callback.onTaskUndoDelete(actionId, result);
                    break;
                case 8:
                    callback.onTaskCopy(actionId, result);
                    break;
                case 9:
                    callback.onTaskCopy(actionId, result);
                    break;
                case 7:
                    callback.onBatchOperate(actionId, result);
                    break;
                case 5:
                    callback.onTagQueryResult(actionId, result);
                    break;
                case 12:
                    callback.onTaskReopen(actionId, result);
                    break;
                case 10: // a task deleted from a list or its screen: they take it out in onTaskArchive
                    callback.onTaskArchive(actionId, result);
                    break;
                case 11:
                    callback.onTaskUnarchive(actionId, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }

        /**
         * Casts params in the order the queuing method packed them. A mismatch between the two
         * throws ClassCastException on the executor thread.
         */
        protected ReturnData runAction(Object... params)
        {
            ReturnData returnData;
            switch (actionType)
            {
                case 1:
                {
                    Task task = (Task) params[0];
                    returnData = saveNewTask(task, false);
                    break;
                }
                case 2:
                {
                    String uid = (String) params[0];
                    ContentValues values = (ContentValues) params[1];
                    UpdateReturnValue<?> returnValue = (UpdateReturnValue<?>) params[2];
                    // Update action 6 is a move, which needs the manifest lookup and count
                    // rebalancing in moveTasks rather than a plain write.
                    if (returnValue.action == 6)
                    {
                        returnData = moveTasks(new String[] {uid}, values, returnValue);
                    }
                    else
                    {
                        returnData = updateTaskValue(uid, values, returnValue);
                    }
                    break;
                }
                case 7:
                {
                    String[] uids = (String[]) params[0];
                    ContentValues values = (ContentValues) params[1];
                    BatchReturnValue returnValue = (BatchReturnValue) params[2];
                    // Batch moves take the same path as single moves, with the BatchReturnValue
                    // carried as plain data.
                    if (returnValue.action == 6)
                    {
                        returnData = moveTasks(uids, values, (Object) returnValue);
                    }
                    else
                    {
                        returnData = updateTasksBatch(uids, values, returnValue);
                    }
                    break;
                }
                case 3:
                {
                    String uid = (String) params[0];
                    returnData = deleteTaskWithSource(uid);
                    break;
                }
                case 6:
                {
                    String taskUuid = (String) params[0];
                    // All-digit strings are taken as internal ids and fetched from the server;
                    // anything else is a local uid.
                    if (SyncScheduler.isDigitsId(taskUuid))
                    {
                        // A value that does not parse becomes 0, which queryTaskInfo rejects with
                        // code 11.
                        long internalTaskId = StringUtils2.parseLongOrDefault(taskUuid, 0L);
                        returnData = queryTaskInfo(internalTaskId);
                    }
                    else
                    {
                        returnData = queryTaskDetail(taskUuid);
                    }
                    break;
                }
                case 4:
                    returnData = undoDelete((String) params[0]);
                    break;
                case 16:
                    returnData = saveTaskByUid((Task) params[0], false, (String) params[1]);
                    break;
                case 14:
                    // The two longs from insertTaskWithSource arrive boxed as Long and are used as
                    // source id and source type, in that order.
                    returnData = saveTaskWithSource((Task) params[0], false, (Long) params[1], (Long) params[2]);
                    break;
                case 13:
                    returnData = saveTaskWithManifest((Task) params[0], false, (Manifest) params[1]);
                    break;
                case 8:
                    // Reorders the packed params (uids, values, isAssign, isLink, returnValue) to
                    // the copyTasks argument order.
                    returnData = copyTasks((String[]) params[0], (Boolean) params[2], (Boolean) params[3], (ContentValues) params[1],
                        (CopyOperateReturnValue) params[4]);
                    break;
                case 9:
                    returnData = copySubtask((String[]) params[0], (Boolean) params[2], (Boolean) params[3], (ContentValues) params[1],
                        (CopyOperateReturnValue) params[4]);
                    break;
                case 17:
                {
                    String[] taskIds = (String[]) params[0];
                    String tag = (String) params[1];
                    returnData = tagTasks(taskIds, tag);
                    break;
                }
                case 5:
                {
                    String tag = (String) params[0];
                    // The ints from listTags arrive boxed as Integer, and the string is
                    // used as the tag filter.
                    int pageNo = (Integer) params[1];
                    int pageSize = (Integer) params[2];
                    returnData = DatabaseHelper.getInstance().getTagDao().listTags(tag, pageNo, pageSize);
                    break;
                }
                case 10:
                    returnData = archiveTaskRecord((String) params[0]);
                    break;
                case 11:
                    returnData = unarchiveTaskRecord((String) params[0]);
                    break;
                case 12:
                    returnData = reopenTaskRecord((String) params[0]);
                    break;
                default:
                    AppLog.warn(TAG, "unknown action: %d", actionType);
                    // Unknown types return code -1, and dispatchResult has no case for them
                    // either.
                    returnData = new ReturnData(-1);
                    break;
            }
            return returnData;
        }
    }
}
