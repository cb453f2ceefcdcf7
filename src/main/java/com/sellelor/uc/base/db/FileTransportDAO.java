/*
 * Stores and reads file transfer records in the file_transport table of the database reached
 * through the shared DBHelper. Each public method that reaches the database gets one from
 * dbHelper, checks that it is non-null and passes ensureUnlocked, runs one query or write, and
 * releases it in a finally block, closing any cursor first. Rows are found either by sender task
 * id and sender user id or by receiver task id and receiver user id. putFTInfoValues and
 * readFTInfo map between FTInfo fields and table columns, and readFTInfo depends on the column
 * order in columnNames. Results come back as ReturnMessage error codes, as a bare state number, or
 * only as log lines.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.log.LogUtil;

public class FileTransportDAO
{
    /**
     * Shared instance from DBHelper.getInstance; no database is kept open between calls, each
     * method gets one from this helper and hands it back with releaseDatabase.
     */
    private DBHelper dbHelper = null;

    private static final String insertSql = "insert into file_transport(send_taskid,receive_taskid,send_userid,"
            + "receive_userid,file_name,file_size,file_md5,is_zip,"
            + "local_save_path,transport_state,invite_state,msg_local_key) values(?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * transport_state is selected first, so it sits at index 0, where queryFTState reads it; the
     * two placeholders take the sender task id and then the sender user id.
     */
    private static final String queryStateSql = "select transport_state, invite_state from file_transport where send_taskid=? and "
            + "send_userid=?";
    /**
     * Projection for querySendFTInfo and queryReceiveFTInfo. readFTInfo reads the cursor by
     * position, so this order must match its indexes 0 to 11; for example, file_name has to stay
     * fifth to land at index 4.
     */
    private final String[] columnNames = new String[] {
            "send_taskid",
            "receive_taskid",
            "send_userid",
            "receive_userid",
            "file_name",
            "file_size",
            "file_md5",
            "is_zip",
            "local_save_path",
            "transport_state",
            "invite_state",
            "msg_local_key" };

    public FileTransportDAO(Context context)
    {
        // Only the helper is fetched here; nothing is opened until a method asks dbHelper for a
        // database.
        dbHelper = DBHelper.getInstance(context);
        LogUtil.info("FileTransportDAO", "Constructor->create FileTransportDAO instance for db: %s", new Object[] { dbHelper });
    }

    /**
     * 保存文件传输信息
     */
    public ReturnMessage saveFTInfo(FTInfo ftInfo)
    {
        // A null FTInfo returns code 101 before any database is requested, so there is nothing to
        // release on this path.
        if (ftInfo == null)
        {
            LogUtil.debug("FileTransportDAO", "saveFTInfo->param of conf is null");
            return new ReturnMessage(101);
        }

        // Each branch below overwrites errorCode: 0 when the insert or the update succeeds, -1
        // when the update touches no row, 155 when the database is null or locked, and 150 or 156
        // on the caught exceptions.
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            // The ensureUnlocked check runs only when db is non-null, because the && stops at the
            // null test.
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                ContentValues values = new ContentValues();
                putFTInfoValues(values, ftInfo);
                // If the row breaks a constraint of the table, CONFLICT_IGNORE makes the insert
                // return -1 instead of throwing, which sends control to the update branch below; a
                // row id above 0 means a new row was written.
                long insertResult = db.insertWithOnConflict("file_transport", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (insertResult > 0L)
                {
                    LogUtil.debug("FileTransportDAO", "saveFTInfo->insert operate success");
                    rm.errorCode = 0;
                }
                else
                {
                    // insert was ignored because the row exists, so update it instead
                    long updateResult = db.update("file_transport", values, "send_taskid=" + ftInfo.sendTaskId + " and send_userid=" + ftInfo.sendUserId, null);
                    // The update reuses the same values, so it writes only the fields that
                    // putFTInfoValues chose, on the row matched by sender task id and sender user
                    // id; if no row matches, the result is 0 and the code is -1.
                    if (updateResult > 0L)
                    {
                        LogUtil.debug("FileTransportDAO", "saveFTInfo->update operate success");
                        rm.errorCode = 0;
                    }
                    else
                    {
                        LogUtil.warn("FileTransportDAO", "saveFTInfo->update operate failure, result = %d", new Object[] { Long.valueOf(updateResult) });
                        rm.errorCode = -1;
                    }
                }
            }
            else
            {
                LogUtil.warn("FileTransportDAO", "saveFTInfo->db is null or locked", new Object[0]);
                // Code 155 covers two cases: a null database and a database that ensureUnlocked
                // rejects.
                rm.errorCode = 155;
            }
        }
        catch (IllegalStateException e)
        {
            LogUtil.error("FileTransportDAO", "saveFTInfo-> IllegalStateException", e);
            rm.errorCode = 150;
        }
        catch (SQLException e)
        {
            LogUtil.error("FileTransportDAO", "saveFTInfo->sqlite exception", e);
            // SQLiteException is a subclass of android.database.SQLException, so open and write
            // failures from SQLite both end here with 156.
            rm.errorCode = 156;
        }
        finally
        {
            // If getWritableDatabase threw, db is still null here and nothing is released.
            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }
        }
        return rm;
    }

    /**
     * 更新文件传输状态
     */
    public void updateFTState(long sendTaskId, int sendUserId, int ftState)
    {
        // Matches on the same sender pair that saveFTInfo uses for its update, and changes only
        // transport_state.
        String selection = "send_taskid=" + sendTaskId + " and send_userid=" + sendUserId;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                ContentValues values = new ContentValues();
                values.put("transport_state", Integer.valueOf(ftState));
                long result = db.update("file_transport", values, selection, null);
                // A count of 0 means no row has this sender pair. The method returns nothing, so
                // callers learn of it only through this log line.
                if (result <= 0)
                {
                    LogUtil.error("FileTransportDAO", "updateFTState->operate failure,sTaskID = %d, sUserId = %d, state = %d", new Object[] { Long.valueOf(sendTaskId), Integer.valueOf(sendUserId), Integer.valueOf(ftState) });
                }
                LogUtil.debug("FileTransportDAO", "updateFTState->operate success");
            }
            else
            {
                LogUtil.warn("FileTransportDAO", "updateFTState->db is null or locked", new Object[0]);
            }
        }
        catch (Exception e)
        {
            // Any exception is caught and logged here, not only SQLException, so this method never
            // throws to its caller.
            LogUtil.error("FileTransportDAO", "updateFTState->sqlite exception", e);
        }
        finally
        {
            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }
        }
    }

    /**
     * 根据接收taskId更新文件传输状态
     */
    public void updateFTStateByReceiveTaskId(long rTaskID, int rUserId, int ftState, String localSavePath)
    {
        // Rows are found by receiver ids. transport_state and local_save_path are written
        // together, so a null localSavePath clears the stored path.
        String selection = "receive_taskid=" + rTaskID + " AND receive_userid=" + rUserId;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                ContentValues values = new ContentValues();
                values.put("transport_state", Integer.valueOf(ftState));
                values.put("local_save_path", localSavePath);
                long result = db.update("file_transport", values, selection, null);
                if (result <= 0)
                {
                    LogUtil.error("FileTransportDAO", "updateFTStateByReceiveTaskId->operate failure,rTaskID = %d, state = %d", new Object[] { Long.valueOf(rTaskID), Integer.valueOf(ftState) });
                }
                LogUtil.debug("FileTransportDAO", "updateFTStateByReceiveTaskId->operate success");
            }
            else
            {
                LogUtil.warn("FileTransportDAO", "updateFTStateByReceiveTaskId->db is null or locked", new Object[0]);
            }
        }
        catch (Exception e)
        {
            LogUtil.error("FileTransportDAO", "updateFTState->sqlite exception", e);
        }
        finally
        {
            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }
        }
    }

    /**
     * 查询文件传输状态
     */
    public long queryFTState(long sTaskId, int sUserId)
    {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Stays 0 on every failure path and when no row matches, so a caller gets the same 0 for a
        // missing record and for a stored state of 0.
        long ftState = 0L;
        try
        {
            db = dbHelper.getReadableDatabase();
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                LogUtil.debug("FileTransportDAO", "queryFTState->sql = %s", new Object[] { queryStateSql });
                // The arguments fill the placeholders of queryStateSql in order: task id first,
                // then user id.
                cursor = db.rawQuery(queryStateSql, new String[] {
                    String.valueOf(sTaskId),
                    String.valueOf(sUserId) });
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // Only the first matching row is read. Its transport_state is read as an
                        // int and widened to the long return value.
                        ftState = cursor.getInt(0);
                    }
                    else
                    {
                        LogUtil.debug("FileTransportDAO", "queryFTState->cursor move to first failure, sTaskId = %d, sUserId = %d", new Object[] { Long.valueOf(sTaskId), Integer.valueOf(sUserId) });
                    }
                }
                else
                {
                    LogUtil.error("FileTransportDAO", "queryFTState->cursor move to first failure, sTaskId = %d, sUserId = %d", new Object[] { Long.valueOf(sTaskId), Integer.valueOf(sUserId) });
                }
            }
            else
            {
                LogUtil.error("FileTransportDAO", "queryFTState-> db is null or locked, sTaskId = %d, sUserId = %d", new Object[] { Long.valueOf(sTaskId), Integer.valueOf(sUserId) });
            }
        }
        catch (SQLException e)
        {
            LogUtil.error("FileTransportDAO", "queryFTState->sql exception,", e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.error("FileTransportDAO", "queryFTState-> IllegalStateException", e);
        }
        finally
        {
            // The cursor is closed before the database is released, and on every path, including
            // after a caught exception.
            if (cursor != null)
            {
                cursor.close();
            }

            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }

        }
        return ftState;
    }

    /**
     * 查询本地的文件传输信息
     */
    public ReturnMessage querySendFTInfo(long sTaskID, int sUserID)
    {
        // Non-positive ids return 101 without touching the database; for example, sTaskID 0 or
        // sUserID -1 both stop here.
        if ((sTaskID <= 0L) || (sUserID <= 0))
        {
            LogUtil.error("FileTransportDAO", "queryFTInfo-> param invalid, sTaskId = %d, sUserId = %d", new Object[] { Long.valueOf(sTaskID), Integer.valueOf(sUserID) });
            return new ReturnMessage(101);
        }
        ReturnMessage rm = new ReturnMessage();
        String selection = "send_taskid = " + sTaskID + " AND send_userid = " + sUserID;
        LogUtil.debug("FileTransportDAO", "queryFTInfo->selection = %s", new Object[] { selection });
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                cursor = db.query("file_transport", columnNames, selection, null, null, null, null);
                // Only the first matching row becomes the body. When nothing matches, the code is
                // 157 and body is left as ReturnMessage created it.
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    FTInfo ftInfo = readFTInfo(cursor);
                    rm.errorCode = 0;
                    rm.body = ftInfo;
                }
                else
                {
                    LogUtil.error("FileTransportDAO", "queryFTInfo->cursor is null or move to first failure");
                    rm.errorCode = 157;
                }
            }
            else
            {
                LogUtil.error("FileTransportDAO", "queryFTInfo->db is null or locked");
                rm.errorCode = 155;
            }
        }
        catch (SQLException e)
        {
            LogUtil.info("FileTransportDAO", "queryFTInfo->exception", e);
            // A SQLException here is logged at info level, but it still sets the failure code 156.
            rm.errorCode = 156;
        }
        catch (IllegalStateException e)
        {
            rm.errorCode = 150;
            LogUtil.error("FileTransportDAO", "queryFTInfo-> IllegalStateException", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }
        }
        return rm;
    }

    /**
     * 查询文件传输信息
     */
    public ReturnMessage queryReceiveFTInfo(long rTaskID, int rUserID)
    {
        // Follows the same flow and codes as querySendFTInfo, but matches on the receiver task id
        // and receiver user id.
        if ((rTaskID <= 0L) || (rUserID <= 0))
        {
            LogUtil.error("FileTransportDAO", "queryFTInfo-> param invalid, rTaskId = %d, rUserId = %d", new Object[] { Long.valueOf(rTaskID), Integer.valueOf(rUserID) });
            return new ReturnMessage(101);
        }
        ReturnMessage rm = new ReturnMessage();
        String selection = "receive_taskid = " + rTaskID + " AND receive_userid = " + rUserID;
        LogUtil.debug("FileTransportDAO", "queryFTInfo->selection = %s", new Object[] { selection });
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if ((db != null) && (dbHelper.ensureUnlocked(db)))
            {
                cursor = db.query("file_transport", columnNames, selection, null, null, null, null);
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    FTInfo ftInfo = readFTInfo(cursor);
                    rm.errorCode = 0;
                    rm.body = ftInfo;
                }
                else
                {
                    LogUtil.error("FileTransportDAO", "queryFTInfo->cursor is null or move to first failure");
                    rm.errorCode = 157;
                }
            }
            else
            {
                LogUtil.error("FileTransportDAO", "queryFTInfo->db is null or locked");
                rm.errorCode = 155;
            }
        }
        catch (SQLException e)
        {
            LogUtil.info("FileTransportDAO", "queryFTInfo->exception", e);
            rm.errorCode = 156;
        }
        catch (IllegalStateException e)
        {
            rm.errorCode = 150;
            LogUtil.error("FileTransportDAO", "queryFTInfo-> IllegalStateException", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            if (db != null)
            {
                dbHelper.releaseDatabase(db);
            }
        }
        return rm;
    }

    /**
     * Reads fields by position, so the cursor must carry the columns in columnNames order. is_zip
     * becomes true for any non-zero stored value.
     */
    private FTInfo readFTInfo(Cursor cursor)
    {
        FTInfo ftInfo = new FTInfo();
        ftInfo.sendTaskId = cursor.getLong(0);
        ftInfo.receiveTaskId = cursor.getLong(1);
        ftInfo.sendUserId = cursor.getInt(2);
        ftInfo.receiveUserId = cursor.getInt(3);
        ftInfo.fileName = cursor.getString(4);
        ftInfo.fileSize = cursor.getInt(5);
        ftInfo.fileMD5 = cursor.getString(6);
        ftInfo.isZip = (cursor.getInt(7) != 0);
        ftInfo.localSavePath = cursor.getString(8);
        ftInfo.transState = cursor.getInt(9);
        ftInfo.inviteState = cursor.getInt(10);
        ftInfo.msgLocalKey = cursor.getLong(11);
        return ftInfo;
    }

    /**
     * Always puts the sender, file and message-key fields. It puts transport_state and the
     * receiver ids only when they are positive, and local_save_path only when it is non-empty. On
     * the update path of saveFTInfo this keeps the stored values of those columns; for example,
     * transState 0 leaves the existing transport_state unchanged.
     */
    private void putFTInfoValues(ContentValues values, FTInfo ftInfo)
    {
        values.put("msg_local_key", Long.valueOf(ftInfo.msgLocalKey));
        values.put("send_taskid", Long.valueOf(ftInfo.sendTaskId));
        values.put("send_userid", Integer.valueOf(ftInfo.sendUserId));
        values.put("file_name", ftInfo.fileName);
        values.put("file_size", Long.valueOf(ftInfo.fileSize));
        values.put("file_md5", ftInfo.fileMD5);
        // The Boolean is stored in is_zip, and readFTInfo turns a non-zero value back into true.
        values.put("is_zip", Boolean.valueOf(ftInfo.isZip));

        if (ftInfo.transState > 0)
        {
            values.put("transport_state", Integer.valueOf(ftInfo.transState));
        }

        if (ftInfo.receiveTaskId > 0L)
        {
            values.put("receive_taskid", Long.valueOf(ftInfo.receiveTaskId));
        }

        if (ftInfo.receiveUserId > 0)
        {
            values.put("receive_userid", Integer.valueOf(ftInfo.receiveUserId));
        }

        if (!TextUtils.isEmpty(ftInfo.localSavePath))
        {
            values.put("local_save_path", ftInfo.localSavePath);
        }
    }
}
