package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper.Work;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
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

    /** A row of the id (event id or conference id) and start time (0: any; the arguments are bound as text). */
    private static final String BY_ID = "(" + EVENT_ID + " = ? OR " + CONF_ID + " = ?) AND (? = '0' OR " + START_TIME + " = ?)";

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

    /** Runs work on the writable database, filling result; errors become codes. */
    private ReturnMessage execute(String what, Work work)
    {
        return dbHelper.execute(TAG, what, work);
    }

    /**
     * What observers are told after a change: the event type (1 share list saved, data the ids; 2
     * conferences saved; 3 a conference saved; 4 conferences deleted; 5 a conference state,
     * data "confId_startTime_state"; 8 a participant's answer, data
     * "confId_startTime_userId_inviteState"; 9 a share user added and 16 removed, data the id; 64 a
     * conference deleted by the user) and its data.
     */
    public static class DatabaseChangeEvent
    {
        private final int eventType;

        private final Object notifyData;

        public DatabaseChangeEvent(int eventType, Object notifyData)
        {
            this.eventType = eventType;
            this.notifyData = notifyData;
        }

        public int getEventType()
        {
            return eventType;
        }

        public Object getNotifyData()
        {
            return notifyData;
        }
    }

    /** A write: observers are told the event when it succeeded. */
    private ReturnMessage change(String what, int eventType, Object notifyData, Work work)
    {
        ReturnMessage result = execute(what, work);
        if (result.isSuccess())
        {
            setChanged();
            notifyObservers(new DatabaseChangeEvent(eventType, notifyData));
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
     * conferences hosted by shareUserId when it is another user than the app's. body List of Conference.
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
                byUser(where, args, shareUserId);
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
        return change("saveConference", 3, null, new Work()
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
        return change("saveConferenceList", 2, null, new Work()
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
        return change("deleteConference", 4, null, new Work()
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
        return change("deleteAllConferences", 4, null, new Work()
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
        return change("updateConfState", 5, id + "_" + startTime + "_" + state, new Work()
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
        return change("updateParticipantState", 8, id + "_0_" + userId + "_" + state, new Work()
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
        return change("deleteParticipant", 4, null, new Work()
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
        return change("saveShareList", 1, userIds, new Work()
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
        return change("saveShareUser", 9, userId, new Work()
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
        return change("deleteShareUser", 16, userId, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.delete(SHARES, SHARE_USER + " = ?", new String[] { String.valueOf(userId) });
            }
        });
    }

    // ---- the list of a user's conferences (the older managers' calls) ----

    /** Whether a cancelled conference stays in the list marked cancelled (cancelConf) instead of being deleted. */
    public static final boolean CANCEL_DEL_WORK = false;

    private static final String PHONE_JOIN_STATE = "phone_join_state";

    /** Adds the filter of the user whose list it is: another user's (a share user's) list holds the conferences he hosts. */
    private static void byUser(StringBuilder where, List<String> args, int userId)
    {
        if (userId > 0 && userId != MyApplication.getInstance().getAppUserId())
        {
            where.append(" AND ").append(DBConstants.conference.COLUMN_HOSTER_ID).append(" = ?");
            args.add(String.valueOf(userId));
        }
    }

    private static String[] toArgs(List<String> args)
    {
        return args.toArray(new String[args.size()]);
    }

    /** A page of the occurrences starting from startTime and before endTime (0: open), earliest first. */
    private ReturnMessage queryPage(String what, final int userId, final long startTime, final boolean includeStartTime,
            final long endTime, final long eventIdFilter, final int offset, final int count)
    {
        return execute(what, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder(START_TIME).append(includeStartTime ? " >= ?" : " > ?");
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(startTime));
                if (endTime > 0)
                {
                    where.append(" AND ").append(START_TIME).append(" < ?");
                    args.add(String.valueOf(endTime));
                }
                if (eventIdFilter != 0)
                {
                    where.append(" AND ").append(EVENT_ID).append(" != ?");
                    args.add(String.valueOf(eventIdFilter));
                }
                byUser(where, args, userId);
                String limit = count > 0 ? offset + "," + count : null;
                result.body = readAll(db.query(TABLE, COLUMNS, where.toString(), toArgs(args), null, null, START_TIME, limit));
            }
        });
    }

    /** count conferences of the user's list from offset on, starting in [startTime, endTime) ((startTime, endTime) without includeStartTime). */
    public ReturnMessage queryConferenceList(boolean simpleQuery, boolean includeStartTime, int userId, long startTime, long endTime,
            int offset, int count)
    {
        return queryPage("queryConferenceList", userId, startTime, includeStartTime, endTime, 0, offset, count);
    }

    /** A page of requestCount conferences from selectedDate on; a pull-up page starts after it; eventIdFilter's are left out. */
    public ReturnMessage queryConferencePage(int userId, long selectedDate, long endDate, int requestCount, boolean isPullUp,
            long eventIdFilter)
    {
        return queryPage("queryConferencePage", userId, selectedDate, !isPullUp, endDate, eventIdFilter, 0, requestCount);
    }

    /** The conferences not cancelled that have not ended by startTime, earliest first. */
    public ReturnMessage queryRecentConferences(boolean simpleQuery, boolean includeStartTime, final int userId, final long startTime,
            final int offset, final int count)
    {
        return execute("queryRecentConferences", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder(DBConstants.conference.COLUMN_END_TIME).append(" >= ? AND ")
                        .append(DBConstants.conference.COLUMN_CONF_STATE).append(" != 5");
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(startTime));
                byUser(where, args, userId);
                String limit = count > 0 ? offset + "," + count : null;
                result.body = readAll(db.query(TABLE, COLUMNS, where.toString(), toArgs(args), null, null, START_TIME, limit));
            }
        });
    }

    /**
     * The latest stored occurrence of each recurrent conference of the user whose occurrences are
     * not yet stored up to endTime (0: all of them), limit series at most (0: all).
     */
    public ReturnMessage queryRecurrentConferences(final int userId, long startTime, final long endTime, final int limit)
    {
        return execute("queryRecurrentConferences", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder(DBConstants.conference.COLUMN_IS_RECURRENT).append(" = 1");
                List<String> args = new ArrayList<String>();
                byUser(where, args, userId);
                where.append(" AND ").append(START_TIME).append(" = (SELECT MAX(c2.").append(START_TIME).append(") FROM ")
                        .append(TABLE).append(" c2 WHERE c2.").append(EVENT_ID).append(" = ").append(TABLE).append(".")
                        .append(EVENT_ID).append(")");
                if (endTime > 0)
                {
                    where.append(" AND ").append(START_TIME).append(" < ?");
                    args.add(String.valueOf(endTime));
                }
                result.body = readAll(db.query(TABLE, COLUMNS, where.toString(), toArgs(args), null, null, START_TIME,
                        limit > 0 ? String.valueOf(limit) : null));
            }
        });
    }

    /** Stores the computed occurrences of recurrent conferences: each a copy of its series' latest row at the new times. */
    public ReturnMessage saveRecurrentConfTimes(final List<RecurrentConfTime> times)
    {
        if (times == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveRecurrentConfTimes", 2, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (RecurrentConfTime time : times)
                    {
                        List<Conference> series = readAll(db.query(TABLE, COLUMNS, EVENT_ID + " = ?",
                                new String[] { String.valueOf(time.eventId) }, null, null, START_TIME + " DESC", "1"));
                        if (series.isEmpty())
                        {
                            continue;
                        }
                        Conference c = series.get(0);
                        c.startTime = time.startTime;
                        c.endTime = time.endTime;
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

    /** Removes the occurrence of a recurrent conference that the exclude takes out of its series. */
    public ReturnMessage saveRecurrentConfExclude(final RecurrentConfExclude exclude)
    {
        if (exclude == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveRecurrentConfExclude", 4, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TABLE, EVENT_ID + " = ? AND " + START_TIME + " = ?",
                        new String[] { String.valueOf(exclude.eventId), String.valueOf(exclude.excludeTime) });
            }
        });
    }

    /** Removes the conferences made from an occurrence of the recurrent conference (their parent event). */
    public ReturnMessage deleteRelatedConferences(final long eventId)
    {
        return change("deleteRelatedConferences", 4, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TABLE, DBConstants.conference.COLUMN_PARENT_EVENT_ID + " = ?",
                        new String[] { String.valueOf(eventId) });
            }
        });
    }

    /** The conferences become the whole stored list. */
    public ReturnMessage syncConferenceList(final List<Conference> conferences)
    {
        if (conferences == null)
        {
            return new ReturnMessage(101);
        }
        return change("syncConferenceList", 2, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    db.delete(TABLE, null, null);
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

    /** Saves a page of the user's list (addMore: a page after the first). */
    public ReturnMessage saveOrUpdateConferenceList(boolean addMore, int userId, Conference[] conferences)
    {
        if (conferences == null)
        {
            return new ReturnMessage(101);
        }
        return saveConferenceList(java.util.Arrays.asList(conferences));
    }

    /** Saves the conference and, when given, its participants. */
    public ReturnMessage saveOrUpdateConference(int userId, Conference conference, List<ConferencePart> parts)
    {
        ReturnMessage rm = saveConference(conference);
        if (rm.isSuccess() && parts != null)
        {
            rm = saveOrUpdateConfPartList(conference.confId, conference.startTime, parts);
        }
        return rm;
    }

    /** Deletes the whole list of the user. */
    public ReturnMessage delAllUserConferences(final int userId)
    {
        return change("delAllUserConferences", 4, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder("1 = 1");
                List<String> args = new ArrayList<String>();
                byUser(where, args, userId);
                result.body = db.delete(TABLE, where.toString(), toArgs(args));
            }
        });
    }

    /** Deletes the conferences of the list (each at its start time). */
    public ReturnMessage delConferenceList(int userId, final List<Conference> conferences)
    {
        if (conferences == null)
        {
            return new ReturnMessage(101);
        }
        return change("delConferenceList", 4, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Conference c : conferences)
                    {
                        db.delete(TABLE, BY_ID, byId(c.eventId != 0 ? c.eventId : c.confId, c.startTime));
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

    /** Deletes the occurrence of the conference the user removed from his list. */
    public ReturnMessage delConference(int userId, Conference conference)
    {
        return delConference(userId, conference.eventId != 0 ? conference.eventId : conference.confId, conference.startTime);
    }

    /** Deletes the occurrence of the conference at the start time (0: every occurrence). */
    public ReturnMessage delConference(int userId, final long id, final long startTime)
    {
        return change("delConference", 64, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = db.delete(TABLE, BY_ID, byId(id, startTime));
            }
        });
    }

    /** Deletes an ended occurrence the user removed from his list. */
    public ReturnMessage delEndConf(int userId, int confId, long startTime)
    {
        return delConference(userId, confId, startTime);
    }

    /** Marks the occurrence (every occurrence when startTime is 0) cancelled (state 5). */
    public ReturnMessage cancelConf(int userId, int confId, long startTime)
    {
        return updateConfState(confId, startTime, 5);
    }

    /** The stored participants of the conference, body List of ConferencePart (user id, type and answer). */
    public ReturnMessage queryConfPartList(final int confId, long startTime)
    {
        return execute("queryConfPartList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(PARTS, new String[] { DBConstants.conf_member_relation.COLUMN_USER_ID,
                        DBConstants.conf_member_relation.COLUMN_USER_TYPE, DBConstants.conf_member_relation.COLUMN_INVITE_STATE },
                        DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ?", new String[] { String.valueOf(confId) },
                        null, null, null);
                List<ConferencePart> parts = new ArrayList<ConferencePart>();
                try
                {
                    while (cursor.moveToNext())
                    {
                        ConferencePart part = new ConferencePart();
                        part.userId = cursor.getInt(0);
                        part.partType = (byte) cursor.getInt(1);
                        part.partStatus = cursor.getInt(2);
                        parts.add(part);
                    }
                }
                finally
                {
                    cursor.close();
                }
                result.body = parts;
            }
        });
    }

    /** Stores the participants of the conference with their answers. */
    public ReturnMessage saveOrUpdateConfPartList(final int confId, final long startTime, final List<ConferencePart> parts)
    {
        if (parts == null)
        {
            return new ReturnMessage(101);
        }
        return change("saveOrUpdateConfPartList", 3, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (ConferencePart part : parts)
                    {
                        ContentValues values = new ContentValues();
                        values.put(DBConstants.conf_member_relation.COLUMN_CONF_ID, confId);
                        values.put(DBConstants.conf_member_relation.COLUMN_USER_ID, String.valueOf(part.userId));
                        values.put(DBConstants.conf_member_relation.COLUMN_USER_TYPE, part.partType);
                        values.put(DBConstants.conf_member_relation.COLUMN_INVITE_STATE, part.partStatus);
                        values.put(DBConstants.conf_member_relation.COLUMN_START_TIME, startTime);
                        String where = DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ? AND "
                                + DBConstants.conf_member_relation.COLUMN_USER_ID + " = ?";
                        if (db.update(PARTS, values, where, new String[] { String.valueOf(confId), String.valueOf(part.userId) }) <= 0)
                        {
                            db.insert(PARTS, null, values);
                        }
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

    /** The user's stored answer to the conference, -1 when none is stored or it can't be read. */
    public int queryConfPartInviteState(final int confId, long startTime, final int userId)
    {
        ReturnMessage rm = execute("queryConfPartInviteState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(PARTS, new String[] { DBConstants.conf_member_relation.COLUMN_INVITE_STATE },
                        DBConstants.conf_member_relation.COLUMN_CONF_ID + " = ? AND "
                                + DBConstants.conf_member_relation.COLUMN_USER_ID + " = ?",
                        new String[] { String.valueOf(confId), String.valueOf(userId) }, null, null, null);
                try
                {
                    result.body = cursor.moveToFirst() ? cursor.getInt(0) : -1;
                }
                finally
                {
                    cursor.close();
                }
            }
        });
        return rm.isSuccess() ? (Integer) rm.body : -1;
    }

    /** Succeeds (body the list) when another conference not cancelled overlaps [startTime, endTime); 104 when none does. */
    public ReturnMessage queryConflict(final long eventId, final int userId, final long startTime, final long endTime)
    {
        return execute("queryConflict", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                StringBuilder where = new StringBuilder(EVENT_ID).append(" != ? AND ").append(START_TIME).append(" < ? AND ")
                        .append(DBConstants.conference.COLUMN_END_TIME).append(" > ? AND ")
                        .append(DBConstants.conference.COLUMN_CONF_STATE).append(" != 5");
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(eventId));
                args.add(String.valueOf(endTime));
                args.add(String.valueOf(startTime));
                byUser(where, args, userId);
                List<Conference> list = readAll(db.query(TABLE, COLUMNS, where.toString(), toArgs(args), null, null, START_TIME));
                if (list.isEmpty())
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
                else
                {
                    result.body = list;
                }
            }
        });
    }

    /** The state of the online conference of the id, data Integer; 104 when it is not stored. */
    public ReturnMessage queryGnetState(final long confId)
    {
        return execute("queryGnetState", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TABLE, new String[] { DBConstants.conference.COLUMN_CONF_STATE }, CONF_ID + " = ?",
                        new String[] { String.valueOf(confId) }, null, null, START_TIME, "1");
                try
                {
                    if (cursor.moveToFirst())
                    {
                        result.data = cursor.getInt(0);
                    }
                    else
                    {
                        result.errorCode = RESULT_NOT_FOUND;
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        });
    }

    /** Whether the conference was joined by phone (1) or not (0). */
    public ReturnMessage updatePhoneJoinState(final int confId, final int state)
    {
        return change("updatePhoneJoinState", 3, null, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(PHONE_JOIN_STATE, state);
                if (db.update(TABLE, values, CONF_ID + " = ?", new String[] { String.valueOf(confId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /**
     * The places of the stored conferences, latest first and each name once: body Map with the
     * list "in_company" (ConfAddress.TYPE_IN_COMPANY) and the list "outside" (TYPE_OUTSIDE).
     */
    public ReturnMessage queryConfAddresses()
    {
        return execute("queryConfAddresses", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<ConfAddress> inCompany = new ArrayList<ConfAddress>();
                List<ConfAddress> outside = new ArrayList<ConfAddress>();
                java.util.Set<String> names = new java.util.HashSet<String>();
                Cursor cursor = db.query(TABLE, new String[] { DBConstants.conference.COLUMN_EXTRA_INFO },
                        DBConstants.conference.COLUMN_EXTRA_INFO + " IS NOT NULL", null, null, null,
                        DBConstants.conference.COLUMN_LAST_MODIFY_TIME + " DESC");
                try
                {
                    while (cursor.moveToNext())
                    {
                        Conference c = new Conference();
                        c.extraInfo = cursor.getString(0);
                        ConfAddress address = c.parseConfAddress();
                        if (address != null && address.isValid() && names.add(address.type + "_" + address.name))
                        {
                            (address.isOutsideAddress() ? outside : inCompany).add(address);
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
                java.util.Map<String, List<ConfAddress>> map = new java.util.HashMap<String, List<ConfAddress>>();
                map.put("in_company", inCompany);
                map.put("outside", outside);
                result.body = map;
            }
        });
    }

    /** The latest update time of the stored conferences (the point the next sync starts from), body Long; 0 when none is stored. */
    public ReturnMessage queryLatestTime()
    {
        return execute("queryLatestTime", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TABLE, new String[] { "MAX(" + DBConstants.conference.COLUMN_LAST_UPDATE_TIME + ")" },
                        null, null, null, null, null);
                try
                {
                    result.body = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
                }
                finally
                {
                    cursor.close();
                }
            }
        });
    }

    /** Update times later than time become time, so the next sync asks again for what changed after it. */
    public ReturnMessage resetLatestTime(final long time)
    {
        return execute("resetLatestTime", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.conference.COLUMN_LAST_UPDATE_TIME, time);
                result.body = db.update(TABLE, values, DBConstants.conference.COLUMN_LAST_UPDATE_TIME + " > ?",
                        new String[] { String.valueOf(time) });
            }
        });
    }
}
