/*
 * Stores @-message rows in the at_msg table, keyed by target id (to_id), sequence number and
 * sender. Each method that reaches the database borrows a writable one from the shared
 * DatabaseHelper. It runs one delete, or a delete followed by a batch of inserts, and hands the
 * database back with releaseDatabase in a finally block. Results come back as ReturnData: code 0
 * with the affected row count on success, 602 when the helper yields no database, and 603 when
 * SQLite throws.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.AtMsg;

import java.util.List;

public class AtMsgDao {

    private static final String TAG = "AtMsgDao";
    private DatabaseHelper dbHelper;
    private String tableName;

    public AtMsgDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        // Fixed table name used by every statement here; it must match the at_msg table that
        // DatabaseHelper drops on upgrade.
        tableName = "at_msg";
    }

    /**
     * delete at msg by toId.
     */
    public ReturnData<Integer> deleteByToId(String toId) {
        ReturnData<Integer> rData = new ReturnData<>();
        int result = 0;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                String whereClause = "to_id = ?";
                String[] whereArgs = {toId};
                // to_id is bound as an argument, so the string is matched literally; the result is
                // the number of rows removed, 0 when none match.
                result = db.delete(tableName, whereClause, whereArgs);

                AppLog.info(TAG, "del atMsg count: %d, toId = %s", result, toId);
                rData.setCode(0).setData(result);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "del atmsg by toId[%s] exception: %s", toId, ex.getMessage());
            rData.setCode(603);
        } finally {
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return rData;
    }

    /**
     * delete atMsg by toId and seq arr.
     */
    public ReturnData<Integer> deleteBySeq(String toId, long[] seqArr) {
        ReturnData<Integer> rData = new ReturnData<>();
        int result = 0;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // Joined text of the sequence numbers, used only in the log line below and not in
                // the query.
                String inArgs = StringUtils2.joinLongs(seqArr);
                // one placeholder per seq, followed by the toId argument
                int seqCount = seqArr == null ? 0 : seqArr.length;
                StringBuilder placeholders = new StringBuilder();
                String[] whereArgs = new String[seqCount + 1];
                // Builds one placeholder per sequence and binds toId last to match the trailing
                // to_id=?. Example: seqArr {5, 9} with toId "u1" gives "seq in (?,?) and to_id=?"
                // with args ["5", "9", "u1"]. A null or empty seqArr leaves the list as "()" and
                // binds only toId.
                for (int i = 0; i < seqCount; i++) {
                    placeholders.append(i == 0 ? "?" : ",?");
                    whereArgs[i] = String.valueOf(seqArr[i]);
                }
                whereArgs[seqCount] = toId;
                String whereClause = "seq in (" + placeholders + ") and to_id=?";
                result = db.delete(tableName, whereClause, whereArgs);

                AppLog.info(TAG, "del atMsg count: %d, toId = %s, seqArr = %s", result, toId, inArgs);
                rData.setCode(0).setData(result);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, " del atmsg by seq exception: %s", ex.getMessage());
            rData.setCode(603);
        } finally {
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return rData;
    }

    /**
     * update all atMsg of toId (delete old, and insert new)
     */
    public ReturnData<Integer> replaceAll(String toId, List<AtMsg> atMsgList) {
        ReturnData<Integer> rData = new ReturnData<>();
        int affectNum = 0;

        // A null or empty list is rejected before the database is opened, so the existing rows for
        // toId stay as they are; code 11 carries no data.
        if (CollectionUtils.isEmpty(atMsgList)) {
            return rData.setCode(11);
        }

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // The delete and all inserts commit together. If anything throws,
                // setTransactionSuccessful is skipped, and endTransaction in the finally block
                // rolls back, which restores the rows just deleted.
                db.beginTransaction();
                //删除旧的数据
                String whereClause = "to_id= ?";
                String[] whereArgs = {toId};
                int delCount = db.delete(tableName, whereClause, whereArgs);
                AppLog.info(TAG, "delete before insert count: %d, toId = %s", delCount, toId);
                //插入新的数据
                for (AtMsg atMsg : atMsgList) {
                    // Overwrites the toId of each entity in the caller's list, so every inserted
                    // row belongs to toId whatever the entity held before.
                    atMsg.toId = toId;
                    // With CONFLICT_REPLACE, a row that clashes with a uniqueness constraint
                    // replaces the stored one instead of failing. A return of -1 is logged and not
                    // counted, so affectNum can be smaller than the list size while the
                    // transaction still commits.
                    long rowId = db.insertWithOnConflict(tableName, null, toContentValues(atMsg), SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowId > 0) {
                        affectNum++;
                    } else {
                        AppLog.debug(TAG, "insert at msg failed, invalid rowId: %d, atMsg: %s", rowId, atMsg);
                    }
                }
                db.setTransactionSuccessful();
                rData.setCode(0).setData(affectNum);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "insert atmsg list db exception: %s", ex.getMessage());
            rData.setCode(603);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return rData;
    }

    /**
     * Maps only from_id, seq and to_id; these column names must stay in step with the where
     * clauses above.
     */
    private ContentValues toContentValues(AtMsg atMsg) {
        ContentValues values = new ContentValues();
        values.put("from_id", atMsg.fromId);
        values.put("seq", atMsg.seq);
        values.put("to_id", atMsg.toId);
        return values;
    }
}
