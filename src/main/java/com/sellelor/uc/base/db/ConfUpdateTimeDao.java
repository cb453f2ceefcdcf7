/*
 * Keeps time ranges per user in the conf_update_time table and answers whether a point or a span
 * falls inside one stored range. Each method gets its database from the shared DBHelper and checks
 * ensureUnlocked before using it. Each one releases the database with releaseDatabase in a finally
 * block whenever a handle was obtained. Results come back in a ReturnMessage whose errorCode is -1
 * on failure or when nothing matches. Inserting merges the new range with the stored ranges it
 * overlaps into a single row, then logs the user's ranges.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.ConfUpdateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfUpdateTimeDao {
    private String tag = ConfUpdateTimeDao.class.getSimpleName();

    protected DBHelper dbHelper;

    /**
     * This column order sets the cursor indexes that readRecord uses: 0 is user_id, 1 is
     * start_time and 2 is end_time.
     */
    private String[] columns = {"user_id", "start_time", "end_time"};

    public ConfUpdateTimeDao(Context mContext) {
        dbHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Reads by position rather than by name, so it is correct only for cursors queried with the
     * columns array.
     */
    private ConfUpdateTime readRecord(Cursor cursor) {
        ConfUpdateTime record = new ConfUpdateTime();
        record.userId = cursor.getInt(0);
        record.startTime = cursor.getLong(1);
        record.endTime = cursor.getLong(2);
        return record;
    }

    /**
     * Removes every stored range of the user. On success errorCode keeps whatever the new
     * ReturnMessage set; -1 means the database was unavailable or the delete threw.
     */
    public ReturnMessage deleteConfUpdateTime(int userId) {
        ReturnMessage result = new ReturnMessage();
        final String TABLE_NAME = "conf_update_time";

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                String selection = String.format("%s=%d", "user_id", userId);

                db.delete(TABLE_NAME, selection, null);
            } else {
                result.errorCode = -1;
            }
        } catch (Exception e) {
            LogUtil.e(tag, " deleteConfUpdateTime-> exception! " + e.getMessage());
            result.errorCode = -1;
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }


    /**
     * Matches a stored range containing the instant, bounds included: with a stored row 100..200,
     * times 100 and 200 match but 201 does not. The first matching row goes into body with
     * errorCode 0.
     */
    public ReturnMessage queryExistUpdateTime(long time, int userId) {
        ReturnMessage result = new ReturnMessage();
        final String TABLE_NAME = "conf_update_time";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                String selection = String.format("start_time <= %d  and end_time >= %d  and user_id = %d ",
                        time, time, userId);

                cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result.body = readRecord(cursor);
                    result.errorCode = 0;
                } else {
                    result.errorCode = -1;
                }
            } else {
                result.errorCode = -1;
            }
        } catch (Exception e) {
            LogUtil.e(tag, " queryExistUpdateTime-> exception: " + e.getMessage());
            result.errorCode = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * Needs one row that covers the whole span. Adjacent rows 100..200 and 201..300 do not match a
     * query of 150..250, because neither row covers it alone.
     */
    public ReturnMessage queryUpdateTime(long startTime, long endTime, int userId) {
        ReturnMessage result = new ReturnMessage();
        final String TABLE_NAME = "conf_update_time";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                String selection = String.format("start_time <= %d  and end_time >= %d  and user_id = %d ",
                        startTime, endTime, userId);

                cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result.body = readRecord(cursor);
                    result.errorCode = 0;
                } else {
                    result.errorCode = -1;
                }
            } else {
                result.errorCode = -1;
            }
        } catch (Exception e) {
            LogUtil.e(tag, " queryUpdateTime-> exception: " + e.getMessage());
            result.errorCode = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * A read first collects the overlapping rows. Then one write transaction deletes them and
     * inserts their union with the new range. Example: with 100..200 and 300..400 stored,
     * inserting 150..350 replaces both with 100..400.
     */
    public ReturnMessage insertConfUpdateTime(long startTime, long endTime, int userId) {
        ReturnMessage result = new ReturnMessage();
        final String TABLE_NAME = "conf_update_time";
        // Rejects reversed or negative ranges and non-positive user ids before any database
        // access. A zero-length range such as 50..50 passes.
        if (endTime < startTime || userId <= 0 || endTime < 0 || startTime < 0) {
            LogUtil.e(tag, " insertConfUpdateTime-> paras error ! startTime = %d, endTime = %d, userId = %d ", startTime, endTime, userId);
            result.errorCode = -1;
            return result;
        }
        {
            // A stored row overlaps if its start or its end lies inside the new range, or if it
            // encloses the new range. Ranges that only touch merge, as 100..200 and 200..300 do,
            // but 100..199 and 200..300 stay separate. The later delete reuses this selection.
            String selection = String.format("user_id = %d and ((start_time >= %d  and start_time <= %d ) or (end_time >= %d  and end_time <= %d ) or (start_time <= %d  and end_time >= %d ))",
                    userId, startTime, endTime, startTime, endTime, startTime, endTime);

            List<ConfUpdateTime> oriItems = new ArrayList<ConfUpdateTime>();

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                if (db != null && dbHelper.ensureUnlocked(db)) {
                    cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            ConfUpdateTime item = readRecord(cursor);
                            if (item != null) {
                                oriItems.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                } else {
                    // Returning here, or from the catch below, skips the trace at the end; the
                    // finally still releases the handle.
                    result.errorCode = -1;
                    return result;
                }
            } catch (Exception e) {
                LogUtil.e(tag, " insertConfUpdateTime-> query exception! " + e.getMessage());
                result.errorCode = -1;
                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    dbHelper.releaseDatabase(db);
                }
            }
            // The read handle was already released above, so the variable is cleared before a
            // writable handle is taken.
            db = null;
            try {
                db = dbHelper.getWritableDatabase();
                if (db != null && dbHelper.ensureUnlocked(db)) {
                    // The delete and insert share this transaction, so if the insert fails,
                    // endTransaction without setTransactionSuccessful rolls back the delete as
                    // well.
                    db.beginTransaction();
                    if (oriItems.size() > 0) {
                        db.delete(TABLE_NAME, selection, null);
                        for (ConfUpdateTime item : oriItems) {
                            // Widens the range to the smallest start and the largest end among the
                            // removed rows.
                            startTime = Math.min(startTime, item.startTime);
                            endTime = Math.max(endTime, item.endTime);
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("start_time", startTime);
                    values.put("end_time", endTime);
                    values.put("user_id", userId);

                    if (db.insert(TABLE_NAME, null, values) == -1) {
                        result.errorCode = -1;
                    } else {
                        db.setTransactionSuccessful();
                    }
                } else {
                    result.errorCode = -1;
                    // no trace when the database could not be used
                    return result;
                }
            } catch (Exception e) {
                LogUtil.e(tag, " insertConfUpdateTime-> exception! " + e.getMessage());
                result.errorCode = -1;
            } finally {
                if (db != null) {
                    try {
                        // Checked because the branch that found the database unusable never began
                        // a transaction.
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        dbHelper.releaseDatabase(db);
                    } catch (Exception e) {
                        LogUtil.d(tag, "insertConfUpdateTime->finally exception: %s", e.getMessage());
                    }
                }
            }
        }
        // Runs once the write step has finished, whether it succeeded or not.
        traceUserConfUpdateTime(userId);
        return result;
    }

    /**
     * Failures are only logged and never reach the caller.
     */
    private void traceUserConfUpdateTime(int userId) {
        final String TABLE_NAME = "conf_update_time";
        LogUtil.e(tag, " ------------------traceUserConfUpdateTime-----------------");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                String selection = String.format("user_id = %d ", userId);
                cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ConfUpdateTime item = readRecord(cursor);
                        // Stored values are multiplied by 1000 before becoming a Date, so they are
                        // treated as seconds since the epoch. A value of 60, for example, prints
                        // as one minute past the epoch in the device's time zone.
                        LogUtil.e(tag, " %s ------  %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.startTime * 1000L)),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.endTime * 1000L)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, " traceUserConfUpdateTime-> exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        LogUtil.e(tag, " ---------------------------------------------------------");
    }
}
