/*
 * Reads task relevance rows, which link a from task to a to task, from the task_relevance table.
 * As an InternalDao subclass it supplies its table name, log tag, query columns and a cursor
 * mapper, fromCursor, which delegates to readRelevance. isSingleRelevance and getRelevance each
 * query the non-deleted rows where the task sits on either side, map them with readRelevance and
 * turn the row count into a ReturnData code. Both release the cursor and database in finally.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;

import java.util.ArrayList;
import java.util.List;

public class TaskRelevanceDao extends InternalDao {
    private static final String TAG = "TaskRelevanceDao";
    /**
     * readRelevance reads these by position, so adding, removing or reordering a name here means
     * changing readRelevance in the same order.
     */
    private static final String[] COLUMNS = {"uid", "internal_id", "from_data_type", "from_tid", "from_mf_id", "to_tid", "to_mf_id",
            "is_deleted", "relation_type", "create_time", "update_time", "no_send_msg", "action_type", "sync_state"};

    //----------------------------------------------------read-----------------------------------------
    @Override
    public Internal fromCursor(Cursor cursor) {
        return readRelevance(cursor);
    }

    protected TaskRelevanceDao(DatabaseHelper dbHelper) {
        super(dbHelper, "task_relevance");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * The running index n walks the columns in COLUMNS order, from uid at 0 to sync_state at 13.
     */
    public TaskRelevanceInternal readRelevance(Cursor cursor) {
        TaskRelevanceInternal internal = new TaskRelevanceInternal();
        int n = 0;
        internal.uid = cursor.getString(n++);
        internal.internalId = cursor.getLong(n++);
        internal.fromDataType = cursor.getInt(n++);
        internal.fromTaskId = cursor.getLong(n++);
        internal.fromMfId = cursor.getLong(n++);
        internal.toTaskId = cursor.getLong(n++);
        internal.toMfId = cursor.getLong(n++);
        internal.isDeleted = cursor.getInt(n++) != 0;
        internal.relationType = cursor.getInt(n++);
        internal.createTime = cursor.getLong(n++);
        internal.updateTime = cursor.getLong(n++);
        internal.noSendMsg = cursor.getInt(n++);
        // The cast keeps only the low 8 bits, so a stored 300 becomes 44 and 200 becomes -56.
        internal.action = (byte) cursor.getInt(n++);
        internal.syncState = cursor.getInt(n++);
        return internal;
    }

    public ReturnData<Boolean> isSingleRelevance(long taskId) {
        ReturnData<Boolean> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return returnData.setCode(602);
            }
            // For taskId 42 this yields "is_deleted=0 AND relation_type=0 AND (from_tid=42 OR
            // to_tid=42)", matching the task whether it is the source or the target of a type-0
            // link.
            String selection = "is_deleted=0 AND relation_type=0 AND (from_tid=" + taskId
                    + " OR to_tid=" + taskId + ")";
            cursor = db.query("task_relevance",
                    COLUMNS,
                    selection,
                    null, null, null,
                    "create_time ASC");
            List<TaskRelevanceInternal> relevances = new ArrayList<>();
            while (cursor.moveToNext()) {
                relevances.add(readRelevance(cursor));
            }
            AppLog.info(TAG, "get task relevance success: count = %d", relevances.size());
            // One match gives true and none gives false, both with code 0; two or more give 602
            // with no data, so callers must check the code before reading the flag.
            if (relevances.size() == 1) {
                returnData.setCode(0).setData(true);
            } else if (relevances.size() == 0){
                returnData.setCode(0).setData(false);
            } else {
                AppLog.warn(TAG, "get task relevance count wrong");
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get  task relevance exception: %s", e.getMessage());
            // An exception during query or mapping is reported as 601, apart from the 602 used for
            // a missing database or a bad count.
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }
    public ReturnData<TaskRelevance> getRelevance(long taskId) {
        ReturnData<TaskRelevance> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return returnData.setCode(602);
            }
            // Unlike isSingleRelevance there is no relation_type filter, so links of every type
            // count.
            String selection = "is_deleted=0 AND "
                    + "(from_tid=" + taskId
                    + " OR to_tid=" + taskId + ")";
            cursor = db.query("task_relevance",
                    COLUMNS,
                    selection,
                    null, null, null,
                    "create_time ASC");
            List<TaskRelevanceInternal> relevances = new ArrayList<>();
            while (cursor.moveToNext()) {
                relevances.add(readRelevance(cursor));
            }
            AppLog.info(TAG, "get task relevance success: count = %d", relevances.size());
            // Only exactly one row succeeds; zero and several rows both give 602 without data, so
            // an unlinked task looks the same as an ambiguous one.
            if (relevances.size() == 1) {
                returnData.setCode(0).setData(relevances.get(0));
            } else {
                AppLog.warn(TAG, "get task relevance count wrong");
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get  task relevance exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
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
