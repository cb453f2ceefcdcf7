/*
 * Queues sub-task reads and writes onto a thread pool and reports each outcome to a
 * SubTaskEventHub under an integer request id. Each public method packs its arguments, often a
 * ContentValues row change plus an UpdateReturnValue to echo back, hands them to executeAsync with
 * an operation number, and returns the id the result will arrive under. OperationTask maps that
 * number to a private worker that runs in the background against DatabaseHelper's DAOs, then maps
 * the same number to a listener callback once the work finishes. After most writes the workers
 * recompute the parent task's completion percent, and when an executor id is set they add that
 * executor to the task's members. Request ids come from one static counter shared by every
 * instance.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dispatch.SubTaskEventHub;
import com.sellelor.tasksdk.core.dao2.SubTaskDao;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.List;
import java.util.concurrent.Executor;

public class SubTaskOperation implements SubTaskDao {
    private static final String logTag = "k";
    /**
     * Shared by all instances, so ids keep rising across operations of any kind; each public
     * method reads it for the task, then returns it and post-increments, e.g. at 5 the task is
     * tagged 5, the caller gets 5 and the counter becomes 6.
     */
    private static int requestCounter = 0;
    /**
     * Receives every result through dispatchResult, one callback per operation number.
     */
    private SubTaskEventHub listener;
    /**
     * Passed to executeOnExecutor, so tasks run on this pool rather than AsyncTask's default
     * executor.
     */
    private Executor executor = ThreadPools.threadPoolExecutor;

    public SubTaskOperation(SubTaskEventHub listener) {
        this.listener = listener;
    }

    @Override
    public int querySubTasks(String taskUid) {
        executeAsync(requestCounter, 1, taskUid);
        return requestCounter++;
    }

    @Override
    public int insertSubTask(SubTask subTask) {
        executeAsync(requestCounter, 2, subTask);
        return requestCounter++;
    }

    @Override
    public int deleteSubTask(String subTaskId) {
        executeAsync(requestCounter, 7, subTaskId);
        return requestCounter++;
    }

    /**
     * Rewrites name, executor and deadline in one go as operation 3; the whole SubTask rides in
     * the UpdateReturnValue, which lets applySubTaskUpdate add its executor as a task member.
     */
    @Override
    public int updateSubTask(SubTask subTask) {
        ContentValues values = new ContentValues();
        values.put("subtask_name", subTask.subtaskName);
        values.put("executor_id", subTask.executorId);
        values.put("end_time", subTask.deadline);
        // The same action byte goes into the stored row and into the UpdateReturnValue below, so
        // the stored change and the reported one carry the same tag.
        values.put("action_type", (byte) 2);
        UpdateReturnValue value = new UpdateReturnValue<SubTask>((byte) 2, subTask.uid, subTask);
        executeAsync(requestCounter, 3, subTask.uid, values, value);
        return requestCounter++;
    }

    @Override
    public int updateSubTaskTitle(String subTaskUid, String title) {
        ContentValues values = new ContentValues();
        values.put("subtask_name", title);
        values.put("action_type", (byte) 3);
        UpdateReturnValue value = new UpdateReturnValue<String>((byte) 3, subTaskUid, title);
        // Operation 4 is shared by the title, executor and end-time updates; the worker tells them
        // apart only by the UpdateReturnValue action, and only action 11 triggers the member step.
        executeAsync(requestCounter, 4, subTaskUid, values, value);
        return requestCounter++;
    }

    @Override
    public int updateSubTaskExecutor(String subTaskUid, long executorId) {
        ContentValues values = new ContentValues();
        values.put("executor_id", executorId);
        values.put("action_type", (byte) 11);
        UpdateReturnValue value = new UpdateReturnValue<Long>((byte) 11, subTaskUid, executorId);
        executeAsync(requestCounter, 4, subTaskUid, values, value);
        return requestCounter++;
    }

    @Override
    public int updateSubTaskEndTime(String subTaskUid, long endTime) {
        ContentValues values = new ContentValues();
        values.put("end_time", endTime);
        values.put("action_type", (byte) 5);

        UpdateReturnValue value = new UpdateReturnValue<Long>((byte) 5, subTaskUid, endTime);

        executeAsync(requestCounter, 4, subTaskUid, values, value);

        return requestCounter++;
    }

    @Override
    public int completeSubTask(String subTaskUid) {
        ContentValues values = new ContentValues();
        values.put("is_complete", true);
        // Captured once so the stored complete_time and the value reported back to the listener
        // are identical.
        long completeTime = DateTimeUtils2.currentMillis();
        values.put("complete_time", completeTime);
        values.put("action_type", (byte) 9);

        UpdateReturnValue value = new UpdateReturnValue<Long>((byte) 9, subTaskUid, completeTime);

        // Runs through the same worker as operation 3 but is dispatched to onSubTaskComplete; its
        // value is a Long, so the SubTask member branch is skipped.
        executeAsync(requestCounter, 5, subTaskUid, values, value);

        return requestCounter++;
    }

    @Override
    public int reopenSubTask(String subTaskUid) {
        ContentValues values = new ContentValues();
        values.put("is_complete", false);
        values.put("action_type", (byte) 18);

        // No UpdateReturnValue is passed, so applySubTaskValues reports only the sub-task uid.
        executeAsync(requestCounter, 6, subTaskUid, values);

        return requestCounter++;
    }


    /**
     * Varargs become the task's params array; each runOperation case casts by position, so the
     * order here must match the casts there.
     */
    private void executeAsync(int requestId, int operation, Object... params) {
        new OperationTask(requestId, operation).executeOnExecutor(executor, params);
    }

    // Runs one operation in the background and reports its result to the listener under the request id.
    private class OperationTask extends AsyncTask {

        /**
         * Passed through untouched so the listener can match a result to the id returned by the
         * public method.
         */
        private int requestId;
        /**
         * Chooses both the background worker in runOperation and the callback in dispatchResult;
         * the two switches must stay in step.
         */
        private int operation;

        public OperationTask(int requestId, int operation) {
            this.requestId = requestId;
            this.operation = operation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runOperation(objects);
        }

        protected ReturnData runOperation(Object[] params) {
            // Left with code -1 when the operation number matches no case.
            ReturnData ret = new ReturnData<>(-1);
            switch (operation) {
                case 1:
                    ret = SubTaskOperation.this.querySubTaskList((String) params[0]);
                    break;
                case 2:
                    ret = SubTaskOperation.this.saveNewSubTask((SubTask) params[0]);
                    break;
                case 3:
                    // Cases 3 and 5 share one worker; only the callback differs.
                    ret = SubTaskOperation.this.applySubTaskUpdate((String) params[0], (ContentValues) params[1], (UpdateReturnValue) params[2]);
                    break;
                case 4:
                    ret = SubTaskOperation.this.applySubTaskUpdateWithExecutor((String) params[0], (ContentValues) params[1], (UpdateReturnValue) params[2]);
                    break;
                case 5:
                    ret = SubTaskOperation.this.applySubTaskUpdate((String) params[0], (ContentValues) params[1], (UpdateReturnValue) params[2]);
                    break;
                case 6:
                    ret = SubTaskOperation.this.applySubTaskValues((String) params[0], (ContentValues) params[1]);
                    break;
                case 7:
                    ret = SubTaskOperation.this.deleteSubTaskRecord((String) params[0]);
                    break;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask calls this on the main thread, so listener callbacks run there rather than
            // on the pool.
            dispatchResult((ReturnData) o);
        }


        /**
         * An unknown operation number reaches no callback, so such a result is silently dropped.
         */
        protected void dispatchResult(ReturnData ret) {
            switch (operation) {
                case 1:
                    listener.onSubTaskQuery(requestId, ret);
                    break;
                case 2:
                    listener.onSubTaskCreate(requestId, ret);
                    break;
                case 3:
                    listener.onSubTaskUpdate(requestId, ret);
                    break;
                case 4:
                    listener.onSubTaskUpdatePro(requestId, ret);
                    break;
                case 5:
                    listener.onSubTaskComplete(requestId, ret);
                    break;
                case 6:
                    listener.onSubTaskUndoComplete(requestId, ret);
                    break;
                case 7:
                    listener.onSubTaskDelete(requestId, ret);
                    break;
            }
            super.onPostExecute(ret);
        }
    }


    /**
     * Resolves the task uid to its internal id, loads that task's sub-tasks, then stamps each with
     * the uid and its relevance flag; an empty list comes back with code 0.
     */
    private ReturnData<List<SubTask>> querySubTaskList(String taskUid) {
        ReturnData<List<SubTask>> ret = new ReturnData<>();
        if (TextUtils.isEmpty(taskUid)) {
            AppLog.warn(logTag, "invalid param of taskUid null");
            // Code 11 is what every worker here returns for a missing or empty argument.
            return ret.setCode(11);
        }

        ReturnData<Long> qTaskId = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
        if (!qTaskId.isOk()) {
            AppLog.warn(logTag, "query internal taskid for uid[%s] failed", taskUid);
            return ret.setCode(qTaskId.getCode());
        }

        long taskId = qTaskId.getFirstData();
        ReturnData<List<SubTask>> qSubTasks = DatabaseHelper.getInstance().getSubTaskDao().findByTaskId(taskId);
        List<SubTask> subTasks = null;
        if (!qSubTasks.isOk()) {
            return ret.setCode(qSubTasks.getCode());
        }

        subTasks = qSubTasks.getFirstData();
        for (SubTask sub : subTasks) {
            sub.taskUid = taskUid;

            ReturnData<Boolean> qr = DatabaseHelper.getInstance()
                    .getTaskRelevanceDao().isSingleRelevance(((SubTaskInternal) sub).internalId);

            // If the relevance lookup fails, isRelevance keeps whatever value the loaded object
            // had and the query still succeeds.
            if (qr.isOk()) {
                sub.isRelevance = qr.getFirstData();
            }
        }

        return ret.setCode(0).setData(subTasks);
    }


    /**
     * Recomputes a task's completion percent from its sub-tasks and stores it only when it
     * changed, e.g. stored 50 and computed 75 writes 75 and emits an event, while computed 50
     * returns with no write and no event. Every failure is only logged, so callers never see it.
     */
    public void refreshCompletePercent(long taskInternalId) {
        ReturnData<TaskInternal> r = DatabaseHelper.getInstance().getTaskDao().queryByInternalId(taskInternalId);
        if (!r.isOk()) {
            AppLog.warn(logTag, "query task failed by taskId: %d, errCode: %d", taskInternalId, r.getCode());
            return;
        }

        TaskInternal task = r.getFirstData();
        ReturnData<Integer> r2 = DatabaseHelper.getInstance().getSubTaskDao().getCompletionPercent(taskInternalId);
        if (!r2.isOk()) {
            AppLog.warn(logTag, "calculate complete percent for taskId[%d] failed: %d", taskInternalId, r2.getCode());
            return;
        }

        int percent = r2.getFirstData();
        if (task.completePercent == percent) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("complete_pct", percent);
        ReturnData ur = DatabaseHelper.getInstance().getTaskDao().updateByUid(task.uid, values, false);
        if (!ur.isOk()) {
            AppLog.warn(logTag, "update complete percent for taskId[%d] failed: %d", taskInternalId, ur.getCode());
            return;
        }
        // Announced to the task event hub under request id -1, which no counter value equals, so
        // listeners can tell it from answers to their own requests.
        UpdateReturnValue value = new UpdateReturnValue<Integer>((byte) 0x43, task.uid, percent);
        TaskSdkManager.getInstance().getTaskEventHub().onIntRawResult(-1, new ReturnData<>(
                0, value));
    }

    /**
     * Validates the sub-task and its parent uid, wraps it in a SubTaskInternal with a fresh
     * internal id, insert flags and equal create and update times, then inserts it.
     */
    private ReturnData<SubTask> saveNewSubTask(SubTask subTask) {
        ReturnData<SubTask> ret = new ReturnData<>();
        if (subTask == null) {
            AppLog.warn(logTag, "invalid param of subTask null");
            return ret.setCode(11);
        }
        ReturnData<Long> qr = null;
        if (TextUtils.isEmpty(subTask.taskUid)) {
            AppLog.warn(logTag, "invalid param of subTask.taskUid empty");
            return ret.setCode(11);
        }

        qr = DatabaseHelper.getInstance().getTaskDao().queryInternalId(subTask.taskUid);
        if (!qr.isOk()) {
            AppLog.warn(logTag, "query task.internalId failed for taskUid[%s], errCode = %d",
                    subTask.taskUid, qr.getCode());
            return ret.setCode(qr.getCode());
        }

        // Needed because sub-task rows link to the parent by internal id, not uid.
        long internalTaskId = qr.getFirstData();
        SubTaskInternal model = new SubTaskInternal(subTask);
        model.internalTaskId = internalTaskId;
        model.internalId = EntityValues.generateInternalId();
        model.isDeleted = false;
        model.action = 1;
        model.syncState = 1;
        model.createTime = DateTimeUtils2.currentMillis();
        model.updateTime = model.createTime;
        ReturnData insertResult = DatabaseHelper.getInstance().getSubTaskDao().insert(model);
        if (!insertResult.isOk()) {
            return ret.setCode(insertResult.getCode());
        }

        // Runs only after a successful insert so the new incomplete sub-task is counted in the
        // percent.
        refreshCompletePercent(internalTaskId);
        // An executor id of zero or less means no executor, so no member is added.
        if (model.executorId > 0) {
            long[] newMemberIds = LongArrayUtils.appendLong(new long[]{model.executorId}, model.executorId);
            addMembers(model.taskUid, newMemberIds);
        }

        // Returns the object the DAO produced, not the caller's argument; the cast assumes the
        // insert result's data is a SubTask.
        return ret.setCode(insertResult.getCode()).setData((SubTask) insertResult.getFirstData());
    }

    /**
     * Deletes by uid, then looks the row up again to find its parent task for the percent refresh;
     * the result's data is always the uid.
     */
    private ReturnData deleteSubTaskRecord(String uid) {
        ReturnData r = new ReturnData<>().setData(uid);
        if (TextUtils.isEmpty(uid)) {
            AppLog.warn(logTag, "invalid param of uid null");
            return r.setCode(11);
        }

        ReturnData qr = DatabaseHelper.getInstance().getSubTaskDao().deleteByUid(uid);
        if (!qr.isOk()) {
            return r.setCode(qr.getCode());
        }
        // Relies on queryByUid still finding the row after deleteByUid; if it does not, the
        // delete's code is returned and the percent is left as it was.
        ReturnData<SubTaskInternal> qr2 = DatabaseHelper.getInstance()
                .getSubTaskDao().queryByUid(uid);
        if (!qr2.isOk()) {
            AppLog.warn(logTag, "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, qr2.getCode());
            return r.setCode(qr.getCode());
        }

        refreshCompletePercent(qr2.getFirstData().internalTaskId);

        return r.setCode(qr.getCode());
    }


    /**
     * Serves the full update and completion: writes the values, reloads the row for its parent id,
     * refreshes the percent, and for a full update adds the executor as a member.
     */
    private ReturnData applySubTaskUpdate(String uid, ContentValues values, UpdateReturnValue returnValue) {
        ReturnData r = new ReturnData<>().setData(returnValue);
        if (TextUtils.isEmpty(uid)) {
            AppLog.warn(logTag, "invalid param of uid null");
            return r.setCode(11);
        }
        if (values == null || values.size() <= 0) {
            AppLog.warn(logTag, "invalid param of values empty");
            return r.setCode(11);
        }
        ReturnData qr = DatabaseHelper.getInstance()
                .getSubTaskDao().updateByUid(uid, values);
        // On failure no reload or refresh happens and the DAO's error code is returned with the
        // echo value still attached.
        if (!qr.isOk()) {
            return r.setCode(qr.getCode());
        }
        ReturnData<SubTaskInternal> qr2 = DatabaseHelper.getInstance()
                .getSubTaskDao().queryByUid(uid);
        if (!qr2.isOk()) {
            AppLog.warn(logTag, "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, qr2.getCode());
            // The row change has already been written, so the update's code is returned and only
            // the refresh and member steps are skipped.
            return r.setCode(qr.getCode());
        }

        refreshCompletePercent(qr2.getFirstData().internalTaskId);
        // Only updateSubTask puts a SubTask here; completion carries a Long and skips this.
        if (returnValue.value instanceof SubTask) {
            SubTask subTask = (SubTask) returnValue.value;
            if (subTask.executorId > 0) {
                long[] newMemberIds = LongArrayUtils.appendLong(new long[]{subTask.executorId}, subTask.executorId);
                // Uses the caller's taskUid field, so the member step needs it filled in on the
                // passed SubTask.
                addMembers(subTask.taskUid, newMemberIds);
            }
        }

        return r.setCode(qr.getCode());
    }

    /**
     * Same write, reload and refresh path as applySubTaskUpdate but with no echo value and no
     * member step; used by reopen.
     */
    private ReturnData applySubTaskValues(String uid, ContentValues values) {
        ReturnData r = new ReturnData().setData(uid);
        if (TextUtils.isEmpty(uid)) {
            AppLog.warn(logTag, "invalid param of uid null");
            return r.setCode(11);
        }

        if (values == null || values.size() <= 0) {
            AppLog.warn(logTag, "invalid param of values empty");
            return r.setCode(11);
        }
        ReturnData qr = DatabaseHelper.getInstance()
                .getSubTaskDao().updateByUid(uid, values);
        if (!qr.isOk()) {
            return r.setCode(qr.getCode());
        }
        ReturnData<SubTaskInternal> qr2 = DatabaseHelper.getInstance()
                .getSubTaskDao().queryByUid(uid);
        if (!qr2.isOk()) {
            AppLog.warn(logTag, "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, qr2.getCode());
            return r.setCode(qr.getCode());
        }
        refreshCompletePercent(qr2.getFirstData().internalTaskId);
        return r.setCode(qr.getCode());
    }

    /**
     * Serves the single-field updates; for action 11 it also adds the new executor to the parent
     * task's members.
     */
    private ReturnData applySubTaskUpdateWithExecutor(String uid, ContentValues values, UpdateReturnValue returnValue) {
        ReturnData r = new ReturnData<>().setData(returnValue);
        if (TextUtils.isEmpty(uid)) {
            AppLog.warn(logTag, "invalid param of uid null");
            return r.setCode(11);
        }
        if (values == null || values.size() <= 0) {
            AppLog.warn(logTag, "invalid param of values empty");
            return r.setCode(11);
        }
        ReturnData qr = DatabaseHelper.getInstance()
                .getSubTaskDao().updateByUid(uid, values);
        if (!qr.isOk()) {
            return r.setCode(qr.getCode());
        }
        ReturnData<SubTaskInternal> qr2 = DatabaseHelper.getInstance()
                .getSubTaskDao().queryByUid(uid);
        if (!qr2.isOk()) {
            AppLog.warn(logTag, "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, qr2.getCode());
            return r.setCode(qr.getCode());
        }

        refreshCompletePercent(qr2.getFirstData().internalTaskId);
        if (returnValue.action == 11) {
            // Only action 11 is built with a Long value, so this cast and unboxing hold for that
            // path.
            Long executorId = (Long) returnValue.value;
            if (executorId > 0) {
                long[] newMemberIds = LongArrayUtils.appendLong(new long[]{executorId}, executorId);
                // Single-field calls carry only the sub-task uid, so the parent task uid is looked
                // up from the reloaded row's internal task id.
                ReturnData<String> _qr = DatabaseHelper.getInstance().getTaskDao()
                        .queryUid(qr2.getFirstData().internalTaskId);
                if (!_qr.isOk()) {
                    AppLog.warn(logTag, "query task by id = %s failed, code = %d",
                            qr2.getFirstData().internalTaskId, _qr.getCode());
                    // Here the row and percent are already updated, yet this lookup's failure code
                    // is what the caller receives.
                    return r.setCode(_qr.getCode());
                }
                addMembers(_qr.getFirstData(), newMemberIds);
            }
        }

        return r.setCode(qr.getCode());
    }

    /**
     * Adds members in three steps: find the task, put the ids into its member set, then insert
     * attention rows and notify the member dispatcher under request id -1. Each failure logs and
     * stops, and earlier steps are not undone.
     */
    private void addMembers(String taskUid, long[] memberIds) {
        if (memberIds == null || memberIds.length <= 0) {
            return;
        }

        ReturnData<TaskInternal> _qTask = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!_qTask.isOk()) {
            AppLog.warn(logTag, "query task by taskUid[%s] failed:%d ", taskUid, _qTask.getCode());
            return;
        }

        TaskInternal task = _qTask.getFirstData();
        // Works on the task's internalMfId, which is why the task row is loaded first.
        ReturnData<Integer> qr = EntityValues.replaceMemberIds(task.internalMfId, memberIds);
        if (!qr.isOk()) {
            AppLog.warn(logTag, "add member failed, mfId: %d, memberIds: %s, code: %d", task.internalMfId,
                    StringUtils2.joinLongs(memberIds), qr.getCode());
            return;
        }

        ReturnData qTs = DatabaseHelper.getInstance()
                .getTaskAttentionDao().insertAttentions(task.internalId, memberIds, false, false);
        if (!qTs.isOk()) {
            AppLog.warn(logTag, "add member failed, mfId: %d, memberIds: %d, code: %d", task.internalId,
                    StringUtils2.joinLongs(memberIds), qTs.getCode());
            return;
        }

        // The data array pairs the task uid with the member ids passed in.
        TaskSdkManager.getInstance().getTaskMemberDispatcher().onAttenMemOp(-1, new ReturnData<>(0)
                .setDataArray(task.uid, memberIds));
    }

}
