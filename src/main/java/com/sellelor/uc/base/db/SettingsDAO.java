/*
 * Stores and reads per-user settings as key/value rows in a SQLite table named settings, with most
 * rows tagged by the application's current user id. Every public method follows the same cycle:
 * take the writable database from the shared DeviceDBHelper, check it with ensureUnlocked, run the
 * query or inserts, then close any cursor and hand the database back through releaseDatabase in a
 * finally block. Writers report through ReturnMessage.errorCode, using 0 for success, 155 when the
 * database is missing or not unlocked, and 156 when an exception was caught. Readers never throw
 * and fall back to a fixed default instead. The two batch writers wrap their inserts in one
 * transaction, so an exception part way through rolls back the rows already written.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsDAO {
    /**
     * Obtained from DeviceDBHelper.getInstance in the constructor; every method pairs its
     * getWritableDatabase call with a releaseDatabase call on this helper.
     */
    protected DeviceDBHelper dbHelper;
    private static final String logTag = "SettingsDAO";

    public SettingsDAO(Context context) {
        dbHelper = DeviceDBHelper.getInstance(context);
        LogUtil.info(logTag, "SettingsDAO Constructor->create dbHelper");
    }

    /**
     * Writes one row holding key, the boolean and the current user id. Android's ContentValues
     * binds a Boolean as the integer 1 or 0, which is what getBooleanValue compares against.
     */
    public ReturnMessage setBooleanValue(String key, boolean value) {
        ReturnMessage msgResult = new ReturnMessage();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            // The null test short-circuits, so ensureUnlocked is only asked about a database that
            // was actually obtained; either failure gives 155 without touching the table.
            if (db == null || !dbHelper.ensureUnlocked(db)) {
                LogUtil.warn(logTag, "setValue failed-->, db locked");
                msgResult.errorCode = 155;
            } else {
                // The user id is read at call time, so after a user switch the readers look under
                // a different id and do not see this row.
                int userId = MyApplication.getInstance().getAppUserId();
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                cv.put("user_id", userId);
                // On a constraint conflict Android's insert returns -1 rather than throwing, so
                // that case reaches the rowId check below and not the catch block.
                long rowId = db.insert("settings", null, cv);

                msgResult.errorCode = 0;
                if (rowId == -1) {
                    LogUtil.warn(logTag, "setValue fail ,key = " + key + " ,value= " + value + "user_id = " + userId);
                } else {
                    LogUtil.info(logTag, "setValue succ ,key = " + key + " ,value= " + value + "user_id = " + userId);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "setValue->sqlite exception", e);
            // Any exception thrown while opening, checking or inserting ends here as 156; the
            // finally block still releases a database that was obtained.
            msgResult.errorCode = 156;
        } finally {
            // db stays null if getWritableDatabase threw, so release is skipped only when there is
            // nothing to hand back.
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return msgResult;
    }

    /**
     * Same flow as setBooleanValue, but the value is stored as text and the insert result is not
     * examined. errorCode 0 therefore means only that the database was unlocked and no exception
     * occurred.
     */
    public ReturnMessage setStringValue(String key, String value) {
        ReturnMessage msgResult = new ReturnMessage();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            if (db == null || !dbHelper.ensureUnlocked(db)) {
                LogUtil.debug(logTag, "setValue failed-->, db locked");
                msgResult.errorCode = 155;
            } else {
                int userId = MyApplication.getInstance().getAppUserId();
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                cv.put("user_id", userId);
                db.insert("settings", null, cv);

                msgResult.errorCode = 0;
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "setValue->sqlite exception", e);
            msgResult.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return msgResult;
    }

    /**
     * Integer variant; the value is stored as an integer, the form that getVoiceValue and
     * getAccessTypeValue read back with getInt.
     */
    public ReturnMessage setIntValue(String key, int value) {
        ReturnMessage msgResult = new ReturnMessage();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            if (db == null || !dbHelper.ensureUnlocked(db)) {
                LogUtil.debug(logTag, "setValue failed-->, db locked");
                msgResult.errorCode = 155;
            } else {
                int userId = MyApplication.getInstance().getAppUserId();
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                cv.put("user_id", userId);
                long rowId = db.insert("settings", null, cv);

                msgResult.errorCode = 0;
                if (rowId == -1) {
                    LogUtil.warn(logTag, "setValue fail ,key = " + key + " ,value= " + value + "user_id = " + userId);
                } else {
                    LogUtil.info(logTag, "setValue succ ,key = " + key + " ,value= " + value + "user_id = " + userId);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "setValue->sqlite exception", e);
            msgResult.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return msgResult;
    }

    /**
     * Returns true only when the first matching row for key and the current user holds the integer
     * 1. Any other stored value, a missing row, a locked database or an exception gives false. If
     * several rows share key and user, only the first row the cursor returns is used.
     */
    public boolean getBooleanValue(String key) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean value = false;

        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.ensureUnlocked(db)) {
                int userId = MyApplication.getInstance().getAppUserId();
                // The user id is bound as its decimal text; for example, user 7 is passed as "7".
                cursor = db.query("settings", new String[]{"value", "user_id"}, "key = ?" + " and user_id = ?",
                        new String[]{key, "" + userId}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Column 0 is value; the user_id selected as column 1 is not read.
                        value = cursor.getInt(0) == 1;
                        LogUtil.info(logTag, "getValue-> " + key + " : " + value + " user_id = " + userId);
                    } else {
                        LogUtil.warn(logTag, "getValue->no value found of key = %s user_id = " + userId, key);
                    }
                } else {
                    LogUtil.error(logTag, "getValue->cursor is null, key = %s user_id = " + userId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return value;
    }

    /**
     * Returns the stored value as text, or null when no row matches, the database is locked or the
     * query fails, so callers must handle null.
     */
    public String getStringValue(String key) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String value = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                int userId = MyApplication.getInstance().getAppUserId();
                cursor = db.query("settings", new String[]{"value", "user_id"}, "key = ?" + " and user_id = ?",
                        new String[]{key, "" + userId}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0);
                    } else {
                        LogUtil.warn(logTag, "getStringValue->no value found of key = %s user_id = " + userId, key);
                    }
                } else {
                    LogUtil.error(logTag, "getStringValue->cursor is null, key = %s user_id = " + userId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getStringValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return value;
    }

    /**
     * Uses the opposite mapping and default: a stored 0 yields true, any other integer yields
     * false, and a missing row, a locked database or an exception yields true. For example, a row
     * written by setIntValue(key, 2) reads back as false.
     */
    public boolean getAccessTypeValue(String key) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean value = true;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                int userId = MyApplication.getInstance().getAppUserId();
                cursor = db
                        .query("settings", new String[]{"value"}, "key = ?" + " and user_id = ?", new String[]{key, "" + userId}, null,
                                null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        value = cursor.getInt(0) == 0 ? true : false;
                    } else {
                        LogUtil.debug(logTag, "getAccessTypeValue->no value found of key = %s", key);
                    }
                } else {
                    LogUtil.error(logTag, "getAccessTypeValue->cursor is null, key = %s user_id = " + userId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getAccessTypeValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return value;
    }

    public String getNumValue(String key) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String value = null;

        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.ensureUnlocked(db)) {
                int userId = MyApplication.getInstance().getAppUserId();
                String[] columns = {"value"};
                // the local number and country code are shared by all users
                if ("local_number".equals(key) || "local_countrycode".equals(key)) {
                    // For these two keys the first row found is returned whichever user wrote it.
                    cursor = db.query("settings", columns, "key=?", new String[] { key }, null, null, null);
                } else {
                    // Every other key is scoped to the current user, as in getStringValue.
                    cursor = db.query("settings", columns, "key=? and user_id = ?", new String[] { key, "" + userId }, null, null, null);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0);
                    } else {
                        LogUtil.debug(logTag, "getNumValue->no value found of key = %s", key);
                    }
                } else {
                    LogUtil.error(logTag, "getNumValue->cursor is null, key = %s user_id = " + userId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getNumValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return value;
    }

    /**
     * Returns every row in the table across all users. The list is empty when the table is empty,
     * the database is locked or the query fails.
     */
    public List<SettingInfo> getAllValues() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<SettingInfo> items = new ArrayList<SettingInfo>();

        try {
            db = dbHelper.getWritableDatabase();

            String sql = "select * from settings";
            if (db != null && dbHelper.ensureUnlocked(db)) {
                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Columns are read by position as key, value and user_id, so this relies
                        // on those being the table's first three columns in that order. Value is
                        // read with getString, so an integer comes back as text; for example, 1
                        // becomes "1".
                        items.add(new SettingInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
                    } while (cursor.moveToNext());
                }
            } else {
                LogUtil.error(logTag, "getAllValues->cursor is null");
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getAllValues->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return items;
    }

    /**
     * Writes each item under its own userId rather than the current user, so rows returned by
     * getAllValues can be written back unchanged. A null list returns -1 without opening the
     * database. An empty list commits an empty transaction and returns 0.
     */
    public ReturnMessage batchSetValues(List<SettingInfo> list) {
        ReturnMessage msgResult = new ReturnMessage();
        if (list == null) {
            msgResult.errorCode = -1;
            return msgResult;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.ensureUnlocked(db)) {
                LogUtil.info(logTag, "setValue failed-->, db locked");
                msgResult.errorCode = 155;
            } else {
                db.beginTransaction();

                for (SettingInfo info : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("key", info.key);
                    cv.put("value", info.value);
                    cv.put("user_id", info.userId);
                    // CONFLICT_REPLACE deletes any existing row that violates a unique constraint
                    // before inserting. If the table declares such a constraint, a repeated key
                    // replaces the old row instead of failing.
                    db.insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }

                msgResult.errorCode = 0;

                // The transaction is marked successful only after the loop finishes. If any insert
                // throws, this line is skipped and endTransaction in the finally block rolls the
                // whole batch back.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "delMsg->sqlite exception", e);
            msgResult.errorCode = 156;
        } finally {
            try {
                if (null != db) {
                    // inTransaction is false when the database was locked, so endTransaction runs
                    // only after beginTransaction did. Exceptions during cleanup are swallowed, so
                    // the errorCode already set is still returned.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    dbHelper.releaseDatabase(db);
                }
            } catch (Exception e2) {
            }
        }

        return msgResult;
    }

    /**
     * Inner (non-static) holder for one row. Its fields are package-private, and it can only be
     * created through a SettingsDAO instance, as getAllValues does.
     */
    public class SettingInfo {
        String key;
        String value;
        int userId;

        public SettingInfo(String key, String value, int userId) {
            this.key = key;
            this.value = value;
            this.userId = userId;
        }
    }

    /**
     * Returns the stored integer for key and the current user. When no row is found or reading
     * fails, it returns 11 if isVideo is true and 1 otherwise.
     */
    public Integer getVoiceValue(String key, boolean isVideo) {
        Cursor cursor = null;
        // default used when no value is stored for the key
        Integer voiceType = isVideo ? 11 : 1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.ensureUnlocked(db)) {
                int userId = MyApplication.getInstance().getAppUserId();
                cursor = db.query("settings", new String[] { "value" }, "key=? and user_id = ?", new String[] { key, "" + userId }, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // getInt reads the value column, matching rows written by setIntValue.
                        voiceType = Integer.valueOf(cursor.getInt(0));
                    } else {
                        LogUtil.info(logTag, "getVoiceValue->no value found of key = %s user_id = " + userId, key);
                    }
                } else {
                    LogUtil.error(logTag, "getVoiceValue->cursor is null, key = %s user_id = " + userId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "getVoiceValue->sqlite exception", e);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        
        return voiceType;
    }
    
    /**
     * Inserts one row per entry of map under the current user id, storing each value as its
     * toString text; for example, an Integer 3 becomes "3".
     */
    public ReturnMessage setValuesFromMap(ContentValues map) {
        ReturnMessage msgResult = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.ensureUnlocked(db)) {
                LogUtil.info(logTag, "setValue failed-->, db locked");
                msgResult.errorCode = 155;
            } else {
                int userId = MyApplication.getInstance().getAppUserId();
                db.beginTransaction();

                // A null entry value makes toString throw, which skips setTransactionSuccessful,
                // rolls the transaction back and returns 156.
                Set<Map.Entry<String, Object>> entries = map.valueSet();
                ContentValues cv = new ContentValues();
                for (Map.Entry<String, Object> entry : entries) {
                    cv.put("key", entry.getKey());
                    cv.put("value", entry.getValue().toString());
                    cv.put("user_id", userId);
                    // A constraint conflict makes insert return -1 instead of throwing, so that
                    // row is skipped silently and the rest of the transaction still commits.
                    db.insert("settings", null, cv);
                    cv.clear();
                }

                msgResult.errorCode = 0;

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil.warn(logTag, "setValue->sqlite exception", e);
            msgResult.errorCode = 156;
        } finally {
            try {
                if (null != db) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    dbHelper.releaseDatabase(db);
                }
            } catch (Exception e2) {
            }
        }

        return msgResult;
    }
}
