/*
 * Stores and reads per-user setting rows in the user_settings table through the shared
 * DatabaseHelper. Each outcome comes back as a ReturnData whose code is 0 on success or a numeric
 * failure code. Reads select by user_id and category, optionally also key_name, and map each row
 * through readSetting, whose column positions follow COLUMNS. Writes use insert-or-replace, either
 * for one USetInternal or for a list inside one transaction. Each database method releases its
 * database in a finally block, and the uid-based operations inherited from InternalDao are
 * rejected with code 605.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;

public class UserSettingDao extends InternalDao {
    private static final String TAG = "UserSettingDao";
    /**
     * Order matters: readSetting reads by index, so position 0 must stay internal_id and position
     * 8 sync_state. Reordering or inserting a column here shifts every field read.
     */
    private static final String[] COLUMNS = {
            "internal_id",
            "user_id",
            "category",
            "key_name",
            "key_value",
            "value_type",
            "update_time",
            "action_type",
            "sync_state"
    };

    protected UserSettingDao(DatabaseHelper dbHelper) {
        // Binds this DAO to the user_settings table, the tableName used by every query and insert
        // below.
        super(dbHelper, "user_settings");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        // Generic row mapper for the base class. It delegates to readSetting, so both paths yield
        // a USetInternal.
        return readSetting(cursor);
    }

    /**
     * Expects the cursor already positioned on a row whose columns follow COLUMNS order; it reads
     * by index and does not move the cursor.
     */
    public USetInternal readSetting(final Cursor cursor) {
        USetInternal usetInternal = new USetInternal();
        usetInternal.internalId = cursor.getLong(0);
        usetInternal.userId = cursor.getLong(1);
        usetInternal.category = cursor.getString(2);
        usetInternal.keyName = cursor.getString(3);
        usetInternal.keyValue = cursor.getString(4);
        // value_type and action_type are narrowed to byte, so a stored value outside -128..127
        // wraps; for example, 300 becomes 44.
        usetInternal.valueType = (byte) cursor.getLong(5);
        usetInternal.updateTime = cursor.getLong(6);
        usetInternal.action = (byte) cursor.getInt(7);
        usetInternal.syncState = cursor.getInt(8);
        return usetInternal;
    }

    /**
     * Returns every setting of one user in one category. The result is code 0 with a list that is
     * empty when nothing matches, 602 without a database, or 601 on any exception.
     */
    public ReturnData<List<UserSetting>> getSettingList(long userId, String category) {
        ReturnData<List<UserSetting>> rd = new ReturnData<List<UserSetting>>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The early return still runs the finally block, but with db null there is nothing to
            // release.
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                rd.setCode(602);
                return rd;
            }
            final String selection = "user_id" + " = ?" + " AND " + "category" + " = ?";
            // Values go in as bound ? arguments, with userId turned into its decimal string, so 42
            // becomes "42".
            final String[] selectionArgs = new String[]{String.valueOf(userId), category};
            //查询
            cursor = db.query(tableName, COLUMNS, selection, selectionArgs, null, null, null);
            // The list is presized to the row count. USetInternal entries are accepted as
            // UserSetting elements.
            List<UserSetting> settingList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final USetInternal settingInternal = readSetting(cursor);
                settingList.add(settingInternal);
            }
            rd.setCode(0).setData(settingList);
            AppLog.info(TAG, "get setting list success: count = %d", settingList.size());
        } catch (Exception e) {
            AppLog.error(TAG, "get setting list exception: %s", e.getMessage());
            rd.setCode(601);
        } finally {
            // The cursor is closed before its database is released.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rd;
    }

    /**
     * Looks up one setting by user, category and key. The result is code 0 with the first matching
     * row, 606 when no row matches, 602 without a database, or 601 on exception.
     */
    public ReturnData<UserSetting> getSetting(long userId, String category, String keyName) {
        ReturnData<UserSetting> rd = new ReturnData<UserSetting>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                rd.setCode(602);
                return rd;
            }
            final String selection = "user_id" + " = ?" + " AND " + "category" + " = ?" + " AND " + "key_name" + " = ?";
            final String[] selectionArgs = new String[]{String.valueOf(userId), category, keyName};
            //查询
            cursor = db.query(tableName, COLUMNS, selection, selectionArgs, null, null, null);
            // Only the first row is read; if several rows share these three values, the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                final USetInternal settingInternal = readSetting(cursor);
                rd.setCode(0).setData(settingInternal);
            } else {
                rd.setCode(606);
                AppLog.warn(TAG, "not found user setting by category = %s and key = %s", category, keyName);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get user setting by category = %s and keyName = %s exception: %s", category, keyName, e.getMessage());
            rd.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rd;
    }

    /**
     * Writes one setting, replacing any row that conflicts on a unique or primary key. On success
     * the data is the same object that was passed in.
     */
    public ReturnData saveSetting(USetInternal usetInternal) {
        ReturnData rd = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                rd.setCode(602);
                return rd;
            }
            // The explicit Object cast steers overload resolution, whereas saveAll passes an
            // Internal-typed reference.
            final ContentValues values = EntityValues.toContentValues((Object) usetInternal);
            // CONFLICT_REPLACE deletes the conflicting row before inserting. insertWithOnConflict
            // returns -1 on failure, which maps to code 603.
            long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId < 0) {
                rd.setCode(603);
                AppLog.warn(TAG, "update data failed for uid = %s");
            } else {
                rd.setCode(0).setData(usetInternal);
                AppLog.info(TAG, "update data success: %s", usetInternal);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            rd.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rd;
    }

    /**
     * Uid-based operations do not apply to settings. Each one logs an error and returns code 605
     * without touching the database.
     */
    @Override
    public ReturnData deleteByUid(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData updateByUid(String uid, final ContentValues values) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }

    @Override
    public ReturnData<USetInternal> queryByUid(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<USetInternal>(605);
    }

    @Override
    public ReturnData<Long> queryInternalId(String uid) {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<Long>(605);
    }

    @Override
    public ReturnData<String> queryUid(long internalId) {
        AppLog.error(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<String>(605);
    }

    /**
     * Inserts or replaces every element inside one transaction. The result is code 0 with the
     * count of rows written, even if some inserts fail; 11 when the list is reported empty; 602
     * without a database; or 601 on exception.
     */
    @Override
    public ReturnData saveAll(final List dataList, boolean sync) {
        final ReturnData rd = new ReturnData();
        if (CollectionUtils.isEmpty(dataList)) {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return rd.setCode(11).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                rd.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return rd;
            }
            // All rows commit together when endTransaction runs after setTransactionSuccessful.
            db.beginTransaction();
            int successCount = 0;
            for (Object obj : dataList) {
                // Each element must be an Internal. Any other type throws ClassCastException,
                // which is caught as code 601, and the transaction rolls back because
                // setTransactionSuccessful was never reached.
                final Internal internal = (Internal) obj;
                final ContentValues values = EntityValues.toContentValues(internal);
                final long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // A failed row is logged and skipped, not fatal: with 5 items where one insert
                // returns -1, the result is code 0 with data 4, and those 4 still commit.
                if (rowId < 0) {
                    AppLog.warn(TAG, "insert row failed : %s", internal);
                } else {
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
            rd.setCode(0).setData(successCount);
            AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);
        } catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            rd.setCode(601);
        } finally {
            if (db != null) {
                // Runs before releaseDatabase. It commits if setTransactionSuccessful was reached
                // and rolls back otherwise.
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return rd;
    }

}
