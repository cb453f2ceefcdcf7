/*
 * Maps rows of the mf_third table into MfThirdInternal entities and looks up one non-deleted
 * relation, either by third id and type or by mf id. Both lookups get a readable database from the
 * shared helper and query with COLUMNS, whose order must match the indexes readRow reads. Each
 * returns a ReturnData code: 0 with the row when exactly one matches, 604 when none match, -1 when
 * several match, 602 when no database is available and 601 on any exception. The cursor is closed
 * and the database is handed back to the helper in finally blocks, so early returns release them
 * too.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;

import java.util.ArrayList;
import java.util.List;

/**
 *  Description :  数据层：mf_third 表
 */
public class MfThirdDao extends InternalDao {
    private static final String TAG = "MfThirdDao";

    /**
     * The position of each name here is the cursor index readRow uses. Reordering or inserting a
     * column means shifting the matching getX index there, and getQueryColumns hands this same
     * array to the base class.
     */
    private static final String[] COLUMNS = {
            "uid",
            "internal_id",
            "mf_id",
            "third_type",
            "third_id",
            "third_manager_id",
            "ext_data1",
            "is_deleted",
            "update_time",
            "no_send_msg",
            "action_type",
            "sync_state"
    };

    protected MfThirdDao(DatabaseHelper dbHelper) {
        super(dbHelper, "mf_third");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Reads the current cursor row by index, so the cursor must have been queried with COLUMNS in
     * this exact order. The integer flag columns become booleans on any nonzero value.
     */
    public MfThirdInternal readRow(Cursor cursor) {
        MfThirdInternal entity = new MfThirdInternal();
        entity.uid = cursor.getString(0);
        entity.internalId = cursor.getLong(1);
        entity.mfId = cursor.getLong(2);
        entity.thirdType = cursor.getLong(3);
        entity.thirdId = cursor.getLong(4);
        entity.thirdManagerId = cursor.getLong(5);
        // ext_data1 holds the third party start time
        entity.thirdStartTime = cursor.getLong(6);
        entity.isDeleted = cursor.getInt(7) != 0;
        entity.updateTime = cursor.getLong(8);
        entity.noSendMsg = cursor.getInt(9);
        // action_type is narrowed to a byte, so stored values outside -128..127 wrap around.
        entity.action = (byte) cursor.getInt(10);
        entity.syncState = cursor.getInt(11);
        return entity;
    }

    /**
     * Lets the base class build entities generically; it gets the same mapping as the typed
     * lookups.
     */
    @Override
    public Internal fromCursor(Cursor cursor) {
        return readRow(cursor);
    }

    public ReturnData<MfThirdInternal> findByThirdIdAndType(long thirdId, long thirdType) {
        ReturnData<MfThirdInternal> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return result.setCode(602);
            }
            // Both ids are longs, so the concatenated text holds only digits and an optional minus
            // sign. For example, thirdId 42 and thirdType 3 give "is_deleted = 0 AND third_id = 42
            // AND third_type = 3".
            String selection = "is_deleted = 0 AND third_id = " + thirdId + " AND third_type = " + thirdType;

            cursor = db.query("mf_third", COLUMNS, selection, null,
                    null, null, "update_time ASC");
            List<MfThirdInternal> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                MfThirdInternal entity = readRow(cursor);
                list.add(entity);
            }
            // No match is reported as code 604 with no data, not as an empty success.
            if (list.size() == 0) {
                AppLog.info(TAG, "get mf third relation success: empty");
                return result.setCode(604);
            }
            // Only a unique match counts as success. Two or more live rows for the same pair fall
            // through to -1 with no data.
            if (list.size() == 1) {
                AppLog.info(TAG, "get mf third relation success: count = %d", list.size());
                return result.setData(list.get(0)).setCode(0);
            }
            AppLog.warn(TAG, "get mf third relation failed: count = %d", list.size());
            return result.setCode(-1);
        } catch (Exception e) {
            AppLog.error(TAG, "get inbox rule exception: %s", e.getMessage());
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

    public ReturnData<MfThirdInternal> findByMfId(long mfId) {
        ReturnData<MfThirdInternal> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return result.setCode(602);
            }
            // Same single-row contract as findByThirdIdAndType, keyed on mf_id, except that an
            // empty result is not logged.
            String selection = "is_deleted = 0 AND mf_id = " + mfId;

            cursor = db.query("mf_third", COLUMNS, selection, null,
                    null, null, "update_time ASC");
            List<MfThirdInternal> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                MfThirdInternal entity = readRow(cursor);
                list.add(entity);
            }
            if (list.size() == 0) {
                return result.setCode(604);
            }
            if (list.size() == 1) {
                AppLog.info(TAG, "get mf third relation success: count = %d", list.size());
                return result.setData(list.get(0)).setCode(0);
            }
            AppLog.warn(TAG, "get mf third relation failed: count = %d", list.size());
            return result.setCode(-1);
        } catch (Exception e) {
            AppLog.error(TAG, "get inbox rule exception: %s", e.getMessage());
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

}
