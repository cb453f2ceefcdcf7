/*
 * Reads rows of the "folder" table into FolderInternal objects and lists the folders that are not
 * deleted. The constructor passes the table name and tag to InternalDao, and the base class gets
 * the column list and row mapping through the overrides here. listFolders opens a readable
 * database, maps each row, and always hands the database back through releaseDatabase.
 * checkInternalIdUpdate repoints mf_mem_relation rows from an old folder id to a new one on a
 * database supplied by the caller.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;

import java.util.ArrayList;
import java.util.List;

public class FolderDao extends InternalDao {

    private static final String TAG = "FolderDao";

    protected FolderDao(DatabaseHelper dbHelper) {
        super(dbHelper, "folder");
        setTag(TAG);
    }

    /**
     * The order here is the contract for readFolder, which reads by position, so adding, removing
     * or reordering a column means changing both together.
     */
    private static final String[] COLUMNS = {
            "uid", "internal_id",
            "folder_name", "folder_type",
            "creator_id", "site_id",
            "order_num", "is_system_default",
            "is_deleted", "create_time",
            "update_time", "action_type",
            "sync_state"
    };

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        return readFolder(cursor);
    }

    /**
     * The cursor must have been queried with COLUMNS in this exact order, or every field after the
     * first mismatch gets the wrong value. Integer flags become true for any nonzero value, so a
     * stored 2 also reads as true.
     */
    public FolderInternal readFolder(Cursor cursor) {
        FolderInternal folder = new FolderInternal();
        int index = 0;
        folder.uid = cursor.getString(index++);
        folder.internalId = cursor.getLong(index++);
        folder.folderName = cursor.getString(index++);
        folder.folderType = cursor.getLong(index++);
        folder.creatorId = cursor.getLong(index++);
        folder.siteId = cursor.getInt(index++);
        folder.orderNum = cursor.getLong(index++);
        folder.isDefault = cursor.getInt(index++) != 0;
        folder.isDeleted = cursor.getInt(index++) != 0;
        folder.createTime = cursor.getLong(index++);
        folder.updateTime = cursor.getLong(index++);
        // Only the low eight bits of action_type are kept, so a stored 200 reads back as -56.
        folder.action = (byte) cursor.getInt(index++);
        folder.syncState = cursor.getInt(index++);
        return folder;
    }

    /**
     * 获取所有（文件夹）数据
     */
    public ReturnData<List<Folder>> listFolders() {
        ReturnData<List<Folder>> ret = new ReturnData<List<Folder>>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = dbHelper.getReadableDatabase();
            // Code 602 means no database could be opened, 601 means any exception was thrown, and
            // 0 means success. Data is set only on success.
            if (database == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            // Keeps only rows that are not soft-deleted and whose folder_type is not 2. Rows come
            // back oldest update first.
            String selection = "is_deleted= 0 AND folder_type!= 2";
            cursor = database.query("folder", COLUMNS, selection, null, null,
                    null, "update_time ASC");
            List<Folder> folders = new ArrayList<>();
            while (cursor.moveToNext()) {
                FolderInternal folder = readFolder(cursor);
                folders.add(folder);
            }
            ret.setCode(0).setData(folders);
            AppLog.info(TAG, "get folder list success: count = %d", folders.size());

        } catch (Exception e) {
            AppLog.error(TAG, "get folder list exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            // The cursor is closed before the database is released, and each is released only if
            // it was obtained, so an early failure in getReadableDatabase skips both.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                dbHelper.releaseDatabase(database);
            }
        }

        return ret;
    }

    @Override
    public boolean checkInternalIdUpdate(SQLiteDatabase database, long oldFolderId, long newFolderId) {
        {
            // The caller owns this database and any transaction around it, so nothing is released
            // here. A count of 0 is normal when no relation pointed at the old id, and the method
            // returns true either way.
            ContentValues values = new ContentValues();
            values.put("folder_id", newFolderId);

            String whereClause = "folder_id= ? ";
            String[] whereArgs = {String.valueOf(oldFolderId)};
            int count = database.update("mf_mem_relation", values, whereClause, whereArgs);
            AppLog.info(TAG, "update mf_mem_relation.folder_id count: %d", count);
        }
        return true;
    }
}
