/*
 * Reads sub_task rows into SubTaskInternal entities and offers per-task queries and an executor
 * reset. findByTaskId lists a task's non-deleted subtasks by creation time and passes each through
 * convertUTCTimeToLocal. getCompletionPercent turns the complete and incomplete counts into a
 * whole percentage. resetExecutorByTaskIds clears executor_id on matching subtasks and restamps
 * their sync fields, and resetExecutorByMf feeds it the ids of a manifest's active tasks taken
 * from the task DAO. The database-backed methods return 0 on success, 602 without a database and
 * 601 on an exception, releasing handles in finally.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

public class SubTaskDao extends InternalDao {

    private static final String TAG = "SubTaskDao";

    /**
     * Array order is the cursor index used by readRow.
     */
    private static final String[] COLUMNS = {
            "uid",
            "internal_id",
            "subtask_name",
            "task_id",
            "executor_id",
            "end_time",
            "is_complete",
            "is_deleted",
            "create_time",
            "complete_time",
            "update_time",
            "no_send_msg",
            "action_type",
            "sync_state"
    };

    protected SubTaskDao(DatabaseHelper dbHelper) {
        super(dbHelper, "sub_task");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Maps by position: task_id goes to internalTaskId and end_time to deadline, and flag columns
     * are true on any nonzero value.
     */
    public SubTaskInternal readRow(Cursor cursor) {
        SubTaskInternal entity = new SubTaskInternal();
        entity.uid = cursor.getString(0);
        entity.internalId = cursor.getLong(1);
        entity.subtaskName = cursor.getString(2);
        entity.internalTaskId = cursor.getLong(3);
        entity.executorId = cursor.getLong(4);
        entity.deadline = cursor.getLong(5);
        entity.isComplete = cursor.getInt(6) != 0;
        entity.isDeleted = cursor.getInt(7) != 0;
        entity.createTime = cursor.getLong(8);
        entity.completeTime = cursor.getLong(9);
        entity.updateTime = cursor.getLong(10);
        entity.noSendMsg = cursor.getInt(11);
        entity.action = (byte) cursor.getInt(12);
        entity.syncState = cursor.getInt(13);
        return entity;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        return readRow(cursor);
    }

    public ReturnData<List<SubTask>> findByTaskId(long taskId) {
        ReturnData<List<SubTask>> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return result.setCode(602);
            }
            // taskId is a long, so the concatenated filter holds only digits. Deleted subtasks are
            // left out here and in the percentage.
            String selection = "is_deleted= 0 AND task_id=" + taskId;
            cursor = db.query("sub_task", COLUMNS, selection, null,
                    null, null, "create_time ASC");
            List<SubTask> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                SubTaskInternal entity = readRow(cursor);
                // The entity's times are converted before it is returned, so callers of
                // findByTaskId get converted values while readRow alone leaves them as stored.
                entity.convertUTCTimeToLocal();
                list.add(entity);
            }
            result.setCode(0).setData(list);
            AppLog.info(TAG, "get unsynced mf success: count = %d", list.size());
            return result;
        } catch (Exception e) {
            AppLog.error(TAG, "get unsynced mf exception: %s", e.getMessage());
            return result.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
    }

    public ReturnData<Integer> getCompletionPercent(long taskId) {
        ReturnData<Integer> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return result.setCode(602);
            }
            String selection = "is_deleted= 0 AND task_id=" + taskId;
            // Only is_complete is fetched because counting needs nothing else; the sort order does
            // not change the result.
            cursor = db.query("sub_task", new String[]{"is_complete"}, selection, null,
                    null, null, "create_time ASC");
            int completeCount = 0;
            int incompleteCount = 0;
            while (cursor.moveToNext()) {
                boolean isComplete = cursor.getInt(0) != 0;
                if (isComplete) {
                    completeCount++;
                } else {
                    incompleteCount++;
                }
            }
            int percent;
            // Integer division truncates. With 1 of 3 subtasks complete the result is 100 / 3 =
            // 33, and 3 of 3 gives 100. The guard also keeps a task with no subtasks from dividing
            // by zero, since the result is then 0.
            if (completeCount > 0) {
                percent = completeCount * 100 / (completeCount + incompleteCount);
            } else {
                percent = 0;
            }
            result.setCode(0).setData(percent);
            AppLog.info(TAG, "get percent success: percent = %d", percent);
            return result;
        } catch (Exception e) {
            AppLog.error(TAG, "get percent exception: %s", e.getMessage());
            return result.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
    }

    public ReturnData<Integer> resetExecutorByTaskIds(long[] taskIds, long executorId) {
        ReturnData<Integer> result = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            // Unlike the readers, this takes the writable database, and the null check is inverted
            // so the warning sits in the else branch.
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // The ids are joined into an IN list by StringUtils2.joinLongs, while the executor
                // id goes in as a bound argument.
                String selection = "task_id in (" + StringUtils2.joinLongs(taskIds) + ")";
                // Only subtasks still assigned to executorId are touched, so rows already given to
                // someone else keep their executor.
                selection += " AND executor_id = ?";
                String[] selectionArgs = new String[]{String.valueOf(executorId)};

                ContentValues values = new ContentValues();
                values.put("executor_id", 0);
                values.put("sync_state", Byte.valueOf((byte) 0));
                // The timestamp is read once, so every row in this update gets the same
                // update_time.
                values.put("update_time", DateTimeUtils2.currentMillis());
                values.put("action_type", Byte.valueOf((byte) 11));
                // The row count is returned as data. No matching rows still gives code 0 with a
                // count of 0.
                int rowsAffected = db.update(tableName, values, selection, selectionArgs);
                result.setCode(0).setData(rowsAffected);
                AppLog.info(TAG, "update data success, count: %d", rowsAffected);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                result.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return result;
    }

    /**
     * Clears the executor on the subtasks of the manifest's active tasks that are assigned to
     * executorId, as resetExecutorByTaskIds does for those tasks.
     */
    public ReturnData<Integer> resetExecutorByMf(long mfId, long executorId) {
        // Fetches the tasks through the DatabaseHelper singleton's task DAO rather than this
        // instance's dbHelper.
        ReturnData<List<TaskInternal>> tasks = DatabaseHelper.getInstance().getTaskDao().queryActiveTasksByMf(mfId);
        // A failed task query is passed on with its own code and no data, and nothing is updated.
        if (!tasks.isOk()) {
            return new ReturnData<>(tasks.getCode());
        }
        // getFirstData holds the task list, and TaskUtil.collectDataIds turns it into the long[]
        // that the IN filter needs.
        return resetExecutorByTaskIds(TaskUtil.collectDataIds(tasks.getFirstData()), executorId);
    }

}
