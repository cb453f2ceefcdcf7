/*
 * Reads and writes plan rows in the SQLite "manifest" table and maps each row into a
 * ManifestInternal. The two list queries build SQL that joins manifest with the member's
 * mf_mem_relation row and its folder. They read the base columns by position through fromCursor
 * and the joined per-member columns by name. saveOrUpdate checks for an existing row by
 * internal_id and then inserts or updates it. checkInternalIdUpdate moves the mf_id references in
 * three related tables when an internal id changes. Each method that opens its own database
 * releases it in finally and reports through ReturnData codes: 0 for success, 601 for an exception
 * and 602 for a null database.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;

public class ManifestDao extends InternalDao<ManifestInternal> {
    private static final String TAG = "ManifestDao";
    /**
     * fromCursor reads these 19 columns by index 0 to 18, so this order must match its read order
     * exactly. The query builders emit these columns first, each prefixed "m.", so fromCursor also
     * works on the joined rows.
     */
    private static final String[] COLUMNS = new String[] {
            "uid", "internal_id", "mf_name", "creator_id",
            "manager_id", "task_order_by", "site_id",
            "is_shared", "is_deleted", "is_system_default",
            "is_archived", "is_used", "mf_type", "relation_type",
            "complete_count", "create_time", "update_time",
            "action_type", "sync_state",
    };

    protected ManifestDao(DatabaseHelper db) {
        // Passes the table name "manifest" to the base class and tags its log output with TAG.
        super(db, "manifest");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    @Override
    public ManifestInternal fromCursor(Cursor cursor) {
        ManifestInternal mf = new ManifestInternal();
        // The index advances once per read, so inserting or reordering a column in COLUMNS without
        // the same change here shifts every later field.
        int i = 0;
        mf.uid = cursor.getString(i++);
        mf.internalId = cursor.getLong(i++);
        mf.mfName = cursor.getString(i++);
        mf.creatorId = cursor.getLong(i++);
        mf.managerId = cursor.getLong(i++);
        mf.taskOrderBy = cursor.getInt(i++);
        mf.siteId = cursor.getInt(i++);
        // Boolean flags are stored as integers, and any nonzero value reads as true.
        mf.isShared = cursor.getInt(i++) != 0;
        mf.isDeleted = cursor.getInt(i++) != 0;
        mf.isSystemDefault = cursor.getInt(i++) != 0;
        mf.isArchived = cursor.getInt(i++) != 0;
        mf.isUsed = cursor.getInt(i++) != 0;
        mf.mfType = cursor.getInt(i++);
        mf.relationType = cursor.getInt(i++);
        mf.completeCount = cursor.getInt(i++);
        mf.createTime = cursor.getLong(i++);
        mf.updateTime = cursor.getLong(i++);
        // action_type is narrowed to a byte, so stored values outside -128..127 wrap, e.g. 300
        // becomes 44.
        mf.action = (byte) cursor.getInt(i++);
        mf.syncState = cursor.getInt(i++);
        return mf;
    }

    public ReturnData<List<Manifest>> queryManifests(long memberId, boolean isArchived) {
        ReturnData<List<Manifest>> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }
            // Only 0 or 1 is passed here, so the archived filter is always applied; buildQuery
            // skips it only for a negative value.
            String query = buildQuery(memberId, null, isArchived ? 1 : 0);
            cursor = db.rawQuery(query, null);
            List<Manifest> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                ManifestInternal mf = fromCursor(cursor);
                // The per-member and folder fields come after the base columns and are read by
                // name, so their position in the select does not matter.
                mf.isNotDisturb = cursor.getInt(cursor.getColumnIndex("is_disturb")) != 0;
                mf.isNewFlag = cursor.getInt(cursor.getColumnIndex("new_flag")) != 0;
                mf.orderNum = cursor.getLong(cursor.getColumnIndex("order_num"));
                mf.internalFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                // f_uid is null when the plan has no folder or its folder is deleted, because the
                // folder is left-joined with is_deleted = 0 in the join condition.
                mf.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                // Runs one extra relation lookup per row while this cursor is still open, fetching
                // the manager's own membership for this plan.
                ReturnData<MfMemInternal> memR = DatabaseHelper.getInstance().getMfMemRelationDao()
                        .getRelation(mf.internalId, mf.managerId);
                // A manager whose relation is deleted or whose memState is nonzero is cleared to 0
                // on the returned plan. A failed lookup only logs and keeps the stored managerId.
                if (memR.isOk() && (memR.getFirstData().isDeleted || memR.getFirstData().memState != 0)) {
                    mf.managerId = 0;
                } else if(!memR.isOk()) {
                    AppLog.warn(TAG, "get mf mem failed");
                }
                data.add(mf);
            }
            // With no matching rows, the result is an empty list with code 0 rather than an error.
            returnData.setCode(0).setData(data);
            AppLog.info(TAG, "get mf list success: count = %d", data.size());
        } catch (Exception ex) {
            AppLog.error(TAG, "get mf list exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally {
            // The cursor is closed before the database is released; on the early 602 return both
            // are null, so nothing is released.
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return returnData;
    }

    //获取文件夹下的计划
    public ReturnData<List<Manifest>> queryManifestsInFolder(long memberId, long folderId) {
        // Unlike queryManifests, this neither clears inactive managers nor filters by archive
        // state or by mf_type.
        ReturnData<List<Manifest>> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }
            // A folderId of 0 or below adds no folder condition, so every plan of the member is
            // returned.
            String query = buildFolderQuery(memberId, folderId);
            cursor = db.rawQuery(query, null);
            List<Manifest> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                ManifestInternal mf = fromCursor(cursor);
                mf.isNotDisturb = cursor.getInt(cursor.getColumnIndex("is_disturb")) != 0;
                mf.isNewFlag = cursor.getInt(cursor.getColumnIndex("new_flag")) != 0;
                mf.orderNum = cursor.getLong(cursor.getColumnIndex("order_num"));
                mf.internalFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                mf.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                data.add(mf);
            }
            returnData.setCode(0).setData(data);
            AppLog.info(TAG, "get mf list success: count = %d", data.size());
        } catch (Exception ex) {
            AppLog.error(TAG, "get mf list exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return returnData;
    }

    /**
     * Upserts by internal id. A new row is inserted with its uid; an existing row is updated in
     * place and keeps the uid already stored.
     */
    @Override
    public ReturnData<ManifestInternal> saveOrUpdate(ManifestInternal data) {
        ReturnData<ManifestInternal> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // The existing row is matched on internal_id against data.getDataId().
            String sql = "select uid from " + tableName +
                    " where internal_id = ?";
            final Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(data.getDataId())});
            boolean found = false;
            // localID holds the uid column of the row that is already stored.
            String localID = null;
            if (cursor.moveToFirst()) {
                localID = cursor.getString(0);
                found = true;
            }
            // The lookup cursor is closed before any write on the same database.
            cursor.close();

            if (!found) { // local not contain, just insert it
                AppLog.info(TAG, "saveOrUpdate");
                ContentValues values = EntityValues.toContentValuesWithUid(data, data.uid);
                // With CONFLICT_FAIL, a constraint clash makes insertWithOnConflict return -1,
                // which falls through to code -1 below.
                long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_FAIL);
                if (id > 0) {
                    returnData.setCode(0).setData(data);
                    AppLog.info(TAG, "saveOrUpdatesuccess, internalId = %s, insertId = %d"
                            , data.getDataId(), id);
                } else {
                    returnData.setCode(-1);
                }
            } else { // local already contain, just update it
                String[] args = { String.valueOf(data.getDataId()) };
                ContentValues values = EntityValues.dispatchContentValues(data);
                // The update is keyed on internal_id again, the same value used by the lookup.
                int affectRowNum = db.update(tableName, values, "internal_id=?", args);
                if (affectRowNum > 0) {
                    data.setLocalID(localID); // make sure old localID not be overridden
                    returnData.setCode(0).setData(data);
                    AppLog.info(TAG, "saveOrUpdate data success: %d", data.getDataId());
                } else {
                    AppLog.warn(TAG, "update row failed: %s", data);
                    // Code 603 means the row was found but the update touched no rows.
                    returnData.setCode(603);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "insert data exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally {
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return returnData;
    }

    /**
     * Works on the caller's database and does not release it; any SQL exception propagates to the
     * caller because there is no try block here.
     */
    @Override
    public boolean checkInternalIdUpdate(SQLiteDatabase db, long oldId, long newId) {
        // result is never changed, so this always returns true; zero updated rows in any table is
        // only logged.
        boolean result = true;
        int count;
        // One ContentValues is reused for all three updates and cleared before each, so it only
        // ever carries mf_id = newId.
        ContentValues values = new ContentValues();

        // update mf_mem_relation foreign key: mf_id
        values.put("mf_id", newId);
        // Each update rewrites every reference whose mf_id equals oldId; the three tables are
        // independent, so their order does not matter.
        count = db.update("mf_mem_relation", values,
                "mf_id= ? ", new String[]{String.valueOf(oldId)});
        AppLog.info(TAG, "update mf_mem_relation.mf_id count: %d", count);

        // task
        values.clear();
        values.put("mf_id", newId);
        count = db.update("task", values,
                "mf_id= ?", new String[]{String.valueOf(oldId)});
        AppLog.info(TAG, "update task.mf_id count: %d", count);

        //mf_third
        values.clear();
        values.put("mf_id", newId);
        count = db.update("mf_third", values,
                "mf_id= ?", new String[]{String.valueOf(oldId)});
        AppLog.info(TAG, "update mf_third.mf_id count: %d", count);
        return result;
    }

    /*
     * select internal_id, uid from manifest where is_system_default = 1 AND mf_type = 2
     */
    public ReturnData<Object> getSystemDefaultId() {
        // Looks up the single system-default plan of mf_type 2.
        ReturnData<Object> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }
            cursor = db.query("manifest", new String[] {"internal_id", "uid"},
                    "is_system_default = 1 AND mf_type = 2", null, null, null, null);
            // If several rows match, only the first one the cursor returns is used.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String uid = cursor.getString(1);
                returnData.setCode(0)
                        .setDataArray(id, uid);
                AppLog.info(TAG, "get internal id success, id = %d", id);
            } else {
                // 1012 signals that no system-default plan row exists.
                returnData.setCode(1012);
                AppLog.info(TAG, "get internal id failed, data empty");
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "get internal id exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return returnData;
    }

    /**
     * Collects the ids of non-deleted, non-archived plans that the member still has a non-deleted
     * relation to.
     */
    public ReturnData<long[]> getMfIdsByMember(long memberId) {
        ReturnData<long[]> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }
            // The constants are concatenated into the text, e.g. "m.is_archived" + '=' + 0 yields
            // "m.is_archived=0", while the member id is bound as a parameter.
            String sql = "select m.internal_id from manifest as m" +
                         " inner join mf_mem_relation as mm" +
                         " on m.internal_id = mm.mf_id" +
                         " where m.is_deleted = " + 0 +
                         " and m.is_archived" + '=' + 0 +
                         " and mm.is_deleted = " + 0 +
                         " and mm.member_id = ?";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(memberId)});
            // The array is sized from the row count before iterating. A plan with two live
            // relations rows for the same member appears twice.
            long[] result = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                result[index ++] = cursor.getLong(0);
            }
            returnData.setCode(0).setData(result);
            // joinLongs is used only to format the id list for the log.
            AppLog.info(TAG, "get mf id array success, result = %s", StringUtils2.joinLongs(result));
        } catch (Exception ex) {
            AppLog.error(TAG, "get mf id array exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbHelper.releaseDatabase(db);
        }
        return returnData;
    }

    /*
     * select m.<columns>, mm.folder_id, mm.is_disturb, mm.new_flag, mm.order_num, mm.mem_state,
     * f.uid as f_uid
     * from manifest as m
     * inner join mf_mem_relation as mm
     * on m.internal_id = mm.mf_id
     * left join folder as f
     * on mm.folder_id = f.internal_id and f.is_deleted = 0
     * where m.is_deleted = 0
     * and mm.is_deleted = 0 and mm.member_id = <member id>
     * [and m.internal_id in (id1, id2, id3....)]
     * [and m.is_archived = 0/1]
     * and m.mf_type != 3
     * order by m.create_time asc
     */
    private String buildQuery(long mmId, long[] mfIds, int isArchived) {
        // Puts the base columns first in COLUMNS order so fromCursor's fixed indices stay valid,
        // followed by the per-member columns and the folder uid.
        StringBuilder builder = new StringBuilder();
        builder.append("select ");
        // Every base column ends with a comma because the extra columns always follow; the last
        // extra, f_uid, has none.
        for(String column : COLUMNS) {
            builder.append(" m.").append(column).append(",");
        }
        builder.append(" mm.").append("folder_id").append(",");
        builder.append(" mm.").append("is_disturb").append(",");
        builder.append(" mm.").append("new_flag").append(",");
        builder.append(" mm.").append("order_num").append(",");
        builder.append(" mm.").append("mem_state").append(",");
        builder.append(" f.").append("uid").append(" as f_uid");
        // The folder's is_deleted check sits in the join condition, not in WHERE, so plans with a
        // missing or deleted folder are still returned with null f_uid. mmId is a long, so only
        // digits enter the SQL.
        builder.append(" from ").append("manifest").append(" as m")
                .append(" inner join ").append("mf_mem_relation").append(" as mm")
                .append(" on m.").append("internal_id")
                .append(" = ")
                .append("mm.").append("mf_id")
                .append(" left join ").append("folder")
                .append(" as f ")
                .append(" on mm.").append("folder_id").append(" = f.").append("internal_id")
                .append(" and f.").append("is_deleted").append(" = ").append(0)
                .append(" where m.").append("is_deleted").append(" = ").append(0)
                .append(" and mm.").append("is_deleted").append(" = ").append(0)
                .append(" and mm.").append("member_id").append(" = ").append(mmId);

        // A null or empty mfIds adds no id restriction; queryManifests passes null.
        if (mfIds != null && mfIds.length > 0) {
            builder.append(" and m.").append("internal_id")
                    .append(" in (").append(StringUtils2.joinLongs(mfIds)).append(")");
        }
        // A negative isArchived returns both archived and unarchived plans.
        if (isArchived >= 0) {
            builder.append(" and m.").append("is_archived").append(" = ").append(isArchived);
        }
        // Rows with mf_type 3 are always excluded from this list.
        builder.append(" and m.").append("mf_type").append(" != ").append(3);
        // Results are ordered oldest-created first.
        builder.append(" order by ").append("m.").append("create_time").append(" ASC");
        return builder.toString();
    }

    private String buildFolderQuery(long mmId, long folderId) {
        // Builds the same join as buildQuery but without mem_state, the archive filter or the
        // mf_type filter.
        StringBuilder builder = new StringBuilder();
        builder.append("select ");
        for(String column : COLUMNS) {
            builder.append(" m.").append(column).append(",");
        }
        builder.append(" mm.").append("folder_id").append(",");
        builder.append(" mm.").append("is_disturb").append(",");
        builder.append(" mm.").append("new_flag").append(",");
        builder.append(" mm.").append("order_num").append(",");
        builder.append(" f.").append("uid").append(" as f_uid");
        builder.append(" from ").append("manifest").append(" as m")
                .append(" inner join ").append("mf_mem_relation").append(" as mm")
                .append(" on m.").append("internal_id")
                .append(" = ")
                .append("mm.").append("mf_id")
                .append(" left join ").append("folder")
                .append(" as f ")
                .append(" on mm.").append("folder_id").append(" = f.").append("internal_id")
                .append(" and f.").append("is_deleted").append(" = ").append(0)
                .append(" where m.").append("is_deleted").append(" = ").append(0)
                .append(" and mm.").append("is_deleted").append(" = ").append(0)
                .append(" and mm.").append("member_id").append(" = ").append(mmId);

        // Because the folder is left-joined, filtering on f.internal_id here also drops plans
        // whose folder is missing or deleted. For example, folderId 7 keeps only plans whose
        // member row points at live folder 7.
        if (folderId > 0) {
            builder.append(" and f.").append("internal_id").append(" = ").append(folderId);
        }
        builder.append(" order by ").append("m.").append("create_time").append(" ASC");
        return builder.toString();
    }
}
