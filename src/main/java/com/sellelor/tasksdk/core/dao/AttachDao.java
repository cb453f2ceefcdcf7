/*
 * Reads and deletes file attachment rows in the attach table. The class builds on InternalDao with
 * table "attach": it supplies COLUMNS through getQueryColumns and turns rows into AttachInternal
 * through fromCursor, which delegates to parseCursor. parseCursor reads by column position, so the
 * order of COLUMNS ties every query here to the parser. queryPage fetches a task's non-deleted
 * attachments a page at a time and countByTask counts them. deleteByTime removes a task's
 * non-deleted, non-temporary rows with sync_state 0 inside a creation-time range.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;

import java.util.ArrayList;
import java.util.List;

public class AttachDao extends InternalDao {
    private static final String TAG = "AttachDao";

    /**
     * Order matters: parseCursor reads index 0 as uid through index 19 as sync_state, so adding,
     * removing or reordering a name here shifts every field it fills.
     */
    private static final String[] COLUMNS = {
            "uid",
            "internal_id",
            "file_name",
            "file_thumb",
            "file_thumb_type",
            "content_type",
            "file_url",
            "file_duration",
            "file_size",
            "file_type",
            "file_suffix",
            "file_owner",
            "file_owner_name",

            "is_deleted",
            "is_temp",
            "task_id",
            "create_time",
            "update_time",
            "action_type",
            "sync_state"
    };

    /**
     * Hands each row to parseCursor, so code working through the Internal type gets AttachInternal
     * objects.
     */
    @Override
    public Internal fromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    public AttachDao(DatabaseHelper helper) {
        // queryPage below names the table "attach" directly, so a rename must change both places.
        super(helper, "attach");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Expects a cursor positioned on a row that was queried with COLUMNS in that order. Byte
     * fields are narrowed with a cast, so stored values outside -128..127 wrap. The flags become
     * true for any non-zero value, and the task_id column lands in internalTaskId.
     */
    public AttachInternal parseCursor(Cursor cursor) {
        AttachInternal entity = new AttachInternal();

        entity.uid = cursor.getString(0);
        entity.internalId = cursor.getLong(1);
        entity.fileName = cursor.getString(2);
        entity.fileThumb = cursor.getString(3);
        entity.fileThumbType = (byte) cursor.getInt(4);
        entity.contentType = (byte) cursor.getInt(5);
        entity.fileUrl = cursor.getString(6);
        entity.fileDuration = cursor.getInt(7);
        entity.fileSize = cursor.getLong(8);
        entity.fileType = (byte) cursor.getInt(9);
        entity.fileSuffix = cursor.getString(10);
        entity.fileOwner = cursor.getLong(11);
        entity.fileOwnerName = cursor.getString(12);

        entity.isDeleted = cursor.getInt(13) != 0;
        entity.isTemp = cursor.getInt(14) != 0;
        entity.internalTaskId = cursor.getLong(15);

        entity.createTime = cursor.getLong(16);
        entity.updateTime = cursor.getLong(17);

        entity.action = (byte) cursor.getInt(18);
        entity.syncState = cursor.getInt(19);
        return entity;
    }

    public ReturnData<List<Attach>> queryPage(long taskId, int pageIndex, int pageSize) {
        ReturnData<List<Attach>> rData = new ReturnData<>();
        List<Attach> dataList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("is_deleted").append(" = ").append(0);
                whereClause.append(" AND ");
                whereClause.append("task_id").append(" = ?");
                List<String> args = new ArrayList<>();
                args.add(String.valueOf(taskId));

                // Page numbers start at 1, and zero or a negative index becomes the first page.
                // The limit string is "offset,count": pageIndex 3 with pageSize 20 gives "40,20",
                // which skips 40 rows and returns the next 20 in newest-first order.
                pageIndex = pageIndex <= 0 ? 1 : pageIndex;
                String limit = ((pageIndex - 1) * pageSize) + "," + pageSize;

                cursor = db.query("attach", COLUMNS, whereClause.toString(), args.toArray(new String[0]), null, null,
                        "create_time DESC", limit);
                // The list is created only after the query returns. On failure the result carries
                // an error code and no data; a success with no matching rows yields an empty list.
                dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AttachInternal entity = parseCursor(cursor);
                    // Each row passes through convertUTCTimeToLocal before it is returned, so
                    // callers get the times as adjusted by that call rather than the raw stored
                    // values.
                    entity.convertUTCTimeToLocal();
                    dataList.add(entity);
                }

                rData.setCode(0).setData(dataList);
                AppLog.info(TAG, "get data list success: count = %d", dataList.size());
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "get data list exception: %s", ex.getMessage());
            // Exceptions here report 601, while AtMsgDao reports 603 for the same case.
            rData.setCode(601);
        } finally {
            // The cursor is closed before the database is released. Both null checks cover an
            // exception thrown before either variable was assigned.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rData;
    }

    /**
     * Get count by taskId
     */
    public ReturnData<Integer> countByTask(long taskId) {
        ReturnData<Integer> rData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("is_deleted").append(" = ").append(0);
                whereClause.append(" AND ");
                whereClause.append("task_id").append(" = ?");
                String[] whereArgs = {String.valueOf(taskId)};

                // count(*) without grouping yields a single row; the moveToFirst check keeps
                // entityCount at 0 if no row comes back.
                cursor = db.query(tableName, new String[]{"count(*)"}, whereClause.toString(), whereArgs,
                        null, null, null, null);
                int entityCount = 0;
                if (cursor.moveToFirst()) {
                    entityCount = cursor.getInt(0);
                }
                rData.setCode(0).setData(entityCount);
                AppLog.info(TAG, "get attach count success: count = %d", entityCount);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "get attach count exception: %s", ex.getMessage());
            rData.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rData;
    }

    /**
     * delete attach by time.
     */
    public ReturnData<Integer> deleteByTime(long taskId, long startTime, long endTime) {
        ReturnData<Integer> rData = new ReturnData<>();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                //delete attach
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("is_deleted").append(" = ").append(0);
                whereClause.append(" AND ");
                whereClause.append("sync_state").append(" = ").append(0);
                whereClause.append(" AND ");
                whereClause.append("task_id").append(" = ?");
                whereClause.append(" AND ");
                whereClause.append("is_temp").append(" = ").append(0);
                whereClause.append(" AND ");
                whereClause.append("create_time").append(" >= ?");
                whereClause.append(" AND ");
                whereClause.append("create_time").append(" <= ?");

                String[] whereArgs = new String[]{String.valueOf(taskId), String.valueOf(startTime), String.valueOf(endTime)};
                int affectNumData = db.delete(tableName, whereClause.toString(), whereArgs);
                rData.setCode(0).setData(affectNumData);
                AppLog.info(TAG, "delete attach by time success: count = %d", affectNumData);
            } else {
                AppLog.warn(TAG, "unexpected db null");
                rData.setCode(602);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "delete attach by time exception: %s", ex.getMessage());
            rData.setCode(601);
        } finally {
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return rData;
    }

}
