/*
 * Reads and writes file_summary_info rows that link a download URL to a directory, base name,
 * suffix and duplicate counter. Each call opens the database from the shared helper and converts
 * between FileSummaryInfo and ContentValues or a Cursor. In its finally block, each call hands the
 * database back through onOpenReady. Failures are logged rather than thrown: insert reports them
 * as -1 and the queries return null.
 */
package com.sellelor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;

public class FileSummaryDao {
    private static final String TAG = "FileSummaryDao";
    /**
     * Order matters: fromCursor reads these columns by index 0 to 5.
     */
    private static final String[] columns = { "file_id", "file_url", "file_path","file_name", "count", "file_suffix"};
    protected TaskDbHelper dbHelper;

    public FileSummaryDao(TaskDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns 0 on success, and -1 when the database is missing, the returned row id is not
     * positive, or any exception occurs.
     */
    public int insert(FileSummaryInfo summaryInfo) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "invalid database null.");
                return -1;
            }

            ContentValues values = toContentValues(summaryInfo);
            // The explicit REPLACE overrides the table's ABORT rule on file_url, so a second row
            // for a URL deletes the first instead of failing.
            long fileId = db.insertWithOnConflict("file_summary_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (fileId <= 0) {
                AppLog.info(TAG, "insert file info failed, invalid rowId: %d", fileId);
                result = -1;
            }
        } catch (Exception e) {
            result = -1;
            AppLog.error(TAG, "insert file summaryInfo exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.onOpenReady(db);
            }
        }
        return result;
    }

    private ContentValues toContentValues(FileSummaryInfo info) {
        ContentValues values = new ContentValues();
        // An id of 0 or below is left out so SQLite assigns a new autoincrement id.
        if (info.getFileId() > 0) {
            values.put("file_id", info.getFileId());
        }
        values.put("file_name", info.getFileName());
        values.put("file_path", info.getFilePath());
        values.put("file_suffix", info.getFileSuffix());
        values.put("file_url", info.getFileUrl());
        values.put("count", info.getCount());
        return values;
    }

    private FileSummaryInfo fromCursor(Cursor cursor) {
        FileSummaryInfo summaryInfo = new FileSummaryInfo();
        summaryInfo.setFileId(cursor.getInt(0));
        summaryInfo.setFileUrl(cursor.getString(1));
        summaryInfo.setFilePath(cursor.getString(2));
        summaryInfo.setFileName(cursor.getString(3));
        summaryInfo.setCount(cursor.getInt(4));
        summaryInfo.setFileSuffix(cursor.getString(5));
        return summaryInfo;
    }

    /**
     * Returns the row whose file_url matches, or null when none matches or the query fails; the
     * UNIQUE constraint keeps at most one such row.
     */
    public FileSummaryInfo queryByUrl(String fileUrl) {
        FileSummaryInfo summaryInfo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "queryByFileName db is null.");
                return null;
            }
            String[] args = new String[] {fileUrl};
            cursor = db.query("file_summary_info", columns, "file_url = ?", args, null, null, null);
            if (cursor.moveToFirst()) {
                summaryInfo = fromCursor(cursor);
            }
        } catch (IllegalStateException e) {
            AppLog.warnThrowable(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            AppLog.warnThrowable(TAG, "queryByFileName->exception", e);
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.onOpenReady(db);
            }
        }
        return summaryInfo;
    }

    /**
     * All three columns are compared exactly, so suffix case must match what was stored; ordering
     * by count DESC makes the first row the one with the highest counter.
     */
    public FileSummaryInfo queryByPathNameSuffix(String path, String name, String suffix) {
        FileSummaryInfo summaryInfo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("file_path").append("= ?");
            buffer.append(" AND ");
            buffer.append("file_name").append(" = ?");
            buffer.append(" AND ");
            buffer.append("file_suffix").append(" = ?");
            String[] args = new String[] {path, name, suffix};
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "invalid database null.");
                return null;
            }

            cursor = db.query("file_summary_info", columns, buffer.toString(), args, null, null, "count DESC");
            if (cursor.moveToFirst()) {
                summaryInfo = fromCursor(cursor);
            }
        } catch (IllegalStateException e) {
            AppLog.warnThrowable(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            AppLog.warnThrowable(TAG, "queryByFileName->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.onOpenReady(db);
            }
        }
        return summaryInfo;
    }
}
