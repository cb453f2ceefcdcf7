/*
 * Keeps a content-provider table of download and upload rows and links each row to the task
 * managers held by the application. Downloads are stored with type 1 and uploads with type 2, and
 * every account-filtered query adds the current account id. Adding a row inserts it, reads it back
 * through getItemById and hands it to the download or upload manager. Status methods update a row,
 * then re-read it to pass the result on to sync bookkeeping. Every method but getInstance runs
 * inside synchronized(lock), and Java monitors are reentrant, so the methods can call each other
 * while holding it.
 */
package com.velvovik.cloud.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.database.DatabaseColumns.NetInfoColumns;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.io.IOException;

public class NetManager extends LockHolder {

    /**
     * Every cursor read in this class uses a numeric column index, so those numbers depend on this
     * order. Inserting or moving an entry shifts indexes such as 13 for type or 15 for sync and
     * breaks each getInt and getString below.
     */
    public static final String[] PROJECTION = {//
    "_id", // 0
            "uri", // 1
            "_data", // 2
            "lastmodify", // 3
            "mimetype", //4
            "status", // 5
            "title", // 6
            "filehash", // 7
            "current", // 8
            "total", // 9
            "operation", // 10
            "mount_id", // 11
            "server_path", //12
            "type", // 13
            "visible", // 14
            "sync", // 15
            "account", // 16
            "upload_server",// 17
            "upload_session",// 18
            "data_type",// 19
            "file_version",// 20
            "createdateline",//21
            "error_description",//22
            "dialogid"//23
    };

    private NetManager() {

    }

    public static NetManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created when getInstance first touches this class. JVM class initialization
     * makes that creation happen once, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final NetManager instance = new NetManager();
    }

    /**
     * Returns the current account's download rows (type 1) that match the uri and mount, ordered
     * by _id. The mount id is bound as a string argument, and the caller must close the cursor.
     */
    public Cursor queryDownloadsByUriAndMount(Context context, String uri, int mountId) {
        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 1 AND "
                    + "uri"
                    + " = ? AND "
                    + "mount_id"
                    + "= ? ";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, whereClause,
                    new String[]{uri, mountId + ""}, "_id");
            return cursor;
        }
    }

    /**
     * Downloads with status 1 or 3 count as unfinished. Status 1 is the value written when a
     * download is added or marked waiting.
     */
    public Cursor queryUnfinishedDownloads(Context context) {

        synchronized (lock) {
            String selection = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 1 AND ("
                    + "status = 1 OR status = 3)";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, selection, null, "_id");

            return cursor;
        }

    }

    /**
     * Sets only status to 1, leaving current and total as they are.
     */
    public void markDownloadWaiting(Context context, long id) {
        synchronized (lock) {
            final ContentValues values = new ContentValues();
            values.put("status", 1);
            context.getContentResolver()
                    .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);
        }
    }

    /**
     * Stores the final size as current and sets status 4, then re-reads the row. For a type 2 row
     * with a nonzero mount, the file-sync record for server_path is marked synced with the given
     * hash. For any other type, a row with sync 1 gets sync status 3 for its save path.
     */
    public void onDownloadSuccess(Context context, long id, long size, String filehash) {
        synchronized (lock) {

            final ContentValues values = new ContentValues();
            values.put("current", size);
            values.put("status", 4);
            Logger2.logWithTag("NetManager", "set success id:" + id);
            context.getContentResolver()
                    .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);

            // The row is re-read after the update, so type, mount, server_path and sync come from
            // stored values rather than from parameters.
            Cursor cursor = queryItemCursor(id);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(13) == 2) {
                    int mountId = cursor.getInt(11);
                    String dialogId = cursor.getString(23);
                    if (mountId != 0) {
                        String fullPath = cursor.getString(12);
                        FileSyncManager.getInstance().markSyncedWithHash(mountId, fullPath, filehash);
                    } else {
                        TextUtils.isEmpty(dialogId);
                    }
                } else if (cursor.getInt(15) == 1) {
                    // The save path is the stored uri with its first seven characters removed.
                    String savePath = cursor.getString(1).substring(7);
                    SyncManager.updateSyncStatus(savePath, 3);
                }
            }

            cursor.close();
        }


    }

    /**
     * Stores status 5. A type 2 row without a dialog id sets its file-sync entry to
     * UPLOADING_ERROR. Any other row with sync 1 gets sync status 4, so a failure maps to 4 where
     * a success maps to 3.
     */
    public void onDownloadFailed(Context context, long id) {
        synchronized (lock) {
            final ContentValues values = new ContentValues();
            values.put("status", 5);
            context.getContentResolver()
                    .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);
            Cursor cursor = queryItemCursor(id);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(13) == 2) {
                    String dialogId = cursor.getString(23);
                    if (TextUtils.isEmpty(dialogId)) {
                        String fullPath = cursor.getString(12);
                        int mountId = cursor.getInt(11);
                        FileSyncManager.getInstance().setStatus(mountId, fullPath, DatabaseColumns.SyncStatus.UPLOADING_ERROR);
                    }
                } else if (cursor.getInt(15) == 1) {
                    String savePath = cursor.getString(1).substring(7);
                    SyncManager.updateSyncStatus(savePath, 4);
                }

            }
            cursor.close();
        }
    }

    /**
     * Resets progress to 0 and sets status 6. A row with sync 1 has its save path's sync status
     * set back to 1.
     */
    public void markDownloadStopped(Context context, long id) {
        synchronized (lock) {
            final ContentValues values = new ContentValues();
            values.put("current", 0);
            values.put("status", 6);
            context.getContentResolver()
                    .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);
            Cursor cursor = queryItemCursor(id);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(15) == 1) {
                    String savePath = cursor.getString(1).substring(7);
                    SyncManager.updateSyncStatus(savePath, 1);
                }

            }
            cursor.close();

        }
    }

    /**
     * Returns without doing anything when uri is empty. The local file is named by the hash: it
     * goes in the PDF cache when dataType is 2 and in the file cache otherwise, so two tasks with
     * the same hash share one path.
     */
    public void addDownloadTask(Context context, int mountId, String uri, String fileHash, long fileSize, int operation, int dataType, String fileVersion, DownloadTask.ProgressListener progressListener) {

        synchronized (lock) {
            if (TextUtils.isEmpty(uri)) {
                return;
            }

            String localPath = dataType == 2 ? YKConfig.getPdfCachePath(fileHash) : YKConfig.getFileCachePath(fileHash);
            File f = new File(localPath);
            // Parent directories are created first, then any existing file is deleted and an empty
            // one created, so a new download starts from a zero-length file. An IOException here
            // is only printed, and the row is still inserted.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            f.delete();
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String fileName = AppInfo2.getNameFromPath(uri);
            // add new download item to the database
            final ContentValues values = new ContentValues();
            values.put("mount_id", mountId);
            values.put("uri", uri);
            values.put("_data", localPath);
            values.put("title", fileName);
            values.put("mimetype", CustomApplication.getInstance().getFileMimeType(localPath));
            // New rows start at status 1 with current 0, which is what queryUnfinishedDownloads
            // picks up.
            values.put("status", 1);
            values.put("filehash", fileHash);
            values.put("current", 0);
            values.put("total", fileSize);
            values.put("type", 1);
            values.put("operation", operation);
            values.put("data_type", dataType);
            values.put("file_version", fileVersion);
            values.put("account", YKConfig.getAccountId(context));

            Uri contentUri = context.getContentResolver().insert(NetInfoColumns.contentUri, values);

            // The new row id is parsed from the returned uri. It keys both the task manager entry
            // and later calls such as onDownloadSuccess.
            long downloadId = ContentUris.parseId(contentUri);

            // The task is built from the row as getItemById re-reads it, so it sees stored values
            // and column defaults. The last argument 0 is the same index cancelTasks passes when
            // removing download tasks.
            GKApplication.getInstance().getDownLoadManager().addTask(downloadId,
                    new DownloadTask(context, getItemById(downloadId), progressListener), 0);

        }
    }

    /**
     * Returns null when the row does not exist, closing the cursor if one was returned. Values are
     * read by PROJECTION index and passed in the DownloadInfo constructor's order, which differs
     * from the column order. Columns 14, 16, 17, 18 and 22 are not read.
     */
    public DownloadInfo getItemById(long downloadId) {
        synchronized (lock) {
            Cursor cursor = CustomApplication.getInstance().getContentResolver().query(ContentUris.withAppendedId(NetInfoColumns.contentUri, downloadId),
                    PROJECTION, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            long id = cursor.getLong(0);
            String uri = cursor.getString(1);
            String data = cursor.getString(2);
            String mimetype = cursor.getString(4);
            String title = cursor.getString(6);
            int status = cursor.getInt(5);
            int type = cursor.getInt(13);
            long lastModify = cursor.getLong(3);
            String filehash = cursor.getString(7);
            long current = cursor.getLong(8);
            long total = cursor.getLong(9);
            int operation = cursor.getInt(10);
            String fullPath = cursor.getString(12);
            int mount = cursor.getInt(11);
            int sync = cursor.getInt(15);
            String fileversion = cursor.getString(20);
            int createDateline = cursor.getInt(21);
            int dataType = cursor.getInt(19);
            String dialogId = cursor.getString(23);

            DownloadInfo info = new DownloadInfo(id, uri, data, mimetype, title, status, type, lastModify, filehash, current, total, operation, fullPath, mount, sync, fileversion, createDateline, dataType, dialogId);
            cursor.close();
            return info;
        }

    }


    /**
     * Reads one row by id with the full projection. The caller must close the cursor, which is
     * empty when the id no longer exists.
     */
    public Cursor queryItemCursor(long downloadId) {
        synchronized (lock) {
            Cursor cursor = CustomApplication.getInstance().getContentResolver().query(ContentUris.withAppendedId(NetInfoColumns.contentUri, downloadId),
                    PROJECTION, null, null, null);
            return cursor;
        }

    }


    /**
     * A row with status 4 is only flagged visible = 1 and keeps its file. Any other row has its
     * queued tasks cancelled and is deleted. The cursor is closed before the update or delete,
     * because only the status is needed from it.
     */
    public void removeItem(Context context, long id) {
        synchronized (lock) {
            Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                cursor.getInt(15);
                int status = cursor.getInt(5);
                cursor.close();
                if (status == 4) {
                    //不删除文件，只更新此状态，不显示下载历史
                    final ContentValues values = new ContentValues();
                    values.put("visible", 1);
                    context.getContentResolver()
                            .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);

                } else {

                    cancelTasks(id);

                    context.getContentResolver()
                            .delete(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), null, null);
                }
            } else if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Looks up upload rows for this account, path and mount. If any exist, tasks are cancelled for
     * the first row's id only, and then every matching row is deleted with the same where clause.
     * Nothing happens when no row matches.
     */
    public void removeUploadByPath(Context context, String fullPath, int mount) {

        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 2 AND ("
                    + "server_path"
                    + " = ? AND "
                    + "mount_id" + "=" + mount
                    + ")";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, whereClause,
                    new String[]{fullPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    cancelTasks(id);
                    context.getContentResolver().delete(NetInfoColumns.contentUri, whereClause, new String[]{fullPath});
                    Logger2.log("deleteUploadingItem success");
                }
                cursor.close();
            }

        }
    }


    /**
     * Hands the first matching upload to retryUpload instead of deleting it. See retryUpload for
     * what happens to the row.
     */
    public void cancelUploadByPath(Context context, String fullPath, int mount) {
        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 2 AND ("
                    + "server_path"
                    + " = ? AND "
                    + "mount_id" + "=" + mount
                    + ")";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, whereClause,
                    new String[]{fullPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    retryUpload(context, id);
                }
                cursor.close();
            }

        }


    }


    /**
     * Reads the row and removes it with removeItem, which deletes it unless its status is 4. For a
     * type 2 row, a new upload is then queued via addUploadTask with the stored uri, mount, server
     * path, total as size, sync, hash, createdateline and dialog id. Download rows are only
     * removed.
     */
    public void retryUpload(Context context, long id) {
        synchronized (lock) {
            Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                removeItem(context, id);
                if (cursor.getInt(13) == 2) {
                    addUploadTask(context, Uri.parse(cursor.getString(1)), cursor.getInt(11), cursor.getString(12), cursor.getLong(9), cursor.getInt(15), cursor.getString(7), cursor.getLong(21), cursor.getString(23));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Deletes every upload row of the current account whose status is not 4, so only rows written
     * with the success status remain.
     */
    public void clearUnfinishedUploads(Context context) {
        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 2 AND "
                    + "status" + " != " + 4;

            context.getContentResolver().delete(NetInfoColumns.contentUri, whereClause, null);
        }

    }


    /**
     * Adds an upload unless one for the same server path is still active. Only the first existing
     * row by _id is checked. Status 4, 5 or 6 allows a new row; any other status leaves the
     * existing row alone and queues nothing.
     */
    public void addUploadTask(Context context, Uri uri, int mountId, String fullPath, long fileSize, int sync, String filehash, long createDateline, String dialogId) {
        synchronized (lock) {
            if (uri == null) {
                return;
            }

            // The lookup matches server_path only, not mount, so the same path on another mount
            // also counts as an existing upload.
            Cursor cursor = queryUploadsByPath(context, fullPath);

            if (cursor == null) {
                return;
            }

            boolean bAddNew = false;

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(5);
                    //删除状态item，添加新item
                    if (status == 6 || status == 5 || status == 4) {
                        int id = cursor.getInt(0);

                        // With sync 0, the old row goes through removeItem, which only hides a
                        // status 4 row. With any other sync value, only a failed row (status 5) is
                        // removed. Example: sync 1 with an old row at status 4 keeps that row and
                        // still inserts a new one, so two rows share the path.
                        if (sync == 0) {
                            removeItem(context, id);
                        } else {
                            if (status == 5) {
                                removeItem(context, id);
                            }

                        }
                        bAddNew = true;

                    }

                }

            } else {
                bAddNew = true;
            }

            if (bAddNew) {
                final ContentValues values = new ContentValues();
                values.put("uri", uri.toString());
                String localPath = AppInfo2.getNameFromPath(fullPath);
                values.put("_data", localPath);
                values.put("mount_id", mountId);
                values.put("server_path", fullPath);
                values.put("title", localPath);
                values.put("mimetype", CustomApplication.getInstance().getFileMimeType(localPath));// mimeType
                values.put("status", 1);
                values.put("current", 0);
                values.put("total", fileSize);
                values.put("filehash", filehash);
                values.put("type", 2);
                values.put("operation", 0);
                values.put("createdateline", createDateline);
                values.put("account", YKConfig.getAccountId(context));
                values.put("sync", sync);
                values.put("dialogid", dialogId);

                Uri contentUri = context.getContentResolver().insert(NetInfoColumns.contentUri, values);

                long uploadId = ContentUris.parseId(contentUri);

                // sync is passed as the upload manager's third argument, and cancelTasks removes
                // upload tasks under 0 and 1. After queueing, the path is recorded in the mount's
                // compare database through setAddedUploadQueue.
                GKApplication.getInstance().getUploadManager().addTask(uploadId, new UploadRunnable(context, getItemById(uploadId)), sync);
                SQLiteDatabase db = DatabaseHelper.getCompareInstance(context, mountId).getWritableDatabase();
                FileSyncManager.getInstance().setAddedUploadQueue(db, fullPath);
            }
            cursor.close();

        }

    }

    /**
     * Returns the current account's upload rows for the server path, oldest first. addUploadTask
     * relies on this order when it checks only the first row.
     */
    public Cursor queryUploadsByPath(Context context, String fullPath) {
        synchronized (lock) {
            String selection = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + "= 2 AND "
                    + "server_path"
                    + " = ?";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, selection,
                    new String[]{fullPath}, "_id");
            return cursor;
        }

    }

    /**
     * Works like queryUploadsByPath but also requires the mount and the file hash to match.
     */
    public Cursor queryUploadsByPathMountHash(Context context, String fullPath, int mount, String filehash) {
        synchronized (lock) {
            String selection = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + "= 2 AND "
                    + "server_path"
                    + " = ? AND "
                    + "mount_id" + "=" + mount
                    + " AND "
                    + "filehash" + "=?";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, selection,
                    new String[]{fullPath, filehash}, "_id");
            return cursor;
        }

    }

    /**
     * Finds upload rows by dialog id and file hash instead of by path.
     */
    public Cursor queryUploadsByDialogAndHash(Context context, String dialogId, String filehash) {
        synchronized (lock) {
            String selection = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + "= 2 AND "
                    + "dialogid"
                    + " = ? "
                    + " AND "
                    + "filehash" + "=?";

            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, selection,
                    new String[]{dialogId, filehash}, "_id");
            return cursor;
        }

    }

    /**
     * Returns download rows for a uri and data type, with no sort order, so which row comes first
     * is not defined here.
     */
    public Cursor queryDownloadsByUriDataType(Context context, String uri, int dataType) {
        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + "= 1 AND "
                    + "uri"
                    + " = ?"
                    + " AND "
                    + "data_type"
                    + " = "
                    + dataType;
            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, whereClause,
                    new String[]{uri}, null);
            return cursor;

        }

    }

    // 删除指定 uri 与数据类型的下载记录
    public final void removeDownloadsByUriDataType(Context context, String uri, int dataType) {
        synchronized (lock) {
            String whereClause = "account"
                    + " = '"
                    + YKConfig.getAccountId(context)
                    + "' AND "
                    + "type"
                    + " = 1 AND "
                    + "uri"
                    + " = ? AND "
                    + "data_type"
                    + " = "
                    + dataType;
            Cursor cursor = context.getContentResolver().query(NetInfoColumns.contentUri, PROJECTION, whereClause,
                    new String[]{uri}, null);
            // Only the first match's tasks are cancelled, but the delete reuses the where clause
            // and so removes every matching row.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    cancelTasks(id);
                    context.getContentResolver().delete(NetInfoColumns.contentUri, whereClause,
                            new String[]{uri});
                }
                cursor.close();
            }

        }

    }

    /**
     * Writes only the operation column of one row. The status and progress columns are left
     * unchanged.
     */
    public void setOperation(Context context, long id, int operation) {
        synchronized (lock) {
            final ContentValues values = new ContentValues();
            values.put("operation", operation);
            context.getContentResolver()
                    .update(ContentUris.withAppendedId(NetInfoColumns.contentUri, id), values, null, null);
        }

    }

    /**
     * Ids of 0 or below are ignored. The same id is removed from the download manager under 0 and
     * from the upload manager under 0 and 1, so one call covers a row of either type.
     */
    private void cancelTasks(long id) {
        synchronized (lock) {

            if (id > 0) {
                GKApplication.getInstance().getDownLoadManager().removeTask(id, 0);
                GKApplication.getInstance().getUploadManager().removeTask(id, 0);
                GKApplication.getInstance().getUploadManager().removeTask(id, 1);
            }
        }
    }

}
