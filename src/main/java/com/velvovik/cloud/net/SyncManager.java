/*
 * Records local media files in the "file_sync" SQLite table and hands new or changed ones to
 * FileSyncManager for upload. addSyncFileToDB2 reads the sync mount and directories from YKConfig
 * and asks the video, image and music loaders for items, passing getLastDateline(). For each image
 * it calls saveSyncFile, which inserts or updates the row keyed by uriPath and then queues an
 * upload. lastDateline and syncRootPath are static caches, filled lazily from the table and from
 * YKConfig. Every SQL string is built with values quoted by sqlValue.
 */
package com.velvovik.cloud.net;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.database.SQLiteUtil;
import com.velvovik.cloud.provider.AudioFileLoader;
import com.velvovik.cloud.provider.ImageFileLoader;
import com.velvovik.cloud.provider.VideoFileLoader;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.data.ImageItem;
import com.velvovik.library.data.MovieItem;
import com.velvovik.library.data.MusicItem;
import com.velvovik.library.util.Logger2;

import java.util.List;

public class SyncManager {
    /**
     * Zero marks "not loaded yet", so getLastDateline queries the table. If the newest stored
     * dateline is itself 0, the table is queried again on every call.
     */
    private static long lastDateline = 0;
    /**
     * The empty string marks "not loaded yet" for getSyncRootPath.
     */
    public static String syncRootPath = "";

    // Quotes a value as an SQL string literal, escaping single quotes
    private static String sqlValue(String value) {
        // For example, O'Neil becomes 'O''Neil'. A null value passes through
        // String.valueOf(Object) and is stored as the text 'null', not as SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static Cursor queryByUriPath(String uriPath) {
        DatabaseHelper dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
        SQLiteDatabase dbrr = dbHelper.getReadableDatabase();

        // Returns at most one row ("1" is the limit) with all columns. The caller must close the
        // cursor. saveSyncFile reads columns from it by position, so it depends on the table's
        // column order.
        Cursor cursor = SQLiteUtil.getInstance().queryRows("file_sync", null, "uriPath=" + sqlValue(uriPath), null, "1", dbrr, null, null);
        return cursor;
    }

    public static long queryLatestDateline() {
        DatabaseHelper dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
        SQLiteDatabase dbrr = dbHelper.getReadableDatabase();
        // With descending order and a limit of 1, the single row holds the largest dateline. A
        // null cursor or an empty table yields 0.
        Cursor cursor = SQLiteUtil.getInstance().queryRows("file_sync", new String[]{"dateline"}, null, null, "1", dbrr, "dateline DESC", null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            int dateline = cursor.getInt(cursor.getColumnIndexOrThrow("dateline"));
            cursor.close();
            return dateline;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
    }

    public static void updateSyncStatus(String uriPath, int status) {
        DatabaseHelper dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If no row matches uriPath, the update changes nothing and no row is created.
        String sql = "update file_sync set status=" + status + " where uriPath=" + sqlValue(uriPath);
        SQLiteUtil.getInstance().execSql(sql, db);
    }

    public static String getSyncRootPath() {
        // YKConfig is read only while the cache is empty. After that, the first value is kept for
        // the life of the process.
        if (TextUtils.isEmpty(syncRootPath)) {
            syncRootPath = YKConfig.getSyncPath();
        }

        return syncRootPath;
    }

    public static void saveSyncFile(String path, String uriPath, String fileDate, long fileSize, long dateline, int mountId) {
        Cursor cursor;
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        String sql;

        // Rows are keyed by uriPath, so a null one is ignored before any database access.
        if (uriPath == null) return;
        Logger2.debug("addSyncInfo:" + uriPath);
        // There are three outcomes. An existing row with the same size and date is left alone. An
        // existing row that differs is updated and its file uploaded again. If there is no row, or
        // the cursor is null, a row is inserted and the file uploaded.
        if ((cursor = queryByUriPath(uriPath)) != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Column 5 holds the stored size and column 4 the stored date. Example: stored
                // 2048 and date D, incoming 2048 and D (or a null date) returns early. Incoming
                // 4096 falls through to the update.
                long size = cursor.getLong(5);
                if (size == fileSize) {
                    String date = cursor.getString(4); //filedate
                    // When the sizes match, a null incoming fileDate counts as a match, so then
                    // only the size decides.
                    if (fileDate == null || date.equals(fileDate)) {
                        cursor.close();
                        return;
                    }
                }

                cursor.close();
                dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
                db = dbHelper.getWritableDatabase();
                // The update rewrites path, filedate, filesize and dateline but leaves status as
                // it was.
                sql = "update file_sync set path=" + sqlValue(path) + ", filedate=" + sqlValue(fileDate) + ", filesize=" + fileSize + ",dateline=" + dateline + " where uriPath=" + sqlValue(uriPath);
                SQLiteUtil.getInstance().execSql(sql, db);
                FileSyncManager.getInstance().uploadFile(CustomApplication.getInstance(), Uri.parse("file://" + uriPath), mountId, YKConfig.getSyncPath() + "/", true, dateline, "");

            } else {
                cursor.close();
                dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
                db = dbHelper.getWritableDatabase();
                // A newly seen file always starts with status 0.
                sql = "insert into file_sync (uripath,path,filedate,filesize,status,dateline) VALUES (" + sqlValue(uriPath) + "," + sqlValue(path)
                        + "," + sqlValue(fileDate) + "," + fileSize + ",0," + dateline + ")";
                SQLiteUtil.getInstance().execSql(sql, db);
                FileSyncManager.getInstance().uploadFile(CustomApplication.getInstance(), Uri.parse("file://" + uriPath), mountId, YKConfig.getSyncPath() + "/", true, dateline, "");
            }
        } else {
            // A null cursor is handled like "no row": the file is inserted and uploaded.
            dbHelper = DatabaseHelper.getFileSyncInstance(CustomApplication.getInstance());
            db = dbHelper.getWritableDatabase();
            sql = "insert into file_sync (uripath,path,filedate,filesize,status,dateline) VALUES (" + sqlValue(uriPath) + "," + sqlValue(path)
                    + "," + sqlValue(fileDate) + "," + fileSize + ",0," + dateline + ")";
            SQLiteUtil.getInstance().execSql(sql, db);
            FileSyncManager.getInstance().uploadFile(CustomApplication.getInstance(), Uri.parse("file://" + uriPath), mountId, YKConfig.getSyncPath() + "/", true, dateline, "");
        }
    }

    public static long getLastDateline() {
        // Loaded lazily. After the image scan in addSyncFileToDB2 assigns it, later calls return
        // that value without a query.
        if (lastDateline == 0) {
            lastDateline = queryLatestDateline();
        }

        return lastDateline;
    }

    public static void addSyncFileToDB2() {
        try {
            CustomApplication context = CustomApplication.getInstance();
            int mountId = YKConfig.getSyncMountId(context);

            // A mount id of zero or less stops the scan before any loader runs.
            if (mountId > 0) {
                String path = YKConfig.getSyncDirs(context);
                Logger2.debug("addSyncFileToDB:" + mountId + ":" + path);
                if (path == null || path.length() == 0) {
                    return;
                }

                if (YKConfig.getSyncState(context, "SyncMovie")) {
                    VideoFileLoader videoLoader = new VideoFileLoader(context);
                    List<MovieItem> movieItems = (List<MovieItem>) videoLoader.query2(path, ":", getLastDateline());
                    if (!movieItems.isEmpty()) {
                        for (MovieItem item : movieItems) {
                            // isSynced is checked again before each item. Once it returns false,
                            // the rest of that media type's list is skipped.
                            if (YKConfig.isSynced(context)) {
                                //TODO  上传
                            } else {
                                break;
                            }
                        }
                    }
                }

                if (YKConfig.getSyncState(context, "SyncImage")) {
                    Logger2.debug("SP_SYNC_KEY_IMAGE:true");
                    ImageFileLoader imageLoader = new ImageFileLoader(context);
                    List<ImageItem> imageItems = (List<ImageItem>) imageLoader.query2(path, ":", getLastDateline());
                    if (!imageItems.isEmpty()) {
                        for (ImageItem item : imageItems) {
                            if (YKConfig.isSynced(context)) {
                                // Each image is recorded under the cached sync root path, with its
                                // own size, date and dateline.
                                saveSyncFile(SyncManager.getSyncRootPath(), item.getUriPath(), item.getFileDate(), item.getFileSize(), item.getDateline(), mountId);
                            } else {
                                break;
                            }
                        }

                        // The first list item's dateline is stored even if the loop stopped early
                        // on isSynced. The music query below already receives this new value
                        // through getLastDateline().
                        lastDateline = imageItems.get(0).getDateline();
                        Logger2.debug("mDateline:" + lastDateline);
                    }
                }

                if (YKConfig.getSyncState(context, "SyncMusic")) {
                    AudioFileLoader audioLoader = new AudioFileLoader(context);
                    List<MusicItem> musicItems = (List<MusicItem>) audioLoader.query2(path, ":", getLastDateline());
                    if (!musicItems.isEmpty()) {
                        for (MusicItem item : musicItems) {
                            if (YKConfig.isSynced(context)) {
                                //TODO  上传
                            } else {
                                break;
                            }
                        }

                    }
                }

            }
        } catch (Exception ex) {
            // Any exception, from a loader or the database, ends the scan and is only logged. Rows
            // and uploads already done stay in place.
            Logger2.error("SyncManager", "addSyncFileToDB(): error:" + ex.getMessage());
        }
    }
}
