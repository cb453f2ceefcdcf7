/*
 * Stores and looks up file summary rows in the file_summary_info table of the device database,
 * which is shared through DeviceDBHelper.getInstance. Each public call gets the database from the
 * helper and checks ensureUnlocked. It then does one insert or query, maps exceptions to numeric
 * codes in a ReturnMessage, and releases the database in its finally block. Inserts build their
 * values with toContentValues. Both queries rebuild one object from the first row with fromCursor,
 * which reads columns by position in the COLUMNS order.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.FileSummaryInfo;

public class FileSummaryInfoDAO {
    private static final String TAG = "FileSummaryInfoDAO";
    private static final String INSERT_SQL = "insert or replace into " + "file_summary_info" + "(" + "fs_url" + "," + "file_name" + "," + "count" + "," + "file_suffix" + ") values(?, ?, ?, ?, ?)";
    /**
     * Order matters here: fromCursor reads index 0 as file_id through index 4 as file_suffix, so
     * any reordering must be matched there.
     */
    private static final String[] COLUMNS = new String[]{
            "file_id", "fs_url", "file_name", "count", "file_suffix"};
    protected DeviceDBHelper dbHelper;

    public FileSummaryInfoDAO(Context context) {
        dbHelper = DeviceDBHelper.getInstance(context);
        LogUtil.debug(TAG, "Constructor->create FileSummaryInfoDAO instance for db: %s", dbHelper);
    }

    public ReturnMessage insertFileSummaryInfo(FileSummaryInfo msgContact) {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null database or a failed ensureUnlocked check yields code 155 without touching
            // the table.
            if (db != null && dbHelper.ensureUnlocked(db)) {
                db.beginTransaction();
                // With CONFLICT_IGNORE, a row that clashes with a unique constraint is skipped and
                // the call returns -1, which the check below reports as code 156. The existing row
                // is not replaced.
                Long seq = db.insertWithOnConflict("file_summary_info", null, toContentValues(msgContact), SQLiteDatabase.CONFLICT_IGNORE);
                if (seq == null || seq <= 0) {
                    ret.errorCode = 156;
                } else {
                    // Only a positive row id marks the transaction successful; on any other path,
                    // endTransaction in finally ends it without that mark, so the insert is rolled
                    // back.
                    db.setTransactionSuccessful();
                    ret.errorCode = 0;
                    ret.body = seq;
                }
            } else {
                ret.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> sqlite full exception: %s", e.getMessage());
            ret.errorCode = 151;
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> illegal state exception: %s", e.getMessage());
            ret.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                try {
                    // This is guarded by inTransaction because an exception may be thrown before
                    // beginTransaction runs, and releaseDatabase must still be reached.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbHelper.releaseDatabase(db);
                } catch (Exception e) {
                    // closing errors are ignored
                }
            }
        }
        return ret;
    }

    public ContentValues toContentValues(FileSummaryInfo fileSummaryInfo) {
        ContentValues cv = new ContentValues();
        // A file id of zero or less leaves file_id out of the values, so the database supplies
        // that column on insert; a positive id is written as given.
        if (fileSummaryInfo.getFileId() > 0) {
            cv.put("file_id", fileSummaryInfo.getFileId());
        }
        cv.put("file_name", fileSummaryInfo.getFileName());
        cv.put("file_suffix", fileSummaryInfo.getFileSuffix());
        cv.put("fs_url", fileSummaryInfo.getFsUrl());
        cv.put("count", fileSummaryInfo.getCount());
        return cv;
    }

    private FileSummaryInfo fromCursor(Cursor cursor) {
        FileSummaryInfo fileSummaryInfo = new FileSummaryInfo();
        fileSummaryInfo.setFileId(cursor.getInt(0));
        fileSummaryInfo.setFsUrl(cursor.getString(1));
        fileSummaryInfo.setFileName(cursor.getString(2));
        fileSummaryInfo.setCount(cursor.getInt(3));
        fileSummaryInfo.setFileSuffix(cursor.getString(4));
        return fileSummaryInfo;
    }

    public ReturnMessage queryByFileName(String fileName, String fileSuffix) {
        ReturnMessage ret = new ReturnMessage();
        StringBuffer selection = new StringBuffer();
        selection.append("file_name =?")
                .append(" AND ")
                .append("file_suffix =?");
        // String.valueOf turns a null argument into the text "null", so a null name or suffix
        // matches only rows that hold that literal text.
        String[] selectionArgs = new String[]{String.valueOf(fileName), String.valueOf(fileSuffix)};
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                // Sorting by count DESC makes moveToFirst pick the match with the highest count:
                // with two matching rows of counts 3 and 7, the row with 7 is returned.
                cursor = db.query("file_summary_info", COLUMNS, selection.toString(), selectionArgs, null, null, "count DESC");
                if (cursor == null) {
                    LogUtil.d(TAG, "queryByFileName->cursor is null or move to first failure");
                    ret.errorCode = 157;
                } else {
                    // Code 0 is also used when no row matches, and then body is left unset, so
                    // callers must check body as well as the code.
                    ret.errorCode = 0;
                    if (cursor.moveToFirst()) {
                        ret.body = fromCursor(cursor);
                    }
                }
            } else {
                ret.errorCode = 155;
                ret.errorMessage = "queryByFileName db is null.";
            }
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            ret.errorMessage = e.getMessage();
            LogUtil.debug(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.debug(TAG, "queryByFileName->exception", e);
            ret.errorCode = 156;
            ret.errorMessage = e.getMessage();
        } finally {
            // The cursor is closed before the database is released, on every path including
            // exceptions.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    public ReturnMessage queryByFileUrl(String fileUrl) {
        ReturnMessage ret = new ReturnMessage();
        String selection = "fs_url =?";
        String[] selectionArgs = new String[]{String.valueOf(fileUrl)};
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                // No ordering is given, so if several rows share a URL, the one returned is
                // whichever row SQLite yields first.
                cursor = db.query("file_summary_info", COLUMNS, selection, selectionArgs, null, null, null);
                if (cursor == null) {
                    LogUtil.d(TAG, "queryByFileName->cursor is null or move to first failure");
                    ret.errorCode = 157;
                } else {
                    ret.errorCode = 0;
                    if (cursor.moveToFirst()) {
                        ret.body = fromCursor(cursor);
                    }
                }
            } else {
                // Same codes as queryByFileName: 155 for an unavailable or locked database, 150
                // for IllegalStateException, 156 for any other exception.
                ret.errorCode = 155;
                ret.errorMessage = "queryByFileName db is null.";
            }
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            ret.errorMessage = e.getMessage();
            LogUtil.debug(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.debug(TAG, "queryByFileName->exception", e);
            ret.errorCode = 156;
            ret.errorMessage = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

}
