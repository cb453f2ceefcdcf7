package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync times of the user's database.
 * <ul>
 * <li>One time per kind and owner (key_timestamp): the last sync of expressions ('e'), of shared
 * conferences ('f', 'r') and the like, by user id.</li>
 * <li>Points of the fetched history (sync_timestamp): per kind ('t' messages of a session, 's'
 * the session list) and owner, a time with a flag (0 newest fetched, 1 older ones remain).</li>
 * </ul>
 * Times of 0 in a range leave that end open. Failures are logged and read as 0.
 */
public class TimestampDAO
{
    private static final String TAG = "TimestampDAO";

    private static final String POINTS = DBConstants.sync_timestamp.TABLE_NAME;

    private static final String KEYS = DBConstants.key_timestamp.TABLE_NAME;

    protected DBHelper dbHelper;

    public TimestampDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    private SQLiteDatabase open()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db != null && dbHelper.ensureUnlocked(db) ? db : null;
    }

    // ---- one time per kind and owner ----

    /** The time saved for the kind and owner, 0 when there is none. */
    public long getTimestamp(char type, int ownerId)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = open();
            if (db == null)
                return 0;
            c = db.query(KEYS, new String[] { DBConstants.key_timestamp.COLUMN_TIMESTAMP }, "key = ? AND type = ?",
                    new String[] { String.valueOf(ownerId), String.valueOf((int) type) }, null, null, null);
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "getTimestamp->%s", e.getMessage());
            return 0;
        }
        finally
        {
            if (c != null)
                c.close();
            dbHelper.releaseDatabase(db);
        }
    }

    public boolean saveTimestamp(char type, int ownerId, long time)
    {
        SQLiteDatabase db = null;
        try
        {
            db = open();
            if (db == null)
                return false;
            ContentValues values = new ContentValues();
            values.put(DBConstants.key_timestamp.COLUMN_KEY, String.valueOf(ownerId));
            values.put(DBConstants.key_timestamp.COLUMN_TYPE, (int) type);
            values.put(DBConstants.key_timestamp.COLUMN_TIMESTAMP, time);
            return db.insertWithOnConflict(KEYS, null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "saveTimestamp->%s", e.getMessage());
            return false;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
    }

    // ---- points of the fetched history ----

    private static String range(char type, long ownerId, long minTime, long maxTime, List<String> args)
    {
        StringBuilder sb = new StringBuilder("type = ? AND owner_id = ?");
        args.add(String.valueOf((int) type));
        args.add(String.valueOf(ownerId));
        if (minTime > 0)
        {
            sb.append(" AND time >= ?");
            args.add(String.valueOf(minTime));
        }
        if (maxTime > 0)
        {
            sb.append(" AND time <= ?");
            args.add(String.valueOf(maxTime));
        }
        return sb.toString();
    }

    public boolean insert(char type, long ownerId, long time, byte flag)
    {
        SQLiteDatabase db = null;
        try
        {
            db = open();
            if (db == null)
                return false;
            ContentValues values = new ContentValues();
            values.put(DBConstants.sync_timestamp.COLUMN_TYPE, (int) type);
            values.put(DBConstants.sync_timestamp.COLUMN_OWNER_ID, ownerId);
            values.put(DBConstants.sync_timestamp.COLUMN_TIME, time);
            values.put(DBConstants.sync_timestamp.COLUMN_FLAG, flag);
            return db.insert(POINTS, null, values) >= 0;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "insert->%s", e.getMessage());
            return false;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
    }

    /** Deletes the points from minTime to maxTime (0: open end); answers how many. */
    public int delete(char type, long ownerId, long minTime, long maxTime)
    {
        SQLiteDatabase db = null;
        try
        {
            db = open();
            if (db == null)
                return 0;
            List<String> args = new ArrayList<String>();
            String where = range(type, ownerId, minTime, maxTime, args);
            return db.delete(POINTS, where, args.toArray(new String[args.size()]));
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "delete->%s", e.getMessage());
            return 0;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
    }

    /** Moves the point at oldTime with the flag to newTime. */
    public int update(char type, long ownerId, long oldTime, long newTime, byte flag)
    {
        SQLiteDatabase db = null;
        try
        {
            db = open();
            if (db == null)
                return 0;
            ContentValues values = new ContentValues();
            values.put(DBConstants.sync_timestamp.COLUMN_TIME, newTime);
            return db.update(POINTS, values, "type = ? AND owner_id = ? AND time = ? AND flag = ?",
                    new String[] { String.valueOf((int) type), String.valueOf(ownerId), String.valueOf(oldTime), String.valueOf(flag) });
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "update->%s", e.getMessage());
            return 0;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
    }

    /**
     * The time of the count-th newest point (1 the newest) with the flag between minTime and
     * maxTime (0: open end); 0 when there is none.
     */
    public long query(char type, long ownerId, long minTime, long maxTime, byte flag, int count)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = open();
            if (db == null)
                return 0;
            List<String> args = new ArrayList<String>();
            String where = range(type, ownerId, minTime, maxTime, args) + " AND flag = ?";
            args.add(String.valueOf(flag));
            c = db.query(POINTS, new String[] { DBConstants.sync_timestamp.COLUMN_TIME }, where, args.toArray(new String[args.size()]),
                    null, null, "time DESC", Math.max(0, count - 1) + ",1");
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query->%s", e.getMessage());
            return 0;
        }
        finally
        {
            if (c != null)
                c.close();
            dbHelper.releaseDatabase(db);
        }
    }
}
