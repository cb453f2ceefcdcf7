/*
 * Maps rows of the "tag" table to TagInternal objects and serves a filtered, paged listing of tags
 * sorted by use. The columns array fixes the column order that readTagInternal reads by position,
 * and getQueryColumns and fromCursor pass that array and reader to the base class. listTags opens
 * a readable database, queries it, and closes the cursor and releases the database in its finally
 * block. Deleting a tag by uid is refused with code 605.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;

import java.util.ArrayList;
import java.util.List;

public class TagDao extends InternalDao {

    private static final String logTag = "p";

    /**
     * readTagInternal reads these columns by index 0 to 7, so any change to this order must be
     * made there too.
     */
    private static final String[] columns = {
            "uid", "internal_id", "tag_name", "site_id", "frequency", "update_time", "action_type", "sync_state"
    };

    @Override
    protected String[] getQueryColumns() {
        return columns;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        return readTagInternal(cursor);
    }

    protected TagDao(DatabaseHelper dbHelper) {
        super(dbHelper, "tag");
        setTag(logTag);
    }

    /**
     * The cursor must have been queried with the columns array, since fields are read by position;
     * action_type is narrowed to a byte.
     */
    public TagInternal readTagInternal(Cursor c) {
        TagInternal tag = new TagInternal();
        tag.uid = c.getString(0);
        tag.internalId = c.getLong(1);
        tag.tagName = c.getString(2);
        tag.siteId = c.getInt(3);
        tag.frequency = c.getInt(4);
        tag.updateTime = c.getLong(5);
        tag.action = (byte) c.getInt(6);
        tag.syncState = c.getInt(7);

        return tag;
    }

    public ReturnData<List<Tag>> listTags(String queryName, int from, int count) {
        ReturnData<List<Tag>> ret = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Returns code 602 without querying when no database is available.
            if (db == null) {
                AppLog.warn(logTag, "unexpected db null");
                ret.setCode(602);
                return ret;
            }
            String selection = null;
            String[] selectionArgs = null;
            // A null or empty name leaves the selection null, so every tag matches; otherwise "ab"
            // becomes the pattern "%ab%".
            if (!TextUtils.isEmpty(queryName)) {
                selection = "tag_name like ?";
                selectionArgs = new String[]{"%" + queryName + "%"};
            }

            // "from" is a 1-based page number, "count" the page size
            String limit = null;
            // A count of 0 or less means no limit. Page 3 with count 10 gives offset 20 and limit
            // "20,10", and a page of 0 or less starts at offset 0.
            if (count > 0) {
                if (from <= 0) {
                    from = 0;
                } else {
                    from = (from - 1) * count;
                }
                limit = from + "," + count;
            }

            // The most frequent tags come first, and ties are sorted by name.
            c = db.query("tag", columns, selection, selectionArgs, null, null, "frequency DESC,tag_name ASC", limit);
            List<Tag> data = new ArrayList<Tag>();

            while (c.moveToNext()) {
                data.add(readTagInternal(c));
            }
            ret.setCode(0).setData(data);
            AppLog.info(logTag, "get data list success: count = %d", data.size());
        } catch (Exception ex) {
            AppLog.error(logTag, "get data list exception: %s", ex.getMessage());
            // Any failure returns code 601 with no data.
            ret.setCode(601);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    @Override
    public ReturnData deleteByUid(String uid) {
        AppLog.error(logTag, "not support this method, uid: %s", uid);
        return new ReturnData(605);
    }
}
