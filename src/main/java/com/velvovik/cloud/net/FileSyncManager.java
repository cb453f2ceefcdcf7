/*
 * Keeps the per-mount SQLite table compare_sync in step with server listings and with local upload
 * work, and reads file rows back as FileData objects. The status column decides visibility:
 * DISKDELETE rows are hidden from every listing and lookup here, and rows queued for or in upload
 * are hidden unless a caller asks for them. A local upload runs uploadFile, then saveFile, which
 * writes an UPLOADING row; uploadAllPendingFiles later finds those rows, hands each to CloudApi,
 * and marks it SYNCED or bumps its actlast. syncFileList merges a server listing into the same
 * table. Most methods hold the mount's SyncType lock; the helpers that take a database argument,
 * and markAddedToUploadQueue, do not.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.database.SQLiteUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileSyncManager {

    /**
     * Projection used by most queries here. The cursor reads use the indexes noted beside each
     * name, so reordering or inserting a name shifts every getString and getInt below. Columns
     * written elsewhere in this class (lockname, locktime, lockid, diskversion, actlast, isupdate)
     * are not part of this projection.
     */
    private static final String[] COLUMNS = new String[]{
            "path",//0
            "parent",//1
            "dir",//2
            "filehash",//3
            "filesize",//4
            "uuidhash",//5
            "lasttime",//6
            "lastid",//7
            "lastname",//8
            "version",//9
            "status",//10
            "creatorid",//11
            "creatortime",//12
            "creatorname",//13
            "filename",//14
            "type",//15
            "file_url",//16
            "photo_dateline",//17
            "lock",//18
            "property"//19
    };

    private FileSyncManager() {
    }

    /**
     * Lazy singleton: the JVM builds INSTANCE when InstanceHolder is first touched, which happens
     * on the first call here, and class initialisation makes that creation happen once.
     */
    public static FileSyncManager getInstance() {
        return FileSyncManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final FileSyncManager INSTANCE = new FileSyncManager();
    }

    /**
     * Lists the children of one parent path in a mount, with folders first and then paths in
     * ascending order. When isPlayDel is true, rows queued for upload or uploading are included;
     * syncFileList relies on this so that it can see local uploads when it compares against the
     * server.
     */
    public ArrayList<FileData> listFilesInParent(String parent, int mountId, boolean isPlayDel) {
        // Every database method here synchronizes on the same per-mount object, so a list cannot
        // interleave with a merge or a status write on that mount.
        synchronized (SyncType.getInstance(mountId).getLock()) {
            int uid = CloudApi.getInstance().getMemberId();

            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getReadableDatabase();

            ArrayList<FileData> fileDatas = new ArrayList<>();
            // An unavailable database gives an empty list, not null, so callers can iterate
            // without checking.
            if (db == null || !db.isOpen()) {
                Logger2.debug("sql", "endgetFile");
                return fileDatas;
            }

            // The status values are inlined as enum ordinals. Only parent is bound as an argument.
            // Deleted rows are always excluded. For example, with isPlayDel false, a file whose
            // status is UPLOADING is left out of the result.
            String selection = "parent= ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                    + (isPlayDel ? ""
                            : (" AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                                    + " AND status!=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal()));

            // Rows are sorted with dir descending, so a dir value of 1 (folder) comes before 0,
            // and within each group the rows are ordered by path.
            String order = "dir DESC,path ASC";
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, selection, new String[]{parent}, null, db, order, null);
            // A null cursor also gives an empty list; the query helper is not assumed to throw.
            if (cursor == null) {
                return fileDatas;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileData fileData = new FileData();
                fileData.setFullPath(cursor.getString(0));
                fileData.setParentPath(cursor.getString(1));
                fileData.setDir(cursor.getInt(2));
                fileData.setFileHash(cursor.getString(3));
                fileData.setFileSize(cursor.getLong(4));
                fileData.setHash(cursor.getString(5));
                fileData.setLastDateline(cursor.getLong(6));

                fileData.setLastMemberId(cursor.getInt(7));
                // If the last editor is the signed-in member, the localized "me" string is shown
                // instead of the stored name. Only this listing does that; listFoldersInParent and
                // the single-row lookups return the stored name.
                fileData.setLastMemberName(fileData.getLastMemberId() == uid ? CustomApplication.getInstance().getString(R.string.me) : cursor.getString(8));

                fileData.setCreateMemberId(cursor.getInt(11));
                fileData.setCreateMemberName(cursor.getString(13));
                fileData.setCreateDateline(cursor.getLong(12));
                fileData.setFileName(cursor.getString(14));
                fileData.setMountId(mountId);
                fileData.setLock(cursor.getInt(18));

                fileData.setSyncStatus(cursor.getInt(10));
                fileData.setPropertyJson(cursor.getString(19));

                fileDatas.add(fileData);
                cursor.moveToNext();
            }
            cursor.close();

            Logger2.debug("sql", "endgetFile");

            return fileDatas;
        }
    }

    /**
     * Thin alias that passes isBooker through as the isPlayDel flag, so a true value here also
     * lists queued and uploading rows.
     */
    public ArrayList<FileData> listFilesFromPath(String dirPath, int mountId, boolean isBooker) {
        Logger2.debug("sql", "getFilesFromPath:" + dirPath);
        return listFilesInParent(dirPath, mountId, isBooker);
    }

    /**
     * Folder-only variant of listFilesInParent. It always hides queued and uploading rows and
     * sorts by path alone. The FileData objects it builds carry no lock or sync status, and
     * creator fields are filled but the name is not localized.
     */
    public ArrayList<FileData> listFoldersInParent(String parent, int mountID) {
        synchronized (SyncType.getInstance(mountID).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountID)
                    .getReadableDatabase();

            ArrayList<FileData> fileDatas = new ArrayList<>();
            if (db == null || !db.isOpen()) {
                return fileDatas;
            }

            // dir=1 restricts the rows to folders; the other conditions match the non-isPlayDel
            // branch of listFilesInParent.
            String selection = "parent= ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                    + " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                    + " AND dir=1"
                    + " AND status!=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal();

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, selection, new String[]{parent}, null, db, "path ASC", null);
            if (cursor == null) {
                return fileDatas;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileData fileData = new FileData();
                fileData.setFullPath(cursor.getString(0));
                fileData.setParentPath(cursor.getString(1));
                fileData.setDir(cursor.getInt(2));
                fileData.setFileHash(cursor.getString(3));
                fileData.setFileSize(cursor.getLong(4));
                fileData.setHash(cursor.getString(5));
                fileData.setLastDateline(cursor.getLong(6));
                fileData.setLastMemberId(cursor.getInt(7));
                fileData.setLastMemberName(cursor.getString(8));

                fileData.setCreateMemberId(cursor.getInt(11));
                fileData.setCreateMemberName(cursor.getString(13));
                fileData.setCreateDateline(cursor.getLong(12));
                fileData.setFileName(cursor.getString(14));

                fileData.setPropertyJson(cursor.getString(19));

                fileData.setMountId(mountID);

                fileDatas.add(fileData);
                cursor.moveToNext();
            }
            cursor.close();

            return fileDatas;
        }
    }

    /**
     * Merges a server listing (fileDatas) for one parent into compare_sync and writes local state
     * back into the caller's list. First it splits the local rows into those matched by path and
     * those absent remotely. It then drops remote entries identical to their local row, inserts or
     * updates the remaining ones, and finally deletes or keeps the rows absent remotely. The
     * caller's fileDatas is modified: fields are overwritten and local-only uploads are appended.
     */
    public void syncFileList(ArrayList<FileData> fileDatas, int mountId, String parent) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            // ArrayList.clone is shallow, so the lists share the same FileData objects. Setters
            // called on entries of addTmpDatas therefore change the caller's objects too.
            ArrayList<FileData> addTmpDatas = (ArrayList<FileData>) fileDatas.clone();
            // When the first listed entry is a folder it is taken out of the matching set only.
            // Local rows are not matched against it in the split below, but it stays in
            // fileDatasTmp and is still written.
            if (addTmpDatas.size() > 0 && addTmpDatas.get(0).isFolder()) {
                addTmpDatas.remove(0);
            }
            // isPlayDel is true so that queued and uploading rows take part; the delete loop later
            // keeps them instead of dropping them.
            ArrayList<FileData> folderOrFileDatas = listFilesInParent(parent, mountId, true);

            //与本地文件对比，得到新增文件列表与删除文件列表
            Iterator<FileData> iterFolderOrFiles = folderOrFileDatas.iterator();
            ArrayList<FileData> sameFilesDatas = new ArrayList<>();
            // After this loop, sameFilesDatas holds the local rows that have a remote entry with
            // the same path, and folderOrFileDatas holds only the local rows with none.
            while (iterFolderOrFiles.hasNext()) {
                FileData fileData = iterFolderOrFiles.next();
                for (FileData spData : addTmpDatas) {
                    if (fileData.getDirPath().equals(spData.getDirPath())) {
                        iterFolderOrFiles.remove();
                        sameFilesDatas.add(fileData);
                        break;
                    }
                }
            }
            // fileDatasTmp starts as every remote entry and loses those that equal their local
            // row. What remains are new or changed entries, and only those are written.
            ArrayList<FileData> fileDatasTmp = (ArrayList<FileData>) fileDatas.clone();
            Iterator<FileData> fileDataIterator = fileDatasTmp.iterator();
            while (fileDataIterator.hasNext()) {
                FileData remoteFileData = fileDataIterator.next();
                for (FileData localFileData : sameFilesDatas) {
                    // Six fields must all match for an entry to be skipped. The remote file hash,
                    // uuid hash and property JSON are dereferenced with equals, so they must be
                    // non-null at this point. A differing lock or sync status alone is enough to
                    // rewrite the row.
                    if (remoteFileData
                            .getDirPath()
                            .equals(localFileData.getDirPath())
                            && remoteFileData.getFileHash()
                            .equals(localFileData.getFileHash())
                            && remoteFileData.getLock() == localFileData.getLock()
                            && remoteFileData.getHash()
                            .equals(localFileData.getHash())
                            && remoteFileData
                            .getPropertyJson()
                            .equals(localFileData.getPropertyJson())
                            && remoteFileData.getSyncStatus() == localFileData.getSyncStatus()) {
                        fileDataIterator.remove();
                        break;
                    }
                }
            }

            Logger2.debug("sql", "check insert update delete size" + fileDatas.size());

            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            Cursor itemCursor = null;
            // All inserts, updates and deletes below share one transaction. If anything throws,
            // setTransactionSuccessful is never reached and endTransaction rolls the whole merge
            // back.
            db.beginTransaction();
            try {
                //添加或更新远程文件
                for (FileData fileData : fileDatasTmp) {
                    // Looks up the existing row for each changed remote entry so that its status,
                    // time, hash, size and lock decide between keeping the local row, updating it
                    // and inserting a new one.
                    itemCursor = db.query("compare_sync", new String[]{
                            "status",
                            "lasttime",
                            "filehash",
                            "filesize",
                            "lock"
                    }, "path=?", new String[]{fileData.getDirPath()}, null, null, null);
                    if (itemCursor != null && itemCursor.getCount() != 0) {
                        if (itemCursor.moveToFirst()) {
                            int dbStatus = itemCursor.getInt(0);
                            long dbLastDateline = itemCursor.getLong(1);
                            String filehash = itemCursor.getString(2);
                            long filesize = itemCursor.getLong(3);
                            int dblock = itemCursor.getInt(4);
                            // The local row wins if it is uploading or queued, or if it is newer
                            // and not in UPLOADING_ERROR. For example, a remote lasttime of 100
                            // against a local 200 on a SYNCED row keeps the local row. The same
                            // times on an UPLOADING_ERROR row let the remote entry overwrite it.
                            if (dbStatus == DatabaseColumns.SyncStatus.UPLOADING.ordinal()//正上传
                                    || dbStatus == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()//加入上传队列
                                    || (fileData.getLastDateline() < dbLastDateline
                                    && dbStatus != DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal())) {
                                // In the local-wins case the database is left alone. The local
                                // hash, time, size and lock are copied into the caller's matching
                                // remote entry so that what the caller displays agrees with the
                                // table.
                                for (FileData memFileData : fileDatas) {
                                    if (!memFileData.getDirPath().equals(
                                            fileData.getDirPath())) {
                                        continue;
                                    }
                                    memFileData.setFileHash(filehash);
                                    memFileData.setLastDateline(dbLastDateline);
                                    memFileData.setFileSize(filesize);
                                    memFileData.setLock(dblock);
                                    break;
                                }
                                // Same copy into the shallow clone; its entries are the caller's
                                // objects, so this usually hits the object already updated above.
                                for (FileData memFileData : addTmpDatas) {
                                    if (!memFileData.getDirPath().equals(
                                            fileData.getDirPath())) {
                                        continue;
                                    }
                                    memFileData.setFileHash(filehash);
                                    memFileData.setLastDateline(dbLastDateline);
                                    memFileData.setFileSize(filesize);
                                    memFileData.setLock(dblock);
                                    break;
                                }
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(
                                        "path",
                                        fileData.getDirPath());
                                values.put("parent", fileData.getParentPath());
                                values.put("filename", fileData.getFileName());
                                values.put("dir", fileData.getDir());
                                values.put("filehash",
                                        fileData.getFileHash());
                                values.put("filesize",
                                        fileData.getFileSize());
                                values.put("uuidhash", fileData.getHash());
                                values.put("lasttime", fileData.getLastDateline());
                                // A CACHING row keeps its status while its metadata is refreshed;
                                // any other status becomes REMOTE. Creator fields are not
                                // included, so an update leaves the creator values already in the
                                // row unchanged.
                                if (dbStatus != DatabaseColumns.SyncStatus.CACHING.ordinal()) {
                                    values.put(
                                            "status",
                                            DatabaseColumns.SyncStatus.REMOTE.ordinal());//远端文件
                                }
                                values.put("lastid", fileData.getLastMemberId());
                                values.put("lastname", fileData.getLastMemberName());
                                values.put("lockname", "");
                                values.put("lock", fileData.getLock());
                                values.put("property", fileData.getPropertyJson());
                                db.update("compare_sync", values,
                                        "path= ?",
                                        new String[]{fileData.getDirPath()});

                            }
                        }

                    } else {
                        // A path with no row is inserted as REMOTE with its lock bookkeeping
                        // zeroed, and photo_dateline is seeded from the remote lasttime.
                        ContentValues values = new ContentValues();
                        values.put("path", fileData.getDirPath());
                        values.put("parent", fileData.getParentPath());
                        values.put("filename", fileData.getFileName());
                        values.put("dir", fileData.getDir());
                        values.put("filehash", fileData.getFileHash());
                        values.put("filesize", fileData.getFileSize());
                        values.put("uuidhash", fileData.getHash());
                        values.put("lasttime", fileData.getLastDateline());
                        values.put("lastid", fileData.getLastMemberId());
                        values.put("lastname", fileData.getLastMemberName());

                        values.put("creatortime", fileData.getCreateDateline());
                        values.put("creatorid", fileData.getCreateMemberId());
                        values.put("creatorname", fileData.getCreateMemberName());

                        values.put("lock", fileData.getLock());
                        values.put("locktime", 0);
                        values.put("lockid", 0);
                        values.put("lockname", "");
                        values.put("status", DatabaseColumns.SyncStatus.REMOTE.ordinal());//远端文件
                        values.put("diskversion", 0);
                        values.put("actlast", 0);
                        values.put("photo_dateline", fileData.getLastDateline());
                        values.put("property", fileData.getPropertyJson());

                        db.insert("compare_sync", AppInfo2.join(MountDataBaseManager.fileColumns, ","), values);

                    }
                    if (itemCursor != null) {
                        itemCursor.close();
                    }

                }

                //删除本地文件
                for (FileData folderOrFileData : folderOrFileDatas) {
                    // Local-only rows are deleted unless they are uploading, queued or in
                    // UPLOADING_ERROR. Those three are kept, because the local file has not
                    // reached the server yet.
                    if (folderOrFileData.getSyncStatus() != DatabaseColumns.SyncStatus.UPLOADING.ordinal()
                            && folderOrFileData.getSyncStatus() != DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                            && folderOrFileData.getSyncStatus() != DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal()) {
                        db.delete("compare_sync", "path= ?", new String[]{folderOrFileData.getDirPath()});
                        continue;
                    }

                    boolean isfind = false;

                    //文件正在上传或排队，用本地状态覆盖远程同名文件数据
                    for (FileData mlfile : fileDatas) {
                        if (!mlfile.getDirPath().equals(folderOrFileData.getDirPath())) {
                            continue;
                        } else {
                            mlfile.setSyncStatus(folderOrFileData.getSyncStatus());
                            mlfile.setFileHash(folderOrFileData.getFileHash());
                            mlfile.setFileSize(folderOrFileData.getFileSize());
                            mlfile.setLastDateline(folderOrFileData.getLastDateline());
                            mlfile.setLastMemberId(folderOrFileData.getLastMemberId());
                            mlfile.setLastMemberName(folderOrFileData.getLastMemberName());
                            mlfile.setLock(folderOrFileData.getLock());
                            isfind = true;
                            break;
                        }
                    }

                    // With no same-path entry, the local upload row is appended so the caller
                    // still shows the pending file.
                    if (!isfind) {
                        fileDatas.add(folderOrFileData);
                        addTmpDatas.add(folderOrFileData);
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error("FileDataBaseManager", "addFileList:" + e.getMessage());
            } finally {
                if (itemCursor != null) {
                    itemCursor.close();
                }
                db.endTransaction();
            }
        }
    }

    /**
     * Writes the lock column for one path. When no row has that path, nothing is inserted and
     * nothing changes.
     */
    public void setLock(int mountID, String fullPath, int lock) {
        synchronized (SyncType.getInstance(mountID).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountID).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("lock", lock);

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS,
                    "path = ?", new String[]{fullPath}, null, db, null, null);
            // The existence check reads the full projection even though only the row count is
            // used.
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_sync", values, "path = ?",
                        new String[]{fullPath}, db);
            }
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * 设置状态
     */
    public void setStatus(int mountId, String selection, DatabaseColumns.SyncStatus syncStatus) {
        // Despite its name, selection is the path value; it is bound to path = ?. Only an existing
        // row is updated.
        synchronized (SyncType.getInstance(mountId).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("status", syncStatus.ordinal());

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, "path = ?", new String[]{selection}, null, db, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_sync", values, "path = ?", new String[]{selection}, db);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新文件状态
     */
    public void updateStatus(FileData fileData, DatabaseColumns.SyncStatus syncStatus) {
        // The in-memory status is set before the database write, so the object changes even when
        // setStatus returns early because the database is unavailable.
        fileData.setSyncStatus(syncStatus.ordinal());
        setStatus(fileData.getMountId(), fileData.getDirPath(), syncStatus);
    }

    /**
     * Records a locally created file or folder, stamped with the current member and time. Files
     * become UPLOADING and folders become SYNCED. The row's type and file_url later tell
     * uploadPendingFilesForMount how to find the bytes.
     */
    public void saveFile(FileData fileData) {
        synchronized (SyncType.getInstance(fileData.getMountId()).getLock()) {
            AccountInfoData infoData = CloudApi.getInstance().getAccountInfo();
            String memberName = infoData.getMemberName();
            int memberId = infoData.getMemberId();
            long timeStamp = AppInfo2.getCurrentTime();
            // hasFile ignores DISKDELETE rows, while the cursor below counts any row. A path that
            // exists only as a deleted row therefore gets isupdate 0 but takes the update branch,
            // which revives it with its new status.
            boolean isUpdate = hasFile(fileData.getDirPath(), fileData.getMountId());

            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId())
                    .getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, "path = ?", new String[]{fileData.getDirPath()}, null, db, null, null);
            if (cursor != null) {

                ContentValues values = new ContentValues();
                values.put("path", fileData.getDirPath());
                values.put("parent", fileData.getParentPath());
                values.put("filename", fileData.getFileName());
                values.put("dir", fileData.getDir());
                values.put("filehash", fileData.getFileHash());
                values.put("filesize", fileData.getFileSize());
                values.put("uuidhash", fileData.getHash());
                // lasttime is set to the current time, not to the value in fileData, so a save
                // always counts as the newest local edit.
                values.put("lasttime", timeStamp);
                values.put("lastid", memberId);
                values.put("lastname", memberName);

                // type holds the library-sync flag as 1 or 0 and file_url holds the source path.
                // uploadPendingFilesForMount reads them back as index 15 (sync) and index 16
                // (fileurl).
                values.put("type", fileData.isPinned() ? 1 : 0);
                values.put("file_url", fileData.getDescription());
                // Folders need no upload and are recorded as SYNCED right away. Files are marked
                // UPLOADING so the pending-upload scan picks them up.
                values.put("status", fileData.getDir() == 1 ?
                        DatabaseColumns.SyncStatus.SYNCED.ordinal() : DatabaseColumns.SyncStatus.UPLOADING.ordinal());
                values.put("property", fileData.getPropertyJson());
                values.put("photo_dateline", fileData.getLastAccessTime());
                values.put("isupdate", isUpdate ? 1 : 0);

                // A path with no row gets the creator fields set to the current member and time.
                // Existing rows keep their creator columns because those keys are only added here.
                if (cursor.getCount() == 0) {
                    values.put("creatortime", timeStamp);
                    values.put("creatorid", memberId);
                    values.put("creatorname", memberName);

                    SQLiteUtil.getInstance().insertRow("compare_sync", AppInfo2.join(COLUMNS, ","), values, db);
                } else if (fileData.getDir() != 1) {
                    SQLiteUtil.getInstance().updateRows("compare_sync", values,
                            "path = ?", new String[]{fileData.getDirPath()}, db);
                }
                cursor.close();
            }
        }
    }

    /**
     * Reads the isupdate flag saveFile stored, which is 1 when the path already existed as a
     * non-deleted row at save time. A missing row or an unavailable database gives false.
     */
    public boolean isUpdated(int mountId, String fullPath) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            boolean isUpdate = false;
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return isUpdate;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", new String[]{
                    "isupdate"
            }, "path = ?", new String[]{fullPath}, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    isUpdate = cursor.getInt(0) == 1;
                }
                cursor.close();
            }
            return isUpdate;
        }
    }

    /**
     * Overwrites an existing row with the given metadata and SYNCED status. A path with no row is
     * not inserted.
     */
    public void saveSyncedFile(FileData file) {
        synchronized (SyncType.getInstance(file.getMountId()).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), file.getMountId())
                    .getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, "path = ?", new String[]{file.getDirPath()}, null, db, null, null);
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("path", file.getDirPath());
                values.put("parent", file.getParentPath());
                values.put("filename", file.getFileName());
                values.put("dir", file.getDir());
                values.put("filehash", file.getFileHash());
                values.put("filesize", file.getFileSize());
                values.put("uuidhash", file.getHash());
                values.put("lasttime", file.getLastDateline());
                values.put("lastid", file.getLastMemberId());
                values.put("lastname", file.getLastMemberName());
                // creatortime is taken from the last-edit time, not from getCreateDateline.
                values.put("creatortime", file.getLastDateline());
                values.put("creatorid", file.getCreateMemberId());
                values.put("creatorname", file.getCreateMemberName());
                values.put("type", file.isPinned() ? 1 : 0);

                values.put("status", DatabaseColumns.SyncStatus.SYNCED.ordinal());

                if (cursor.getCount() != 0) {
                    SQLiteUtil.getInstance().updateRows("compare_sync", values, "path = ?", new String[]{file.getDirPath()}, db);
                }
                cursor.close();
            }
        }
    }

    /**
     * 取消上传
     */
    public void cancelUpload(FileData fileData) {
        // Marks the row UPLOAD_CANCELING and removes the path from NetManager's upload queue. The
        // row itself stays, and the status change is what records the cancellation.
        synchronized (SyncType.getInstance(fileData.getMountId()).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getDirPath();
            // The object's status changes even if the database is unavailable and the method
            // returns early.
            fileData.setSyncStatus(DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal());
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("status", DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal());
            SQLiteUtil.getInstance().updateRows("compare_sync", values, "path =  ?", new String[]{fullPath}, db);

            NetManager.getInstance().removeUploadByPath(CustomApplication.getInstance(), fileData.getDirPath(), fileData.getMountId());
        }
    }

    /**
     * Sets the row back to UPLOADING so the pending-upload scan includes it again, then calls
     * NetManager.cancelUploadByPath for the same path and mount.
     */
    public void markUploading(FileData fileData) {
        synchronized (SyncType.getInstance(fileData.getMountId()).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getDirPath();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("status", DatabaseColumns.SyncStatus.UPLOADING.ordinal());
            SQLiteUtil.getInstance().updateRows("compare_sync", values, "path =  ?", new String[]{fullPath}, db);

            NetManager.getInstance().cancelUploadByPath(CustomApplication.getInstance(), fileData.getDirPath(), fileData.getMountId());
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile2(FileData fileData) {
        // Soft delete: the row stays, but its DISKDELETE status hides it from every listing and
        // lookup in this class. For a folder, only its own row changes; child rows keep their
        // status.
        synchronized (SyncType.getInstance(fileData.getMountId()).getLock()) {
            Logger2.debug("operation", "deleteFile(): mountId=>" + fileData.getMountId() + ":fullPath=>" + fileData.getDirPath());
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getDirPath();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("status", DatabaseColumns.SyncStatus.DISKDELETE.ordinal());
            SQLiteUtil.getInstance().updateRows("compare_sync", values, "path =  ?", new String[]{fullPath}, db);

            //如果是文件，从上传队列中清除
            if (fileData.getDir() != 1) {
                NetManager.getInstance().removeUploadByPath(CustomApplication.getInstance(), fileData.getDirPath(), fileData.getMountId());
            }
        }
    }

    /**
     * Moves a row to destialPath, then rewrites the path and parent of every row below the old
     * path by replacing the leading old prefix with the new one.
     */
    public void renameFile2(FileData fileData, String destialPath) {
        synchronized (SyncType.getInstance(fileData.getMountId()).getLock()) {
            Logger2.debug("opration", "renameFile(): mountId=>" + fileData.getMountId() + ":fullPath=>" + fileData.getDirPath()
                    + ":renamepath=>" + destialPath);
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId())
                    .getWritableDatabase();
            String fullPath = fileData.getDirPath();
            if (db == null || !db.isOpen()) {
                return;
            }
            // The values are taken before the quotes are doubled, so the stored path keeps its
            // single quotes as typed. Only the copies inlined into SQL text below are escaped.
            ContentValues values = new ContentValues();
            values.put("path", destialPath);
            values.put("filename", AppInfo2.getFileNameFromPath(destialPath));
            // Each single quote is doubled so the strings can sit inside SQL quoted literals.
            destialPath = destialPath.replace("'", "''");
            fullPath = fullPath.replace("'", "''");
            db.update("compare_sync", values, "path='" + fullPath + "'", null);
            String sql = "update compare_sync set  path = '%s' || substr(path,length('%s')+1,length(path))," +
                    "parent = '%s' || substr(parent,length('%s')+1,length(parent)) where parent='%s' or parent like '%s%%';";
            db.execSQL(String
                    .format(sql, destialPath, fullPath, destialPath, fullPath, fullPath, fullPath));
        }
    }

    /**
     * Stamps actlast with the current time. Because the pending scan orders by actlast ascending,
     * a stamped row moves behind the unstamped ones. It takes no lock itself; its callers in this
     * class hold the mount lock.
     */
    public void updateActLast(SQLiteDatabase db, String path) {
        ContentValues values = new ContentValues();
        values.put("actlast", AppInfo2.getCurrentTime());
        SQLiteUtil.getInstance().updateRows("compare_sync", values, "path= ?", new String[]{path}, db);
    }

    /**
     * Marks a row SYNCED and stores the hash returned by the server as its uuidhash. It takes no
     * lock itself; both callers in this class hold the mount lock.
     */
    public void markSynced(SQLiteDatabase db, String path, String newHash) {
        ContentValues values = new ContentValues();
        values.put("status", DatabaseColumns.SyncStatus.SYNCED.ordinal());
        values.put("uuidhash", newHash);
        SQLiteUtil.getInstance().updateRows("compare_sync", values, "path= ?", new String[]{path}, db);
    }

    /**
     * Locked wrapper around markSynced for callers that do not have a database handle.
     */
    public void markSyncedWithHash(int mountId, String path, String newHash) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(GKApplication.getInstance(), mountId).getWritableDatabase();
            markSynced(db, path, newHash);
        }
    }

    /**
     * 标记文件为跳加入上传队列
     */
    public void markAddedToUploadQueue(FileData fileData) {
        // Sets the in-memory status first, then the row's status, to ADDED_UPLOAD_QUEUE. That
        // status hides the row from the default listings and from both single-row lookups.
        fileData.setSyncStatus(DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());

        SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), fileData.getMountId())
                .getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());
        SQLiteUtil.getInstance().updateRows("compare_sync", values, "path= ?", new String[]{fileData.getDirPath()}, db);
    }

    /**
     * Same status write as markAddedToUploadQueue, on a database handle the caller supplies, and
     * without touching any FileData.
     */
    public void setAddedUploadQueue(SQLiteDatabase db, String path) {
        ContentValues values = new ContentValues();
        values.put("status", DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());
        SQLiteUtil.getInstance().updateRows("compare_sync", values, "path= ?", new String[]{path}, db);
    }

    /**
     * 上传库中所有正在上传的文件
     */

    public void uploadAllPendingFiles() {
        // Runs the pending-upload scan on each matching mount in turn; each call takes only that
        // mount's lock.
        Logger2.debug("upload", "addUploadingFiles");
        MountDataBaseManager mountDataBaseManager = MountDataBaseManager.getInstance();

        // Only mounts with a non-zero orgid and a member type other than BOOKER are scanned.
        for (CompareMount compareMount : mountDataBaseManager.queryMounts("orgid!=0 AND membertype!="
                + CompareMount.MemberType.BOOKER.ordinal(), null)) {
            uploadPendingFilesForMount(compareMount.getMountId());
        }

        Logger2.debug("upload", "end addUploadingFiles");
    }

    /**
     * Works through UPLOADING rows in batches of 50, oldest actlast first. Each handled row is
     * either marked synced or has its actlast bumped, so the next batch moves on to other rows.
     * When a batch is full it recurses: 120 pending rows run as 50, 50, then 20, and the run stops
     * at a batch under 50, or at one holding a library-sync file that waits for Wi-Fi. The mount
     * lock is reentrant for the recursive call.
     */
    private void uploadPendingFilesForMount(int mountId) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId).getWritableDatabase();
            String selection = "status=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal();
            // The query takes a row limit of 50 and orders by actlast ascending, so rows untouched
            // longest come first; this limit is the batch size the recursion below compares
            // against.
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_sync", COLUMNS, selection, null, "50", db, "actlast ASC", null);
            int count = 0;
            boolean waiting = false;
            if (db == null || !db.isOpen()) {
                return;
            }
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
                Logger2.log("mountId" + mountId + " has items " + cursor.getCount() + " to upload");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(0);
                    String filehash = cursor.getString(3);
                    long photoDataline = cursor.getLong(17);
                    long filesize = cursor.getLong(4);
                    // Index 15 is the type column, which saveFile sets to 1 for library-sync
                    // files.
                    int sync = cursor.getInt(15);
                    if (cursor.getInt(2) == 1) {
                        Logger2.debug("upload", "folder add");
                        // Folder rows are created on the server with an empty hash and size 0, not
                        // queued as uploads.
                        FileOperationData result = CloudApi.getInstance().createFileOrFolder(false, mountId, path, "", 0L);
                        // A 200 result marks the row synced. Any other code bumps actlast. A null
                        // result leaves the row unchanged, so it keeps its place at the front of
                        // the ordering.
                        if (result != null) {
                            if (result.getCode() == 200) {
                                markSynced(db, path, result.getHash());
                            } else {//更新更新时间，否则tryupload一直都是同一个
                                updateActLast(db, path);
                            }
                        }
                    } else {
                        String fileurl = cursor.getString(16);
                        Logger2.debug("upload", "uploadLibraryFile ,syn:" + sync + ",filehash:" + filehash
                                + ",fileurl:" + fileurl);
                        CustomApplication app = CustomApplication.getInstance();
                        // Library-sync files are read from their stored source path and are sent
                        // only when the SyncWifi setting is on and Wi-Fi is connected. The stored
                        // photo_dateline goes with them.
                        if (sync == 1) {
                            if (YKConfig.getSyncState(app, "SyncWifi") && AppInfo2.isWifiConnected(app)) {
                                CloudApi.getInstance().enqueueUpload(mountId, path, Uri.parse("file://" + fileurl), filesize, sync, filehash, photoDataline);
                                updateActLast(db, path);
                            } else {
                                // The row is skipped without bumping actlast. Setting waiting also
                                // stops the recursion after this batch, so skipped rows are not
                                // fetched again in a loop.
                                waiting = true;
                            }
                        } else {
                            // Other files are read from the temp cache path built from their file
                            // hash; uploadFile saved the content under that same hash before
                            // writing the row. Their photo date is sent as 0.
                            CloudApi.getInstance().enqueueUpload(mountId, path, Uri.parse("file://" + YKConfig.getTempCachePath(filehash)), filesize, sync, filehash, 0L);
                            updateActLast(db, path);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (count == 50 && !waiting) {
                uploadPendingFilesForMount(mountId);
            }
        }
    }

    /**
     * Convenience overload: compression is on unless the original-upload setting is enabled.
     */
    public boolean uploadFile(Context context, Uri uri, int mountId, String parent, boolean isSyncLibrary, long lastModifyTime, String fileName) {
        return getInstance().uploadFile(context, uri, mountId, parent, isSyncLibrary, lastModifyTime, fileName, !YKConfig.isOriginalUpload(context));
    }

    /**
     * Registers one local file for upload under parent and returns whether a row was written.
     * Library-sync files are referenced where they are. Other files are first copied through
     * SessionFileUtil keyed by their hash, and saveFile then queues them for
     * uploadPendingFilesForMount.
     */
    public boolean uploadFile(Context context, Uri uri, int mountId, String parent, boolean isSyncLibrary, long lastModifyTime, String fileName, boolean isCompress) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            Logger2.debug("upload", "uri:" + uri.toString() + " upFullPath：" + parent);

            String filepath;
            // An empty or null name falls back to the name derived from the URI.
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileNameUtils.getFileName(context, uri);
            }

            // parent is used as a prefix as given, so it must already end with whatever separator
            // the stored paths use; an empty parent means the mount root.
            filepath = parent + fileName;

            // Library-sync imports are not duplicated: a non-deleted row at that path makes the
            // call return false without writing anything.
            if (isSyncLibrary && hasFile(filepath, mountId)) {
                return false;
            }
            // Images to be compressed are decoded and re-saved under the offline temp path, and
            // uri is replaced with that copy. As a result the hash, the size and the description
            // below all describe the re-saved file.
            if (FileNameUtils.isImage(fileName) && isCompress) {
                Bitmap bitmap = AppInfo2.loadBitmap(new File(URLUtil.isFileUrl(uri.toString()) ?
                        uri.getPath() : AppInfo2.getPathFromUri(uri)));
                String tempPath = OfflineCache.getTempPath() + fileName;
                AppInfo2.saveBitmap(bitmap, tempPath);
                uri = Uri.fromFile(new File(tempPath));
            }
            //文件大小及哈希
            FileNameUtils.FileInfo upFileInfo = FileNameUtils.getFileInfo(context, uri);
            String filehash = upFileInfo.hash;
            //写入队列
            FileData fileData = new FileData();
            fileData.setMountId(mountId);
            fileData.setParentPath(parent);
            fileData.setFileName(fileName);
            fileData.setFullPath(filepath);
            fileData.setFileHash(filehash);
            fileData.setFileSize(upFileInfo.size);
            fileData.setPinned(isSyncLibrary);
            fileData.setDescription(uri.getPath());
            // The modify time is divided by 1000, so 1,500,000 becomes 1500.
            fileData.setLastAccessTime(lastModifyTime / 1000);


            String property = "";
            // A file at the root takes the mount's property text, with the permissions key renamed
            // as shown before it is stored.
            if (TextUtils.isEmpty(parent)) {
                property = MountDataBaseManager.getInstance().getMount(mountId).getProperty();
                if (!TextUtils.isEmpty(property)) {
                    property = property.replace("permissions", "permisson");
                }
            } else {//继承父目录的property
                // A file below the root copies its parent folder's property JSON. If the parent
                // row is missing, deleted or queued, getFileByPath returns null and the property
                // stays empty.
                FileData parentFileData = getInstance().getFileByPath(parent, mountId);
                if (parentFileData != null) {
                    property = parentFileData.getPropertyJson();
                }
            }
            fileData.setPropertyJson(property);

            // For library files only the row is written, because the upload reads from the source
            // path. Other files need their content copied first.
            if (isSyncLibrary) {
                saveFile(fileData);
            } else {
                // If the copy fails, the method returns false before any row is written.
                if (!SessionFileUtil.saveUriToFile(context, uri, filehash)) {
                    return false;
                }
                saveFile(fileData);
            }
            return true;
        }
    }

    /**
     * Reports whether a non-deleted row exists at the path; queued and uploading rows count as
     * present. An unavailable database gives false.
     */
    public boolean hasFile(String fullPath, int mountId) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return false;
            }

            Cursor cursor = db.query("compare_sync", COLUMNS, "path = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal(),
                    new String[]{fullPath}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the first row with this uuid hash that is neither deleted nor queued, or null if
     * there is none. Lock, sync status and creator fields are not filled in.
     */
    public FileData getFileByUuidHash(int mountId, String uuidHash) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            FileData fileData = null;
            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return fileData;
            }

            Cursor cursor = db.query("compare_sync", COLUMNS, "uuidhash = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal() +
                    " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal(), new String[]{uuidHash}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    fileData = new FileData();
                    if (cursor.moveToFirst()) {
                        fileData.setFullPath(cursor.getString(0));
                        fileData.setParentPath(cursor.getString(1));
                        fileData.setDir(cursor.getInt(2));
                        fileData.setFileHash(cursor.getString(3));
                        fileData.setFileSize(cursor.getLong(4));
                        fileData.setHash(cursor.getString(5));
                        fileData.setLastDateline(cursor.getLong(6));

                        fileData.setLastMemberId(cursor.getInt(7));
                        fileData.setLastMemberName(cursor.getString(8));

                        fileData.setFileName(cursor.getString(14));

                        fileData.setPropertyJson(cursor.getString(19));

                        fileData.setMountId(mountId);
                        cursor.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return fileData;
        }
    }

    /**
     * Returns the row at this path, or null when it is absent, deleted, queued, or the database is
     * unavailable. Lock is filled in, while sync status and creator fields are not.
     */
    public FileData getFileByPath(String fullPath, int mountId) {
        synchronized (SyncType.getInstance(mountId).getLock()) {
            FileData fileData = null;

            SQLiteDatabase db = DatabaseHelper.getCompareInstance(CustomApplication.getInstance(), mountId)
                    .getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }

            Cursor cursor = db.query("compare_sync", COLUMNS, "path = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal() +
                            " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal(),
                    new String[]{fullPath}, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        fileData = new FileData();
                        fileData.setFullPath(cursor.getString(0));
                        fileData.setParentPath(cursor.getString(1));
                        fileData.setDir(cursor.getInt(2));
                        fileData.setFileHash(cursor.getString(3));
                        fileData.setFileSize(cursor.getLong(4));
                        fileData.setHash(cursor.getString(5));
                        fileData.setLastDateline(cursor.getLong(6));
                        fileData.setLastMemberId(cursor.getInt(7));
                        fileData.setLastMemberName(cursor.getString(8));
                        fileData.setFileName(cursor.getString(14));
                        fileData.setPropertyJson(cursor.getString(19));
                        fileData.setLock(cursor.getInt(18));

                        fileData.setMountId(mountId);
                    }
                }
                cursor.close();
            }

            return fileData;
        }
    }
}
