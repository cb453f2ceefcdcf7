/*
 * Maps smart_manifest rows into SmartManifestInternal entities and lists the non-deleted manifests
 * that match a version and type filter. findLegacyManifests gets a readable database through the
 * shared helper and collects every matching row in ascending update_time order. It returns code 0
 * with the list, which may be empty, 602 when no database is obtained, or 601 on an exception. The
 * cursor and database are released in finally.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;

import java.util.ArrayList;
import java.util.List;

/**
 *  Description : 数据层：smart_manifest 表
 */
public class SmartManifestDao extends InternalDao {
    private static final String TAG = "SmartManifestDao";

    /**
     * Array order fixes the cursor indexes in readRow; a column added here needs its index there
     * as well.
     */
    private static final String[] COLUMNS = {
            "uid",
            "internal_id",
            "smf_name",
            "smf_avatar",
            "creator_id",
            "site_id",
            "order_num",
            "filter_rule",
            "can_create_task",
            "can_show_complete",
            "is_deleted",
            "is_system_default",
            "smf_type",
            "version",
            "create_time",
            "update_time",
            "action_type",
            "sync_state"
    };

    protected SmartManifestDao(DatabaseHelper dbHelper) {
        super(dbHelper, "smart_manifest");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Maps the row by position. The four flag columns (can_create_task, can_show_complete,
     * is_deleted, is_system_default) are true for any nonzero value, and the smf_name and
     * smf_avatar columns fill mfName and mfAvatar.
     */
    protected SmartManifestInternal readRow(Cursor cursor) {
        SmartManifestInternal entity = new SmartManifestInternal();
        entity.uid = cursor.getString(0);
        entity.internalId = cursor.getLong(1);
        entity.mfName = cursor.getString(2);
        entity.mfAvatar = cursor.getString(3);
        entity.creatorId = cursor.getLong(4);
        entity.siteId = cursor.getInt(5);
        entity.orderNum = cursor.getLong(6);
        entity.filterRule = cursor.getString(7);
        entity.canCreateTask = cursor.getInt(8) != 0;
        entity.canShowComplete = cursor.getInt(9) != 0;
        entity.isDeleted = cursor.getInt(10) != 0;
        entity.isSystemDefault = cursor.getInt(11) != 0;
        entity.mfType = cursor.getInt(12);
        entity.version = cursor.getInt(13);
        entity.createTime = cursor.getLong(14);
        entity.updateTime = cursor.getLong(15);
        entity.action = (byte) cursor.getInt(16);
        entity.syncState = cursor.getInt(17);
        return entity;
    }

    @Override
    protected Internal fromCursor(Cursor cursor) {
        return readRow(cursor);
    }

    public ReturnData<List<SmartManifest>> findLegacyManifests() {
        ReturnData<List<SmartManifest>> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return result.setCode(602);
            }

            // Keeps rows whose version is at most 5 and not 0, so 1 through 5 for non-negative
            // versions, and drops smf_type 7 and 8.
            String selection = "is_deleted = 0 AND version <= 5 AND version != 0 AND smf_type != 8 AND smf_type != 7";

            cursor = db.query("smart_manifest", COLUMNS, selection, null,
                    null, null, "update_time ASC");
            List<SmartManifest> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Storing the internal entity in a List<SmartManifest> relies on
                // SmartManifestInternal being a SmartManifest subtype.
                SmartManifestInternal entity = readRow(cursor);
                list.add(entity);
            }
            // Unlike the single-row lookups in MfThirdDao, no match still returns code 0 with an
            // empty list.
            result.setCode(0).setData(list);
            AppLog.info(TAG, "get data list success: count = %d", list.size());
            return result;
        } catch (Exception e) {
            AppLog.error(TAG, "get data list exception: %s", e.getMessage());
            return result.setCode(601);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
    }
}
