package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages that mention the user, by kind of mention (table at_message). The sender is kept by
 * id and name. ReturnMessage codes as in MessageDAO.
 */
public class AtMessageDao
{
    private static final String TAG = "AtMessageDao";

    private static final String TABLE = DBConstants.at_message.TABLE_NAME;

    protected DBHelper dbHelper;

    public AtMessageDao(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    private SQLiteDatabase open()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db != null && dbHelper.ensureUnlocked(db) ? db : null;
    }

    /** Stores the mentions of the kind (a mention already stored is replaced); body is the count. */
    public ReturnMessage insertAtMessages(int atType, List<?> messages)
    {
        ReturnMessage result = new ReturnMessage(0);
        if (messages == null)
        {
            return new ReturnMessage(101);
        }
        SQLiteDatabase db = null;
        try
        {
            db = open();
            if (db == null)
            {
                return new ReturnMessage(MessageDAO.RESULT_DB_UNAVAILABLE);
            }
            int count = 0;
            db.beginTransaction();
            try
            {
                for (Object o : messages)
                {
                    if (!(o instanceof AtMessage))
                    {
                        continue;
                    }
                    AtMessage msg = (AtMessage) o;
                    ContentValues values = new ContentValues();
                    values.put(DBConstants.at_message.COLUMN_AT_TYPE, atType);
                    values.put(DBConstants.at_message.COLUMN_MESSAGE_ID, msg.messageId);
                    values.put(DBConstants.at_message.COLUMN_SESSION_TYPE, msg.sessionType);
                    values.put(DBConstants.at_message.COLUMN_CONTENT_TYPE, msg.contentType);
                    if (msg.contacter != null)
                    {
                        values.put(DBConstants.at_message.COLUMN_USER_ID, msg.contacter.contacterId);
                        values.put(DBConstants.at_message.COLUMN_USER_NAME, msg.contacter.name);
                    }
                    if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0)
                    {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            result.body = count;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "insertAtMessages->%s", e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
        return result;
    }

    /** The mentions of the kind, newest first; body is a List of AtMessage. */
    public ReturnMessage queryAtMessages(int atType)
    {
        ReturnMessage result = new ReturnMessage(0);
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = open();
            if (db == null)
            {
                return new ReturnMessage(MessageDAO.RESULT_DB_UNAVAILABLE);
            }
            c = db.query(TABLE, null, DBConstants.at_message.COLUMN_AT_TYPE + " = ?", new String[] { String.valueOf(atType) }, null,
                    null, DBConstants.at_message.COLUMN_MESSAGE_ID + " DESC");
            List<AtMessage> list = new ArrayList<AtMessage>();
            while (c.moveToNext())
            {
                AtMessage msg = new AtMessage();
                msg.messageId = c.getLong(c.getColumnIndexOrThrow(DBConstants.at_message.COLUMN_MESSAGE_ID));
                msg.sessionType = c.getInt(c.getColumnIndexOrThrow(DBConstants.at_message.COLUMN_SESSION_TYPE));
                msg.contentType = c.getInt(c.getColumnIndexOrThrow(DBConstants.at_message.COLUMN_CONTENT_TYPE));
                Contacter contacter = new Contacter();
                contacter.contacterId = c.getInt(c.getColumnIndexOrThrow(DBConstants.at_message.COLUMN_USER_ID));
                contacter.name = c.getString(c.getColumnIndexOrThrow(DBConstants.at_message.COLUMN_USER_NAME));
                msg.contacter = contacter;
                list.add(msg);
            }
            result.body = list;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryAtMessages->%s", e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
        }
        finally
        {
            if (c != null)
                c.close();
            dbHelper.releaseDatabase(db);
        }
        return result;
    }

    public int deleteAtMessage(int atType, long messageId)
    {
        return delete(DBConstants.at_message.COLUMN_AT_TYPE + " = ? AND " + DBConstants.at_message.COLUMN_MESSAGE_ID + " = ?",
                new String[] { String.valueOf(atType), String.valueOf(messageId) });
    }

    public int deleteAllAtMessages(int atType)
    {
        return delete(DBConstants.at_message.COLUMN_AT_TYPE + " = ?", new String[] { String.valueOf(atType) });
    }

    private int delete(String where, String[] args)
    {
        SQLiteDatabase db = null;
        try
        {
            db = open();
            return db == null ? 0 : db.delete(TABLE, where, args);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "delete->%s", e.getMessage());
            return 0;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
    }
}
