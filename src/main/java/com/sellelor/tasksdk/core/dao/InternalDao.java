/*
 * Provides generic SQLite access to one table per subclass, where each row carries both a numeric
 * internal_id (the entity's getDataId) and a string uid. Every public method gets a database from
 * the shared DatabaseHelper and wraps the outcome in a ReturnData whose code reports success or
 * the kind of failure. It always hands the database back through releaseDatabase in a finally
 * block. The uid-based update and delete paths by default stamp sync_state 1 and update_time,
 * which is what queryList selects on. deleteRelation resets sync_state and action_type to 0 for
 * rows not changed after a given time. Subclasses supply the column list and the cursor-to-entity
 * mapping that every entity-returning query depends on.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result codes used throughout: 0 on success, 602 when the helper returns no database, 601 when
 * any exception escapes the body, and 603 when a write affects no row. Lookups add 1012 or 604 for
 * a missing row and 600 when the subclass hooks give nothing usable.
 */
@SuppressWarnings("unused, unchecked")
public abstract class InternalDao<T extends Internal> implements EntityDao<T> {
    /**
     * Defaults to the base class name, so log lines from every subclass share the same label until
     * setTag is called.
     */
    private String tag = InternalDao.class.getSimpleName();

    /**
     * Each method gets its own database from this helper and returns it through releaseDatabase in
     * a finally block, so no handle is kept between calls.
     */
    protected DatabaseHelper dbHelper;
    /**
     * Concatenated directly into the raw SQL of saveOrUpdate and saveAll, and compared against
     * "task" in updateByUid, so it must be the exact table name.
     */
    protected String tableName;

    protected InternalDao(DatabaseHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
    }

    /**
     * Changes only the label of log output; no query depends on it.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Inserts the full column set from toContentValues and, on success, returns the same entity
     * object after its times are converted to local. The values are built before
     * convertUTCTimeToLocal runs, so the stored row keeps the unconverted times while the returned
     * entity holds the converted ones. SQLiteDatabase.insert reports a failed insert as -1 instead
     * of throwing, which lands in the 603 branch; only other exceptions reach 601.
     */
    public ReturnData<T> insert(T entity) {
        ReturnData<T> result = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            ContentValues values = EntityValues.toContentValues(entity);
            long id = db.insert(tableName, null, values);
            if (id > 0) {
                entity.convertUTCTimeToLocal();
                result.setCode(0)
                        .setData(entity);
                AppLog.info(tag, "insert data success, internalId = %s, insertId = %d", entity.getDataId(), id);
            } else {
                result.setCode(603);
                AppLog.warn(tag, "insert data failed: %s", entity);
            }

        } catch (Exception e) {
            AppLog.error(tag, "insert data exception: %s", e.getMessage());
            result.setCode(601);

        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * Chooses between insert and update by looking up the stored uid for the entity's data id. A
     * missing row is inserted with CONFLICT_FAIL, where a constraint clash throws and ends in 601,
     * while a plain -1 return gives code -1. An existing row is rewritten, and the returned entity
     * receives the stored uid as its local id. Unlike insert, no time conversion is applied to the
     * returned entity.
     */
    public ReturnData<T> saveOrUpdate(T entity) {
        ReturnData<T> result = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            boolean hasUid = false;
            String uid = "";
            // Only the first matching row is read; the uid captured here is what gets copied onto
            // the entity in the update branch.
            Cursor cursor = db.rawQuery("select uid from " + tableName + " where internal_id = ?", new String[]{String.valueOf(entity.getDataId())});
            if (cursor.moveToFirst()) {
                uid = cursor.getString(0);
                hasUid = true;
            }
            cursor.close();

            if (!hasUid) {
                ContentValues values = EntityValues.toContentValues(entity);
                long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_FAIL);
                if (id > 0) {
                    result.setCode(0)
                            .setData(entity);
                    AppLog.info(tag, "saveOrUpdatesuccess, internalId = %s, insertId = %d", entity.getDataId(), id);
                } else {
                    result.setCode(-1);
                }

            } else {
                String[] flag = new String[]{String.valueOf(entity.getDataId())};
                // Updates write only the dispatchContentValues subset, whereas the insert branch
                // writes the full toContentValues set.
                int count = db.update(tableName, EntityValues.dispatchContentValues(entity), "internal_id=?", flag);
                if (count <= 0) {
                    AppLog.warn(tag, "update row failed: %s", entity);
                    result.setCode(603);
                    return result;
                }
                ((ILocal) entity).setLocalID(uid);
                result.setCode(0)
                        .setData(entity);
                AppLog.info(tag, "saveOrUpdate data success: %d", entity.getDataId());
            }

        } catch (Exception e) {
            AppLog.error(tag, "insert data exception: %s", e.getMessage());
            result.setCode(601);

        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    public ReturnData updateByUid(String uid, ContentValues values) {
        return updateByUid(uid, values, true);
    }

    /**
     * Applies the caller's values to the row with the given uid after adjusting them. The stored
     * action_type and sync_state decide whether the incoming action_type is dropped, sync_state 1
     * is added when requested, and update_time is always set to now. These removals and puts
     * change the caller's ContentValues object in place. A missing uid returns 603 before any
     * write.
     */
    public ReturnData updateByUid(String uid, ContentValues values, boolean setStateUnsynced) {
        ReturnData result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] flag = new String[]{String.valueOf(uid)};
            // 未同步的新建数据（及task表中的还原数据）保留原有的action_type
            cursor = db.query(tableName, new String[]{"action_type", "sync_state"}, "uid= ?", flag, null, null, null);
            if (cursor.moveToFirst()) {
                int actionType = cursor.getInt(0);
                int syncState = cursor.getInt(1);

                // Only a stored sync_state of 1 can keep the old action_type. With any other state
                // the caller's action_type is written as given. For example, a row with sync_state
                // 1 and action_type 6 keeps its action_type only when tableName is "task".
                if (syncState == 1) {
                    if (actionType == 1) {
                        values.remove("action_type");
                    } else if (actionType == 6) {
                        if ("task".equals(tableName)) {
                            values.remove("action_type");
                        }
                    }
                }
            } else {
                AppLog.warn(tag, "not found data by uid: %s", uid);
                result.setCode(603);
                return result;
            }

            // update_time is stamped below whatever this flag is. A call that leaves sync_state
            // alone still moves the row relative to queryList's update_time cutoff.
            if (setStateUnsynced) {
                values.put("sync_state", (byte) 1);
            }
            values.put("update_time", DateTimeUtils2.currentMillis());
            // Matches on uid, so every row sharing this uid is updated, even though only the first
            // row's state was checked above.
            int count = db.update(tableName, values, "uid= ?", flag);
            if (count <= 0) {
                result.setCode(603);
                AppLog.warn(tag, "update data failed for uid = %s", uid);
                return result;
            }
            result.setCode(0)
                    .setData(count);
            AppLog.info(tag, "update data success, count: %d", count);

        } catch (Exception e) {
            AppLog.error(tag, "update data exception: %s", e.getMessage());
            result.setCode(601);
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

    public ReturnData batchUpdateByUids(String[] uids, ContentValues values) {
        return batchUpdateByUids(uids, values, true);
    }

    /**
     * Runs one update per uid inside a single transaction. The first uid that matches no row
     * returns 603 before setTransactionSuccessful, so endTransaction in the finally block rolls
     * back the updates already made for earlier uids. Unlike updateByUid, update_time is set only
     * when setStateUnsynced is true, and action_type is never filtered. An empty array commits
     * nothing and returns 0 with count 0; a null array throws inside the try and returns 601.
     */
    public ReturnData batchUpdateByUids(String[] uids, ContentValues values, boolean setStateUnsynced) {
        ReturnData result = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            db.beginTransaction();
            int count = 0;
            // The same ContentValues instance is reused for every uid, so the caller's object also
            // ends up holding sync_state and update_time, with update_time refreshed on each pass.
            for (String uid : uids) {
                if (setStateUnsynced) {
                    values.put("sync_state", (byte) 1);
                    values.put("update_time", DateTimeUtils2.currentMillis());
                }

                String[] flag = new String[]{String.valueOf(uid)};
                int countInc = db.update(tableName, values, "uid= ?", flag);
                if (countInc <= 0) {
                    result.setCode(603);
                    AppLog.warn(tag, "update data failed for uid = %s", uid);
                    return result;
                }
                // Sums the rows touched, so a uid repeated in the array is counted each time; for
                // example ["a","a"] matching one row yields 2.
                count += countInc;
            }
            db.setTransactionSuccessful();
            result.setCode(0)
                    .setData(count);
            AppLog.info(tag, "batch update data success, count: %d", count);

        } catch (Exception e) {
            AppLog.error(tag, "batch update data exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * Soft delete: the row stays in the table, marked is_deleted 1 with action_type 14, and gets
     * sync_state 1 plus a fresh update_time so queryList will return it. The result's data is the
     * uid passed in, not the row count. A uid with no row yields 603.
     */
    public ReturnData deleteByUid(String uid) {
        ReturnData result = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null, uid = %s", uid);
                result.setCode(602);
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("is_deleted", (byte) 1);
            values.put("sync_state", (byte) 1);
            values.put("update_time", DateTimeUtils2.currentMillis());
            values.put("action_type", (byte) 14);

            String[] flags = new String[]{String.valueOf(uid)};
            int count = db.update(tableName, values, "uid= ?", flags);
            if (count <= 0) {
                result.setCode(603);
                AppLog.warn(tag, "delete data failed for uid = %s", uid);
                return result;
            }
            result.setCode(0)
                    .setData(uid);
            AppLog.info(tag, "delete data success, uid = %s, count: %d", uid, count);

        } catch (Exception e) {
            AppLog.error(tag, "delete data exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * Builds the IN clause from StringUtils2.joinStrings without selection arguments, so the
     * joined text must already form a valid SQL list for the uid column. Rows for which fromCursor
     * returns null are logged and left out rather than failing the call. Unlike the single-row
     * lookups, no convertUTCTimeToLocal is applied. Uids with no row produce no element, so the
     * list can be shorter than the input.
     */
    public ReturnData<List<T>> queryByUids(String[] uids) {
        ReturnData<List<T>> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            // A null or empty column list from the subclass stops the query with 600 before SQLite
            // is asked to read anything; getQueryColumns is called again for the query itself.
            String[] queryColumns = getQueryColumns();
            if (queryColumns == null || queryColumns.length <= 0) {
                AppLog.warn(tag, "invalid queryColumns empty, Do you implemented it?");
                result.setCode(600);
                return result;
            }

            String selection = "uid in (" + StringUtils2.joinStrings(uids) + ")";
            cursor = db.query(tableName, getQueryColumns(), selection, null, null, null, null);
            // The cursor's row count only sizes the list; entries dropped for null mappings leave
            // it shorter.
            List<T> dataList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                T data = fromCursor(cursor);
                if (data != null) {
                    dataList.add(data);
                } else {
                    AppLog.error(tag, "unexpected getInternal method return null for tableName = %s, do you implemented it?", tableName);
                }
            }
            result.setCode(0)
                    .setData(dataList);
            AppLog.info(tag, "query multi data.count: %d", dataList.size());

        } catch (Exception ex) {
            AppLog.error(tag, "query multi data exception: %s", ex.getMessage());
            result.setCode(601);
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
     * Returns the first row matching the uid, with its times converted to local. A missing row
     * gives 1012, while a row that fromCursor cannot map gives 600, so callers can tell an absent
     * uid from a mapping gap.
     */
    public ReturnData<T> queryByUid(String uid) {
        ReturnData<T> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] queryColumns = getQueryColumns();
            if (queryColumns == null || queryColumns.length <= 0) {
                AppLog.warn(tag, "invalid queryColumns empty, Do you implemented it?");
                result.setCode(600);
                return result;
            }

            String[] flags = new String[]{uid};
            cursor = db.query(tableName, getQueryColumns(), "uid= ? ", flags, null, null, null);
            if (cursor.moveToFirst()) {
                T data = fromCursor(cursor);
                if (data != null) {
                    data.convertUTCTimeToLocal();
                    result.setCode(0)
                            .setData(data);
                    AppLog.info(tag, "get data success for uid: %s", uid);
                } else {
                    result.setCode(600);
                    AppLog.error(tag, "unexpected getInternal method return null for uid = %s, do you implemented it?", uid);
                }
            } else {
                result.setCode(1012);
                AppLog.info(tag, "data empty for uid: %s", uid);
            }
        } catch (Exception e) {
            AppLog.error(tag, "get internal id exception: %s", e.getMessage());
            result.setCode(601);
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
     * Same flow as queryByUid but keyed on internal_id, with the same codes: 1012 when no row
     * matches, 600 when the row cannot be mapped, 601 on exception.
     */
    public ReturnData<T> queryByInternalId(long internalId) {
        ReturnData<T> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] queryColumns = getQueryColumns();
            if (queryColumns == null || queryColumns.length <= 0) {
                AppLog.warn(tag, "invalid queryColumns empty, Do you implemented it?");
                result.setCode(600);
                return result;
            }

            String[] flags = new String[]{String.valueOf(internalId)};
            cursor = db.query(tableName, getQueryColumns(), "internal_id= ? ", flags, null, null, null);
            if (cursor.moveToFirst()) {
                T data = fromCursor(cursor);
                if (data != null) {
                    data.convertUTCTimeToLocal();
                    result.setCode(0)
                            .setData(data);
                    AppLog.info(tag, "get data success for internalId: %d", internalId);
                } else {
                    result.setCode(600);
                    AppLog.error(tag, "unexpected getInternal method return null for internalId = %d, do you implemented it?", internalId);
                }
            } else {
                result.setCode(1012);
                AppLog.info(tag, "data empty for internalId: %s", internalId);
            }
        } catch (Exception e) {
            AppLog.error(tag, "get single data exception: %s", e.getMessage());
            result.setCode(601);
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

    @Override
    public ReturnData saveAll(List<T> dataList, boolean replace) {
        ReturnData result = new ReturnData<>();
        // Null or empty input is rejected with code 11 and a message before any database is
        // opened.
        if (CollectionUtils.isEmpty(dataList)) {
            AppLog.warn(tag, "save internal list failed, invalid param of dataList empty");
            return result.setCode(11).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                result.setCode(602);
                AppLog.warn(tag, "unexpected db null");
                return result;
            }

            db.beginTransaction();
            int count = 0;
            for (T entity : dataList) {
                Cursor cursor = db.rawQuery("select uid from " + tableName + " where internal_id = ?", new String[]{String.valueOf(entity.getDataId())});
                // Existence is judged only by the row count; the selected uid is never read.
                boolean exist = cursor.getCount() > 0;
                cursor.close();

                if (exist) {
                    if (!replace) {
                        AppLog.info(tag, "data already exist, can't update: %s", entity);
                        continue;
                    }
                    String[] flag = new String[]{String.valueOf(entity.getDataId())};
                    int countInc = db.update(tableName, EntityValues.dispatchContentValues(entity), "internal_id=?", flag);
                    if (countInc <= 0) {
                        AppLog.warn(tag, "update row failed: %s", entity);
                        continue;
                    }
                } else {
                    long id = db.insert(tableName, null, EntityValues.toContentValues(entity));
                    // insert returns -1 on failure rather than throwing, so a constraint clash is
                    // skipped here instead of rolling back the batch.
                    if (id < 0) {
                        AppLog.warn(tag, "insert row failed : %s", entity);
                        continue;
                    }
                }
                count++;
            }
            db.setTransactionSuccessful();
            result.setCode(0)
                    .setData(count);
            AppLog.info(tag, "save data list success, dataList.size: %d, success count: %d", dataList.size(), count);

        } catch (Exception e) {
            AppLog.error(tag, "save data list exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    @Override
    public ReturnData<List<T>> queryList(long updateTime, int limitCount) {
        ReturnData<List<T>> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] queryColumns = getQueryColumns();
            if (queryColumns == null || queryColumns.length <= 0) {
                AppLog.warn(tag, "invalid queryColumns empty, Do you implemented it?");
                result.setCode(600);
                return result;
            }

            String[] flags = new String[]{String.valueOf(1), String.valueOf(updateTime)};
            String sortOrder = "update_time ASC";
            String limit = String.valueOf(limitCount);
            cursor = db.query(tableName, queryColumns, "sync_state= ? AND update_time> ?",
                    flags, null, null, sortOrder, limit);

            List<T> dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                T data = fromCursor(cursor);
                if (data != null) {
                    dataList.add(data);
                }
            }
            result.setCode(0)
                    .setData(dataList);
            AppLog.debug(tag, "get unsynced data success: count = %d", dataList.size());

        } catch (Exception e) {
            AppLog.error(tag, "get unsynced data exception: %s", e.getMessage());
            result.setCode(601);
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

    @Override
    public ReturnData moveToFolder(long itemId, long parentId) {
        ReturnData result = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("internal_id", parentId);

            String[] flags = new String[]{String.valueOf(itemId)};
            // Matches on the old id, so every row keyed by itemId is moved to parentId together.
            int count = db.update(tableName, values, "internal_id= ? ", flags);
            if (count <= 0) {
                result.setCode(603);
                AppLog.warn(tag, "update internal data_id failed");
                return result;
            }

            // Runs inside the open transaction, so the hook sees the rows under their new id and
            // can still cause a rollback.
            if (!checkInternalIdUpdate(db, itemId, parentId)) {
                result.setCode(603);
                return result;
            }

            db.setTransactionSuccessful();
            result.setCode(0);
            AppLog.info(tag, "update task.data_id count: %d", count);

        } catch (SQLiteConstraintException constraint) {
            AppLog.error(tag, "update internal id constraint exception: %s", constraint.getMessage());

            String[] flags = new String[]{String.valueOf(itemId)};
            db.delete(tableName, "internal_id= ? ", flags);
            // Marking the transaction successful here makes endTransaction in the finally block
            // commit the delete.
            db.setTransactionSuccessful();
            AppLog.info(tag, "delete row at constraint internal_id: %d", itemId);
            result.setCode(601);
        } catch (Exception ex) {
            AppLog.error(tag, "update internal id exception: %s", ex.getMessage());
            result.setCode(601);

        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    @Override
    public ReturnData deleteRelation(long dataId, long deleteTime) {
        ReturnData result = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("sync_state", (byte) 0);
            values.put("action_type", 0);

            String[] flags = new String[]{String.valueOf(dataId), String.valueOf(deleteTime)};
            int count = db.update(tableName, values, "internal_id= ? AND update_time<= ?", flags);
            if (count <= 0) {
                result.setCode(603);
                AppLog.warn(tag, "update sync state failed");
                return result;
            }
            result.setCode(0)
                    .setData(count);
            AppLog.info(tag, "update sync state success, count: %d", count);

        } catch (Exception e) {
            AppLog.error(tag, "update sync state exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    @Override
    public ReturnData deleteById(long dataId) {
        ReturnData result = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] flags = new String[]{String.valueOf(dataId)};
            int count = db.delete(tableName, "internal_id= ?", flags);
            if (count <= 0) {
                result.setCode(603);
                AppLog.warn(tag, "delete data failed");
                return result;
            }
            result.setCode(0)
                    .setData(count);
            AppLog.info(tag, "delete data success, count: %d", count);

        } catch (Exception e) {
            AppLog.error(tag, "delete data exception: %s", e.getMessage());
            result.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return result;
    }

    /**
     * Reads the internal_id of the first row with this uid; absence gives 1012, whereas queryUid
     * reports its own absence as 604.
     */
    public ReturnData<Long> queryInternalId(String uid) {
        ReturnData<Long> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] flags = new String[]{uid};
            String[] column = new String[]{"internal_id"};
            cursor = db.query(tableName, column, "uid=?", flags, null, null, null);

            if (cursor.moveToFirst()) {
                long data = cursor.getLong(0);
                result.setCode(0)
                        .setData(data);
                AppLog.info(tag, "get internal id success, uid = %s, id = %d", uid, data);
            } else {
                result.setCode(1012);
                AppLog.info(tag, "not found internal id by uid = %s", uid);
            }

        } catch (Exception e) {
            AppLog.error(tag, "get internal id exception: %s", e.getMessage());
            result.setCode(601);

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
     * Maps each found uid to its internal_id in one IN query built from joinStrings without
     * selection arguments. Uids without a row are simply absent from the map, and if several rows
     * share a uid, the last one read wins.
     */
    public ReturnData<Map<String, Long>> queryUidMapByUids(String[] uids) {
        ReturnData<Map<String, Long>> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String uidArr = StringUtils2.joinStrings(uids);
            String selection = "uid in (" + uidArr + ")";
            String[] column = new String[]{"uid", "internal_id"};
            cursor = db.query(tableName, column, selection, null, null, null, null);
            Map<String, Long> resultMap = new HashMap<>(cursor.getCount());
            while (cursor.moveToNext()) {
                resultMap.put(cursor.getString(0), cursor.getLong(1));
            }
            result.setCode(0)
                    .setData(resultMap);
            AppLog.info(tag, "get uid by internal id array success, uid.count = %d, internalIdArr = %s", resultMap.size(), uidArr);

        } catch (Exception e) {
            AppLog.error(tag, "get internal id exception: %s", e.getMessage());
            result.setCode(601);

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
     * Reverse of queryInternalId: reads the uid of the first row with this internal_id, returning
     * 604 rather than 1012 when none exists.
     */
    public ReturnData<String> queryUid(long internalId) {
        ReturnData<String> result = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String[] flags = new String[]{String.valueOf(internalId)};
            String[] column = new String[]{"uid"};
            cursor = db.query(tableName, column, "internal_id = ?", flags, null, null, null);

            if (cursor.moveToFirst()) {
                String data = cursor.getString(0);
                result.setCode(0)
                        .setData(data);
                AppLog.info(tag, "get uid success, uid = %s, id = %d", data, internalId);
            } else {
                result.setCode(604);
                AppLog.info(tag, "get uid failed, data empty for internalId: %d", internalId);
            }
        } catch (Exception e) {
            AppLog.error(tag, "get internal id exception: %s", e.getMessage());
            result.setCode(601);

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
     * Maps each found internal_id to its uid in one IN query built from joinLongs. Null or empty
     * input returns 11 before the database is opened. Ids with no row are left out of the map, so
     * callers should check membership rather than the map size.
     */
    public ReturnData<Map<Long, String>> queryUidMapByInternalIds(long[] internalIds) {
        ReturnData<Map<Long, String>> result = new ReturnData<>();
        if (internalIds == null || internalIds.length <= 0) {
            AppLog.warn(tag, "invalid param of internalId empty");
            return result.setCode(11);
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(tag, "unexpected db null");
                result.setCode(602);
                return result;
            }

            String internalIdArr = StringUtils2.joinLongs(internalIds);
            String selection = "internal_id in (" + internalIdArr + ")";
            String[] column = new String[]{"internal_id", "uid"};
            cursor = db.query(tableName, column, selection, null, null, null, null);
            Map<Long, String> resultMap = new HashMap<>(cursor.getCount());
            while (cursor.moveToNext()) {
                resultMap.put(cursor.getLong(0), cursor.getString(1));
            }
            result.setCode(0)
                    .setData(resultMap);
            AppLog.info(tag, "get uid by internal id array success, uid.count = %d, internalIdArr = %s", resultMap.size(), internalIdArr);

        } catch (Exception e) {
            AppLog.error(tag, "get uid by internal id array exception: %s", e.getMessage());
            result.setCode(601);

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

    // 子类可覆盖，返回false时事务不提交
    protected boolean checkInternalIdUpdate(SQLiteDatabase db, long internalId, long targetInternalId) {
        // The default accepts every move, so without an override moveToFolder commits whenever the
        // update touched a row.
        return true;
    }

    /**
     * Must list every column that fromCursor reads; a null or empty array makes each
     * entity-returning query answer 600.
     */
    protected abstract String[] getQueryColumns();

    /**
     * Called with the cursor already on a row. A null return is handled per caller: queryByUids
     * logs and skips it, queryList skips it without logging, and the single-row lookups turn it
     * into code 600.
     */
    protected abstract T fromCursor(Cursor cursor);
}
