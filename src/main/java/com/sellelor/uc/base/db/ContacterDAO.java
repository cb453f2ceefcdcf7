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
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts of the user's database (table contacter, one row per user id). my_contacter marks the
 * user's own contacts (1) against other known users (0). A save updates the row of the id and
 * inserts one when there is none.
 * Results come as a ReturnMessage like MessageDAO's: errorCode 0 with the data in body, 150 when the
 * database could not be opened or was locked, 152 on an SQL error, 101 on a bad argument, 104 when
 * no row was found.
 */
public class ContacterDAO
{
    private static final String TAG = "ContacterDAO";

    public static final int RESULT_NOT_FOUND = 104;

    private static final String TABLE = DBConstants.contacter.TABLE_NAME;

    private static final String ID = DBConstants.contacter.COLUMN_ID;

    private static final String MY = DBConstants.contacter.COLUMN_MY_CONTACTER;

    private static final String[] COLUMNS = { ID, DBConstants.contacter.COLUMN_REAL_NAME,
            DBConstants.contacter.COLUMN_NICK_NAME, DBConstants.contacter.COLUMN_PINYIN,
            DBConstants.contacter.COLUMN_TYPE, DBConstants.contacter.COLUMN_AVATAR_URL,
            DBConstants.contacter.COLUMN_EMAIL, DBConstants.contacter.COLUMN_UPDATE_TIME,
            DBConstants.contacter.COLUMN_DEPARTMENT_NAME, DBConstants.contacter.COLUMN_POSITION,
            DBConstants.contacter.COLUMN_MOBILEPHONE, DBConstants.contacter.COLUMN_WORKPHONE,
            DBConstants.contacter.COLUMN_IS_VIP, DBConstants.contacter.COLUMN_SEX,
            DBConstants.contacter.COLUMN_CREATE_TIME, DBConstants.contacter.COLUMN_SORT_KEY,
            DBConstants.contacter.COLUMN_IS_FAVORITE, DBConstants.contacter.COLUMN_RANK,
            DBConstants.contacter.COLUMN_TAGS, DBConstants.contacter.COLUMN_CARD_VERSION };

    protected DBHelper dbHelper;

    public ContacterDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    /** Runs work on the writable database, filling result; errors become codes. */
    private ReturnMessage execute(String what, Work work)
    {
        return dbHelper.execute(TAG, what, work);
    }

    // ---- rows ----

    static ContentValues toValues(Contacter c)
    {
        ContentValues values = new ContentValues();
        values.put(ID, c.contacterId);
        values.put(DBConstants.contacter.COLUMN_REAL_NAME, c.name);
        values.put(DBConstants.contacter.COLUMN_NICK_NAME, c.nickName);
        values.put(DBConstants.contacter.COLUMN_PINYIN, c.pinyinName);
        values.put(DBConstants.contacter.COLUMN_TYPE, c.type);
        values.put(DBConstants.contacter.COLUMN_AVATAR_URL, c.avatarUrl);
        values.put(DBConstants.contacter.COLUMN_EMAIL, c.email);
        values.put(DBConstants.contacter.COLUMN_UPDATE_TIME, c.updateTime);
        values.put(DBConstants.contacter.COLUMN_DEPARTMENT_NAME, c.department);
        values.put(DBConstants.contacter.COLUMN_POSITION, c.title);
        values.put(DBConstants.contacter.COLUMN_MOBILEPHONE, c.mobile);
        values.put(DBConstants.contacter.COLUMN_WORKPHONE, c.office);
        values.put(DBConstants.contacter.COLUMN_IS_VIP, c.isVip ? 1 : 0);
        values.put(DBConstants.contacter.COLUMN_SEX, c.gender);
        values.put(DBConstants.contacter.COLUMN_CREATE_TIME, c.createTime);
        values.put(DBConstants.contacter.COLUMN_SORT_KEY, c.sortKey);
        values.put(DBConstants.contacter.COLUMN_IS_FAVORITE, c.isFavorite ? 1 : 0);
        values.put(DBConstants.contacter.COLUMN_RANK, c.rank);
        values.put(DBConstants.contacter.COLUMN_TAGS, c.tags == null ? null : TextUtils.join(",", c.tags));
        values.put(DBConstants.contacter.COLUMN_CARD_VERSION, c.cardVersion);
        return values;
    }

    /** A row read with COLUMNS. */
    static Contacter readContacter(Cursor cursor)
    {
        Contacter c = new Contacter();
        c.contacterId = cursor.getInt(0);
        c.name = cursor.getString(1);
        c.nickName = cursor.getString(2);
        c.pinyinName = cursor.getString(3);
        c.type = cursor.getInt(4);
        c.avatarUrl = cursor.getString(5);
        c.email = cursor.getString(6);
        c.updateTime = cursor.getLong(7);
        c.department = cursor.getString(8);
        c.title = cursor.getString(9);
        c.mobile = cursor.getString(10);
        c.office = cursor.getString(11);
        c.isVip = cursor.getInt(12) != 0;
        c.gender = cursor.getInt(13);
        c.createTime = cursor.getLong(14);
        c.sortKey = cursor.getString(15);
        c.isFavorite = cursor.getInt(16) != 0;
        c.rank = cursor.getInt(17);
        String tags = cursor.getString(18);
        c.tags = TextUtils.isEmpty(tags) ? null : tags.split(",");
        c.cardVersion = cursor.getInt(19);
        return c;
    }

    private static List<Contacter> readAll(Cursor cursor)
    {
        List<Contacter> list = new ArrayList<Contacter>();
        try
        {
            while (cursor.moveToNext())
            {
                list.add(readContacter(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    /** Updates the row of the contacter's id, inserting one (with myContacter) when there is none. */
    private static void save(SQLiteDatabase db, Contacter c, Integer myContacter)
    {
        ContentValues values = toValues(c);
        if (myContacter != null)
        {
            values.put(MY, myContacter);
        }
        if (db.update(TABLE, values, ID + " = ?", new String[] { String.valueOf(c.contacterId) }) <= 0)
        {
            if (myContacter == null)
            {
                values.put(MY, 0);
            }
            db.insert(TABLE, null, values);
        }
    }

    private static String placeholders(int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static String[] args(int[] ids)
    {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    // ---- queries ----

    /** The contacter of the id (body Contacter); 104 when there is none. */
    public ReturnMessage queryContacter(final int contacterId)
    {
        return execute("queryContacter", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Contacter> list = readAll(db.query(TABLE, COLUMNS, ID + " = ?",
                        new String[] { String.valueOf(contacterId) }, null, null, null));
                if (list.isEmpty())
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
                else
                {
                    Contacter contacter = list.get(0);
                    contacter.detail = readDetail(db, contacterId);
                    result.body = contacter;
                }
            }
        });
    }

    /** The user's details (contacter_detail, empty when no row is stored) with the user's custom tags. */
    private static ContacterDetail readDetail(SQLiteDatabase db, int userId)
    {
        ContacterDetail detail = new ContacterDetail();
        Cursor cursor = db.query(DETAIL, DETAIL_COLUMNS, DBConstants.contacter_detail.COLUMN_ID + " = ?",
                new String[] { String.valueOf(userId) }, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                detail = readDetail(cursor);
            }
        }
        finally
        {
            cursor.close();
        }
        detail.customTags = new ArrayList<CustomTag>();
        cursor = db.query(TAGS, TAG_COLUMNS, DBConstants.c_detail_extend.COLUMN_USERID + " = ?",
                new String[] { String.valueOf(userId) }, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                detail.customTags.add(readTag(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return detail;
    }

    /** The stored contacters among the ids (body List of Contacter, possibly fewer than asked for). */
    public ReturnMessage queryContacters(final int[] contacterIds)
    {
        if (contacterIds == null)
        {
            return new ReturnMessage(101);
        }
        return execute("queryContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Contacter> list = new ArrayList<Contacter>();
                // SQLite takes at most 999 parameters in one statement
                for (int from = 0; from < contacterIds.length; from += 500)
                {
                    int[] part = java.util.Arrays.copyOfRange(contacterIds, from, Math.min(contacterIds.length, from + 500));
                    list.addAll(readAll(db.query(TABLE, COLUMNS, ID + " IN (" + placeholders(part.length) + ")",
                            args(part), null, null, null)));
                }
                result.body = list;
            }
        });
    }

    /** The user's own contacts (my_contacter = 1), body List of Contacter. */
    public ReturnMessage queryAllContacters()
    {
        return execute("queryAllContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = readAll(db.query(TABLE, COLUMNS, MY + " = 1", null, null, null, null));
            }
        });
    }

    /** Ids of the user's own contacts, body int[]. */
    public ReturnMessage queryContacterIds()
    {
        return execute("queryContacterIds", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TABLE, new String[] { ID }, MY + " = 1", null, null, null, null);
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
    }

    /** The ids that have no row; all of them when the database cannot be read. */
    public int[] queryLocalNotExistsIds(int[] userIds)
    {
        if (userIds == null || userIds.length == 0)
        {
            return new int[0];
        }
        ReturnMessage rm = queryContacters(userIds);
        Set<Integer> found = new HashSet<Integer>();
        if (rm.isSuccess())
        {
            for (Object o : (List<?>) rm.body)
            {
                found.add(((Contacter) o).contacterId);
            }
        }
        List<Integer> missing = new ArrayList<Integer>();
        for (int id : userIds)
        {
            if (!found.contains(id) && !missing.contains(id))
            {
                missing.add(id);
            }
        }
        int[] ids = new int[missing.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = missing.get(i);
        }
        return ids;
    }

    /** The contacter with the e-mail address (case ignored), body Contacter; 104 when there is none. */
    public ReturnMessage queryByEmail(final String email)
    {
        if (TextUtils.isEmpty(email))
        {
            return new ReturnMessage(101);
        }
        return execute("queryByEmail", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Contacter> list = readAll(db.query(TABLE, COLUMNS, DBConstants.contacter.COLUMN_EMAIL
                        + " = ? COLLATE NOCASE", new String[] { email }, null, null, null, "1"));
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

    /**
     * Contacters whose name, pinyin, e-mail or mobile number contains the keyword, only the user's
     * own contacts when isMyContacter; body List of Contacter ordered by sort key.
     */
    public ReturnMessage searchContacters(final String keyword, final boolean isMyContacter)
    {
        if (TextUtils.isEmpty(keyword))
        {
            return new ReturnMessage(101);
        }
        return execute("searchContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
                String match = " LIKE ? ESCAPE '\\'";
                String selection = "(" + DBConstants.contacter.COLUMN_REAL_NAME + match + " OR "
                        + DBConstants.contacter.COLUMN_PINYIN + match + " OR " + DBConstants.contacter.COLUMN_EMAIL
                        + match + " OR " + DBConstants.contacter.COLUMN_MOBILEPHONE + match + ")"
                        + (isMyContacter ? " AND " + MY + " = 1" : "");
                result.body = readAll(db.query(TABLE, COLUMNS, selection, new String[] { like, like, like, like },
                        null, null, DBConstants.contacter.COLUMN_SORT_KEY));
            }
        });
    }

    // ---- details (table contacter_detail, one row per user id) ----

    private static final String DETAIL = DBConstants.contacter_detail.TABLE_NAME;

    private static final String[] DETAIL_COLUMNS = { DBConstants.contacter_detail.COLUMN_ADDRESS,
            DBConstants.contacter_detail.COLUMN_REMARK, DBConstants.contacter_detail.COLUMN_COMPANY,
            DBConstants.contacter_detail.COLUMN_RANKING, DBConstants.contacter_detail.COLUMN_POSITION,
            DBConstants.contacter_detail.COLUMN_REGION, DBConstants.contacter_detail.COLUMN_LEVEL,
            DBConstants.contacter_detail.COLUMN_SOURCE_TYPE, DBConstants.contacter_detail.COLUMN_BIRTHDAY,
            DBConstants.contacter_detail.COLUMN_LAST_MODIFIED, DBConstants.contacter_detail.COLUMN_IS_HIDDEN,
            DBConstants.contacter_detail.COLUMN_EXT_NUMBER, DBConstants.contacter_detail.COLUMN_BUSINESS_CARD,
            DBConstants.contacter_detail.COLUMN_ATTR_FLAGS, DBConstants.contacter_detail.COLUMN_ACCESS_CONTROL_TYPE,
            DBConstants.contacter_detail.COLUMN_WEBSITE };

    static ContentValues toValues(int userId, ContacterDetail d)
    {
        ContentValues v = new ContentValues();
        v.put(DBConstants.contacter_detail.COLUMN_ID, userId);
        v.put(DBConstants.contacter_detail.COLUMN_ADDRESS, d.address);
        v.put(DBConstants.contacter_detail.COLUMN_REMARK, d.remark);
        v.put(DBConstants.contacter_detail.COLUMN_COMPANY, d.company);
        v.put(DBConstants.contacter_detail.COLUMN_RANKING, d.ranking);
        v.put(DBConstants.contacter_detail.COLUMN_POSITION, d.position);
        v.put(DBConstants.contacter_detail.COLUMN_REGION, d.region);
        v.put(DBConstants.contacter_detail.COLUMN_LEVEL, d.level);
        v.put(DBConstants.contacter_detail.COLUMN_SOURCE_TYPE, d.sourceType);
        v.put(DBConstants.contacter_detail.COLUMN_BIRTHDAY, d.birthday);
        v.put(DBConstants.contacter_detail.COLUMN_LAST_MODIFIED, d.lastModified);
        v.put(DBConstants.contacter_detail.COLUMN_IS_HIDDEN, d.isHidden ? 1 : 0);
        v.put(DBConstants.contacter_detail.COLUMN_EXT_NUMBER, d.extNumber);
        v.put(DBConstants.contacter_detail.COLUMN_BUSINESS_CARD, d.businessCard);
        v.put(DBConstants.contacter_detail.COLUMN_ATTR_FLAGS, d.attrFlags);
        v.put(DBConstants.contacter_detail.COLUMN_ACCESS_CONTROL_TYPE, d.accessControlType);
        v.put(DBConstants.contacter_detail.COLUMN_WEBSITE, d.website);
        return v;
    }

    static ContacterDetail readDetail(Cursor k)
    {
        ContacterDetail d = new ContacterDetail();
        d.address = k.getString(0);
        d.remark = k.getString(1);
        d.company = k.getString(2);
        d.ranking = k.getInt(3);
        d.position = k.getString(4);
        d.region = k.getString(5);
        d.level = k.getInt(6);
        d.sourceType = k.getInt(7);
        d.birthday = k.getLong(8);
        d.lastModified = k.getLong(9);
        d.isHidden = k.getInt(10) != 0;
        d.extNumber = k.getInt(11);
        d.businessCard = k.getString(12);
        d.attrFlags = k.getInt(13);
        d.accessControlType = k.getInt(14);
        d.website = k.getString(15);
        return d;
    }

    /** The user's details, body ContacterDetail; 104 when none are stored. */
    public ReturnMessage queryContacterDetail(final int userId)
    {
        return execute("queryContacterDetail", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(DETAIL, DETAIL_COLUMNS, DBConstants.contacter_detail.COLUMN_ID + " = ?",
                        new String[] { String.valueOf(userId) }, null, null, null);
                try
                {
                    if (cursor.moveToFirst())
                    {
                        result.body = readDetail(cursor);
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

    /** Saves the details of the contacters that carry them, in one transaction. */
    public ReturnMessage saveContacterDetails(final List<Contacter> contacters)
    {
        if (contacters == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveContacterDetails", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Contacter c : contacters)
                    {
                        if (c == null || c.detail == null)
                        {
                            continue;
                        }
                        ContentValues values = toValues(c.contacterId, c.detail);
                        if (db.update(DETAIL, values, DBConstants.contacter_detail.COLUMN_ID + " = ?",
                                new String[] { String.valueOf(c.contacterId) }) <= 0)
                        {
                            db.insert(DETAIL, null, values);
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

    // ---- writes ----

    /** Saves the contacter, keeping its my_contacter mark (0 for a new row). */
    public ReturnMessage saveContacter(final Contacter contacter)
    {
        if (contacter == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveContacter", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                save(db, contacter, null);
            }
        });
    }

    /** Saves the contacters of a sync page as the user's own contacts, in one transaction. */
    public ReturnMessage mergeContacters(final List<Contacter> contacters)
    {
        if (contacters == null)
        {
            return new ReturnMessage(101);
        }
        return execute("mergeContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Contacter c : contacters)
                    {
                        save(db, c, 1);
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

    /** The contacters become the user's whole contact list: the others lose their mark. */
    public ReturnMessage replaceContacters(final List<Contacter> contacters)
    {
        if (contacters == null)
        {
            return new ReturnMessage(101);
        }
        return execute("replaceContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    ContentValues clear = new ContentValues();
                    clear.put(MY, 0);
                    db.update(TABLE, clear, null, null);
                    for (Contacter c : contacters)
                    {
                        save(db, c, 1);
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

    /** Updates the stored rows of the contacters; contacters without a row are not added. */
    public ReturnMessage updateContacters(final Collection<Contacter> contacters)
    {
        if (contacters == null)
        {
            return new ReturnMessage(101);
        }
        return execute("updateContacters", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    int count = 0;
                    for (Contacter c : contacters)
                    {
                        count += db.update(TABLE, toValues(c), ID + " = ?", new String[] { String.valueOf(c.contacterId) });
                    }
                    result.body = count;
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        });
    }

    /** Marks the user as one of the user's own contacts or not. */
    public ReturnMessage updateContactFlag(int contacterId, boolean isMyContacter)
    {
        return updateContactFlags(new int[] { contacterId }, isMyContacter);
    }

    public ReturnMessage updateContactFlags(final int[] contacterIds, final boolean isMyContacter)
    {
        if (contacterIds == null)
        {
            return new ReturnMessage(101);
        }
        return execute("updateContactFlags", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(MY, isMyContacter ? 1 : 0);
                db.beginTransaction();
                try
                {
                    for (int id : contacterIds)
                    {
                        db.update(TABLE, values, ID + " = ?", new String[] { String.valueOf(id) });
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

    /** Marks the contact as a starred one or not. */
    public ReturnMessage updateStarState(final int contacterId, final boolean starred)
    {
        return updateColumn("updateStarState", contacterId, DBConstants.contacter.COLUMN_IS_FAVORITE, starred ? "1" : "0");
    }

    /** The contact's tags. */
    public ReturnMessage saveTags(int contacterId, String[] tags)
    {
        return updateColumn("saveTags", contacterId, DBConstants.contacter.COLUMN_TAGS, tags == null ? null : TextUtils.join(",", tags));
    }

    private ReturnMessage updateColumn(final String what, final int contacterId, final String column, final String value)
    {
        return execute(what, new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(column, value);
                if (db.update(TABLE, values, ID + " = ?", new String[] { String.valueOf(contacterId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /** Stores a new avatar address of the user. */
    public ReturnMessage updateAvatar(final int contacterId, final String avatarUrl)
    {
        return execute("updateAvatar", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.contacter.COLUMN_AVATAR_URL, avatarUrl);
                if (db.update(TABLE, values, ID + " = ?", new String[] { String.valueOf(contacterId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /** Names and avatars of all stored users, body SparseArray of {name, avatar url} by user id. */
    public ReturnMessage queryAllNameAndAvatarList()
    {
        return execute("queryAllNameAndAvatarList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                SparseArray<String[]> names = new SparseArray<String[]>();
                Cursor cursor = db.query(TABLE, new String[] { ID, DBConstants.contacter.COLUMN_REAL_NAME,
                        DBConstants.contacter.COLUMN_AVATAR_URL }, null, null, null, null, null);
                try
                {
                    while (cursor.moveToNext())
                    {
                        names.put(cursor.getInt(0), new String[] { cursor.getString(1), cursor.getString(2) });
                    }
                }
                finally
                {
                    cursor.close();
                }
                result.body = names;
            }
        });
    }

    /** Card versions of the user's own contacts, body SparseArray of Long by user id; 158 when there are none. */
    public ReturnMessage queryContacterVersionList()
    {
        return execute("queryContacterVersionList", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                SparseArray<Long> versions = new SparseArray<Long>();
                Cursor cursor = db.query(TABLE, new String[] { ID, DBConstants.contacter.COLUMN_CARD_VERSION }, MY + " = 1",
                        null, null, null, null);
                try
                {
                    while (cursor.moveToNext())
                    {
                        versions.put(cursor.getInt(0), cursor.getLong(1));
                    }
                }
                finally
                {
                    cursor.close();
                }
                if (versions.size() == 0)
                {
                    result.errorCode = 158;
                }
                result.body = versions;
            }
        });
    }

    /** The user whose extension (contacter_detail ext_number) is the number, body Contacter; 104 when there is none. */
    public ReturnMessage queryByPbxNumber(final String pbxNumber)
    {
        if (TextUtils.isEmpty(pbxNumber))
        {
            return new ReturnMessage(101);
        }
        return execute("queryByPbxNumber", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Contacter> list = readAll(db.query(TABLE, COLUMNS, ID + " IN (SELECT " + DBConstants.contacter_detail.COLUMN_ID
                        + " FROM " + DBConstants.contacter_detail.TABLE_NAME + " WHERE "
                        + DBConstants.contacter_detail.COLUMN_EXT_NUMBER + " = ?)", new String[] { pbxNumber }, null, null, null, "1"));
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

    /** The rank and position of the user's details. */
    public ReturnMessage updateLevel(final int level, final String position, final int userId)
    {
        return execute("updateLevel", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.contacter_detail.COLUMN_LEVEL, level);
                values.put(DBConstants.contacter_detail.COLUMN_POSITION, position);
                if (db.update(DETAIL, values, DBConstants.contacter_detail.COLUMN_ID + " = ?",
                        new String[] { String.valueOf(userId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /** The user's name and department after a move. */
    public ReturnMessage updateUserDept(final int userId, final String userName, final int deptId)
    {
        return execute("updateUserDept", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(userName))
                {
                    values.put(DBConstants.contacter.COLUMN_REAL_NAME, userName);
                }
                values.put(DBConstants.contacter.COLUMN_DEPARTMENT_ID, deptId);
                if (db.update(TABLE, values, ID + " = ?", new String[] { String.valueOf(userId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    // ---- custom tags (table user_detail_extend: user id, scope, code, name, type, value, state) ----

    private static final String TAGS = DBConstants.c_detail_extend.TABLE_NAME;

    private static final String[] TAG_COLUMNS = { DBConstants.c_detail_extend.COLUMN_USERID,
            DBConstants.c_detail_extend.COLUMN_SCOPE, DBConstants.c_detail_extend.COLUMN_NAME,
            DBConstants.c_detail_extend.COLUMN_LABEL, DBConstants.c_detail_extend.COLUMN_TYPE,
            DBConstants.c_detail_extend.COLUMN_VALUE, DBConstants.c_detail_extend.COLUMN_STATE };

    private static CustomTag readTag(Cursor cursor)
    {
        CustomTag tag = new CustomTag();
        tag.userId = cursor.getInt(0);
        tag.tagScope = cursor.getInt(1);
        tag.code = cursor.getString(2);
        tag.tagName = cursor.getString(3);
        tag.tagType = cursor.getInt(4);
        tag.tagValue = cursor.getString(5);
        tag.state = cursor.getInt(6);
        return tag;
    }

        private static void saveTag(SQLiteDatabase db, CustomTag tag)
    {
        ContentValues values = new ContentValues();
        values.put(DBConstants.c_detail_extend.COLUMN_USERID, tag.userId);
        values.put(DBConstants.c_detail_extend.COLUMN_SCOPE, tag.tagScope);
        values.put(DBConstants.c_detail_extend.COLUMN_NAME, tag.code);
        values.put(DBConstants.c_detail_extend.COLUMN_LABEL, tag.tagName);
        values.put(DBConstants.c_detail_extend.COLUMN_TYPE, tag.tagType);
        values.put(DBConstants.c_detail_extend.COLUMN_VALUE, tag.tagValue);
        values.put(DBConstants.c_detail_extend.COLUMN_STATE, tag.state);
        String where = DBConstants.c_detail_extend.COLUMN_USERID + " = ? AND " + DBConstants.c_detail_extend.COLUMN_NAME + " = ?";
        if (db.update(TAGS, values, where, new String[] { String.valueOf(tag.userId), String.valueOf(tag.code) }) <= 0)
        {
            db.insert(TAGS, null, values);
        }
    }

    /** Stores the tag of its user (tag.userId). */
    public ReturnMessage saveCustomTag(CustomTag tag)
    {
        if (tag == null)
        {
            return new ReturnMessage(101);
        }
        return saveOrUpdateCustomTags(java.util.Collections.singletonList(tag));
    }

    /** The tags become the whole list of the user's tags. */
    public ReturnMessage saveOrUpdateCustomTags(final int userId, final List<CustomTag> tags)
    {
        return execute("saveOrUpdateCustomTags", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    db.delete(TAGS, DBConstants.c_detail_extend.COLUMN_USERID + " = ?", new String[] { String.valueOf(userId) });
                    if (tags != null)
                    {
                        for (CustomTag tag : tags)
                        {
                            tag.userId = userId;
                            saveTag(db, tag);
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

    /** Stores each tag of the list (CustomTag) for its user. */
    public ReturnMessage saveOrUpdateCustomTags(final List<?> tags)
    {
        if (tags == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveOrUpdateCustomTags", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Object tag : tags)
                    {
                        saveTag(db, (CustomTag) tag);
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

    /** The stored tag of the code with the value, body CustomTag (with its user id); 104 when there is none. */
    public ReturnMessage queryTag(final String code, final String value)
    {
        return execute("queryTag", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(TAGS, TAG_COLUMNS, DBConstants.c_detail_extend.COLUMN_NAME + " = ? AND "
                        + DBConstants.c_detail_extend.COLUMN_VALUE + " = ?", new String[] { code, value }, null, null, null, "1");
                try
                {
                    if (!cursor.moveToFirst())
                    {
                        result.errorCode = RESULT_NOT_FOUND;
                        return;
                    }
                    result.body = readTag(cursor);
                }
                finally
                {
                    cursor.close();
                }
            }
        });
    }

    // ---- departments (table department) and their staff (table organization_staff) ----

    private static final String DEPTS = DBConstants.department.TABLE_NAME;

    private static final String DEPT_UPDATE_TIME = "update_time";

    private static final String[] DEPT_COLUMNS = { DBConstants.department.COLUMN_ID, DBConstants.department.COLUMN_NAME,
            DBConstants.department.COLUMN_PARENT_ID, DBConstants.department.COLUMN_STAFF_NUMBER, DEPT_UPDATE_TIME };

    private static List<Department> readDepartments(Cursor cursor)
    {
        List<Department> list = new ArrayList<Department>();
        try
        {
            while (cursor.moveToNext())
            {
                Department d = new Department();
                d.deptId = cursor.getInt(0);
                d.deptName = cursor.getString(1);
                d.parentId = cursor.getInt(2);
                d.staffNum = cursor.getInt(3);
                d.updateTime = cursor.getLong(4);
                list.add(d);
            }
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    /** The department of the id, body Department; 104 when it is not stored. */
    public ReturnMessage queryDepartment(final int deptId)
    {
        return execute("queryDepartment", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Department> list = readDepartments(db.query(DEPTS, DEPT_COLUMNS, DBConstants.department.COLUMN_ID + " = ?",
                        new String[] { String.valueOf(deptId) }, null, null, null));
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

    /** The departments under the parent (0: the top ones), body List of Department; 104 when there are none. */
    public ReturnMessage queryChildDepartments(final int parentId)
    {
        return execute("queryChildDepartments", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                List<Department> list = readDepartments(db.query(DEPTS, DEPT_COLUMNS, DBConstants.department.COLUMN_PARENT_ID
                        + " = ?", new String[] { String.valueOf(parentId) }, null, null, null));
                if (list.isEmpty())
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
                result.body = list;
            }
        });
    }

    /** Stores the departments (the update time a row has stays). */
    public ReturnMessage saveDepartments(final List<Department> departments)
    {
        if (departments == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveDepartments", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    for (Department d : departments)
                    {
                        ContentValues values = new ContentValues();
                        values.put(DBConstants.department.COLUMN_ID, d.deptId);
                        values.put(DBConstants.department.COLUMN_NAME, d.deptName);
                        values.put(DBConstants.department.COLUMN_PARENT_ID, d.parentId);
                        values.put(DBConstants.department.COLUMN_STAFF_NUMBER, d.staffNum);
                        if (db.update(DEPTS, values, DBConstants.department.COLUMN_ID + " = ?",
                                new String[] { String.valueOf(d.deptId) }) <= 0)
                        {
                            db.insert(DEPTS, null, values);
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

    /** When the staff of the department was last loaded (seconds). */
    public ReturnMessage saveStaffUpdateTime(final int deptId, final long updateTime)
    {
        return execute("saveStaffUpdateTime", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                ContentValues values = new ContentValues();
                values.put(DEPT_UPDATE_TIME, updateTime);
                if (db.update(DEPTS, values, DBConstants.department.COLUMN_ID + " = ?", new String[] { String.valueOf(deptId) }) <= 0)
                {
                    result.errorCode = RESULT_NOT_FOUND;
                }
            }
        });
    }

    /** The ids become the whole staff of the department. */
    public ReturnMessage saveStaffIds(final int deptId, final int[] userIds)
    {
        if (userIds == null)
        {
            return new ReturnMessage(101);
        }
        return execute("saveStaffIds", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                db.beginTransaction();
                try
                {
                    db.delete(DBConstants.organization_staff.TABLE_NAME, DBConstants.organization_staff.COLUMN_ORG_ID + " = ?",
                            new String[] { String.valueOf(deptId) });
                    for (int userId : userIds)
                    {
                        ContentValues values = new ContentValues();
                        values.put(DBConstants.organization_staff.COLUMN_ID, userId);
                        values.put(DBConstants.organization_staff.COLUMN_ORG_ID, deptId);
                        db.insert(DBConstants.organization_staff.TABLE_NAME, null, values);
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

    /** The stored staff ids of the department, body int[]. */
    public ReturnMessage getStaffIds(final int deptId)
    {
        return execute("getStaffIds", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                Cursor cursor = db.query(DBConstants.organization_staff.TABLE_NAME, new String[] { DBConstants.organization_staff.COLUMN_ID },
                        DBConstants.organization_staff.COLUMN_ORG_ID + " = ?", new String[] { String.valueOf(deptId) }, null, null, null);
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
    }

    /** The stored contacters of the department's staff, body List of Contacter. */
    public ReturnMessage queryStaff(final int deptId)
    {
        return execute("queryStaff", new Work()
        {
            @Override
            public void run(SQLiteDatabase db, ReturnMessage result)
            {
                result.body = readAll(db.query(TABLE, COLUMNS, ID + " IN (SELECT " + DBConstants.organization_staff.COLUMN_ID + " FROM "
                        + DBConstants.organization_staff.TABLE_NAME + " WHERE " + DBConstants.organization_staff.COLUMN_ORG_ID
                        + " = ?)", new String[] { String.valueOf(deptId) }, null, null, DBConstants.contacter.COLUMN_SORT_KEY));
            }
        });
    }
}
