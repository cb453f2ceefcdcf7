/*
 * Stores and reads instant conference rows in the SQLite table instant_conference, using one
 * DBHelper fetched in the constructor. Each query or update method follows the same steps: get a
 * writable or readable database, check it is non-null (and for some methods that ensureUnlocked
 * returns true), run one statement, then close any cursor and release the database in a finally
 * block. SQLException and IllegalStateException raised inside those steps are caught and logged.
 * The save method turns them into error codes, the state update only logs them, and the reads
 * return 0 or null. Two private helpers convert between InstantConference fields and table
 * columns, and they share the column layout.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.InstantConference;

public class InstantConfDAO
{
    /**
     * Positional insert: the fourteen ? placeholders bind to the fourteen listed columns in order,
     * so any caller must supply values in exactly this sequence.
     */
    private static final String INSERT_CONF_SQL       = "insert into " + "instant_conference" + "(" + "msg_seq" + ","
                                                              + "conf_id" + "," + "conf_name" + ","
                                                              + "start_time" + "," + "end_time"
                                                              + "," + "conf_desc" + "," + "conf_pwd"
                                                              + "," + "conf_state" + "," + "hoster_id"
                                                              + "," + "hoster_pwd" + "," + "timezone"
                                                              + "," + "language" + "," + "invite_state"
                                                              + "," + "reserve" + ")" + " values(" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";

    /**
     * 查询即时会议状态
     */
    private static final String QUERY_INSTANT_STATE_SQL = "select " + "start_time" + ", "
                                                                + "conf_state" + ", " + "invite_state"
                                                                + " from " + "instant_conference" + " where " + "msg_seq" + "=?";

    /**
     * 插入或替换会议成员关系
     */
    private static final String INSERT_CMR_SQL        = "insert or replace into " + "conf_member_relation" + "("
                                                              + "conf_id" + "," + "invite_state" + ","
                                                              + "user_account" + "," + "user_type" + ","
                                                              + "start_time" + ")" + "values(?,?,?,?,?)";

    /** 即时会议表 --查询字段 **/
    private final String[] INSTANT_CONF_QUERY_COLUMNS = new String[] { "msg_seq", "chat_session_id",
            "conf_id", "conf_name", "start_time", "end_time",
            "conf_pwd", "conf_state", "hoster_id", "hoster_pwd",
            "invite_state", "reserve" };
    private static final String TAG                   = "InstantConfDAO";
    /**
     * Shared helper from DBHelper.getInstance; each method borrows a database from it and must
     * hand it back through releaseDatabase.
     */
    private DBHelper dbHelper;

    /**
     * Only fetches the helper; no database is opened until a method runs.
     */
    public InstantConfDAO(Context context)
    {
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(TAG, "Constructor->create InstantConfDAO instance for db: %s", this.dbHelper);
    }

    /**
     * 保存即时会议
     * 
     * @param conf
     *            即时会议
     * @return 请参考ErrorCode
     */
    public ReturnMessage saveOrUpdateInstantConf(final InstantConference conf)
    {
        // A null conference returns code 101 at once, without opening the database.
        if (null == conf)
        {
            LogUtil.d(TAG, "saveInstantConf->param of conf is null");
            return new ReturnMessage(101);
        }
        LogUtil.i(TAG, "saveOrUpdateInstantConf->enter");

        // Every branch below sets errorCode: 0 on success, -1 when the insert fails, 155 when
        // there is no usable database, 156 on SQLException and 150 on IllegalStateException.
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            // ensureUnlocked is called only when db is non-null, because the && short-circuits; if
            // it returns false nothing is written.
            if (null != db && dbHelper.ensureUnlocked(db))
            {
                ContentValues values = new ContentValues();
                setContentValues(values, conf);
                // insertWithOnConflict returns the new row ID or -1. With CONFLICT_REPLACE, a row
                // that clashes on a unique or primary key constraint is deleted and the new one
                // inserted. Columns not set by setContentValues therefore fall back to their
                // defaults instead of keeping the old values.
                long result = db.insertWithOnConflict("instant_conference", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // -1 signals failure; a row ID of 0 would also fail this test.
                if (result > 0)
                {
                    LogUtil.d(TAG, "saveInstantConf->operate success");

                    rm.errorCode = 0;
                }
                else
                {
                    LogUtil.e(TAG, "saveInstantConf->operate failure, result = %d", result);
                    rm.errorCode = -1;
                }
            }
            else
            {
                LogUtil.e(TAG, "saveInstantConf->db is null or locked");
                rm.errorCode = 155;
            }
        }
        catch (SQLException e)
        {
            LogUtil.e(TAG, "saveInstantConf->sqlite exception", e);
            rm.errorCode = 156;
        }
        catch (IllegalStateException e)
        {
            rm.errorCode = 150;
            LogUtil.e(TAG, "saveInstantConf-> IllegalStateException", e);
        }
        finally
        {
            // db is released only if it was obtained; if getWritableDatabase throws, db stays
            // null.
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "saveOrUpdateInstantConf->exit");
        return rm;
    }

    /**
     * 更新即时会议状态
     * 
     * @param confId
     *            会议ID
     * @param confState
     *            会议状态
     */
    public void updateConfState(int confId, int confState)
    {
        LogUtil.i(TAG, "updateConfState->enter");

        // The filter concatenates the int and passes no bound arguments. Every row with this
        // conf_id gets the new state, and no matching rows is not reported.
        String where = "conf_id" + "=" + confId;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (null != db)
            {
                ContentValues values = new ContentValues(1);
                values.put("conf_state", confState);
                // The affected-row count is discarded and errors are only logged, so callers
                // cannot tell whether any row changed.
                db.update("instant_conference", values, where, null);
            }
            else
            {
                LogUtil.e(TAG, "updateConfState->db is null or locked");
            }
        }
        catch (SQLException e)
        {
            LogUtil.e(TAG, "updateConfState->sqlite exception", e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "updateConfState-> IllegalStateException", e);
        }
        finally
        {
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "updateConfState->exit");
    }

    /**
     * 查询即时会议状态
     * 
     * @param msgSeq
     *            消息流水号
     * @return 即时会议状态
     */
    public long queryInstantConfState(long msgSeq)
    {
        LogUtil.i(TAG, "queryInstantConfState->enter");

        // Stays 0 when no row matches, the database is unavailable or an exception is caught. That
        // result cannot be told apart from a row whose state and invite state are both 0.
        long confAndInviteState = 0L;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (null != db)
            {
                LogUtil.d(TAG, "queryInstantConfState->sql = %s", QUERY_INSTANT_STATE_SQL);

                // msgSeq is bound as a string argument to the single ? in the query.
                c = db.rawQuery(QUERY_INSTANT_STATE_SQL, new String[] { String.valueOf(msgSeq) });
                if (null != c && c.moveToFirst())
                {
                    int startTime = c.getInt(0);
                    int confState = c.getInt(1);

                    // 开始时间早于今天零点且状态未设置的会议视为已结束
                    if (confState <= 0 && startTime > 0 && startTime < DateUtil.getToday00Time())
                    {
                        confState = 4;
                    }

                    // Packs the state into the upper 32 bits and invite_state into the lower 32.
                    // For example, state 4 and invite state 2 give 4 << 32 | 2 = 17179869186. The
                    // long cast must come before the shift, because an int shifted by 32 is
                    // unchanged in Java.
                    confAndInviteState = ((long) confState << 32);
                    // The int is sign-extended by the cast, so the upper half stays intact only
                    // while invite_state is non-negative.
                    confAndInviteState |= (long) c.getInt(2);
                }
                else
                {
                    LogUtil.w(TAG, "queryInstantConfState-> cursor is null or move to first failure, msgSeq = %d", msgSeq);
                }
            }
            else
            {
                LogUtil.w(TAG, "queryInstantConfState->db is null or locked, msgSeq = %d", msgSeq);
            }
        }
        catch (SQLException e)
        {
            LogUtil.e(TAG, "queryInstantConfState->sql exception, msgSeq = " + msgSeq, e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "queryInstantConfState-> IllegalStateException", e);
        }
        finally
        {
            // The cursor is closed before the database it came from is released.
            if (null != c)
            {
                c.close();
            }
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "queryInstantConfState->exit");
        return confAndInviteState;
    }

    /**
     * Returns chat_session_id from the newest row for confId, ordered by start_time, or 0 when no
     * row is found or the query fails.
     */
    public long queryChatSessionID(int confId)
    {
        LogUtil.i(TAG, "queryChatSessionID->enter");
        long chatSessionID = 0L;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (null != db)
            {
                String selection = "conf_id" + "=" + confId;
                String[] queryColumns = new String[] { "chat_session_id" };
                String orderBy = "start_time" + " DESC";
                // With descending order, limit 1 keeps only the latest start_time. Rows tied on
                // start_time come back in an order SQL leaves unspecified.
                String limit = "1";
                LogUtil.d(TAG, "queryInstantConfState->sql = %s", QUERY_INSTANT_STATE_SQL);

                c = db.query("instant_conference", queryColumns, selection, null, null, null, orderBy, limit);
                if (null != c && c.moveToFirst())
                {
                    chatSessionID = c.getLong(0);
                }
                else
                {
                    LogUtil.w(TAG, "queryInstantConfState->cursor is null or move to first failure, confId = %d", confId);
                }
            }
            else
            {
                LogUtil.w(TAG, "queryInstantConfState->db is null or locked, confId = %d", confId);
            }
        }
        catch (SQLException e)
        {
            LogUtil.e(TAG, "queryInstantConfState->sql exception, confId = " + confId, e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "queryInstantConfState-> IllegalStateException", e);
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "queryChatSessionID->exit");
        return chatSessionID;

    }

    public InstantConference queryLastConference(long chatSessionID)
    {
        // Non-positive IDs return null before any database access. A 0 from queryChatSessionID,
        // meaning no match, therefore yields null here.
        if (chatSessionID <= 0)
        {
            LogUtil.w(TAG, "queryLastConference-> param of chatSessionID less than 0");
            return null;
        }

        LogUtil.i(TAG, "queryLastConference->enter");

        InstantConference conference = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            // Unlike queryInstantConfState and queryChatSessionID, this read also requires
            // ensureUnlocked to return true.
            if (null != db && dbHelper.ensureUnlocked(db))
            {
                String selection = "chat_session_id" + " = " + chatSessionID;
                String orderBy = "start_time" + " DESC";
                String limit = "1";

                LogUtil.d(TAG, "queryLastConference->selection = %s", selection);

                // Requests columns in INSTANT_CONF_QUERY_COLUMNS order, which
                // createInstantConfFromCursor reads by position.
                c = db.query("instant_conference", INSTANT_CONF_QUERY_COLUMNS, selection, null, null, null, orderBy, limit);
                if (null != c && c.moveToFirst())
                {
                    conference = createInstantConfFromCursor(c);
                }
                else
                {
                    LogUtil.w(TAG, "queryLastConference->cursor is null or move to first failure");
                }
            }
            else
            {
                LogUtil.w(TAG, "queryLastConference->db is null or locked");
            }
        }
        catch (SQLException e)
        {
            LogUtil.w(TAG, "queryLastConference->exception", e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "queryLastConference-> IllegalStateException", e);
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "queryLastConference->exit");

        // null means no matching row, no usable database or a caught exception; callers cannot
        // tell these apart.
        return conference;
    }

    public InstantConference queryConference(long msgSeq)
    {
        // Same guard as queryLastConference: a non-positive sequence number returns null without a
        // query.
        if (msgSeq <= 0)
        {
            LogUtil.w(TAG, "queryConference-> param of msgSeq less than 0");
            return null;
        }

        LogUtil.i(TAG, "queryConference->enter");

        InstantConference conference = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (null != db && dbHelper.ensureUnlocked(db))
            {
                String selection = "msg_seq" + " = " + msgSeq;

                LogUtil.d(TAG, "queryConference->selection = %s", selection);

                // There is no ordering or limit. If several rows share msg_seq, the first row
                // SQLite returns is used.
                c = db.query("instant_conference", INSTANT_CONF_QUERY_COLUMNS, selection, null, null, null, null);
                if (null != c && c.moveToFirst())
                {
                    conference = createInstantConfFromCursor(c);
                }
                else
                {
                    LogUtil.w(TAG, "queryConference->cursor is null or move to first failure");
                }
            }
            else
            {
                LogUtil.w(TAG, "queryConference->db is null or locked");
            }
        }
        catch (SQLException e)
        {
            LogUtil.w(TAG, "queryConference->exception", e);
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "queryConference-> IllegalStateException", e);
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
            if (null != db)
            {
                dbHelper.releaseDatabase(db);
            }
        }

        LogUtil.i(TAG, "queryConference->exit");

        return conference;
    }

    /**
     * Reads the twelve columns by position only, so these increments must follow the order of
     * INSTANT_CONF_QUERY_COLUMNS. Adding or moving a column there shifts every later field; for
     * example, chat_session_id must stay second to land in chatSessionID.
     */
    private InstantConference createInstantConfFromCursor(Cursor c)
    {
        int index = 0;
        InstantConference conf = new InstantConference();
        conf.msgSeq = c.getLong(index++);
        conf.chatSessionID = c.getLong(index++);
        conf.confID = c.getInt(index++);
        conf.confName = c.getString(index++);
        conf.startTime = c.getInt(index++);
        conf.endTime = c.getInt(index++);
        conf.confPwd = c.getString(index++);
        conf.confState = c.getInt(index++);
        conf.hosterID = c.getInt(index++);
        conf.hosterPwd = c.getString(index++);
        conf.inviteState = c.getInt(index++);
        // Only a stored 1 yields true; 0 or any other number gives false. This mirrors the 1/0
        // encoding in setContentValues.
        conf.isReserve = (c.getInt(index++) == 1) ? true : false;
        return conf;
    }

    /**
     * Keys values by column name, so the put order does not matter, unlike the positional cursor
     * reader. conf_desc, timezone and language are not written here.
     */
    private void setContentValues(ContentValues values, InstantConference conf)
    {
        values.put("msg_seq", conf.msgSeq);
        values.put("chat_session_id", conf.chatSessionID);
        values.put("conf_id", conf.confID);
        values.put("conf_name", conf.confName);
        values.put("start_time", conf.startTime);
        values.put("end_time", conf.endTime);
        values.put("conf_pwd", conf.confPwd);
        values.put("conf_state", conf.confState);
        values.put("hoster_id", conf.hosterID);
        values.put("invite_state", conf.inviteState);
        // The boolean is stored as 1 or 0, the form createInstantConfFromCursor expects when
        // reading reserve back.
        values.put("reserve", conf.isReserve ? 1 : 0);
        values.put("hoster_pwd", conf.hosterPwd);
    }
}
