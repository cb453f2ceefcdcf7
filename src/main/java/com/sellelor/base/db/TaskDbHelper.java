/*
 * Owns the single SQLite database for download records and the one FileSummaryDao bound to it.
 * getInstance creates it lazily from the app context with a fixed name and schema version 3. On
 * creation the schema statements run in one transaction. An upgrade drops the table and recreates
 * it, so stored mappings are lost, while a downgrade keeps everything.
 */
package com.sellelor.base.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;

public class TaskDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "TaskDbHelper";
    private static TaskDbHelper instance;
    private FileSummaryDao summaryDao;

    private TaskDbHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        AppLog.info(TAG, "constructor, dbName = %s, version = %d", dbName, version);
        summaryDao = new FileSummaryDao(this);
    }

    public static TaskDbHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second check under the lock keeps two racing threads from each building a helper.
        synchronized (TAG) {
            if (instance == null) {
                instance = new TaskDbHelper(AppContext.getContext(), "task_base.db", 3);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeStatements(db, FileSummarySchema.CREATE_STATEMENTS);
        AppLog.info(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        AppLog.info(TAG, "db upgrade, oldVer = %d, newVer = %d", oldVer, newVer);
        db.execSQL("drop table file_summary_info");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Overriding this stops SQLiteOpenHelper's default behaviour, which throws on a downgrade.
        AppLog.info(TAG, "db downgrade, oldVer = %d, newVer = %d, do nothing", oldVer, newVer);
    }

    // Called after every database access; does nothing here.
    public void onOpenReady(SQLiteDatabase db) {

    }

    /**
     * If any statement throws, the transaction is not marked successful and endTransaction rolls
     * all of them back. The error is only logged, so onCreate still returns. Empty entries are
     * skipped.
     */
    private void executeStatements(SQLiteDatabase db, String[] statements) {
        try {
            db.beginTransaction();
            for (String statement : statements) {
                if (!TextUtils.isEmpty(statement)) {
                    db.execSQL(statement);
                }
            }
            db.setTransactionSuccessful();
            AppLog.info(TAG, "init db successful");
        } catch (SQLException e) {
            AppLog.errorThrowable(TAG, "init db failure: ", e);
        } finally {
            db.endTransaction();
        }
    }

    public FileSummaryDao getSummaryDao() {
        return summaryDao;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper's open database when the object is collected.
        close();
        super.finalize();
    }
}
