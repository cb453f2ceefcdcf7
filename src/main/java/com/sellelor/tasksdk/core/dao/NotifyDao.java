/*
 * Reads and writes notification rows in the notify_msg SQLite table and maps each row to a
 * NotifyInternal through readRow, which depends on the column order in COLUMNS. Every query and
 * write method opens a database from dbHelper and reports its outcome as a ReturnData code: 0 on
 * success, 601 when an exception is caught, 602 when no database is returned, 603 when no row
 * matched a uid, and 11 when a list or map argument is empty. The database is released in finally.
 * Deleting by uid only flags the row and resets sync_state, so the change is picked up as pending
 * sync, while deleting by time range removes rows outright. saveAll and updateUnreadCounts each
 * run their writes inside one transaction.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifyDao extends InternalDao {

    private static final String TAG = "NotifyDao";

    /**
     * The order here must match the index sequence in readRow, which reads by position. Adding a
     * column means appending it both here and in readRow at the same place.
     */
    private static final String[] COLUMNS = new String[]{"uid",
            "internal_id", "data_id", "data_type",
            "data_sub_id", "data_sub_type", "action",
            "msg_type", "data_content", "mf_id",
            "conv_id", "operate_user_id", "operate_user_name",
            "is_deleted", "msg_state", "unread_count",
            "create_time", "update_time", "action_type",
            "sync_state"};

    public NotifyDao(DatabaseHelper dbHelper) {
        // Passes the table name to InternalDao, which exposes it as tableName for the methods
        // below.
        super(dbHelper, "notify_msg");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Reads the 20 columns by position, 0 to 19, so the cursor must come from a query that used
     * COLUMNS or getQueryColumns. The data_id column lands in internalTaskId and mf_id in
     * internalMfId. Small integer columns are narrowed to byte by a cast, and is_deleted becomes
     * true for any nonzero value.
     */
    public NotifyInternal readRow(Cursor cursor) {
        NotifyInternal dataInternal = new NotifyInternal();

        int index = 0;
        dataInternal.uid = cursor.getString(index++);
        dataInternal.internalId = cursor.getLong(index++);
        dataInternal.internalTaskId = cursor.getLong(index++);
        dataInternal.dataType = (byte) cursor.getInt(index++);
        dataInternal.dataSubId = cursor.getLong(index++);
        dataInternal.dataSubType = (byte) cursor.getInt(index++);
        dataInternal.dataAction = (byte) cursor.getInt(index++);
        dataInternal.msgType = (byte) cursor.getInt(index++);
        dataInternal.dataContent = cursor.getString(index++);
        dataInternal.internalMfId = cursor.getLong(index++);
        dataInternal.convId = cursor.getLong(index++);
        dataInternal.operateUserId = cursor.getLong(index++);
        dataInternal.operateUserName = cursor.getString(index++);
        dataInternal.isDeleted = cursor.getInt(index++) != 0;
        dataInternal.msgState = (byte) cursor.getInt(index++);
        dataInternal.unreadCount = cursor.getInt(index++);
        dataInternal.createTime = cursor.getLong(index++);
        dataInternal.updateTime = cursor.getLong(index++);
        // action_type is stored through setAction rather than a direct field assignment.
        dataInternal.setAction((byte) cursor.getInt(index++));
        // This is the last column, so index is not incremented after it.
        dataInternal.syncState = cursor.getInt(index);

        return dataInternal;
    }

    /**
     * 获取Notify列表
     */
    public ReturnData<List<Notify>> getNotifyList(long dataId, int subType, long start, long end,
                                                  int count, boolean asc) {
        ReturnData<List<Notify>> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                // Builds the WHERE clause in pieces and binds each value. For example, dataId=7,
                // subType=0, start=100, end=0 gives "is_deleted = 0 AND data_id = ? AND
                // create_time > ?" with args ["7","100"]. A filter whose value is 0 or less is
                // left out, and both time bounds are exclusive.
                StringBuilder selection = new StringBuilder();
                List<String> args = new ArrayList<>();
                //未删除
                selection.append("is_deleted").append(" = ").append(0);
                selection.append(" AND ").append("data_id").append(" = ?");
                args.add(String.valueOf(dataId));
                if (subType > 0) {
                    selection.append(" AND ").append("data_sub_type").append(" = ?");
                    args.add(String.valueOf(subType));
                }
                if (start > 0) {
                    selection.append(" AND ").append("create_time").append(" > ?");
                    args.add(String.valueOf(start));
                }
                if (end > 0) {
                    selection.append(" AND ").append("create_time").append(" < ?");
                    args.add(String.valueOf(end));
                }
                String orderBy = "create_time" + (asc ? " ASC" : " DESC");
                // A count of 0 or less passes a null limit, which returns every matching row.
                String limit = count > 0 ? String.valueOf(count) : null;
                String[] bindArgs = args.toArray(new String[args.size()]);
                cursor = db.query("notify_msg", COLUMNS, selection.toString(), bindArgs, null,
                        null, orderBy, limit);
                List<Notify> dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    NotifyInternal data = readRow(cursor);
                    // Only this reader converts the stored UTC times to local time. The other
                    // readers return times as stored.
                    data.convertUTCTimeToLocal();
                    // NotifyInternal is added as a Notify, which is the element type the caller
                    // sees.
                    dataList.add(data);
                }
                returnData.setCode(0).setData(dataList);
                AppLog.info(TAG, "get data list success: count = %d", dataList.size());
            } else {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get data list exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 标记删除消息
     */
    @Override
    public ReturnData deleteByUid(String uid) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // This is a soft delete: the row stays in the table. is_deleted is set to 1, and
                // sync_state is reset to 0 with action_type 14, which marks the deletion as a
                // change still to be synced. getNotifyList then hides the row because it filters
                // on is_deleted = 0.
                ContentValues values = new ContentValues();
                values.put("is_deleted", (byte) 1);
                values.put("sync_state", (byte) 0);
                values.put("update_time", DateTimeUtils2.currentMillis());
                values.put("action_type", (byte) 14);
                // String.valueOf turns a null uid into the text "null", which matches no real row
                // and therefore ends in code 603.
                String[] args = new String[]{String.valueOf(uid)};
                int count = db.update(tableName, values, "uid" + "= ?", args);
                // No row updated means the uid was not found, which is reported as 603 rather than
                // as an exception.
                if (count > 0) {
                    returnData.setCode(0).setData(uid);
                    AppLog.info(TAG, "delete data success, uid = %s, count: %d", uid, count);
                } else {
                    returnData.setCode(603);
                    AppLog.warn(TAG, "delete data failed for uid = %s", uid);
                }
            } else {
                AppLog.warn(TAG, "unexpected db null, uid = %s", uid);
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "delete data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 根据时间段删除
     */
    public ReturnData<Integer> deleteByDataIdAndTime(long dataId, long startTime, long endTime) {
        ReturnData<Integer> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                // Physically deletes rows that are not flagged deleted and have sync_state 0.
                // Unlike getNotifyList, both create_time bounds are inclusive. For example,
                // dataId=7, startTime=100, endTime=200 removes rows of data 7 created from 100
                // through 200.
                StringBuilder selection = new StringBuilder();
                selection.append("is_deleted").append(" = ").append(0);
                selection.append(" AND ").append("sync_state").append(" = ").append(0);
                selection.append(" AND ").append("data_id").append(" = ?");
                selection.append(" AND ").append("create_time").append(" >= ?");
                selection.append(" AND ").append("create_time").append(" <= ?");
                String[] args = new String[]{String.valueOf(dataId),
                        String.valueOf(startTime), String.valueOf(endTime)};
                int count = db.delete(this.tableName, selection.toString(), args);
                // Zero deleted rows still returns code 0; the number of removed rows is carried in
                // the data.
                returnData.setCode(0).setData(count);
                AppLog.info(TAG, "delete notify count success: count = %d", count);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "delete notify count exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * overwrite-true 覆盖已有数据
     */
    @Override
    public ReturnData saveAll(List dataList, boolean overwrite) {
        ReturnData<Integer> returnData = new ReturnData<>();
        // An empty list returns code 11 before any database is opened, so no transaction is
        // started.
        if (CollectionUtils.isEmpty(dataList)) {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return returnData.setCode(11).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // 开始一个事务
                db.beginTransaction();
                int saveCount = 0;
                for (Object dataObj : dataList) {
                    // Each element must be a NotifyInternal. Any other type throws here, the catch
                    // returns 601, and because setTransactionSuccessful was never reached,
                    // endTransaction rolls back every write already made in this call.
                    NotifyInternal data = (NotifyInternal) dataObj;
                    //检查是否已经存在
                    String sql = "select " + "uid" + " from " + tableName + " where " + "internal_id" + " = ?";
                    String[] array = new String[]{String.valueOf(data.getDataId())};
                    Cursor cursor = db.rawQuery(sql, array);
                    boolean isExist = cursor.getCount() > 0;
                    cursor.close();
                    if (isExist) {
                        // Without overwrite, an existing row is left untouched and is not counted
                        // in saveCount.
                        if (!overwrite) {
                            AppLog.info(TAG, "data already exist, can't update: %s", data);
                            continue;
                        }
                        // Overwriting only touches a row that has sync_state 0 and is not deleted.
                        // If the existing row does not meet both, zero rows change, and the item
                        // is logged and skipped.
                        String whereClause = "internal_id" + "=? AND " + "sync_state" + "=? AND " + "is_deleted" + "=?";
                        String[] whereArgs = new String[]{String.valueOf(data.getDataId()), String.valueOf(0), String.valueOf(0)};
                        // Updates use dispatchContentValues while inserts use toContentValues, so
                        // the two paths may write different column sets.
                        int count = db.update(tableName, EntityValues.dispatchContentValues(data), whereClause, whereArgs);
                        if (count <= 0) {
                            AppLog.warn(TAG, "update row failed: %s", data);
                            continue;
                        }
                    } else {
                        long count = db.insert(tableName, null, EntityValues.toContentValues(data));
                        // SQLiteDatabase.insert returns -1 on failure, which is checked here.
                        if (count < 0) {
                            AppLog.warn(TAG, "insert row failed : %s", data);
                            continue;
                        }
                    }
                    // saveCount counts only rows actually inserted or updated. For example, with 3
                    // items of which 1 already exists and overwrite is false, the result data is
                    // 2.
                    saveCount++;
                }
                // Marks the transaction successful so that endTransaction in finally commits it.
                // Any exception before this line leaves it unmarked, so it rolls back.
                db.setTransactionSuccessful();
                returnData.setCode(0).setData(saveCount);
                AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), saveCount);
            } else {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                // endTransaction must run before the database is released, which is why both calls
                // sit in finally.
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 获取未同步的消息通知
     */
    public ReturnData<List<NotifyInternal>> getUnsyncedByUids(List<String> uidList) {
        ReturnData<List<NotifyInternal>> returnData = new ReturnData<>();
        if (CollectionUtils.isEmpty(uidList)) {
            AppLog.warn(TAG, "invalid param of uidList empty");
            return returnData.setCode(11);
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                // Selects rows for the given uids whose sync_state is 1. The uids are joined
                // directly into the IN list by StringUtils2.joinList, so only the sync_state value
                // is a bound argument.
                String selection = "sync_state" + "= ?" + " AND " + "uid" + " in (" + StringUtils2.joinList(uidList) + ")";
                String[] args = new String[]{String.valueOf(1)};
                // Rows come back oldest update_time first.
                cursor = db.query(tableName, getQueryColumns(), selection, args, null, null, "update_time" + " ASC", null);
                List<NotifyInternal> dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    NotifyInternal result = readRow(cursor);
                    if (result == null) {
                        continue;
                    }
                    dataList.add(result);
                }
                returnData.setCode(0).setData(dataList);
                AppLog.info(TAG, "get unsynced data success: count = %d", dataList.size());
            } else {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get unsynced data exception: %s, params: %s", e.getMessage(), StringUtils2.joinList(uidList));
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 更新未读数
     */
    public ReturnData updateUnreadCounts(Map<String, Integer> map) {
        ReturnData returnData = new ReturnData();
        // An empty or null map returns 11 without opening the database.
        if (CollectionUtils.isEmpty(map)) {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return returnData.setCode(11).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // 开始一个事务
                db.beginTransaction();
                int saveCount = 0;
                // Each key is matched against the internal_id column, not the uid column, and its
                // value becomes that row's unread_count. Keys that match no row are logged and not
                // counted.
                for (String uid : map.keySet()) {
                    String whereClause = "internal_id" + "= ?";
                    String[] whereArgs = new String[]{uid};
                    ContentValues values = new ContentValues();
                    values.put("unread_count", map.get(uid));
                    // update_time is refreshed, but sync_state is not changed here.
                    values.put("update_time", DateTimeUtils2.currentMillis());
                    int count = db.update(tableName, values, whereClause, whereArgs);
                    if (count <= 0) {
                        AppLog.warn(TAG, "update row failed: %s", uid);
                        continue;
                    }
                    saveCount++;
                }
                // All unread-count updates commit together; an exception before this point rolls
                // all of them back.
                db.setTransactionSuccessful();
                returnData.setCode(0).setData(saveCount);
                AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", map.size(), saveCount);
            } else {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 获取数据
     */
    public ReturnData<List<NotifyInternal>> getByDataId(long dataId) {
        // Calls getByDataIdRange with no range bounds and skips rows whose msg_state is 3 or
        // higher.
        return getByDataIdRange(dataId, 0, 0, true);
    }

    /**
     * 获取数据
     */
    public ReturnData<List<NotifyInternal>> getByDataIdRange(long dataId, long startSeq, long endSeq, boolean bSkipDeletedState) {
        ReturnData<List<NotifyInternal>> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                String selection;
                String[] args;
                StringBuilder sb = new StringBuilder();
                // Capacity 3 covers the most arguments this query can bind: dataId, startSeq and
                // endSeq.
                List<String> paramList = new ArrayList<>(3);
                sb.append("data_id").append("= ?");
                paramList.add(String.valueOf(dataId));

                // When the flag is set, only rows with msg_state below 3 are returned.
                if (bSkipDeletedState) {
                    sb.append(" AND ").append("msg_state").append(" < ").append(3);
                }
                // Both internal_id bounds are inclusive, and a value of 0 or less leaves that
                // bound open. For example, dataId=5, startSeq=10, endSeq=0 with the flag set gives
                // "data_id= ? AND msg_state < 3 AND internal_id>= ?" with args ["5","10"].
                if (startSeq > 0) {
                    sb.append(" AND ").append("internal_id").append(">= ?");
                    paramList.add(String.valueOf(startSeq));
                }
                if (endSeq > 0) {
                    sb.append(" AND ").append("internal_id").append("<= ?");
                    paramList.add(String.valueOf(endSeq));
                }
                selection = sb.toString();
                args = paramList.toArray(new String[paramList.size()]);
                // Results are ordered by update_time ascending, not by internal_id, and their
                // times are not converted to local time.
                cursor = db.query(tableName, getQueryColumns(), selection, args, null, null, "update_time" + " ASC", null);

                List<NotifyInternal> dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    NotifyInternal result = readRow(cursor);
                    if (result == null) {
                        continue;
                    }
                    dataList.add(result);
                }
                returnData.setCode(0).setData(dataList);
                AppLog.info(TAG, "get datalist by taskId success: count = %d", dataList.size());
            } else {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get datalist by taskId exception: %s, taskId: %d, startSeq = %d, endSeq = %d", e.getMessage(), dataId, startSeq, endSeq);
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 获取数据
     */
    public ReturnData<List<NotifyInternal>> getBySeqList(long dataId, long[] seqList, boolean bSkipDeletedState) {
        ReturnData<List<NotifyInternal>> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                String selection;
                String[] args;
                StringBuilder sb = new StringBuilder();
                List<String> paramList = new ArrayList<>(3);
                sb.append("data_id").append("= ?");
                paramList.add(String.valueOf(dataId));

                if (bSkipDeletedState) {
                    sb.append(" AND ").append("msg_state").append(" < ").append(3);
                }
                // The ids are joined into the SQL as literals, so only dataId is bound. When
                // LongArrayUtils reports the array empty, the internal_id filter is dropped and
                // all rows of the data item (subject to the msg_state filter) are returned.
                if (!LongArrayUtils.isEmptyLongArray(seqList)) {
                    String sql = StringUtils2.joinLongs(seqList);
                    sb.append(" AND ").append("internal_id").append(" in (").append(sql).append(")");
                }
                selection = sb.toString();
                args = paramList.toArray(new String[paramList.size()]);
                cursor = db.query(tableName, getQueryColumns(), selection, args, null, null, "update_time" + " ASC", null);

                List<NotifyInternal> dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    NotifyInternal result = readRow(cursor);
                    if (result == null) {
                        continue;
                    }
                    dataList.add(result);
                }
                returnData.setCode(0).setData(dataList);
                AppLog.info(TAG, "get datalist by taskId success: count = %d", dataList.size());
            } else {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get datalist by taskId exception: %s, taskId: %d, seqList = %s", e.getMessage(), dataId, StringUtils2.joinLongs(seqList));
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    /**
     * 通用更新动作，context包含全部更新内容
     */
    @Override
    public ReturnData updateByUid(String uid, ContentValues context, boolean bSynced) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                String[] args = new String[]{String.valueOf(uid)};
                // Reads the current action_type and sync_state first, because the update below
                // depends on them.
                cursor = db.query(tableName, new String[]{"action_type", "sync_state"},
                        "uid" + "= ?", args, null, null, null);
                // An unknown uid returns 603 directly from inside try; finally still closes the
                // cursor and releases the database.
                if (!cursor.moveToFirst()) {
                    returnData.setCode(603);
                    AppLog.warn(TAG, "not found data by uid: %s", uid);
                    return returnData;
                }
                int lastAction = cursor.getInt(0);
                boolean isSynced = cursor.getInt(1) == 1;

                // 尚未同步时, 保留原有动作类型
                if (isSynced) {
                    if (lastAction == 1) {
                        context.remove("action_type");
                    } else if (lastAction == 6 && "task".equals(tableName)) {
                        context.remove("action_type");
                    }
                }

                // 设置同步状态
                if (bSynced) {
                    context.put("sync_state", (byte) 1);
                }

                // 設置更新時間
                context.put("update_time", DateTimeUtils2.currentMillis());
                // The count of updated rows is returned as data. Zero rows updated is reported as
                // 603.
                int count = db.update(tableName, context, "uid" + "= ?", args);
                if (count > 0) {
                    returnData.setCode(0).setData(count);
                    AppLog.info(TAG, "update data success, count: %d", count);
                } else {
                    returnData.setCode(603);
                    AppLog.warn(TAG, "update data failed for uid = %s", uid);
                }
            } else {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return returnData;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        // Hook for InternalDao. It delegates to readRow, so the same positional column-order
        // requirement applies.
        return readRow(cursor);
    }
}
