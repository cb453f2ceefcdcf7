/*
 * Reads task source rows from the task_source table. It plugs into InternalDao with its table
 * name, log tag, COLUMNS and a fromCursor mapper that delegates to readSource. getSourceByTask
 * queries one task's non-deleted rows, maps each with readSource and reports a ReturnData code
 * chosen by how many rows came back.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;

import java.util.ArrayList;
import java.util.List;

public class TaskSourceDao extends InternalDao {
    private static final String TAG = "TaskSourceDao";
    /**
     * Order must match readSource, which reads columns by position from uid at 0 to sync_state at
     * 10.
     */
    private static final String[] COLUMNS = {"uid", "internal_id", "task_id", "mf_id", "source_type", "source_id", "is_deleted",
            "update_time", "no_send_msg", "action_type", "sync_state"};

    //----------------------------------------------------read-----------------------------------------
    @Override
    public Internal fromCursor(Cursor cursor) {
        return readSource(cursor);
    }

    protected TaskSourceDao(DatabaseHelper dbHelper) {
        super(dbHelper, "task_source");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    public TaskSourceInternal readSource(Cursor cursor) {
        TaskSourceInternal internal = new TaskSourceInternal();
        int n = 0;
        internal.uid = cursor.getString(n++);
        internal.internalId = cursor.getLong(n++);
        internal.taskId = cursor.getLong(n++);
        internal.mfId = cursor.getLong(n++);
        internal.sourceType = cursor.getLong(n++);
        internal.sourceId = cursor.getLong(n++);
        internal.isDeleted = cursor.getInt(n++) != 0;
        internal.updateTime = cursor.getLong(n++);
        internal.noSendMsg = cursor.getInt(n++);
        // The byte cast keeps the low 8 bits of action_type, so a stored 256 reads back as 0.
        internal.action = (byte) cursor.getInt(n++);
        internal.syncState = cursor.getInt(n++);
        return internal;
    }

    public ReturnData<TaskSourceInternal> getSourceByTask(long taskId) {
        ReturnData<TaskSourceInternal> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return returnData.setCode(602);
            }
            // For taskId 7 the selection is "is_deleted = 0 AND task_id = 7".
            String selection = "is_deleted = 0"
                    + " AND task_id = " + taskId;
            cursor = db.query("task_source",
                    COLUMNS,
                    selection,
                    null, null, null,
                    "update_time ASC");
            List<TaskSourceInternal> sources = new ArrayList<>();
            while (cursor.moveToNext()) {
                sources.add(readSource(cursor));
            }

            // No row gives 604 and one row gives code 0 with that source. More than one gives -1
            // with no data, so only a task with a single live source yields data; exceptions map
            // to 601.
            if (sources.size() == 0) {
                AppLog.info(TAG, "get task source success: empty");
                returnData.setCode(604);
            } else if (sources.size() == 1) {
                AppLog.info(TAG, "get task source success");
                returnData.setData(sources.get(0)).setCode(0);
            } else {
                AppLog.warn(TAG, "get task source failed: count = %d", sources.size());
                returnData.setCode(-1);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get task source exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            // The cursor is closed before the database is released, and each step is skipped if
            // that resource was never obtained.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }
}
