/*
 * Stores, per user, rows in the member_top table that link a user to member ids, with a
 * soft-delete flag, an action type, a sync state and an update time. Each public method gets a
 * database from dbHelper, does its work inside try/finally and hands the database back to
 * releaseDatabase. Results come back as a ReturnData code: 0 for success, 11 for bad input, 601
 * for an exception, 602 when no database is returned, 603 when a write changes nothing, and 605
 * for the uid-based parent methods this class refuses.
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
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemTopDao extends InternalDao<MemTopInternal> {

    private static final String TAG = "MemTopDao";

    /**
     * readMemTop reads the cursor by position, not by name, so this order must stay in step with
     * the index sequence there; reordering or inserting a column would shift every field read
     * after it.
     */
    private static final String[] COLUMNS = {
            "internal_id",
            "user_id",
            "member_id",
            "is_deleted",
            "update_time",
            "action_type",
            "sync_state"};

    @Override
    public MemTopInternal fromCursor(Cursor c) {
        return readMemTop(c);
    }

    /**
     * Passes the table name up to InternalDao, which keeps it as the tableName field that every
     * query and write in this class targets.
     */
    protected MemTopDao(DatabaseHelper dbHelper) {
        super(dbHelper, "member_top");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Expects the cursor already placed on a row whose columns come in COLUMNS order: internal_id
     * first and sync_state last.
     */
    public MemTopInternal readMemTop(Cursor cursor) {
        MemTopInternal internal = new MemTopInternal();
        int idx = 0;
        internal.mtId = cursor.getLong(idx++);
        internal.userId = cursor.getLong(idx++);
        internal.memberId = cursor.getLong(idx++);
        // Any nonzero stored value counts as deleted, not only 1.
        internal.isDeleted = cursor.getInt(idx++) != 0;
        internal.updateTime = cursor.getLong(idx++);
        internal.action = (byte) cursor.getInt(idx++);
        internal.syncState = cursor.getInt(idx);

        return internal;
    }

    /**
     * Writes one fresh row for every member id, each with its own internal id and timestamp,
     * marked not deleted with action_type 1 and sync_state 1. All inserts share one transaction,
     * so the batch is written in full or not at all.
     */
    public ReturnData insertMemTops(long userId, long[] memIds) {
        ReturnData ret = new ReturnData();
        int retCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // This early return happens before beginTransaction. The finally block skips
            // endTransaction because db is still null, so no unopened transaction is ended.
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }
            db.beginTransaction();
            ContentValues values = new ContentValues();
            long internalId;
            long updateTime;
            for (long memId : memIds) {
                internalId = EntityValues.generateInternalId();
                updateTime = DateTimeUtils2.currentMillis();
                values.put("internal_id", internalId);
                values.put("user_id", userId);
                values.put("member_id", memId);
                values.put("is_deleted", (byte) 0);
                values.put("action_type", (byte) 1);
                values.put("sync_state", (byte) 1);
                values.put("update_time", updateTime);

                // CONFLICT_REPLACE turns a constraint clash into a replacement of the old row
                // instead of a failure.
                long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId == -1) {
                    ret.setCode(603);
                    AppLog.warn(TAG, "update data failed for userid = %d, memberIds = %s", userId, StringUtils2.joinLongs(
                            memIds));
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the rows already inserted. For ids {3, 4, 5} where 4 fails, the
                    // table ends up with none of them.
                    return ret;
                } else {
                    values.clear();
                }
                retCount++;
            }

            // An empty memIds array reaches this line with retCount 0, so it commits nothing and
            // still reports success. A null array throws in the for-each loop and ends as code
            // 601.
            db.setTransactionSuccessful();

            ret.setCode(0).setData(retCount);
            AppLog.info(TAG, "update data success, userId = %d, memIds = %s, resultCount: %d", userId, StringUtils2.joinLongs(
                    memIds), retCount);
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return ret;
    }

    /**
     * Soft-deletes by rewriting the row instead of removing it. It sets is_deleted to 1, stores
     * the caller's action type, sets sync_state back to 1 and stamps the time. It runs as a single
     * update with no explicit transaction.
     */
    public ReturnData markMemberDeleted(long userId, long memId, int actionType) {
        ReturnData ret = new ReturnData();
        int retCount;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null, userId = %d, memId = %d", userId, memId);
                ret.setCode(602);
                return ret;
            }

            ContentValues values = new ContentValues();
            values.put("action_type", actionType);
            values.put("is_deleted", (byte)1);
            values.put("sync_state", (byte) 1);
            values.put("update_time", DateTimeUtils2.currentMillis());

            String whereClause = "user_id= ? AND member_id = ?";
            String[] whereArgs = {String.valueOf(userId), String.valueOf(memId)};

            retCount = db.update(tableName, values, whereClause, whereArgs);
            // Zero matching rows for the user and member pair is reported as failure (603), not as
            // success with a count of 0.
            if (retCount <= 0) {
                ret.setCode(603);
                AppLog.warn(TAG, "del failed for userId = %d, memberId = %d", userId, memId);
            } else {
                ret.setCode(0).setData(retCount);
                AppLog.info(TAG, "del data success, userId = %d, memId = %d, count: %d", userId, memId, retCount);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return ret;
    }

    @Override
    public ReturnData saveAll(List<MemTopInternal> dataList, boolean loadFromServer) {
        ReturnData ret = new ReturnData();
        if (CollectionUtils.isEmpty(dataList)) {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            // A null or empty list returns code 11 before any database is opened.
            return ret.setCode(11).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        int retCount = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                ret.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return ret;
            }

            db.beginTransaction();
            for (MemTopInternal data : dataList) {

                long rowId;
                int rowCount;

                String whereClause = "user_id = ? AND member_id = ?";
                String[] whereArgs = {String.valueOf(data.userId), String.valueOf(data.memberId)};
                boolean isInstance;
                Cursor cursor = db.rawQuery("select internal_id from " + tableName +
                        " where " + whereClause, whereArgs);
                // Only whether a row exists matters here. The cursor is closed at once so it is
                // not kept open through the write below.
                isInstance = cursor.getCount() > 0;
                cursor.close();

                if (isInstance) {
                    rowCount = db.update(tableName, EntityValues.dispatchContentValues(data), whereClause,
                            whereArgs);
                    if (rowCount <= 0) {
                        AppLog.warn(TAG, "update row failed: %s", data);
                        // A failed row is logged and skipped, but the transaction is still
                        // committed for the rest. For 3 items with one failed insert, the result
                        // is code 0 with data 2.
                        continue;
                    }
                } else {
                    rowId = db.insert(tableName, null, EntityValues.toContentValues(data));
                    if (rowId < 0) {
                        AppLog.warn(TAG, "insert row failed : %s", data);
                        continue;
                    }
                }
                retCount++;
            }
            db.setTransactionSuccessful();

            ret.setCode(0).setData(retCount);
            AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), retCount);
        } catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return ret;
    }

    /**
     * Returns the member ids of the user's rows that are not soft-deleted, in the order the query
     * yields them. If none match, the array has length 0 and the code is still 0.
     */
    public ReturnData<long[]> queryMemberIds(long userId) {
        ReturnData<long[]> ret = new ReturnData<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null, userId = %d", userId);
                ret.setCode(602);
                return ret;
            }
            String whereClause = "user_id" + "= ?" + " AND "
                    + "is_deleted" + " = " + 0;
            String[] whereArgs = {String.valueOf(userId)};
            String[] selectColumns = {"member_id"};
            c = db.query(tableName, selectColumns, whereClause, whereArgs, null, null, null);

            // The array is sized from the cursor's row count, so the loop below fills it exactly,
            // with no resizing.
            long[] memberIds = new long[c.getCount()];

            int idx = 0;
            while (c.moveToNext()) {
                memberIds[idx++] = c.getLong(0);
            }

            ret.setCode(0).setData(memberIds);
            AppLog.info(TAG, "get queryMemTopIds success, userId = %d, memberIds = %s", userId, StringUtils2.joinLongs(
                    memberIds));
        } catch (Exception e) {
            AppLog.error(TAG, "get queryMemTopIds exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (c != null) {
                c.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return ret;
    }

    /**
     * Maps each requested member id to true if the user has a non-deleted row for it, and to false
     * otherwise.
     */
    public ReturnData<Map<Long, Boolean>> queryMemberStates(long userId, long[] memberIds) {
        ReturnData<Map<Long, Boolean>> ret = new ReturnData<>();

        // A null or empty id array, or a userId of 0 or less, fails fast with code 11 and touches
        // no database.
        if (memberIds == null || memberIds.length <= 0 || userId <= 0) {
            AppLog.warn(TAG, "invalid param of userId: %d, memberIds: %s", userId, StringUtils2.joinLongs(memberIds));
            return ret.setCode(11);
        }

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }
            String memberIdStr = StringUtils2.joinLongs(memberIds);
            // one placeholder per member id, so each id is bound on its own
            StringBuilder placeholders = new StringBuilder();
            // Slot 0 holds the user id for the first ?, so member id i goes to slot i + 1. For ids
            // {5, 9}, the args are {userId, "5", "9"} and the list becomes "?, ?".
            String[] whereArgs = new String[memberIds.length + 1];
            whereArgs[0] = String.valueOf(userId);
            for (int i = 0; i < memberIds.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
                whereArgs[i + 1] = String.valueOf(memberIds[i]);
            }
            String whereClause = "user_id" + " = ?"
                    + " AND " + "member_id" + " in (" + placeholders + ")"
                    + " AND " + "is_deleted" + " = " + 0;
            String[] selectColumns = {"member_id"};
            c = db.query(tableName, selectColumns, whereClause, whereArgs, null, null, null);

            // Repeated input ids become one key, so the map can hold fewer entries than
            // memberIds.length.
            Map<Long, Boolean> states = new HashMap<>(memberIds.length);
            // default isTop = false
            for (long id : memberIds) {
                states.put(id, false);
            }

            while (c.moveToNext()) {
                // Only ids that came back from the query are switched to true. This overwrites the
                // false defaults set just above.
                states.put(c.getLong(0), true);
            }

            ret.setCode(0).setData(states);
            AppLog.info(TAG, "get membertop success, memberIdStr = %s", memberIdStr);
        } catch (Exception e) {
            AppLog.error(TAG, "get membertop exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (c != null) {
                c.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return ret;
    }

    // 不支持的父类方法

    @Override
    public ReturnData deleteByUid(String uid) {
        // Each of these overrides only logs and returns code 605. It never touches the database,
        // because rows here are addressed by user and member id, not by uid.
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData updateByUid(String uid, ContentValues values) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData<MemTopInternal> queryByUid(String uid) {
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
