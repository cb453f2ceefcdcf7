/*
 * Stores the members who follow a task as rows in the task_attention table, keyed by internal task
 * id and member id. Adds and removes are local writes: removal is a soft delete that sets
 * is_deleted and records an action code. Rows whose sync_state is 1 are picked up by queryList,
 * which groups them per task and action into batch entities that readBatch decodes. Each write
 * method takes a writable database, runs inside a transaction where it batches, and releases the
 * handle in finally. Results come back as ReturnData codes: 0 on success, 602 with no database
 * handle, 603 on a failed write and 601 on an exception.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionBatchInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;

public class TaskAttentionDao extends InternalDao<TaskAttentionInternal> {

    private static final String TAG = "TaskAttentionDao";

    /**
     * The order here is the order readAttention reads by index, so adding, removing or reordering
     * a column means changing both together.
     */
    private static final String[] COLUMNS = new String[] {
            "internal_id",
            "task_id",
            "member_id",
            "is_deleted",
            "update_time",
            "no_send_msg",
            "action_type",
            "sync_state"
    };

    protected TaskAttentionDao(DatabaseHelper dbHelper) {
        // The table name passed here becomes tableName for every query except queryList's raw SQL,
        // which names task_attention directly.
        super(dbHelper, "task_attention");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Reads by column position, not by name, so the cursor must have been opened with COLUMNS in
     * that order. The internal_id column is stored in ttId, and any non-zero is_deleted counts as
     * deleted.
     */
    public TaskAttentionInternal readAttention(Cursor cursor) {
        TaskAttentionInternal attention = new TaskAttentionInternal();

        int index = 0;
        attention.ttId = cursor.getLong(index++);
        attention.internalTaskId = cursor.getLong(index++);
        attention.memberId = cursor.getLong(index++);
        attention.isDeleted = cursor.getInt(index++) != 0;
        attention.updateTime = cursor.getLong(index++);
        attention.noSendMsg = cursor.getInt(index++);
        attention.action = (byte) cursor.getInt(index++);
        attention.syncState = cursor.getInt(index++);

        return attention;
    }

    @Override
    public TaskAttentionInternal fromCursor(Cursor cursor) {
        return readAttention(cursor);
    }

    /**
     * Decodes one row of queryList's grouped query: task_id, action_type, max_update_time, then
     * the comma-joined "internalId:memberId" list. Returns null rather than a batch with no
     * members, and queryList skips those rows.
     */
    public TaskAttentionBatchInternal readBatch(Cursor cursor) {
        int index = 0;

        TaskAttentionBatchInternal batch = new TaskAttentionBatchInternal();
        batch.internalTaskId = cursor.getLong(index++);
        batch.action = (byte) cursor.getInt(index++);
        batch.updateTime = cursor.getLong(index++);

        String memberStr = cursor.getString(index++);
        if (CollectionUtils.isEmpty(memberStr)) {
            AppLog.warn(TAG, "invalid memberStr empty, taskId: %d", batch.internalTaskId);
            return null;
        }

        String[] memberStrArray = memberStr.split(",");
        if (memberStrArray.length <= 0) {
            AppLog.warn(TAG, "invalid memberStrArray empty, taskId: %d, memberStr: %s", batch.internalTaskId, memberStr);
            return null;
        }

        List<TaskAttentionInternal> tmpList = new ArrayList<>(memberStrArray.length);
        // Entries with no colon are dropped. For "5:12,7:0,x", the first becomes ttId 5, member
        // 12; "7:0" is dropped because the member id is not positive; "x" has no colon. Unparsable
        // numbers fall to 0 and so are dropped too.
        for (String mem : memberStrArray) {
            String[] info = mem.split(":");
            if (info.length >= 2) {
                TaskAttentionInternal item = new TaskAttentionInternal();
                item.ttId = StringUtils2.parseLongOrDefault(info[0], 0L);
                item.memberId = StringUtils2.parseLongOrDefault(info[1], 0L);
                if (item.ttId == 0 || item.memberId <= 0) {
                    continue;
                }

                tmpList.add(item);
            }
        }

        if (tmpList.size() <= 0) {
            AppLog.warn(TAG, "invalid attenMemList empty, taskId: %d, memberStr : %s", batch.internalTaskId, memberStr);
            return null;
        }

        batch.attenMemList = tmpList;
        return batch;
    }

    /**
     * Adds every member in memberIds as a follower of one task with action 23. A row that collides
     * on a unique or primary key is replaced rather than failing. sync_state is 1 only when
     * isSyncToServer is set, which is what makes the rows visible to queryList. On success the
     * data is the number of rows written.
     */
    public ReturnData insertAttentions(long internalTaskId, long[] memberIds, boolean isSyncToServer, boolean isNoticeAtten) {
        ReturnData returnData = new ReturnData();

        SQLiteDatabase db = null;
        int okCount = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return returnData;
            }

            db.beginTransaction();

            ContentValues cv = new ContentValues();
            long now;
            long internalId;
            // One ContentValues object is refilled for each member and cleared after a successful
            // insert. Each row gets its own fresh internal id and its own current timestamp.
            for (long memberId : memberIds) {
                now = DateTimeUtils2.currentMillis();
                internalId = EntityValues.generateInternalId();
                cv.put("internal_id", internalId);
                cv.put("task_id", internalTaskId);
                cv.put("member_id", memberId);
                cv.put("is_deleted", (byte) 0);
                cv.put("no_send_msg", isNoticeAtten ? 1 : 0);
                cv.put("action_type", (byte) 23);
                cv.put("sync_state", (byte) (isSyncToServer ? 1 : 0));
                cv.put("update_time", now);

                long ret = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                if (ret == -1) {
                    returnData.setCode(603);
                    AppLog.warn(TAG, "update data failed for userid = %d, memberIds = %s", internalTaskId, StringUtils2.joinLongs(memberIds));
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the members already inserted in this call. With memberIds {3, 4}
                    // and a failure on 4, neither row stays.
                    return returnData;
                }

                cv.clear();
                ++okCount;
            }

            db.setTransactionSuccessful();
            returnData.setCode(0).setData(Integer.valueOf(okCount));
            AppLog.info(TAG, "update data success, taskid = %d, memIds = %s, resultCount: %d",
                    internalTaskId, StringUtils2.joinLongs(memberIds), okCount);
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    /**
     * Removes one member from the followers of every given task (soft delete, action 14). Tasks
     * the member does not follow are skipped.
     */
    public ReturnData removeMemberFromTasks(long[] internalTaskIds, long memberId) {
        int count = 0;
        for (long taskId : internalTaskIds) {
            ReturnData ret = deleteAttentions(taskId, new long[]{memberId}, 14);
            if (ret.isOk()) {
                count += (Integer) ret.getFirstData();
            }
        }
        return new ReturnData<Integer>(0, count);
    }

    /**
     * Soft-deletes the given members from one task with the caller's action code. It also marks
     * each row with sync_state 1 so queryList reports the change. A member with no matching row is
     * logged and skipped, not treated as fatal.
     */
    public ReturnData deleteAttentions(long internalTaskId, long[] memberIds, int action) {
        ReturnData returnData = new ReturnData();

        SQLiteDatabase db = null;
        int okCount = 0;
        try {
            String memberIdsStr = StringUtils2.joinLongs(memberIds);
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null, taskid = %d, memId = %s", internalTaskId, memberIdsStr);
                return returnData;
            }

            db.beginTransaction();

            int ret;
            long now;
            String[] whereArgs;
            ContentValues cv = new ContentValues();
            for (long memberId : memberIds) {
                now = DateTimeUtils2.currentMillis();
                cv.put("action_type", action);
                cv.put("is_deleted", (byte) 1);
                cv.put("sync_state", (byte) 1);
                cv.put("update_time", now);

                whereArgs = new String[]{String.valueOf(internalTaskId), String.valueOf(memberId)};
                ret = db.update(tableName, cv, "task_id= ? AND member_id = ?",
                        whereArgs);

                // The 603 set here does not survive: once the loop ends the code is overwritten
                // with 0. A caller therefore sees success with a lower count. Deleting {3, 9}
                // where only 3 exists yields code 0 and count 1.
                if (ret <= 0) {
                    returnData.setCode(603);
                    AppLog.warn(TAG, "del attention failed for taskid = %d, memberId = %d", internalTaskId, memberId);
                    continue;
                }

                okCount += ret;
            }

            db.setTransactionSuccessful();
            returnData.setCode(0).setData(Integer.valueOf(okCount));
            AppLog.info(TAG, "del data success, taskid = %d, memIds = %s, count: %d", internalTaskId, memberIdsStr, okCount);
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    @Override
    public ReturnData saveAll(List<TaskAttentionInternal> dataList, boolean isSyncToServer) {
        ReturnData returnData = new ReturnData();

        if (CollectionUtils.isEmpty(dataList)) {
            returnData.setCode(11);
            returnData.setMessage("invalid param of datalist empty");
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return returnData;
        }

        SQLiteDatabase db = null;
        int okCount = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return returnData;
            }

            db.beginTransaction();
            String where;

            for (TaskAttentionInternal attentionInternal : dataList) {
                // check exist
                where = "task_id = ? AND member_id = ?";
                String[] args = new String[]{String.valueOf(attentionInternal.internalTaskId), String.valueOf(attentionInternal.memberId)};
                String sql = "select internal_id from " + tableName + " where " + where;
                // The existence cursor is closed right away, before the write. This avoids leaving
                // one cursor open per list element while the transaction runs.
                Cursor c = db.rawQuery(sql, args);
                boolean exist = c.getCount() > 0;
                c.close();

                if (exist) {
                    // An existing row is updated with the values from dispatchContentValues, while
                    // a new row is built with toContentValues. The two paths can therefore write
                    // different column sets.
                    ContentValues cv = EntityValues.dispatchContentValues(attentionInternal);
                    long ret = db.update(tableName, cv, where, args);
                    if (ret <= 0) {
                        // update row failed
                        AppLog.warn(TAG, "update row failed: %s", attentionInternal);
                        continue;
                    }

                } else {
                    ContentValues cv = EntityValues.toContentValues(attentionInternal);
                    long ret = db.insert(tableName, null, cv);
                    if (ret < 0) {
                        // insert row failed
                        AppLog.warn(TAG, "insert row failed : %s", attentionInternal);
                        continue;
                    }
                }

                ++okCount;
            }

            db.setTransactionSuccessful();
            returnData.setCode(0).setData(Integer.valueOf(okCount));
            AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), okCount);
        } catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    /**
     * Returns the member ids that still follow the task, excluding soft-deleted rows. When none
     * match, the result is an empty array with code 0, not an error.
     */
    public ReturnData<long[]> queryAttentionIds(long internalTaskId) {
        ReturnData<long[]> returnData = new ReturnData<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null, taskid = %d", internalTaskId);
                returnData.setCode(602);
                return returnData;
            }

            String selection = "task_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = new String[]{String.valueOf(internalTaskId)};
            String[] columns = new String[] {
                    "member_id"
            };
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            // The array is sized from the cursor's row count and filled in cursor order, so every
            // slot holds a member id.
            long[] retMemberIds = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                retMemberIds[index++] = (cursor.getLong(0));
            }

            returnData.setCode(0).setData(retMemberIds);
            AppLog.info(TAG, "get queryTaskAttentionIds success, taskid = %d, memberIds = %s", internalTaskId, StringUtils2.joinLongs(retMemberIds));
        } catch (Exception e) {
            AppLog.error(TAG, "get queryTaskAttentionIds exception: %s", e.getMessage());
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

    /**
     * The reverse of queryAttentionIds: returns the internal ids of every task this member follows
     * and has not been removed from.
     */
    public ReturnData<long[]> queryTaskIds(long userId) {
        ReturnData<long[]> returnData = new ReturnData<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null, userId = %d", userId);
                returnData.setCode(602);
                return returnData;
            }

            String selection = "member_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = new String[]{String.valueOf(userId)};
            String[] columns = new String[] {
                    "task_id"
            };
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            long[] retTaskIds = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                retTaskIds[index++] = (cursor.getLong(0));
            }

            returnData.setCode(0).setData(retTaskIds);
            AppLog.info(TAG, "get queryTaskIds success, userId = %d, taskIds = %s", userId, StringUtils2.joinLongs(retTaskIds));
        } catch (Exception e) {
            AppLog.error(TAG, "get queryTaskIds exception: %s", e.getMessage());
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

    /**
     * Takes a server-side task id, not an internal one, and resolves it through the subquery on
     * the task table's mf_id column. It soft-deletes with action 24 and sync_state 0. Rows changed
     * here are therefore not returned by queryList, which only reads sync_state 1.
     */
    public ReturnData<Integer> markDeleted(long serverTaskId, long memberId) {
        ReturnData<Integer> returnData = new ReturnData<>();

        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return returnData;
            }

            String[] whereArgs = new String[]{String.valueOf(serverTaskId), String.valueOf(memberId)};
            ContentValues cv = new ContentValues();
            cv.put("is_deleted", (byte) 1);
            cv.put("sync_state", (byte) 0);
            cv.put("update_time", DateTimeUtils2.currentMillis());
            cv.put("action_type", (byte) 24);

            String whereClause = "task_id in (select internal_id from task where mf_id = ?) AND member_id= ?";
            count = db.update(tableName, cv, whereClause, whereArgs);
            returnData.setCode(0).setData(Integer.valueOf(count));
            AppLog.info(TAG, "update data success, count: %d", count);
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    @Override
    public ReturnData<List<TaskAttentionInternal>> queryList(long sinceTime, int limit) {
        ReturnData<List<TaskAttentionInternal>> returnData = new ReturnData<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // Code 600 is returned when no query columns are defined, before any SQL runs.
            String[] queryColumns = getQueryColumns();
            if (queryColumns == null || queryColumns.length <= 0) {
                AppLog.warn(TAG, "invalid queryColumns empty, Do you implemented it?");
                returnData.setCode(600);
                return returnData;
            }

            // groups unsynced attentions per task and action, members joined as "internalId:memberId"
            String sql = "select task_id, action_type, max(update_time) as max_update_time, group_concat(tt_mem) as atten_mem_list"
                    + " from (select task_id, action_type, update_time, (internal_id || ':' || member_id) as tt_mem"
                    + " from task_attention  where update_time > ? and sync_state = ?  order by update_time asc)"
                    + " group by task_id, action_type limit " + limit;

            String[] selectionArgs = new String[] {
                    String.valueOf(sinceTime),
                    String.valueOf(1)
            };

            cursor = db.rawQuery(sql, selectionArgs);
            List<TaskAttentionInternal> dataList = new ArrayList<>();
            TaskAttentionBatchInternal batch;
            // Groups that readBatch rejects, because no member entry parses, are skipped silently.
            // The list can therefore be shorter than the number of grouped rows.
            while (cursor.moveToNext()) {
                batch = readBatch(cursor);
                if (batch == null) {
                    continue;
                }

                dataList.add(batch);
            }

            returnData.setCode(0).setData(dataList);
            AppLog.debug(TAG, "get unsynced data success: count = %d", dataList.size());
        } catch (Exception e) {
            AppLog.error(TAG, "get unsynced data exception: %s", e.getMessage());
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

    /**
     * Every uid-keyed operation below is unsupported here. Each one logs the call and returns code
     * 605 without opening the database.
     */
    @Override
    public ReturnData deleteByUid(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData updateByUid(String uid, ContentValues cv) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData<TaskAttentionInternal> queryByUid(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(605);
    }

    @Override
    public ReturnData<Long> queryInternalId(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(605);
    }

    @Override
    public ReturnData<String> queryUid(long internalId) {
        AppLog.error(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<>(605);
    }
}
