package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;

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
            DBConstants.contacter.COLUMN_TAGS };

    protected DBHelper dbHelper;

    public ContacterDAO(Context context)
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
                    result.body = list.get(0);
                }
            }
        });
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
}
