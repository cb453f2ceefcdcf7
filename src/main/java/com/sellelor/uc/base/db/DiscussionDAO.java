package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper.Work;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of the user's database: table discussion_group (one row per group id) and its members in
 * group_member_relation. state is 0 while the group is open and 1 once it has ended (dismissed or
 * closed); join_state 1 while the user is a member. A save updates the row of the id and inserts
 * one when there is none; a group saved with memberIds gets exactly those members.
 * Results come as a ReturnMessage like MessageDAO's: errorCode 0 with the data in body, 150 when the
 * database could not be opened or was locked, 152 on an SQL error, 101 on a bad argument, 104 when
 * no row was found.
 */
public class DiscussionDAO
{
    private static final String TAG = "DiscussionDAO";

    public static final int RESULT_NOT_FOUND = 104;

    /** state of a group that has ended */
    public static final int STATE_ENDED = 1;

    private static final String TABLE = DBConstants.discussion.TABLE_NAME;

    private static final String ID = DBConstants.discussion.COLUMN_ID;

    private static final String MEMBERS = DBConstants.discussion_member_relation.TABLE_NAME;

    private static final String MEMBER_GROUP = DBConstants.discussion_member_relation.COLUMN_ID;

    private static final String MEMBER_USER = DBConstants.discussion_member_relation.COLUMN_USER_ID;

    private static final String[] COLUMNS = { ID, DBConstants.discussion.COLUMN_OWNER_ID,
            DBConstants.discussion.COLUMN_GRP_COUNT, DBConstants.discussion.COLUMN_NAME,
            DBConstants.discussion.COLUMN_NAME_PINYIN, DBConstants.discussion.COLUMN_CREATE_TIME,
            DBConstants.discussion.COLUMN_AVATAR_URL, DBConstants.discussion.COLUMN_DESCRIPTION,
            DBConstants.discussion.COLUMN_JOIN_STATE, DBConstants.discussion.COLUMN_MAX_MEMBERS,
            DBConstants.discussion.COLUMN_TYPE, DBConstants.discussion.COLUMN_SUB_TYPE,
            DBConstants.discussion.COLUMN_SITE_ID, DBConstants.discussion.COLUMN_MEMBER_LIMIT,
            DBConstants.discussion.COLUMN_FLAGS, DBConstants.discussion.COLUMN_WATERMARK,
            DBConstants.discussion.COLUMN_UPDATE_VERSION, DBConstants.discussion.COLUMN_SORT_KEY,
            DBConstants.discussion.COLUMN_SORT_WEIGHT };

    protected DBHelper dbHelper;

    public DiscussionDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    /** Runs work on the writable database, filling result; errors become codes. */
    private ReturnMessage execute(String what, Work work)
    {
        return dbHelper.execute(TAG, what, work);
    }

    private static String[] id(int groupId)
    {
        return new String[] { String.valueOf(groupId) };
    }

    // ---- rows ----

    static ContentValues toValues(Discussion d)
    {
        ContentValues values = new ContentValues();
        values.put(ID, d.groupId);
        values.put(DBConstants.discussion.COLUMN_OWNER_ID, d.ownerType);
        values.put(DBConstants.discussion.COLUMN_GRP_COUNT, d.count);
        values.put(DBConstants.discussion.COLUMN_NAME, d.name);
        values.put(DBConstants.discussion.COLUMN_NAME_PINYIN, d.namePinyin);
        values.put(DBConstants.discussion.COLUMN_CREATE_TIME, d.createTime);
        values.put(DBConstants.discussion.COLUMN_AVATAR_URL, d.avatarUrl);
        values.put(DBConstants.discussion.COLUMN_DESCRIPTION, d.description);
        values.put(DBConstants.discussion.COLUMN_JOIN_STATE, d.joinState ? 1 : 0);
        values.put(DBConstants.discussion.COLUMN_MAX_MEMBERS, d.maxMembers);
        values.put(DBConstants.discussion.COLUMN_TYPE, d.type);
        values.put(DBConstants.discussion.COLUMN_SUB_TYPE, d.subType);
        values.put(DBConstants.discussion.COLUMN_SITE_ID, d.siteId);
        values.put(DBConstants.discussion.COLUMN_MEMBER_LIMIT, d.memberLimit);
        values.put(DBConstants.discussion.COLUMN_FLAGS, d.flags);
        values.put(DBConstants.discussion.COLUMN_WATERMARK, d.lastReadIndex);
        values.put(DBConstants.discussion.COLUMN_UPDATE_VERSION, d.version);
        values.put(DBConstants.discussion.COLUMN_SORT_KEY, d.sortKey);
        values.put(DBConstants.discussion.COLUMN_SORT_WEIGHT, d.sortWeight);
        return values;
    }

    /** A row read with COLUMNS. */
    static Discussion readDiscussion(Cursor cursor)
    {
        Discussion d = new Discussion();
        d.groupId = cursor.getInt(0);
        d.ownerType = cursor.getInt(1);
        d.count = cursor.getInt(2);
        d.name = cursor.getString(3);
        d.namePinyin = cursor.getString(4);
        d.createTime = cursor.getLong(5);
        d.avatarUrl = cursor.getString(6);
        d.description = cursor.getString(7);
        d.joinState = cursor.getInt(8) != 0;
        d.maxMembers = cursor.getInt(9);
        d.type = cursor.getInt(10);
        d.subType = (byte) cursor.getInt(11);
        d.siteId = cursor.getInt(12);
        d.memberLimit = cursor.getInt(13);
        d.flags = cursor.getInt(14);
        d.lastReadIndex = cursor.getInt(15);
        d.version = cursor.getInt(16);
        d.sortKey = cursor.getString(17);
        d.sortWeight = cursor.getInt(18);
        return d;
    }

    private static List<Discussion> readAll(SQLiteDatabase db, Cursor cursor)
    {
        List<Discussion> list = new ArrayList<Discussion>();
        try
        {
            while (cursor.moveToNext())
            {
                list.add(readDiscussion(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        for (Discussion d : list)
        {
            // null while no member is stored
            int[] ids = memberIds(db, d.groupId);
            d.memberIds = ids.length > 0 ? ids : null;
        }
        return list;
    }

    private static int[] memberIds(SQLiteDatabase db, int groupId)
    {
        Cursor cursor = db.query(MEMBERS, new String[] { MEMBER_USER }, MEMBER_GROUP + " = ?", id(groupId), null, null,
                DBConstants.discussion_member_relation.COLUMN_JOIN_TIME);
        try
        {
            int[] ids = new int[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext())
            {
                ids[i++] = cursor.getInt(0);
            }
            return ids;
        }
        finally
        {
            cursor.close();
        }
    }

    private static void addMember(SQLiteDatabase db, int groupId, int userId)
    {
        Cursor cursor = db.query(MEMBERS, new String[] { MEMBER_USER }, MEMBER_GROUP + " = ? AND " + MEMBER_USER + " = ?",
                new String[] { String.valueOf(groupId), String.valueOf(userId) }, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                return;
            }
        }
        finally
        {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MEMBER_GROUP, groupId);
        values.put(MEMBER_USER, userId);
        values.put(DBConstants.discussion_member_relation.COLUMN_JOIN_TIME, System.currentTimeMillis() / 1000);
        db.insert(MEMBERS, null, values);
    }

    /** member_count follows the stored members */
    private static void recount(SQLiteDatabase db, int groupId)
    {
        ContentValues values = new ContentValues();
        values.put(DBConstants.discussion.COLUMN_GRP_COUNT, memberIds(db, groupId).length);
        db.update(TABLE, values, ID + " = ?", id(groupId));
    }

    /** Updates the group's row, inserting one when there is none; memberIds, when given, become its members. */
    private static void save(SQLiteDatabase db, Discussion d)
    {
        ContentValues values = toValues(d);
        if (db.update(TABLE, values, ID + " = ?", id(d.groupId)) <= 0)
        {
            db.insert(TABLE, null, values);
        }
        if (d.memberIds != null)
        {
            db.delete(MEMBERS, MEMBER_GROUP + " = ?", id(d.groupId));
            for (int userId : d.memberIds)
            {
                addMember(db, d.groupId, userId);
            }
        }
    }

    private ReturnMessage updateColumn(final String what, final int groupId, final String column, final Object value)
    {
        return execute(what, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                if (value instanceof Integer)
                {
                    values.put(column, (Integer) value);
                }
                else if (value instanceof Long)
                {
                    values.put(column, (Long) value);
                }
                else
                {
                    values.put(column, (String) value);
                }
                if (db.update(TABLE, values, ID + " = ?", id(groupId)) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    private int queryInt(final String what, final int groupId, final String column)
    {
        ReturnMessage rm = execute(what, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TABLE, new String[] { column }, ID + " = ?", id(groupId), null, null, null);
                try
                {
                    result.body = cursor.moveToFirst() ? cursor.getInt(0) : null;
                }
                finally
                {
                    cursor.close();
                }
            }
        });
        return rm.isSuccess() && rm.body != null ? (Integer) rm.body : -1;
    }

    // ---- groups ----

    /** The group with its member ids (body Discussion); 104 when there is none. */
    public ReturnMessage queryDiscussion(final int groupId)
    {
        return execute("queryDiscussion", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Discussion> list = readAll(db, db.query(TABLE, COLUMNS, ID + " = ?", id(groupId), null, null, null));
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

    /** Groups of the type (every type when type is 0), body List of Discussion ordered by sort key. */
    public ReturnMessage queryDiscussionList(int type)
    {
        return queryDiscussionsByTypes(type == 0 ? null : new int[] { type });
    }

    /** Groups of any of the types (all groups when types is null or empty). */
    public ReturnMessage queryDiscussionsByTypes(final int[] types)
    {
        return execute("queryDiscussionsByTypes", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = readAll(db, db.query(TABLE, COLUMNS, typeSelection(types), typeArgs(types), null, null,
                        DBConstants.discussion.COLUMN_SORT_KEY));
            }
        });
    }

    /** Groups of the types whose name or pinyin contains the keyword. */
    public ReturnMessage searchDiscussions(final String keyword, final int[] types)
    {
        if (TextUtils.isEmpty(keyword))
        {
            return new ReturnMessage(101);
        }
        return execute("searchDiscussions", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
                String selection = "(" + DBConstants.discussion.COLUMN_NAME + " LIKE ? ESCAPE '\\' OR "
                        + DBConstants.discussion.COLUMN_NAME_PINYIN + " LIKE ? ESCAPE '\\')";
                String typeSelection = typeSelection(types);
                String[] typeArgs = typeArgs(types);
                String[] args = new String[2 + (typeArgs == null ? 0 : typeArgs.length)];
                args[0] = like;
                args[1] = like;
                if (typeArgs != null)
                {
                    System.arraycopy(typeArgs, 0, args, 2, typeArgs.length);
                    selection += " AND " + typeSelection;
                }
                result.body = readAll(db, db.query(TABLE, COLUMNS, selection, args, null, null,
                        DBConstants.discussion.COLUMN_SORT_KEY));
            }
        });
    }

    private static String typeSelection(int[] types)
    {
        if (types == null || types.length == 0)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(DBConstants.discussion.COLUMN_TYPE + " IN (");
        for (int i = 0; i < types.length; i++)
        {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(')').toString();
    }

    private static String[] typeArgs(int[] types)
    {
        if (types == null || types.length == 0)
        {
            return null;
        }
        String[] args = new String[types.length];
        for (int i = 0; i < types.length; i++)
        {
            args[i] = String.valueOf(types[i]);
        }
        return args;
    }

    public boolean exists(int groupId)
    {
        return queryInt("exists", groupId, ID) >= 0;
    }

    public ReturnMessage saveDiscussion(final Discussion discussion)
    {
        if (discussion == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveDiscussion", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                save(db, discussion);
            }
        });
    }

    /** Saves the groups in one transaction. */
    public ReturnMessage saveDiscussions(final List<Discussion> discussions)
    {
        if (discussions == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveDiscussions", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Discussion d : discussions)
                    {
                        save(db, d);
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

    public ReturnMessage updateName(int groupId, final String name, final String namePinyin)
    {
        ReturnMessage rm = updateColumn("updateName", groupId, DBConstants.discussion.COLUMN_NAME, name);
        return rm.isSuccess() ? updateColumn("updateName", groupId, DBConstants.discussion.COLUMN_NAME_PINYIN, namePinyin) : rm;
    }

    /** The group's avatar, member count and name as a group-change message carries them. */
    public ReturnMessage updateDiscussion(final int groupId, final String avatarUrl, final int count, final String name,
            final String namePinyin)
    {
        return execute("updateDiscussion", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.discussion.COLUMN_AVATAR_URL, avatarUrl);
                values.put(DBConstants.discussion.COLUMN_GRP_COUNT, count);
                values.put(DBConstants.discussion.COLUMN_NAME, name);
                values.put(DBConstants.discussion.COLUMN_NAME_PINYIN, namePinyin);
                if (db.update(TABLE, values, ID + " = ?", id(groupId)) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    public ReturnMessage updateAvatar(int groupId, String avatarUrl)
    {
        return updateColumn("updateAvatar", groupId, DBConstants.discussion.COLUMN_AVATAR_URL, avatarUrl);
    }

    public ReturnMessage updateOwner(int groupId, int ownerId)
    {
        return updateColumn("updateOwner", groupId, DBConstants.discussion.COLUMN_OWNER_ID, ownerId);
    }

    /** Whether the user is a member of the group. */
    public ReturnMessage updateJoinState(int groupId, boolean joined)
    {
        return updateColumn("updateJoinState", groupId, DBConstants.discussion.COLUMN_JOIN_STATE, joined ? 1 : 0);
    }

    /** The user's membership of each of the groups. */
    public ReturnMessage updateJoinState(int[] groupIds, boolean joined)
    {
        ReturnMessage rm = new ReturnMessage(0);
        for (int groupId : groupIds)
        {
            ReturnMessage one = updateJoinState(groupId, joined);
            if (!one.isSuccess() && one.errorCode != RESULT_NOT_FOUND)
            {
                rm = one;
            }
        }
        return rm;
    }

    /** state: 0 open, 1 ended. */
    public ReturnMessage updateStatus(int groupId, int state)
    {
        return updateColumn("updateStatus", groupId, DBConstants.discussion.COLUMN_STATE, state);
    }

    /** Whether the group has ended (dismissed or closed); a group not stored has not. */
    public boolean isEnded(int groupId)
    {
        return queryInt("isEnded", groupId, DBConstants.discussion.COLUMN_STATE) == STATE_ENDED;
    }

    /** 1 to keep the group's messages quiet, 0 to notify. */
    public ReturnMessage updateNotDisturb(int groupId, int notDisturb)
    {
        return updateColumn("updateNotDisturb", groupId, DBConstants.discussion.COLUMN_MSG_NOT_DISTURB, notDisturb);
    }

    public boolean isNotDisturb(int groupId)
    {
        return queryInt("isNotDisturb", groupId, DBConstants.discussion.COLUMN_MSG_NOT_DISTURB) == 1;
    }

    /** 1 to keep the group at the top of the session list. */
    public ReturnMessage updateTop(int groupId, int isTop)
    {
        return updateColumn("updateTop", groupId, DBConstants.discussion.COLUMN_IS_TOP, isTop);
    }

    /** The index of the last message read in the group. */
    public ReturnMessage updateWatermark(int groupId, long watermark)
    {
        return updateColumn("updateWatermark", groupId, DBConstants.discussion.COLUMN_WATERMARK, watermark);
    }

    /** The group's tags as the server sends them (JSON text). */
    public ReturnMessage updateTagInfo(int groupId, String tagInfo)
    {
        return updateColumn("updateTagInfo", groupId, DBConstants.discussion.COLUMN_TAG_INFO, tagInfo);
    }

    /** 1 when only the group's administrators may invite members. */
    public ReturnMessage updateOnlyAdminInvite(int groupId, int onlyAdminInvite)
    {
        return updateColumn("updateOnlyAdminInvite", groupId, DBConstants.discussion.COLUMN_ONLY_ADMIN_INVITE, onlyAdminInvite);
    }

    /** 1 when the group has reached its member limit. */
    public ReturnMessage updateReachCountLimit(int groupId, int reachCountLimit)
    {
        return updateColumn("updateReachCountLimit", groupId, DBConstants.discussion.COLUMN_REACH_COUNT_LIMIT, reachCountLimit);
    }

    /** 1 when the user's reminder of the group is on. */
    public ReturnMessage updateRemindState(int groupId, int remindState)
    {
        return updateColumn("updateRemindState", groupId, DBConstants.discussion.COLUMN_REMIND_STATE, remindState);
    }

    /** The user's reminder of the group: repeat rule and time (as the server sends it), one row a group. */
    public ReturnMessage updateAlertRule(final int groupId, final int rule, final String time)
    {
        return execute("updateAlertRule", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.group_alert.COLUMN_ID, groupId);
                values.put(DBConstants.group_alert.COLUMN_RULE, rule);
                values.put(DBConstants.group_alert.COLUMN_TIME, time);
                if (db.update(DBConstants.group_alert.TABLE_NAME, values, DBConstants.group_alert.COLUMN_ID + " = ?",
                        id(groupId)) <= 0)
                {
                    db.insert(DBConstants.group_alert.TABLE_NAME, null, values);
                }
            }
        });
    }

    // ---- members ----

    /** Member ids of the group in joining order; empty when it has none stored. */
    public int[] getMemberIds(final int groupId)
    {
        ReturnMessage rm = execute("getMemberIds", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = memberIds(db, groupId);
            }
        });
        return rm.isSuccess() ? (int[]) rm.body : new int[0];
    }

    /** Members of the group, body List of MemberInfo with name and avatar where the contact is stored. */
    public ReturnMessage getMembers(final int groupId)
    {
        return execute("getMembers", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.rawQuery("SELECT m." + MEMBER_USER + ", m." + DBConstants.discussion_member_relation.COLUMN_JOIN_TIME
                        + ", c." + DBConstants.contacter.COLUMN_REAL_NAME + ", c." + DBConstants.contacter.COLUMN_AVATAR_URL
                        + ", c." + DBConstants.contacter.COLUMN_EMAIL + ", c." + DBConstants.contacter.COLUMN_WORKPHONE
                        + " FROM " + MEMBERS + " m LEFT JOIN " + DBConstants.contacter.TABLE_NAME + " c ON c."
                        + DBConstants.contacter.COLUMN_ID + " = m." + MEMBER_USER + " WHERE m." + MEMBER_GROUP + " = ? ORDER BY m."
                        + DBConstants.discussion_member_relation.COLUMN_JOIN_TIME, id(groupId));
                List<MemberInfo> members = new ArrayList<MemberInfo>();
                try
                {
                    while (cursor.moveToNext())
                    {
                        MemberInfo member = new MemberInfo();
                        member.userId = cursor.getInt(0);
                        member.joinTime = cursor.getInt(1);
                        member.name = cursor.getString(2);
                        member.avatarUrl = cursor.getString(3);
                        member.email = cursor.getString(4);
                        member.office = cursor.getString(5);
                        members.add(member);
                    }
                }
                finally
                {
                    cursor.close();
                }
                result.body = members;
            }
        });
    }

    /** Member ids of the group (of every group when groupId is 0) that have no stored contact. */
    public int[] queryLocalNotExistMember(final int groupId)
    {
        ReturnMessage rm = execute("queryLocalNotExistMember", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.rawQuery("SELECT DISTINCT m." + MEMBER_USER + " FROM " + MEMBERS + " m WHERE "
                        + (groupId == 0 ? "1 = 1" : "m." + MEMBER_GROUP + " = ?") + " AND NOT EXISTS (SELECT 1 FROM "
                        + DBConstants.contacter.TABLE_NAME + " c WHERE c." + DBConstants.contacter.COLUMN_ID + " = m."
                        + MEMBER_USER + ")", groupId == 0 ? null : id(groupId));
                try
                {
                    int[] ids = new int[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext())
                    {
                        ids[i++] = cursor.getInt(0);
                    }
                    result.body = ids;
                }
                finally
                {
                    cursor.close();
                }
            }
        });
        return rm.isSuccess() ? (int[]) rm.body : new int[0];
    }

    public ReturnMessage addMembers(final int groupId, final List<Integer> userIds)
    {
        if (userIds == null)
        {
            return new ReturnMessage(101);
        }
        return execute("addMembers", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Integer userId : userIds)
                    {
                        addMember(db, groupId, userId);
                    }
                    recount(db, groupId);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    public ReturnMessage deleteMember(int groupId, int userId)
    {
        List<Integer> userIds = new ArrayList<Integer>();
        userIds.add(userId);
        return deleteMembers(groupId, userIds);
    }

    public ReturnMessage deleteMembers(final int groupId, final List<Integer> userIds)
    {
        if (userIds == null)
        {
            return new ReturnMessage(101);
        }
        return execute("deleteMembers", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Integer userId : userIds)
                    {
                        db.delete(MEMBERS, MEMBER_GROUP + " = ? AND " + MEMBER_USER + " = ?",
                                new String[] { String.valueOf(groupId), String.valueOf(userId) });
                    }
                    recount(db, groupId);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    /** How much of the group's history the member sees (the member's own setting). */
    public ReturnMessage updateDisplayScope(final int groupId, final int userId, final int displayScope)
    {
        return execute("updateDisplayScope", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.discussion_member_relation.COLUMN_DISPLAY_SCOPE, displayScope);
                if (db.update(MEMBERS, values, MEMBER_GROUP + " = ? AND " + MEMBER_USER + " = ?",
                        new String[] { String.valueOf(groupId), String.valueOf(userId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /** The member's display scope, 0 when not stored. */
    public int queryDisplayScope(final int groupId, final int userId)
    {
        ReturnMessage rm = execute("queryDisplayScope", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(MEMBERS, new String[] { DBConstants.discussion_member_relation.COLUMN_DISPLAY_SCOPE },
                        MEMBER_GROUP + " = ? AND " + MEMBER_USER + " = ?",
                        new String[] { String.valueOf(groupId), String.valueOf(userId) }, null, null, null);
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

    /** Sets member_count to the number of members stored. */
    public ReturnMessage updateDiscussionCount(final int groupId)
    {
        return execute("updateDiscussionCount", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                recount(db, groupId);
            }
        });
    }

    // ---- the older managers' calls ----

    private static final String SORT_INFO = "sort_info";

    /** Whether the user is a member of the group (join_state 1). */
    public boolean getDiscussionJoinState(int groupId)
    {
        return queryInt("getDiscussionJoinState", groupId, DBConstants.discussion.COLUMN_JOIN_STATE) == 1;
    }

    /** Whether the group is shown in the user's list (is_display not 0). */
    public boolean isDiscussionDisplay(int groupId)
    {
        return queryInt("isDiscussionDisplay", groupId, DBConstants.discussion.COLUMN_IS_DISPLAY) != 0;
    }

    /** Groups changed after the server's update version, body List of Discussion. */
    public ReturnMessage queryDiscussions(final int updateVersion)
    {
        return execute("queryDiscussions", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = readAll(db, db.query(TABLE, COLUMNS, DBConstants.discussion.COLUMN_UPDATE_VERSION + " > ?",
                        new String[] { String.valueOf(updateVersion) }, null, null, DBConstants.discussion.COLUMN_SORT_KEY));
            }
        });
    }

    /** Every stored group, body SparseArray of Boolean (whether the user is a member) by group id. */
    public ReturnMessage queryDiscussionUserIdArray()
    {
        return execute("queryDiscussionUserIdArray", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                SparseArray<Boolean> groups = new SparseArray<Boolean>();
                Cursor cursor = db.query(TABLE, new String[] { ID, DBConstants.discussion.COLUMN_JOIN_STATE }, null, null, null, null, null);
                try
                {
                    while (cursor.moveToNext())
                    {
                        groups.put(cursor.getInt(0), cursor.getInt(1) == 1);
                    }
                }
                finally
                {
                    cursor.close();
                }
                result.body = groups;
            }
        });
    }

    /** Stores each group's reminder (alertRule, alertTime). */
    public ReturnMessage saveOrUpdateGroupRemindRule(List<Discussion> discussions)
    {
        ReturnMessage rm = new ReturnMessage(0);
        if (discussions != null)
        {
            for (Discussion d : discussions)
            {
                ReturnMessage one = updateAlertRule(d.groupId, d.alertRule, String.valueOf(d.alertTime));
                if (!one.isSuccess() && rm.isSuccess())
                {
                    rm = one;
                }
            }
        }
        return rm;
    }

    /** The group's reminder as "groupId#rule#time", body String; 104 when none is stored. */
    public ReturnMessage queryDisgrpRemindInfo(final int groupId)
    {
        return execute("queryDisgrpRemindInfo", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(DBConstants.group_alert.TABLE_NAME, new String[] { DBConstants.group_alert.COLUMN_RULE,
                        DBConstants.group_alert.COLUMN_TIME }, DBConstants.group_alert.COLUMN_ID + " = ?", id(groupId), null, null, null);
                try
                {
                    if (cursor.moveToFirst())
                    {
                        result.body = groupId + "#" + cursor.getInt(0) + "#" + cursor.getString(1);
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

    /** The group's creator and sort weight, stored as "groupId#createdBy#sortWeight". */
    public ReturnMessage saveSortInfo(int groupId, int createdBy, String sortWeight)
    {
        return updateColumn("saveSortInfo", groupId, SORT_INFO, groupId + "#" + createdBy + "#" + sortWeight);
    }

    /** The stored "groupId#createdBy#sortWeight", body String; 104 when none is stored. */
    public ReturnMessage getSortInfo(final int groupId)
    {
        return execute("getSortInfo", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TABLE, new String[] { SORT_INFO }, ID + " = ?", id(groupId), null, null, null);
                try
                {
                    result.body = cursor.moveToFirst() ? cursor.getString(0) : null;
                    if (result.body == null)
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

    /** Member ids of the group, body int[]. */
    public ReturnMessage queryDiscussionMembers(final int groupId)
    {
        return execute("queryDiscussionMembers", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = memberIds(db, groupId);
            }
        });
    }

    /**
     * The members of the groups, each once: body Map of user id to Contacter (the stored contact, or
     * one with the id alone when none is stored).
     */
    public ReturnMessage queryDiscussionMembers(List<Integer> groupIds)
    {
        java.util.LinkedHashSet<Integer> ids = new java.util.LinkedHashSet<Integer>();
        for (Integer groupId : groupIds)
        {
            for (int id : getMemberIds(groupId))
            {
                ids.add(id);
            }
        }
        int[] idArray = new int[ids.size()];
        int i = 0;
        for (Integer id : ids)
        {
            idArray[i++] = id;
        }
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacters(idArray);
        if (rm.isSuccess())
        {
            java.util.Map<Integer, Contacter> members = new java.util.LinkedHashMap<Integer, Contacter>();
            for (Object o : (List<?>) rm.body)
            {
                members.put(((Contacter) o).contacterId, (Contacter) o);
            }
            for (int id : idArray)
            {
                if (!members.containsKey(id))
                {
                    Contacter c = new Contacter();
                    c.contacterId = id;
                    members.put(id, c);
                }
            }
            rm.body = members;
        }
        return rm;
    }

    /** The stored contacts of the group's members, body List of Contacter in joining order. */
    public ReturnMessage getMemberContacters(int groupId)
    {
        int[] ids = getMemberIds(groupId);
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacters(ids);
        if (rm.isSuccess())
        {
            java.util.Map<Integer, Contacter> byId = new java.util.HashMap<Integer, Contacter>();
            for (Object o : (List<?>) rm.body)
            {
                byId.put(((Contacter) o).contacterId, (Contacter) o);
            }
            ArrayList<Contacter> members = new ArrayList<Contacter>(byId.size());
            for (int id : ids)
            {
                if (byId.containsKey(id))
                {
                    members.add(byId.get(id));
                }
            }
            rm.body = members;
        }
        return rm;
    }

    /** A member's card changed: success when the user is a member of the group (its rows show him), 104 otherwise. */
    public ReturnMessage updateMemberCard(int userId, int groupId)
    {
        for (int id : getMemberIds(groupId))
        {
            if (id == userId)
            {
                return new ReturnMessage(0);
            }
        }
        return new ReturnMessage(RESULT_NOT_FOUND);
    }
}
