package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper.Work;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sessions (conversations) of the user's database, table session_info: a row per session id
 * (kind in the high 32 bits, peer or group in the low 32) with its server conversation, unread
 * count, title, draft, pin and whether it is hidden or has an unread @ mention. The last message of a
 * session is read from MessageDAO's table. ReturnMessage codes as in MessageDAO.
 */
public class SessionInfoDAO
{
    private static final String TAG = "SessionInfoDAO";

    private static final String TABLE = "session_info";

    protected DBHelper dbHelper;

    public SessionInfoDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    private ReturnMessage execute(String what, Work work)
    {
        return dbHelper.execute(TAG, what, work);
    }

    private static ContentValues toValues(SessionInfo info)
    {
        ContentValues values = new ContentValues();
        values.put("chat_session_id", info.getChatSessionId());
        values.put("conversation", info.getConversation());
        values.put("newmsg_num", info.newMsgNum);
        values.put("last_update_min_time", info.lastUpdateTime);
        values.put("last_update_max_time", info.maxTime);
        values.put("session_title", info.sessionTitle);
        values.put("hidden", info.hidden ? 1 : 0);
        if (info.lastDraft != null)
        {
            values.put(DBConstants.session_info.COLUMN_LAST_DRAFT, info.lastDraft);
        }
        return values;
    }

    private static SessionInfo fromCursor(Cursor c)
    {
        SessionInfo info = new SessionInfo();
        info.setChatSessionId(c.getLong(c.getColumnIndexOrThrow("chat_session_id")));
        info.setConversation(c.getInt(c.getColumnIndexOrThrow("conversation")));
        info.newMsgNum = c.getInt(c.getColumnIndexOrThrow("newmsg_num"));
        info.lastUpdateTime = c.getLong(c.getColumnIndexOrThrow("last_update_min_time"));
        info.maxTime = c.getLong(c.getColumnIndexOrThrow("last_update_max_time"));
        info.sessionTitle = c.getString(c.getColumnIndexOrThrow("session_title"));
        info.hidden = c.getInt(c.getColumnIndexOrThrow("hidden")) != 0;
        info.lastDraft = c.getString(c.getColumnIndexOrThrow(DBConstants.session_info.COLUMN_LAST_DRAFT));
        int at = c.getColumnIndex("at_flag");
        if (at >= 0)
        {
            info.atCount = c.getInt(at);
        }
        int top = c.getColumnIndex("top_time");
        if (top >= 0 && c.getLong(top) > 0)
        {
            // a pinned session: the list and the chat's options read its draft marker and its topTime
            info.topTime = c.getLong(top);
            info.setDraft("top");
        }
        return info;
    }

    private static Message lastMessage(SQLiteDatabase db, long chatSessionId)
    {
        Cursor c = db.query(DBConstants.msg.TABLE_NAME, null, "chat_session_id = ?", new String[] { String.valueOf(chatSessionId) },
                null, null, "msg_time DESC, msg_seq DESC", "1");
        try
        {
            return c.moveToFirst() ? MessageDAO.fromCursor(c) : null;
        }
        finally
        {
            c.close();
        }
    }

    private static int updateColumn(SQLiteDatabase db, long chatSessionId, ContentValues values)
    {
        return db.update(TABLE, values, "chat_session_id = ?", new String[] { String.valueOf(chatSessionId) });
    }

    // ---- saving ----

    public ReturnMessage saveOrUpdateSessionInfo(final SessionInfo info)
    {
        if (info == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveOrUpdateSessionInfo", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = save(db, info);
            }
        });
    }

    private static long save(SQLiteDatabase db, SessionInfo info)
    {
        ContentValues values = toValues(info);
        if (updateColumn(db, info.getChatSessionId(), values) > 0)
        {
            return info.getChatSessionId();
        }
        return db.insert(TABLE, null, values);
    }

    public ReturnMessage saveOrUpdateSessionInfoList(final Collection<SessionInfo> list)
    {
        if (list == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveOrUpdateSessionInfoList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (SessionInfo info : list)
                    {
                        if (info != null)
                        {
                            save(db, info);
                        }
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
                result.body = list.size();
            }
        });
    }

    // ---- updating ----

    public ReturnMessage updateNewMsgNum(final long chatSessionId, final int newMsgNum)
    {
        return execute("updateNewMsgNum", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("newmsg_num", newMsgNum);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    public ReturnMessage clearAllNewMsgNum()
    {
        return execute("clearAllNewMsgNum", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("newmsg_num", 0);
                result.body = db.update(TABLE, values, null, null);
            }
        });
    }

    public ReturnMessage updateConversation(final long chatSessionId, final int conversation)
    {
        return execute("updateConversation", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("conversation", conversation);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    public ReturnMessage updateSessionTitle(final long chatSessionId, final String title)
    {
        return execute("updateSessionTitle", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("session_title", title);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    /** The draft of a session and when it was written (an empty draft clears it). */
    public ReturnMessage updateLastDraft(final long chatSessionId, final String draft, final long timestamp)
    {
        return execute("updateLastDraft", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.session_info.COLUMN_LAST_DRAFT, draft);
                values.put(DBConstants.session_info.COLUMN_LAST_DRAFT_TIMESTAMP, timestamp);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    /** Marks (or clears) an unread @ mention of the user in the session. */
    public ReturnMessage updateAtFlag(final long chatSessionId, final boolean hasAt)
    {
        return execute("updateAtFlag", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("at_flag", hasAt ? 1 : 0);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    /** Pins the session (topTime: when) or, with 0, unpins it. */
    public ReturnMessage updateTopTime(final long chatSessionId, final long topTime)
    {
        return execute("updateTopTime", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put("top_time", topTime);
                result.body = updateColumn(db, chatSessionId, values);
            }
        });
    }

    public ReturnMessage deleteAllSessions()
    {
        return execute("deleteAllSessions", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TABLE, null, null);
            }
        });
    }

    // ---- querying ----

    /** The session with its last message; body is null when it is not stored. */
    public ReturnMessage querySessionInfo(final long chatSessionId)
    {
        return execute("querySessionInfo", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor c = db.query(TABLE, null, "chat_session_id = ?", new String[] { String.valueOf(chatSessionId) }, null, null, null);
                SessionInfo info = null;
                try
                {
                    if (c.moveToFirst())
                    {
                        info = fromCursor(c);
                    }
                }
                finally
                {
                    c.close();
                }
                if (info != null)
                {
                    info.lastMsg = lastMessage(db, chatSessionId);
                }
                result.body = info;
            }
        });
    }

    /**
     * Up to pageSize sessions (not hidden) whose newest message is from startTime to endTime (0:
     * open end), newest first, each with its last message; body is a List of SessionInfo.
     */
    public ReturnMessage querySessionMsgList(final long startTime, final long endTime, final int pageSize)
    {
        return execute("querySessionMsgList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder sql = new StringBuilder("SELECT s.*, MAX(m.msg_time) AS last_time FROM session_info s "
                        + "LEFT JOIN message m ON m.chat_session_id = s.chat_session_id WHERE s.hidden = 0 GROUP BY s.chat_session_id");
                List<String> args = new ArrayList<String>();
                if (startTime > 0 || endTime > 0)
                {
                    sql.append(" HAVING 1");
                    if (startTime > 0)
                    {
                        sql.append(" AND last_time >= ?");
                        args.add(String.valueOf(startTime));
                    }
                    if (endTime > 0)
                    {
                        sql.append(" AND last_time <= ?");
                        args.add(String.valueOf(endTime));
                    }
                }
                sql.append(" ORDER BY last_time DESC");
                if (pageSize > 0)
                {
                    sql.append(" LIMIT ").append(pageSize);
                }
                List<SessionInfo> list = new ArrayList<SessionInfo>();
                Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
                try
                {
                    while (c.moveToNext())
                    {
                        list.add(fromCursor(c));
                    }
                }
                finally
                {
                    c.close();
                }
                for (SessionInfo info : list)
                {
                    info.lastMsg = lastMessage(db, info.getChatSessionId());
                }
                result.body = list;
            }
        });
    }

    /** Unread messages of all sessions but those of the excluded kinds; body is an Integer. */
    public ReturnMessage queryTotalNewMsgNum(final int[] excludedKinds)
    {
        return execute("queryTotalNewMsgNum", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder sql = new StringBuilder("SELECT SUM(newmsg_num) FROM session_info WHERE hidden = 0");
                if (excludedKinds != null && excludedKinds.length > 0)
                {
                    sql.append(" AND (chat_session_id >> 32) NOT IN (");
                    for (int i = 0; i < excludedKinds.length; i++)
                    {
                        sql.append(i > 0 ? "," : "").append(excludedKinds[i]);
                    }
                    sql.append(')');
                }
                Cursor c = db.rawQuery(sql.toString(), null);
                try
                {
                    result.body = c.moveToFirst() ? c.getInt(0) : 0;
                }
                finally
                {
                    c.close();
                }
            }
        });
    }

    private Object queryValue(final String what, final String sql, final long chatSessionId)
    {
        ReturnMessage rm = execute(what, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor c = db.rawQuery(sql, new String[] { String.valueOf(chatSessionId) });
                try
                {
                    result.body = c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
                }
                finally
                {
                    c.close();
                }
            }
        });
        return rm.body;
    }

    /** Unread messages of the session, 0 when it is not stored. */
    public int getNewMsgNum(long chatSessionId)
    {
        Object value = queryValue("getNewMsgNum", "SELECT newmsg_num FROM session_info WHERE chat_session_id = ?", chatSessionId);
        return value == null ? 0 : Integer.parseInt((String) value);
    }

    /** The session's server conversation, 0 when it is not stored. */
    public int getConversation(long chatSessionId)
    {
        Object value = queryValue("getConversation", "SELECT conversation FROM session_info WHERE chat_session_id = ?", chatSessionId);
        return value == null ? 0 : Integer.parseInt((String) value);
    }

    /** The conversations of the session's stored messages (a session may have had several). */
    public int[] queryConversations(final long chatSessionId)
    {
        ReturnMessage rm = execute("queryConversations", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor c = db.rawQuery("SELECT DISTINCT conversation FROM message WHERE chat_session_id = ? AND conversation > 0",
                        new String[] { String.valueOf(chatSessionId) });
                try
                {
                    int[] convs = new int[c.getCount()];
                    for (int i = 0; c.moveToNext(); i++)
                    {
                        convs[i] = c.getInt(0);
                    }
                    result.body = convs;
                }
                finally
                {
                    c.close();
                }
            }
        });
        return rm.body instanceof int[] ? (int[]) rm.body : new int[0];
    }

    /**
     * Title and avatar of the session: the stored title (else the name of the peer of a single chat
     * or of the group), and the avatar of the peer or of the group. Elements are null when unknown.
     */
    public String[] querySessionTitle(long chatSessionId)
    {
        String title = (String) queryValue("querySessionTitle", "SELECT session_title FROM session_info WHERE chat_session_id = ?",
                chatSessionId);
        int kind = (int) (chatSessionId >> 32);
        long id = chatSessionId & 0xffffffffL;
        if (title == null && kind == Constants.meetingAppId)
        {
            return null; // no session title yet: the caller names it from the meeting's iCalendar
        }
        String avatar = null;
        if (kind == Constants.chatNormalType)
        {
            avatar = (String) queryValue("querySessionTitle", "SELECT avatar_url FROM contacter WHERE userid = ?", id);
            title = title != null ? title : (String) queryValue("querySessionTitle", "SELECT real_name FROM contacter WHERE userid = ?", id);
        }
        else if (kind == Constants.chatGroupType || kind == Constants.chatDiscussionType || kind == Constants.chatCloudFileType)
        {
            avatar = (String) queryValue("querySessionTitle", "SELECT avatar_url FROM discussion_group WHERE grpid = ?", id);
            title = title != null ? title : (String) queryValue("querySessionTitle", "SELECT grpname FROM discussion_group WHERE grpid = ?", id);
        }
        return new String[] { title, avatar };
    }

    /** Site of the peer (single chat) or of the group, 0 when unknown. */
    public int querySessionSiteID(long chatSessionId)
    {
        int kind = (int) (chatSessionId >> 32);
        long id = chatSessionId & 0xffffffffL;
        Object value = kind == Constants.chatNormalType
                ? queryValue("querySessionSiteID", "SELECT site_id FROM contacter WHERE userid = ?", id)
                : queryValue("querySessionSiteID", "SELECT site_id FROM discussion_group WHERE grpid = ?", id);
        return value == null ? 0 : Integer.parseInt((String) value);
    }
}
