package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper.Work;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.thrift.JID;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the user's database: table message (kept) and temp_msg (sent, not yet acknowledged).
 * The content is stored as the Thrift bytes of the body field (content_id is its field id).
 * Results come as a ReturnMessage: errorCode 0 with the data in body, 150 when the database
 * could not be opened or was locked, 152 on an SQL error, 101 on a bad argument, 104 when there is
 * no last message.
 */
public class MessageDAO
{
    private static final String TAG = "MessageDAO";

    public static final int RESULT_DB_UNAVAILABLE = 150;

    public static final int RESULT_DB_ERROR = 152;

    public static final int RESULT_NOT_FOUND = 104;

    /** The message is stored already (a constraint error on its seq). */
    public static final int RESULT_EXISTS = ErrorCodeConstants.DATABASE_CONSTRAINT_ERRORCODE;

    private static final String MSG = DBConstants.msg.TABLE_NAME;

    private static final String TEMP = DBConstants.temp_msg.TABLE_NAME;

    /** Key of a message's type in SQL: protocol_type << 16 | protocol_id, as Message.getTypeKey(). */
    private static final String TYPE_KEY = "((protocol_type << 16) | protocol_id)";

    protected DBHelper dbHelper;

    public MessageDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    /** Runs work on the writable database, filling result; errors become codes. */
    private ReturnMessage execute(String what, Work work)
    {
        return dbHelper.execute(TAG, what, work);
    }

    // ---- rows ----

    static ContentValues toValues(Message msg)
    {
        ContentValues values = new ContentValues();
        values.put(DBConstants.msg.COLUMN_ID, msg.id);
        values.put(DBConstants.msg.COLUMN_SESSION_ID, msg.getChatSessionId());
        values.put(DBConstants.msg.COLUMN_CONVERSATION, msg.conversation);
        values.put(DBConstants.msg.COLUMN_CONTENT_ID, msg.contentFieldId);
        values.put(DBConstants.msg.COLUMN_CONTENT, msg.serializeContent());
        values.put(DBConstants.msg.COLUMN_MSG_TIME, msg.timestamp);
        values.put(DBConstants.msg.COLUMN_STATE, msg.state);
        values.put(DBConstants.msg.COLUMN_MSG_SEQ, msg.seq);
        values.put(DBConstants.msg.COLUMN_PROTOCOL_TYPE, msg.protocolType);
        values.put(DBConstants.msg.COLUMN_PROTOCOL_ID, msg.protocolId);
        values.put(DBConstants.msg.COLUMN_PRI, msg.pri);
        values.put(DBConstants.msg.COLUMN_VERSION, msg.version);
        values.put(DBConstants.msg.COLUMN_APP_TYPE, msg.appId);
        if (msg.from != null)
        {
            values.put(DBConstants.msg.COLUMN_FROM_ID, msg.from.userID);
            values.put(DBConstants.msg.COLUMN_FROM_SITEID, msg.from.siteID);
            values.put(DBConstants.msg.COLUMN_FROM_RESID, msg.from.resID);
        }
        if (msg.to != null)
        {
            values.put(DBConstants.msg.COLUMN_TO_ID, msg.to.userID);
            values.put(DBConstants.msg.COLUMN_TO_SITEID, msg.to.siteID);
            values.put(DBConstants.msg.COLUMN_TO_RESID, msg.to.resID);
        }
        return values;
    }

    static Message fromCursor(Cursor c)
    {
        Message msg = new Message();
        msg.id = c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_ID));
        msg.setChatSessionId(c.getLong(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_SESSION_ID)));
        msg.conversation = c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_CONVERSATION));
        msg.contentFieldId = (short) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_CONTENT_ID));
        msg.timestamp = c.getLong(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_MSG_TIME));
        msg.state = (byte) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_STATE));
        msg.seq = c.getLong(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_MSG_SEQ));
        msg.protocolType = (byte) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_PROTOCOL_TYPE));
        msg.protocolId = (short) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_PROTOCOL_ID));
        msg.pri = (byte) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_PRI));
        msg.version = (short) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_VERSION));
        msg.appId = (short) c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_APP_TYPE));
        msg.from = new JID(c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_FROM_ID)),
                c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_FROM_SITEID)),
                c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_FROM_RESID)));
        msg.to = new JID(c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_TO_ID)),
                c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_TO_SITEID)),
                c.getInt(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_TO_RESID)));
        String reserve = c.getString(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_RESERVE));
        if (reserve != null && reserve.startsWith("{"))
        {
            try
            {
                JSONObject json = new JSONObject(reserve);
                msg.voiceToTextStatus = json.optInt("vtt_status");
                msg.voiceText = json.optString("vtt_text", null);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "fromCursor->reserve is not json: %s", e.getMessage());
            }
        }
        byte[] content = c.getBlob(c.getColumnIndexOrThrow(DBConstants.msg.COLUMN_CONTENT));
        if (content != null && content.length > 0)
        {
            msg.setContent(MessageCodec.deserializeById(msg.contentFieldId, content));
        }
        return msg;
    }

    private static List<Message> readAll(Cursor c)
    {
        List<Message> list = new ArrayList<Message>();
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
        return list;
    }

    private static String in(int[] values)
    {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(values[i]);
        }
        return sb.append(')').toString();
    }

    /**
     * Where clause of a session's messages, optionally of some types (type keys), in a time
     * range (msg_time; 0 leaves that end open) and in some states.
     */
    private static String where(long chatSessionID, int[] msgType, long startTime, long endTime, int[] states, List<String> args)
    {
        StringBuilder sb = new StringBuilder(DBConstants.msg.COLUMN_SESSION_ID + " = ?");
        args.add(String.valueOf(chatSessionID));
        if (msgType != null && msgType.length > 0)
        {
            sb.append(" AND ").append(TYPE_KEY).append(" IN ").append(in(msgType));
        }
        if (startTime > 0)
        {
            sb.append(" AND msg_time >= ?");
            args.add(String.valueOf(startTime));
        }
        if (endTime > 0)
        {
            sb.append(" AND msg_time <= ?");
            args.add(String.valueOf(endTime));
        }
        if (states != null && states.length > 0)
        {
            sb.append(" AND state IN ").append(in(states));
        }
        return sb.toString();
    }

    // ---- saving ----

    /**
     * Saves (or replaces, by seq) a message; a sent one leaves temp_msg. A received one already stored
     * (same seq, e.g. pulled before its push) stays as it is and answers RESULT_EXISTS, which the
     * callers take as saved before.
     */
    public ReturnMessage saveMessage(final Message msg)
    {
        if (msg == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveMessage", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = toValues(msg);
                String table = msg.seq > 0 ? MSG : TEMP;
                // in one transaction, so a list saved meanwhile (a pull of the same message) can't come between the look-up and the insert
                db.beginTransaction();
                try
                {
                    if (msg.seq > 0)
                    {
                        if (!msg.isFromSelf() && DatabaseUtils.queryNumEntries(db, MSG, "msg_seq = ?", new String[] { String.valueOf(msg.seq) }) > 0)
                        {
                            result.errorCode = RESULT_EXISTS;
                            return;
                        }
                        db.delete(MSG, "msg_seq = ?", new String[] { String.valueOf(msg.seq) });
                        db.delete(TEMP, "msg_id = ? AND from_id = ?", new String[] { String.valueOf(msg.id),
                                String.valueOf(msg.from == null ? 0 : msg.from.userID) });
                    }
                    else
                    {
                        db.delete(TEMP, "msg_id = ?", new String[] { String.valueOf(msg.id) });
                    }
                    result.body = db.insert(table, null, values);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    /** Saves the messages in one transaction; body is the number saved. */
    public ReturnMessage saveMsgList(final List<Message> list)
    {
        return saveAndRecordMsgList(list, null, 0, null);
    }

    /**
     * Saves messages fetched from the server in one transaction, skipping those already stored
     * (same seq). For each conversation the newest message time is put in conversations. body is
     * the number of new messages.
     */
    public ReturnMessage saveAndRecordMsgList(final List<Message> list, final SparseIntArray unreadList, final long syncTime,
            final SparseIntArray conversations)
    {
        if (list == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveAndRecordMsgList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                int saved = 0;
                db.beginTransaction();
                try
                {
                    for (Message msg : list)
                    {
                        if (msg == null)
                        {
                            continue;
                        }
                        if (conversations != null)
                        {
                            int time = (int) (msg.timestamp / 1000);
                            if (time > conversations.get(msg.conversation, 0))
                            {
                                conversations.put(msg.conversation, time);
                            }
                        }
                        Cursor c = db.query(MSG, new String[] { "msg_seq" }, "msg_seq = ?", new String[] { String.valueOf(msg.seq) },
                                null, null, null);
                        boolean exists;
                        try
                        {
                            exists = c.moveToFirst();
                        }
                        finally
                        {
                            c.close();
                        }
                        if (!exists && db.insert(MSG, null, toValues(msg)) > 0)
                        {
                            saved++;
                        }
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
                result.body = saved;
            }
        });
    }

    // ---- updating ----

    /** Replaces the stored message with the same seq (or msg id while it is unsent). */
    public ReturnMessage updateMessage(Message msg)
    {
        if (msg == null)
        {
            return new ReturnMessage(101);
        }
        return updateMessage(msg.seq, msg);
    }

    public ReturnMessage updateMessage(final long seq, final Message msg)
    {
        if (msg == null)
        {
            return new ReturnMessage(101);
        }
        return execute("updateMessage", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = toValues(msg);
                int rows = seq > 0 ? db.update(MSG, values, "msg_seq = ?", new String[] { String.valueOf(seq) }) : 0;
                if (rows == 0)
                {
                    rows = db.update(TEMP, values, "msg_id = ?", new String[] { String.valueOf(msg.id) });
                }
                result.body = rows;
            }
        });
    }

    /** State of one message, by seq. */
    public ReturnMessage updateState(final long seq, final int state)
    {
        return execute("updateState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.msg.COLUMN_STATE, state);
                result.body = db.update(MSG, values, "msg_seq = ?", new String[] { String.valueOf(seq) });
            }
        });
    }

    /** State of the messages of a session, of some types (type keys; null for all). */
    public ReturnMessage updateState(final long chatSessionID, final int[] msgType, final int state)
    {
        return execute("updateState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<String> args = new ArrayList<String>();
                String where = where(chatSessionID, msgType, 0, 0, null, args);
                ContentValues values = new ContentValues();
                values.put(DBConstants.msg.COLUMN_STATE, state);
                result.body = db.update(MSG, values, where, args.toArray(new String[args.size()]));
            }
        });
    }

    /** The server gave a sent message another conversation. */
    public ReturnMessage updateConversation(final int msgId, final int conversation)
    {
        return execute("updateConversation", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.msg.COLUMN_CONVERSATION, conversation);
                String[] args = { String.valueOf(msgId) };
                result.body = db.update(TEMP, values, "msg_id = ?", args) + db.update(MSG, values, "msg_id = ?", args);
            }
        });
    }

    /**
     * Where the speech-to-text of a voice message stands (and its text): kept in the reserve
     * column as {"vtt_status":n,"vtt_text":"..."}.
     */
    public ReturnMessage updateVoiceToTextStatus(final int msgId, final int status, final String text)
    {
        return execute("updateVoiceToTextStatus", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                JSONObject reserve = new JSONObject();
                try
                {
                    reserve.put("vtt_status", status);
                    if (text != null)
                    {
                        reserve.put("vtt_text", text);
                    }
                }
                catch (JSONException e)
                {
                    throw new IllegalStateException(e);
                }
                ContentValues values = new ContentValues();
                values.put(DBConstants.msg.COLUMN_RESERVE, reserve.toString());
                result.body = db.update(MSG, values, "msg_id = ?", new String[] { String.valueOf(msgId) });
            }
        });
    }

    // ---- deleting ----

    /** Deletes a message by sender and message id (kept or unsent). */
    public ReturnMessage delMsg(final int fromUserId, final int msgId)
    {
        return execute("delMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String[] args = { String.valueOf(fromUserId), String.valueOf(msgId) };
                result.body = db.delete(MSG, "from_id = ? AND msg_id = ?", args) + db.delete(TEMP, "from_id = ? AND msg_id = ?", args);
            }
        });
    }

    public ReturnMessage delMsg(final long seq)
    {
        return execute("delMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(MSG, "msg_seq = ?", new String[] { String.valueOf(seq) });
            }
        });
    }

    public ReturnMessage delTempMsg(final int msgId)
    {
        return execute("delTempMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TEMP, "msg_id = ?", new String[] { String.valueOf(msgId) });
            }
        });
    }

    public ReturnMessage delSessionMsg(final long chatSessionID)
    {
        return execute("delSessionMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String[] args = { String.valueOf(chatSessionID) };
                result.body = db.delete(MSG, "chat_session_id = ?", args) + db.delete(TEMP, "chat_session_id = ?", args);
            }
        });
    }

    /** The revoked message (by seq) leaves its session; the revocation notice is stored as a message of its own. */
    public ReturnMessage revokeMessage(final long chatSessionID, final long seq)
    {
        return execute("revokeMessage", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String[] args = { String.valueOf(chatSessionID), String.valueOf(seq) };
                result.body = db.delete(MSG, "chat_session_id = ? AND msg_seq = ?", args);
            }
        });
    }

    public ReturnMessage deleteAllMessages()
    {
        return execute("deleteAllMessages", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(MSG, null, null) + db.delete(TEMP, null, null);
            }
        });
    }

    // ---- querying ----

    /** The newest message of a session (0: of all sessions); body is null when there is none. */
    public ReturnMessage queryLastMsg(final long chatSessionID)
    {
        return execute("queryLastMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor c = chatSessionID != 0
                        ? db.query(MSG, null, "chat_session_id = ?", new String[] { String.valueOf(chatSessionID) }, null, null,
                                "msg_time DESC, msg_seq DESC", "1")
                        : db.query(MSG, null, null, null, null, null, "msg_time DESC, msg_seq DESC", "1");
                List<Message> list = readAll(c);
                if (list.isEmpty())
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
                else
                {
                    result.body = list.get(0);
                }
            }
        });
    }

    /** A kept message by its message id. */
    public ReturnMessage queryMessage(final int msgId)
    {
        return queryOne(MSG, msgId);
    }

    /** An unsent message by its message id. */
    public ReturnMessage queryTempMsg(final int msgId)
    {
        return queryOne(TEMP, msgId);
    }

    private ReturnMessage queryOne(final String table, final int msgId)
    {
        return execute("queryOne", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Message> list = readAll(db.query(table, null, "msg_id = ?", new String[] { String.valueOf(msgId) }, null, null,
                        "msg_time DESC", "1"));
                result.body = list.isEmpty() ? null : list.get(0);
            }
        });
    }

    /** Messages by seq; body is a List of Message. */
    public ReturnMessage queryMsg(final long[] seqs)
    {
        if (seqs == null)
        {
            return new ReturnMessage(101);
        }
        return execute("queryMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder sb = new StringBuilder("msg_seq IN (");
                String[] args = new String[seqs.length];
                for (int i = 0; i < seqs.length; i++)
                {
                    sb.append(i > 0 ? ",?" : "?");
                    args[i] = String.valueOf(seqs[i]);
                }
                sb.append(')');
                result.body = readAll(db.query(MSG, null, sb.toString(), args, null, null, "msg_time ASC"));
            }
        });
    }

    /**
     * One page (0 first, newest first) of count messages of a session, optionally of some types
     * and in a time range; body is a List of Message in time order.
     */
    public ReturnMessage queryMsg(final long chatSessionID, final int[] msgType, final long startTime, final long endTime,
            final int page, final int count)
    {
        return execute("queryMsg", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<String> args = new ArrayList<String>();
                String where = where(chatSessionID, msgType, startTime, endTime, null, args);
                String limit = count > 0 ? (Math.max(0, page) * count) + "," + count : null;
                List<Message> list = readAll(db.query(MSG, null, where, args.toArray(new String[args.size()]), null, null,
                        "msg_time DESC, msg_seq DESC", limit));
                java.util.Collections.reverse(list);
                result.body = list;
            }
        });
    }

    /** Number of a session's messages of the types, time range and states; body is an Integer. */
    public ReturnMessage queryMsgCount(final long chatSessionID, final int[] msgType, final long startTime, final long endTime,
            final int[] msgState)
    {
        return execute("queryMsgCount", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<String> args = new ArrayList<String>();
                String where = where(chatSessionID, msgType, startTime, endTime, msgState, args);
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + MSG + " WHERE " + where, args.toArray(new String[args.size()]));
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

    /**
     * The session of a conversation among sessions of the kinds (the high half of the session
     * id, Message.makeKey); 0 when none is stored.
     */
    public long queryChatSessionID(final int conversation, final int[] sessionKinds)
    {
        ReturnMessage rm = execute("queryChatSessionID", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String where = "conversation = ?";
                if (sessionKinds != null && sessionKinds.length > 0)
                {
                    where += " AND (chat_session_id >> 32) IN " + in(sessionKinds);
                }
                Cursor c = db.query(MSG, new String[] { "chat_session_id" }, where, new String[] { String.valueOf(conversation) },
                        null, null, "msg_time DESC", "1");
                try
                {
                    result.body = c.moveToFirst() ? c.getLong(0) : 0L;
                }
                finally
                {
                    c.close();
                }
            }
        });
        return rm.body instanceof Long ? (Long) rm.body : 0L;
    }
}
