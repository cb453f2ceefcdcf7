package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Conferences of the user's database (table conference): one row per conference and start time
 * (an occurrence of a recurrent conference has its own row). A conference is found by its event id
 * or, for the older callers, by its conference id; a start time of 0 matches any occurrence (the
 * earliest is taken). The participants' answers are kept in conf_member_relation (0 none, 1
 * accepted, 2 declined), the users who share their conferences with this user in conf_share_user.
 * Observers (the conference list) are told after every change.
 * Results come as a ReturnMessage like MessageDAO's: errorCode 0 with the data in body, 150 when the
 * database could not be opened or was locked, 152 on an SQL error, 101 on a bad argument, 104 when
 * no row was found.
 */
public class ConferenceDAO extends Observable
{
    private static final String TAG = "ConferenceDAO";

    public static final int RESULT_NOT_FOUND = 104;

    private static final String TABLE = DBConstants.conference.TABLE_NAME;

    private static final String EVENT_ID = DBConstants.conference.COLUMN_EVENTID;

    private static final String CONF_ID = DBConstants.conference.COLUMN_ID;

    private static final String START_TIME = DBConstants.conference.COLUMN_START_TIME;

    private static final String PARTS = DBConstants.conf_member_relation.TABLE_NAME;

    private static final String SHARES = DBConstants.conf_share_user.TABLE_NAME;

    private static final String SHARE_USER = DBConstants.conf_share_user.COLUMN_USER_ID;

    /** A row of the id (event id or conference id) and start time (0: any). */
    private static final String BY_ID = "(" + EVENT_ID + " = ? OR " + CONF_ID + " = ?) AND (? = 0 OR " + START_TIME + " = ?)";

    private static final String[] COLUMNS = { EVENT_ID, CONF_ID, START_TIME, DBConstants.conference.COLUMN_END_TIME,
            DBConstants.conference.COLUMN_CONF_DATE, DBConstants.conference.COLUMN_NAME,
            DBConstants.conference.COLUMN_CONF_PWD, DBConstants.conference.COLUMN_HOSTER_ID,
            DBConstants.conference.COLUMN_HOSTER_PWD, DBConstants.conference.COLUMN_HOSTER_NAME,
            DBConstants.conference.COLUMN_BILLINGCODE, DBConstants.conference.COLUMN_TIMEZONE,
            DBConstants.conference.COLUMN_CONF_DESC, DBConstants.conference.COLUMN_CONF_STATE,
            DBConstants.conference.COLUMN_CONF_ADDRESS, DBConstants.conference.COLUMN_RELATE_GRPID,
            DBConstants.conference.COLUMN_IS_GNET_CONF, DBConstants.conference.COLUMN_IS_WHOLE_DAY_CONF,
            DBConstants.conference.COLUMN_IS_RECURRENT, DBConstants.conference.COLUMN_IS_INSTANT_CONF,
            DBConstants.conference.COLUMN_LAST_UPDATE_TIME, DBConstants.conference.COLUMN_PARENT_EVENT_ID,
            DBConstants.conference.COLUMN_EXTERNAL_ID, DBConstants.conference.COLUMN_EVENT_SOURCE,
            DBConstants.conference.COLUMN_LAST_SYNC_DATE, DBConstants.conference.COLUMN_SUBJECT,
            DBConstants.conference.COLUMN_EXTRA_INFO, DBConstants.conference.COLUMN_CONF_MODE,
            DBConstants.conference.COLUMN_CONF_FLAGS, DBConstants.conference.COLUMN_RECURRENT_FLAGS,
            DBConstants.conference.COLUMN_CREATE_TIME, DBConstants.conference.COLUMN_LAST_MODIFY_TIME,
            DBConstants.conference.COLUMN_IS_LOCKED, DBConstants.conference.COLUMN_IS_ALLOW_VIDEO,
            DBConstants.conference.COLUMN_VIDEO_TYPE, DBConstants.conference.COLUMN_ROOMS,
            DBConstants.conference.COLUMN_INVITE_STATE };

    protected DBHelper dbHelper;

    public ConferenceDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    private interface Work
    {
        void run(SQLiteDatabase db, ReturnMessage result);
    }

    /** Runs work on the writable database, filling result; errors become codes. */
    private ReturnMessage execute(String what, Work work)
    {
        ReturnMessage result = new ReturnMessage(0);
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.ensureUnlocked(db))
            {
                LogUtil.w(TAG, "%s->db is null or locked", what);
                result.errorCode = MessageDAO.RESULT_DB_UNAVAILABLE;
                return result;
            }
            work.run(db, result);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "%s->exception: %s", what, e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
            result.errorMessage = e.getMessage();
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
        return result;
    }

    /** A write: observers are told when it succeeded. */
    private ReturnMessage change(String what, Work work)
    {
        ReturnMessage result = execute(what, work);
        if (result.isSuccess())
        {
            setChanged();
            notifyObservers(what);
        }
        return result;
    }

    private static String[] byId(long id, long startTime)
    {
        return new String[] { String.valueOf(id), String.valueOf(id), String.valueOf(startTime), String.valueOf(startTime) };
    }

    // ---- rows ----

    static ContentValues toValues(Conference c)
    {
        ContentValues v = new ContentValues();
        v.put(EVENT_ID, c.eventId);
        v.put(CONF_ID, c.confId);
        v.put(START_TIME, c.startTime);
        v.put(DBConstants.conference.COLUMN_END_TIME, c.endTime);
        v.put(DBConstants.conference.COLUMN_CONF_DATE, c.confDate);
        v.put(DBConstants.conference.COLUMN_NAME, c.confName);
        v.put(DBConstants.conference.COLUMN_CONF_PWD, c.confPwd);
        v.put(DBConstants.conference.COLUMN_HOSTER_ID, c.hosterId);
        v.put(DBConstants.conference.COLUMN_HOSTER_PWD, c.hosterPwd);
        v.put(DBConstants.conference.COLUMN_HOSTER_NAME, c.hosterName);
        v.put(DBConstants.conference.COLUMN_BILLINGCODE, c.billingCode);
        v.put(DBConstants.conference.COLUMN_TIMEZONE, c.timezone);
        v.put(DBConstants.conference.COLUMN_CONF_DESC, c.confDesc);
        v.put(DBConstants.conference.COLUMN_CONF_STATE, c.confState);
        v.put(DBConstants.conference.COLUMN_CONF_ADDRESS, c.confAddressText);
        v.put(DBConstants.conference.COLUMN_RELATE_GRPID, c.relateDiscussionId);
        v.put(DBConstants.conference.COLUMN_IS_GNET_CONF, c.isGnetConf ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_IS_WHOLE_DAY_CONF, c.isWholeDayConf ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_IS_RECURRENT, c.isRecurrent ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_IS_INSTANT_CONF, c.isInstant ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_LAST_UPDATE_TIME, c.lastUpdateTime);
        v.put(DBConstants.conference.COLUMN_PARENT_EVENT_ID, c.parentEventId);
        v.put(DBConstants.conference.COLUMN_EXTERNAL_ID, c.externalId);
        v.put(DBConstants.conference.COLUMN_EVENT_SOURCE, c.eventSource);
        v.put(DBConstants.conference.COLUMN_LAST_SYNC_DATE, c.lastSyncDate);
        v.put(DBConstants.conference.COLUMN_SUBJECT, c.subject);
        v.put(DBConstants.conference.COLUMN_EXTRA_INFO, c.extraInfo);
        v.put(DBConstants.conference.COLUMN_CONF_MODE, c.confMode);
        v.put(DBConstants.conference.COLUMN_CONF_FLAGS, c.confFlags);
        v.put(DBConstants.conference.COLUMN_RECURRENT_FLAGS, c.recurrentFlags);
        v.put(DBConstants.conference.COLUMN_CREATE_TIME, c.createTime);
        v.put(DBConstants.conference.COLUMN_LAST_MODIFY_TIME, c.lastModifyTime);
        v.put(DBConstants.conference.COLUMN_IS_LOCKED, c.isLocked ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_IS_ALLOW_VIDEO, c.isAllowVideo ? 1 : 0);
        v.put(DBConstants.conference.COLUMN_VIDEO_TYPE, c.videoType);
        v.put(DBConstants.conference.COLUMN_ROOMS, c.rooms);
        v.put(DBConstants.conference.COLUMN_INVITE_STATE, c.inviteState);
        return v;
    }

    /** A row read with COLUMNS. */
    static Conference readConference(Cursor k)
    {
        Conference c = new Conference();
        c.eventId = k.getLong(0);
        c.confId = k.getInt(1);
        c.startTime = k.getLong(2);
        c.endTime = k.getLong(3);
        c.confDate = k.getLong(4);
        c.confName = k.getString(5);
        c.confPwd = k.getString(6);
        c.hosterId = k.getInt(7);
        c.hosterPwd = k.getString(8);
        c.hosterName = k.getString(9);
        c.billingCode = k.getInt(10);
        c.timezone = k.getString(11);
        c.confDesc = k.getString(12);
        c.confState = k.getInt(13);
        c.confAddressText = k.getString(14);
        c.relateDiscussionId = k.getInt(15);
        c.isGnetConf = k.getInt(16) != 0;
        c.isWholeDayConf = k.getInt(17) != 0;
        c.isRecurrent = k.getInt(18) != 0;
        c.isInstant = k.getInt(19) != 0;
        c.lastUpdateTime = k.getLong(20);
        c.parentEventId = k.getLong(21);
        c.externalId = k.getString(22);
        c.eventSource = k.getInt(23);
        c.lastSyncDate = k.getLong(24);
        c.subject = k.getString(25);
        c.extraInfo = k.getString(26);
        c.confMode = k.getInt(27);
        c.confFlags = k.getInt(28);
        c.recurrentFlags = k.getInt(29);
        c.createTime = k.getLong(30);
        c.lastModifyTime = k.getLong(31);
        c.isLocked = k.getInt(32) != 0;
        c.isAllowVideo = k.getInt(33) != 0;
        c.videoType = k.getInt(34);
        c.rooms = k.getString(35);
        c.inviteState = k.getInt(36);
        return c;
    }

    private static List<Conference> readAll(Cursor cursor)
    {
        List<Conference> list = new ArrayList<Conference>();
        try
        {
            while (cursor.moveToNext())
            {
                list.add(readConference(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    /** Updates the row of the conference's event id (or conference id) and start time, inserting one when there is none. */
    private static void save(SQLiteDatabase db, Conference c)
    {
        ContentValues values = toValues(c);
        long id = c.eventId != 0 ? c.eventId : c.confId;
        String where = "(" + EVENT_ID + " = ? OR " + CONF_ID + " = ?) AND " + START_TIME + " = ?";
        if (db.update(TABLE, values, where, new String[] { String.valueOf(id), String.valueOf(id), String.valueOf(c.startTime) }) <= 0)
        {
            db.insert(TABLE, null, values);
        }
    }

    // ---- conferences ----

    /** The conference of the id at the start time (0: its earliest occurrence), body Conference; 104 when there is none. */
    public ReturnMessage queryConference(final long id, final long startTime)
    {
        return execute("queryConference", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Conference> list = readAll(db.query(TABLE, COLUMNS, BY_ID, byId(id, startTime), null, null, START_TIME, "1"));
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

    public ReturnMessage queryConference(long id)
    {
        return queryConference(id, 0L);
    }

    /**
     * Occurrences starting in [startTime, endTime) (0 leaves an end open), earliest first; only the
     * conferences hosted by shareUserId when it is positive. body List of Conference.
     */
    public ReturnMessage queryConferenceList(final int shareUserId, final long startTime, final long endTime)
    {
        return execute("queryConferenceList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder("1 = 1");
                List<String> args = new ArrayList<String>();
                if (startTime > 0)
                {
                    where.append(" AND ").append(START_TIME).append(" >= ?");
                    args.add(String.valueOf(startTime));
                }
                if (endTime > 0)
                {
                    where.append(" AND ").append(START_TIME).append(" < ?");
                    args.add(String.valueOf(endTime));
                }
                if (shareUserId > 0)
                {
                    where.append(" AND ").append(DBConstants.conference.COLUMN_HOSTER_ID).append(" = ?");
                    args.add(String.valueOf(shareUserId));
                }
                result.body = readAll(db.query(TABLE, COLUMNS, where.toString(), args.toArray(new String[args.size()]),
                        null, null, START_TIME));
            }
        });
    }

    public ReturnMessage saveConference(final Conference conference)
    {
        if (conference == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveConference", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                save(db, conference);
            }
        });
    }

    /** Saves the conferences in one transaction. */
    public ReturnMessage saveConferenceList(final List<Conference> conferences)
    {
        if (conferences == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveConferenceList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Conference c : conferences)
                    {
                        save(db, c);
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    /** Removes every occurrence of the conference and its participants' answers. */
    public ReturnMessage deleteConference(final long id)
    {
        return change("deleteConference", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TABLE, BY_ID, byId(id, 0));
                db.delete(PARTS, DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ?", new String[] { String.valueOf(id) });
            }
        });
    }

    public ReturnMessage deleteAllConferences()
    {
        return change("deleteAllConferences", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.delete(TABLE, null, null);
                db.delete(PARTS, null, null);
            }
        });
    }

    /** The conference state of the occurrence (of every occurrence when startTime is 0). */
    public ReturnMessage updateConfState(final long id, final long startTime, final int state)
    {
        return change("updateConfState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.conference.COLUMN_CONF_STATE, state);
                if (db.update(TABLE, values, BY_ID, byId(id, startTime)) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    // ---- participants ----

    /** The user's answer to the conference: 1 accepted, 2 declined. */
    public ReturnMessage updateParticipantState(final long id, final int userId, final int state)
    {
        return change("updateParticipantState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.conf_member_relation.COLUMN_CONF_ID, id);
                values.put(DBConstants.conf_member_relation.COLUMN_USER_ID, String.valueOf(userId));
                values.put(DBConstants.conf_member_relation.COLUMN_INVITE_STATE, state);
                String where = DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ? AND "
                        + DBConstants.conf_member_relation.COLUMN_USER_ID + " = ?";
                String[] args = { String.valueOf(id), String.valueOf(userId) };
                if (db.update(PARTS, values, where, args) <= 0)
                {
                    db.insert(PARTS, null, values);
                }
            }
        });
    }

    /** The user's answer to the conference, 0 when none is stored or it can't be read. */
    public int getConferenceStatus(final long id, final int userId)
    {
        ReturnMessage rm = execute("getConferenceStatus", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(PARTS, new String[] { DBConstants.conf_member_relation.COLUMN_INVITE_STATE },
                        DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ? AND "
                                + DBConstants.conf_member_relation.COLUMN_USER_ID + " = ?",
                        new String[] { String.valueOf(id), String.valueOf(userId) }, null, null, null);
                try
                {
                    result.body = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                }
                finally
                {
                    cursor.close();
                }
            }
        });
        return rm.isSuccess() ? (Integer) rm.body : 0;
    }

    /** Removes the user's answer to the conference (the user or the sharer declined it). */
    public ReturnMessage deleteParticipant(final long id, final int userId)
    {
        return change("deleteParticipant", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(PARTS, DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ? AND "
                        + DBConstants.conf_member_relation.COLUMN_USER_ID + " = ?",
                        new String[] { String.valueOf(id), String.valueOf(userId) });
            }
        });
    }

    /**
     * Participants of an instant conference made from users: each from the user's stored contact
     * (ConferencePart.fromContacter), or with the user id alone when none is stored. body List of
     * ConferencePart in the order of the ids.
     */
    public ReturnMessage queryConfPartList(int[] userIds)
    {
        if (userIds == null)
        {
            return new ReturnMessage(101);
        }
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacters(userIds);
        if (!rm.isSuccess())
        {
            return rm;
        }
        java.util.Map<Integer, Contacter> stored = new java.util.HashMap<Integer, Contacter>();
        for (Object o : (List<?>) rm.body)
        {
            Contacter c = (Contacter) o;
            stored.put(c.contacterId, c);
        }
        List<ConferencePart> parts = new ArrayList<ConferencePart>(userIds.length);
        for (int userId : userIds)
        {
            Contacter c = stored.get(userId);
            ConferencePart part;
            if (c != null)
            {
                part = ConferencePart.fromContacter(c);
            }
            else
            {
                part = new ConferencePart();
                part.userId = userId;
                part.partType = 1;
            }
            parts.add(part);
        }
        ReturnMessage result = new ReturnMessage(0);
        result.body = parts;
        return result;
    }

    /** Participants of an instant conference made from a group: its stored members. */
    public ReturnMessage queryConfPartList(int groupId)
    {
        return queryConfPartList(AppFactory.getDiscussionDAO().getMemberIds(groupId));
    }

    // ---- users who share their conferences ----

    /** The ids, body List of Integer. */
    public ReturnMessage queryShareList()
    {
        return execute("queryShareList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(SHARES, new String[] { SHARE_USER }, null, null, null, null, null);
                List<Integer> ids = new ArrayList<Integer>();
                try
                {
                    while (cursor.moveToNext())
                    {
                        ids.add(cursor.getInt(0));
                    }
                }
                finally
                {
                    cursor.close();
                }
                result.body = ids;
            }
        });
    }

    /** The ids become the whole list. */
    public ReturnMessage saveShareList(final List<Integer> userIds)
    {
        if (userIds == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveShareList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    db.delete(SHARES, null, null);
                    for (Integer userId : userIds)
                    {
                        ContentValues values = new ContentValues();
                        values.put(SHARE_USER, userId);
                        db.insert(SHARES, null, values);
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    public ReturnMessage saveShareUser(final int userId)
    {
        return change("saveShareUser", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.delete(SHARES, SHARE_USER + " = ?", new String[] { String.valueOf(userId) });
                ContentValues values = new ContentValues();
                values.put(SHARE_USER, userId);
                db.insert(SHARES, null, values);
            }
        });
    }

    public ReturnMessage deleteShareUser(final int userId)
    {
        return change("deleteShareUser", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.delete(SHARES, SHARE_USER + " = ?", new String[] { String.valueOf(userId) });
            }
        });
    }
}
