package com.sellelor.uc.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

/**
 * The database of the logged-in user (global_user_dbname, "<account key>_uc.db"), copied from the
 * raw template at login (AppBootstrap.initDb). One helper is shared while that user is logged
 * in; a new user gets a new one. The connection stays open between DAO calls, so releaseDatabase
 * does nothing; closeDatabase and recycle close it.
 */
public class DBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DBHelper";

    /** Schema version of the template (its PRAGMA user_version); LoginManager copies it at login. */
    public static final int DB_VERSION = 71;

    private static DBHelper instance;

    private final String dbName;

    private DBHelper(Context context, String dbName)
    {
        super(context, dbName, null, DB_VERSION);
        this.dbName = dbName;
        LogUtil.info(TAG, "Constructor->create DBHelper instance for %s", dbName);
    }

    /** The helper of the logged-in user's database. */
    public static synchronized DBHelper getInstance(Context context)
    {
        String name = currentDbName();
        if (instance == null || (name != null && !name.equals(instance.dbName)))
        {
            if (instance != null)
            {
                instance.close();
            }
            instance = new DBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    name != null ? name : "uc.db");
        }
        return instance;
    }

    private static String currentDbName()
    {
        MyApplication app = MyApplication.getInstance();
        String name = app == null ? null : app.getGlobalParams().getAsString("global_user_dbname");
        return TextUtils.isEmpty(name) ? null : name;
    }

    public String getDbName()
    {
        return dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // the tables come with the template file copied at login
        LogUtil.info(TAG, "onCreate->%s", dbName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtil.info(TAG, "onUpgrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtil.info(TAG, "onDowngrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
    }

    /** Waits while another thread holds the database's lock; true when it may be used. */
    @SuppressWarnings("deprecation")
    public boolean ensureUnlocked(SQLiteDatabase db)
    {
        if (db == null || !db.isOpen())
        {
            return false;
        }
        while (db.isDbLockedByOtherThreads())
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** A piece of work on the open database that fills the result (a DAO's query or write). */
    public interface Work
    {
        void run(SQLiteDatabase db, ReturnMessage result);
    }

    /**
     * Runs work on the writable database, filling its result (errorCode 0 to begin with); errors
     * become codes: MessageDAO.RESULT_DB_UNAVAILABLE when the database can't be opened or is
     * locked, MessageDAO.RESULT_DB_ERROR (with the message) on an exception. tag names the DAO in
     * the log.
     */
    public ReturnMessage execute(String tag, String what, Work work)
    {
        ReturnMessage result = new ReturnMessage(0);
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            if (db == null || !ensureUnlocked(db))
            {
                LogUtil.w(tag, "%s->db is null or locked", what);
                result.errorCode = MessageDAO.RESULT_DB_UNAVAILABLE;
                return result;
            }
            work.run(db, result);
        }
        catch (Exception e)
        {
            LogUtil.e(tag, "%s->exception: %s", what, e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
            result.errorMessage = e.getMessage();
        }
        finally
        {
            releaseDatabase(db);
        }
        return result;
    }

    /** The shared connection stays open for the next call. */
    public void releaseDatabase(SQLiteDatabase db)
    {
    }

    /** Closes the helper of the named database (before the file is replaced or the user leaves). */
    public static synchronized void closeDatabase(String dbName)
    {
        if (instance != null && (dbName == null || dbName.equals(instance.dbName)))
        {
            instance.close();
            instance = null;
        }
    }

    /** Closes the shared helper, whatever database it has open. */
    public static synchronized void recycle()
    {
        closeDatabase(null);
    }
}
