/*
 * Keeps a local SQLite copy of enterprise contacts: members, groups, per-library (mount) member
 * and group memberships, and a list of common contacts. Save methods upsert each item inside one
 * transaction: they query by the row's key, then insert or update. Read methods turn cursors into
 * MemberData or GroupData, sometimes joining a base table with its library table. Every public
 * method that touches the database, apart from getGroups, getGroup and the two library wrappers,
 * synchronizes on the inherited lock. Since the class is a singleton, that serializes those calls
 * across all callers.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberRecord;
import com.velvovik.cloud.data.OrgMountData;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.database.SQLiteUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactDatabase extends LockHolder {
    private static final String TAG = "ContactDatabase";

    /**
     * Column order matters: readers index cursors by position in this array (0 entid, 2 name, 7
     * state, 8 outid). The join in searchMembersInLibrary lists the same nine columns first.
     */
    private static final String[] MEMBER_COLUMNS = {"entid", "id", "name", "email", "title", "phone", "letter", "state", "outid"};
    private static final String[] GROUP_SIMPLE_COLUMNS = {"entid", "name", "id"};
    /**
     * Positions used by loadGroups: 1 id, 2 name, 3 parentid, 4 code, 5 count, 6 child.
     */
    private static final String[] GROUP_COLUMNS = {"entid", "id", "name", "parentid", "code", "count", "child"};
    private static final String[] MEMBER_IN_GROUP_COLUMNS = {"entid", "id", "memberid"};
    /**
     * Positions used by getMemberData: 3 membertype, 4 roleids, 5 state. In the member join these
     * columns follow the nine member columns, at positions 9 to 15.
     */
    private static final String[] MEMBER_IN_LIBRARY_COLUMNS = {"entid", "mountid", "memberid", "membertype", "roleids", "state", "addtime", "roleid"};
    /**
     * Value 8; library columns in the member join start at 8 + 1 = 9.
     */
    private static final int MEMBER_COLUMNS_LAST_INDEX = MEMBER_COLUMNS.length - 1;
    private static final String[] GROUP_IN_LIBRARY_COLUMNS = {"entid", "mountid", "groupid", "roleid", "path"};
    /**
     * Value 6; searchGroupsInLibrary adds 3 and 4 to reach the joined roleid (9) and path (10)
     * columns.
     */
    private static final int GROUP_COLUMNS_LAST_INDEX = GROUP_COLUMNS.length - 1;
    /**
     * Read back by position: 1 memberid, 3 membername, 5 memberemail, 6 memberphone, 7
     * memberletter, 8 state.
     */
    private static final String[] COMMON_CONTACT_COLUMNS = {"entid",
            "memberid", "outid", "membername", "membertitle", "memberemail", "memberphone", "memberletter", "state"};

    /**
     * Orders members in three tiers: the signed-in member first, then enabled members before
     * others, then by letter. For example, with current member 7, member 7 sorts ahead of an
     * enabled member 3 even if 7 is disabled.
     */
    public static class MemberComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            MemberData o1 = (MemberData) lhs;
            MemberData o2 = (MemberData) rhs;
            // Read on every comparison, so a sort reflects whichever member is current when it
            // runs.
            int memberId = CloudApi.getInstance().getMemberId();

            if (o1.getMemberId() == memberId && o2.getMemberId() != memberId) {
                return -1;
            } else if (o1.getMemberId() != memberId && o2.getMemberId() == memberId) {
                return 1;
            } else if (o1.getState() == MemberData.MEMBER_STATE_ENABLE && o2.getState() != MemberData.MEMBER_STATE_ENABLE) {
                return -1;
            } else if (o1.getState() != MemberData.MEMBER_STATE_ENABLE && o2.getState() == MemberData.MEMBER_STATE_ENABLE) {
                return 1;
            } else {
                // Reached only when both members tie on the first two tiers; compareTo is String
                // ordering on the letter field.
                return o1.getMemberLetter().compareTo(o2.getMemberLetter());
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final ContactDatabase INSTANCE = new ContactDatabase();
    }

    private ContactDatabase() {

    }

    public static ContactDatabase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps the single member in a list so it shares the batch upsert path and its transaction.
     */
    public void saveMember(int entId, MemberData data) {
        ArrayList<MemberData> list = new ArrayList<>();
        list.add(data);

        saveMembers(entId, list);
    }

    /**
     * Upserts members keyed by (id, entid) into contact_member. The entId argument overrides any
     * enterprise the data carries. A null list does nothing.
     */
    public void saveMembers(int entId, ArrayList<MemberData> list) {
        synchronized (lock) {
            if (list == null) {
                return;
            }
            Logger2.debug("sql", "entId:" + entId + " saveMemberData list:" + list.size());
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            // One transaction covers the whole list. Any exception skips setTransactionSuccessful,
            // so endTransaction rolls back every row written in this call, not just the failing
            // one.
            db.beginTransaction();
            try {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MemberData data = (MemberData) it.next();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", entId);
                    contentValues.put("id", data.getMemberId());
                    contentValues.put("name", data.getName());
                    contentValues.put("phone", data.getPhone());
                    contentValues.put("title", data.getMemberTitle());
                    contentValues.put("email", data.getEmail());
                    contentValues.put("letter", data.getMemberLetter());
                    contentValues.put("state", data.getState());
                    contentValues.put("outid", data.getOutId());

                    // Ids are ints, so splicing them into the where text yields a plain numeric
                    // comparison such as "id=42 AND entid=3".
                    String where = "id=" + data.getMemberId() + " AND entid=" + entId;

                    Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_member", MEMBER_COLUMNS, where, null, null, db, null, null);

                    // A null cursor is treated like an empty one, so the member is inserted.
                    if (cursor == null || cursor.getCount() == 0) {
                        SQLiteUtil.getInstance().insertRow("contact_member", AppInfo2.join(MEMBER_COLUMNS, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("contact_member", contentValues, where, null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveMemberData:" + e.getMessage());
            } finally {
                // In finally so the transaction is closed on both success and failure; leaving it
                // open would block later transactions on this connection.
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every member-to-library link for one mount; contact_member rows are untouched.
     */
    public void clearMembersInLibrary(int entId, int mountId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();
            SQLiteUtil.getInstance().deleteRows("contact_member_in_library", "entid=" + entId + " AND mountid=" + mountId, null, db);
        }
    }

    /**
     * Same as clearMembersInLibrary but for group-to-library links.
     */
    public void clearGroupsInLibrary(int entId, int mountId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();
            SQLiteUtil.getInstance().deleteRows("contact_group_in_library", "entid=" + entId + " AND mountid=" + mountId, null, db);
        }
    }

    /**
     * Replaces the whole common_contact table with the given list. Each row keeps the enterprise
     * from its own data, so contacts of several enterprises can be stored together.
     */
    public void saveCommonContacts(ArrayList<MemberData> list) {
        synchronized (lock) {
            if (list == null) {
                return;
            }
            Logger2.debug("sql", "saveCommonContact list:" + list.size());
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }
            // The delete below runs inside the same transaction. A failure later in the loop rolls
            // back the delete too, and the old list survives.
            db.beginTransaction();

            try {
                //先清除原数据再进行更新
                SQLiteUtil.getInstance().deleteRows("common_contact", null, null, db);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MemberData data = (MemberData) it.next();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", data.getEntId());
                    contentValues.put("memberid", data.getMemberId());
                    contentValues.put("outid", data.getOutId());
                    contentValues.put("membername", data.getName());
                    contentValues.put("membertitle", data.getMemberTitle());
                    contentValues.put("memberemail", data.getEmail());
                    contentValues.put("memberphone", data.getPhone());
                    contentValues.put("memberletter", data.getMemberLetter());
                    contentValues.put("state", data.getState());

                    // After the table is cleared, this lookup only finds a row when the list
                    // repeats a (memberid, entid) pair. The later entry then overwrites the
                    // earlier one, so duplicates collapse to the last.
                    String where = "memberid=" + data.getMemberId() + " AND entid=" + data.getEntId();

                    Cursor cursor = SQLiteUtil.getInstance().queryRows("common_contact", COMMON_CONTACT_COLUMNS, where, null, null, db, null, null);

                    if (cursor == null || cursor.getCount() == 0) {
                        SQLiteUtil.getInstance().insertRow("common_contact", AppInfo2.join(COMMON_CONTACT_COLUMNS, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("common_contact", contentValues, where, null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveCommonContact:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts members from MemberRecord items. Only seven columns are written: title and phone are
     * not set, so an update leaves their stored values as they were.
     */
    public void saveMemberList(int entId, ArrayList<MemberRecord> list) {
        synchronized (lock) {
            if (list == null) {
                return;
            }
            Logger2.debug("sql", "entId:" + entId + " saveMemberData list:" + list.size());
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            db.beginTransaction();

            try {
                // Narrower column list passed to insertRow, matching the seven values put below
                // rather than the full MEMBER_COLUMNS.
                String[] columns = new String[]{"entid", "id", "name", "email", "letter", "state", "outid"};
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MemberRecord data = (MemberRecord) it.next();
                    String where = "id=" + data.getMemberId() + " AND entid=" + entId;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", entId);
                    contentValues.put("id", data.getMemberId());
                    contentValues.put("name", data.getMemberName());
                    contentValues.put("email", data.getMemberEmail());
                    contentValues.put("letter", data.getMemberLetter());
                    contentValues.put("state", data.getState());
                    contentValues.put("outid", data.getOutId());

                    Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_member", MEMBER_COLUMNS, where, null, null, db, null, null);

                    if (cursor == null || cursor.getCount() == 0) {

                        SQLiteUtil.getInstance().insertRow("contact_member", AppInfo2.join(columns, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("contact_member", contentValues, where, null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveMemberData:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts groups keyed by (id, entid), writing only entid, id, name and count. parentid, code
     * and child keep their stored values on update. list must be non-null because its size is
     * logged before any check.
     */
    public void saveGroups(int entId, ArrayList<OrgMountData> list) {
        synchronized (lock) {
            Logger2.debug(TAG, "entId:" + entId + " saveGroup list:" + list.size());

            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            db.beginTransaction();

            try {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    OrgMountData data = (OrgMountData) it.next();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", entId);
                    contentValues.put("id", data.getGroupId());
                    contentValues.put("name", data.getName());
                    contentValues.put("count", data.getCount());

                    String where = "id=" + data.getGroupId() + " AND entid=" + entId;

                    Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_group", GROUP_COLUMNS, where, null, null, db, null, null);
                    // Insert column list names entid, id and name, while the values also carry
                    // count.
                    String[] columns = new String[]{"entid", "id", "name"};
                    if (cursor == null || cursor.getCount() == 0) {
                        SQLiteUtil.getInstance().insertRow("contact_group", AppInfo2.join(columns, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("contact_group", contentValues, where, null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveGroupTable:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts member-to-library links keyed by (memberid, entid, mountid). The mount id comes from
     * each record, so one call can cover several libraries.
     */
    public void saveMembersInLibrary(int entId, ArrayList<MemberRecord> list) {
        synchronized (lock) {
            Logger2.debug(TAG, "entId:" + entId + " saveMemberInLibrary list:" + list.size());

            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            db.beginTransaction();

            try {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MemberRecord data = (MemberRecord) it.next();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", entId);
                    contentValues.put("mountid", data.getMountId());
                    contentValues.put("memberid", data.getMemberId());
                    contentValues.put("membertype", data.getMemberType());
                    contentValues.put("roleid", data.getRoleId());
                    contentValues.put("state", data.getState());
                    contentValues.put("addtime", data.getAddTime());
                    // roleids is stored as whatever text the record returns.
                    // searchMembersInLibrary later parses it as a JSON array of ints.
                    contentValues.put("roleids", data.getRoleIds());

                    String where = "memberid=" + data.getMemberId() + " AND entid=" + entId + " AND mountid=" + data.getMountId();

                    Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_member_in_library", MEMBER_IN_LIBRARY_COLUMNS, where, null, null, db, null, null);

                    if (cursor == null || cursor.getCount() == 0) {
                        SQLiteUtil.getInstance().insertRow("contact_member_in_library", AppInfo2.join(MEMBER_IN_LIBRARY_COLUMNS, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("contact_member_in_library", contentValues, where, null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveMemberInLibrary:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts group-to-library links keyed by (groupid, entid, mountid), with the mount taken from
     * each item. path is the value searchGroupsInLibrary later returns as the group's note.
     */
    public void saveGroupsInLibrary(int entId, ArrayList<OrgMountData> list) {
        synchronized (lock) {
            Logger2.debug(TAG, "entId:" + entId + " saveGroupInLibrary list:" + list.size());
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            db.beginTransaction();
            try {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    OrgMountData data = (OrgMountData) it.next();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entid", entId);
                    contentValues.put("mountid", data.getMountId());
                    contentValues.put("groupid", data.getGroupId());
                    contentValues.put("roleid", data.getRoleId());
                    contentValues.put("path", data.getPath());

                    // The same three-part key is rebuilt for the update below; both must stay in
                    // step, or updates would hit other rows than the ones probed.
                    Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_group_in_library", GROUP_IN_LIBRARY_COLUMNS, "groupid=" + data.getGroupId() + " AND entid=" + entId + " AND mountid=" + data.getMountId(), null, null, db, null, null);

                    if (cursor == null || cursor.getCount() == 0) {
                        SQLiteUtil.getInstance().insertRow("contact_group_in_library", AppInfo2.join(GROUP_IN_LIBRARY_COLUMNS, ","), contentValues, db);
                    } else {
                        SQLiteUtil.getInstance().updateRows("contact_group_in_library", contentValues, "groupid=" + data.getGroupId() + " AND entid=" + entId + " AND mountid=" + data.getMountId(), null, db);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error(TAG, "saveGroupInLibrary:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads every contact_group row of one enterprise into GroupData by cursor position. The
     * caller supplies the database handle.
     */
    private ArrayList<GroupData> loadGroups(int entId, SQLiteDatabase db) {
        synchronized (lock) {
            ArrayList<GroupData> list = new ArrayList<>();
            Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_group", GROUP_COLUMNS, "entid=" + entId, null, null, db, null, null);

            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GroupData data = new GroupData();
                    data.setEntId(entId);
                    data.setGroupCode(cursor.getString(4));
                    data.setMemberCount(cursor.getInt(5));
                    data.setName(cursor.getString(2));
                    data.setParentId(cursor.getInt(3));
                    data.setGroupId(cursor.getInt(1));
                    data.setChildCount(cursor.getInt(6));

                    list.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            return list;
        }
    }

    /**
     * Opens the readable database outside the lock; loadGroups takes the lock itself.
     */
    public ArrayList<GroupData> getGroups(int entId) {
        SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();

        return loadGroups(entId, db);
    }

    //获取用户的常用联系人列表
    public ArrayList<MemberData> getCommonContacts(int entId) {
        // entId comes from each row, not the argument, because entId <= 0 returns contacts of all
        // enterprises together.
        synchronized (lock) {
            ArrayList<MemberData> list = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();
            //sqlite查询 (no enterprise, 0 or the contact pages' -1: every enterprise's contacts)
            Cursor cursor = SQLiteUtil.getInstance().queryRows("common_contact",
                    COMMON_CONTACT_COLUMNS, entId <= 0 ? null : "entid=" + entId,
                    null, null, db, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MemberData data = new MemberData();
                    data.setEntId(cursor.getInt(0));
                    data.setMemberId(cursor.getInt(1));
                    data.setOutId(cursor.getString(2));
                    data.setName(cursor.getString(3));
                    data.setMemberTitle(cursor.getString(4));
                    data.setEmail(cursor.getString(5));
                    data.setPhone(cursor.getString(6));
                    data.setMemberLetter(cursor.getString(7));
                    data.setState(cursor.getInt(8));
                    list.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return list;
        }
    }

    //搜索联系人

    public ArrayList<MemberData> searchCommonContacts(String keyword, int limit, int entId) {
        // Matches the keyword as a substring of name, letter or email within one enterprise.
        // Doubling single quotes keeps a keyword like O'Brien inside the literal as 'O''Brien'.
        // limit 0 means no row limit; for example, limit 20 passes "20" as the query limit.
        synchronized (lock) {
            Logger2.debug(TAG, "searchCommonContact");
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<MemberData> list = new ArrayList<>();
            // escape single quotes so the keyword stays inside the LIKE literals
            String escaped = keyword == null ? null : keyword.replace("'", "''");
            //sqlite查询
            Cursor cursor = SQLiteUtil.getInstance().queryRows("common_contact",
                    COMMON_CONTACT_COLUMNS, "entid=" +
                            entId + " and (membername LIKE '%" + escaped + "%' OR memberletter LIKE '%" + escaped + "%' OR memberemail LIKE '%" + escaped + "%')",
                    null, limit == 0 ? null : "" + limit, db, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(3);
                    String phone = cursor.getString(6);
                    String email = cursor.getString(5);
                    String letter = cursor.getString(7);
                    int memberId = cursor.getInt(1);
                    int state = cursor.getInt(8);
                    MemberData data = new MemberData();
                    // Sets the enterprise from the argument. outId and title are not copied from
                    // the row here, unlike getCommonContacts.
                    data.setEntId(entId);
                    data.setName(name);
                    data.setEmail(email);
                    data.setPhone(phone);
                    data.setMemberId(memberId);
                    data.setMemberLetter(letter);
                    data.setState(state);
                    list.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return list;
        }
    }

    /**
     * Returns the stored name, or an empty string when the member is not cached or the cursor is
     * null.
     */
    public String getMemberName(int entId, int memberId) {
        synchronized (lock) {
            Logger2.debug(TAG, "entId:" + entId + " getMemberDataById,memberId:" + memberId);

            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();
            String memberName = "";

            Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_member", MEMBER_COLUMNS, "id=" + memberId + " AND entid=" + entId, null, null, db, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    memberName = cursor.getString(2);
                }

                cursor.close();
            }

            return memberName;
        }
    }

    /**
     * Two passes. First, it collects ids of groups whose code equals groupCode or starts with
     * groupCode followed by '/'. Second, it checks each of those groups for the member. For
     * groupCode 1000 the pattern matches "1000" and "1000/12" but not "10001".
     */
    public boolean isMemberInGroupTree(int entId, int groupCode, int memberId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();

            ArrayList<Integer> list = new ArrayList<>();
            Cursor cursor = SQLiteUtil.getInstance().rawQueryCursor("SELECT id FROM contact_group WHERE code=" + groupCode + " OR code LIKE '" + groupCode + "/%'", null, db);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Stops at the first group that lists the member, closing that cursor before returning
            // true; false means no collected group contains the member.
            Iterator it = list.iterator();
            int tempId;
            while (it.hasNext()) {
                tempId = (Integer) it.next();
                cursor = SQLiteUtil.getInstance().queryRows("contact_member_in_group", MEMBER_IN_GROUP_COLUMNS, "entid=" + entId + " AND id=" + tempId + " AND memberid=" + memberId, null, null, db, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    } else {
                        cursor.close();
                    }
                }
            }

            return false;
        }
    }

    /**
     * Tells whether memberId belongs to the group with this id or to any group below it, using
     * the group's stored code path. Callers hold the lock.
     */
    private boolean isMemberInGroupSubtree(int entId, int groupId, int memberId, SQLiteDatabase db) {
        // Looks up the group's code by id, then runs one join against contact_member_in_group
        // instead of looping over groups.
        String code = null;
        Cursor cursor = SQLiteUtil.getInstance().queryRows("contact_group", GROUP_COLUMNS, "entid=? AND id=?",
                new String[]{String.valueOf(entId), String.valueOf(groupId)}, null, db, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                code = cursor.getString(4);
            }
            cursor.close();
        }
        // An empty or missing code returns false at once; otherwise the LIKE pattern below would
        // become just "/%".
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        boolean found = false;
        // Values are passed as bound arguments. code || '/%' builds the prefix pattern in SQL, so
        // code "1000" matches "1000" and "1000/5".
        cursor = SQLiteUtil.getInstance().rawQueryCursor("SELECT contact_member_in_group.memberid FROM contact_group, contact_member_in_group"
                + " WHERE contact_group.id=contact_member_in_group.id AND contact_member_in_group.entid=?"
                + " AND contact_member_in_group.memberid=?"
                + " AND (contact_group.code=? OR contact_group.code LIKE ? || '/%')",
                new String[]{String.valueOf(entId), String.valueOf(memberId), code, code}, db);
        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }
        return found;
    }

    /**
     * An empty keyword drops the code filter, so all groups linked to the library are returned.
     */
    public ArrayList<GroupData> getGroupsInLibrary(int entId, int mountId) {
        return searchGroupsInLibrary(entId, mountId, "");
    }

    /**
     * Joins contact_group with contact_group_in_library for one enterprise. mountId 0 means every
     * library. A non-empty keyword is treated as a group code and keeps that group and all groups
     * below it in the code path.
     */
    public ArrayList<GroupData> searchGroupsInLibrary(int entId, int mountId, String keyword) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append("contact_group").append(".entid,")
                    .append("contact_group").append(".id,")
                    .append("contact_group").append(".name,")
                    .append("contact_group").append(".parentid,")
                    .append("contact_group").append(".code,")
                    .append("contact_group").append(".count,")
                    .append("contact_group").append(".child,")
                    .append("contact_group_in_library").append(".mountid,")
                    .append("contact_group_in_library").append(".groupid,")
                    .append("contact_group_in_library").append(".roleid,")
                    .append("contact_group_in_library").append(".path")
                    .append(" FROM ").append("contact_group").append(",")
                    .append("contact_group_in_library")
                    .append(" WHERE ").append("contact_group").append(".id=")
                    .append("contact_group_in_library").append(".groupid")
                    .append(" AND ").append("contact_group").append(".entid=")
                    .append("contact_group_in_library").append(".entid")
                    .append(" AND ").append("contact_group").append(".entid=")
                    .append(entId).append((mountId == 0 ? "" : " AND contact_group_in_library.mountid=" + mountId))
                    .append(TextUtils.isEmpty(keyword) ? "" : " AND (contact_group.code=? OR contact_group.code LIKE ? || '/%')").append(";");
            //AND ( contact_group.code = 1000 OR contact_group.code LIKE '1000/%' )
            String[] selectionArgs = TextUtils.isEmpty(keyword) ? null : new String[]{keyword, keyword};
            // Column positions in the result: 0 to 6 follow GROUP_COLUMNS, then 7 mountid, 8
            // groupid, 9 roleid, 10 path.
            Cursor cursor = SQLiteUtil.getInstance().rawQueryCursor(sb.toString(), selectionArgs, db);
            ArrayList<GroupData> list = new ArrayList<>();

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GroupData data = new GroupData();
                    data.setEntId(entId);
                    data.setGroupId(cursor.getInt(1));
                    data.setName(cursor.getString(2));
                    data.setParentId(cursor.getInt(3));
                    data.setGroupCode(cursor.getString(4));
                    data.setMemberCount(cursor.getInt(5));
                    // Index 6 + 3 = 9, the joined roleid column, is what fills the level field.
                    data.setLevel(cursor.getInt(GROUP_COLUMNS_LAST_INDEX + 3));

                    // Index 6 + 4 = 10, the joined path column, becomes the note.
                    data.setNote(cursor.getString(GROUP_COLUMNS_LAST_INDEX + 4));

                    list.add(data);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            return list;
        }
    }

    /**
     * An empty keyword leaves out the name filter, so every member linked to the library is
     * returned.
     */
    public ArrayList<MemberData> getMembersInLibrary(int entId, int mountId) {
        return searchMembersInLibrary(entId, mountId, "");
    }

    /**
     * Joins contact_member with contact_member_in_library. mountId 0 spans all libraries, and a
     * keyword filters by name substring through a bound LIKE argument. Results are keyed by member
     * id, so one member linked to several libraries appears once, carrying whichever row came
     * last; list order follows the HashMap, not the query.
     */
    private ArrayList<MemberData> searchMembersInLibrary(int entId, int mountId, String keyword) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append("contact_member").append(".entid,")
                    .append("contact_member").append(".id,")
                    .append("contact_member").append(".name,")
                    .append("contact_member").append(".email,")
                    .append("contact_member").append(".title,")
                    .append("contact_member").append(".phone,")
                    .append("contact_member").append(".letter,")
                    .append("contact_member").append(".state,")
                    .append("contact_member").append(".outid,")
                    .append("contact_member_in_library").append(".mountid,")
                    .append("contact_member_in_library").append(".memberid,")
                    .append("contact_member_in_library").append(".membertype,")
                    .append("contact_member_in_library").append(".roleids,")
                    .append("contact_member_in_library").append(".state,")
                    .append("contact_member_in_library").append(".addtime,")
                    .append("contact_member_in_library").append(".roleid")
                    .append(" FROM ").append("contact_member").append(",")
                    .append("contact_member_in_library")
                    .append(" WHERE ").append("contact_member").append(".id=")
                    .append("contact_member_in_library").append(".memberid")
                    .append(" AND ").append("contact_member").append(".entid=")
                    .append("contact_member_in_library").append(".entid")
                    .append(" AND ").append("contact_member").append(".entid=")
                    .append(entId).append(((mountId == 0 ? "" : " AND contact_member_in_library.mountid=" + mountId)))
                    .append(TextUtils.isEmpty(keyword) ? "" : " AND contact_member.name LIKE ?").append(";");

            HashMap<Integer, MemberData> tempMap = new HashMap<>();

            String[] selectionArgs = TextUtils.isEmpty(keyword) ? null : new String[]{"%" + keyword + "%"};
            Cursor cursor = SQLiteUtil.getInstance().rawQueryCursor(sb.toString(), selectionArgs, db);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MemberData data = new MemberData();
                    data.setEntId(entId);
                    data.setMemberId(cursor.getInt(1));
                    data.setMemberTitle(cursor.getString(4));
                    data.setMemberLetter(cursor.getString(6));

                    // Index 9 is contact_member_in_library.mountid; 11 below is membertype, 12
                    // roleids, 13 the library state.
                    data.setMountId(cursor.getInt(MEMBER_COLUMNS_LAST_INDEX + 1));

                    data.setName(cursor.getString(2));
                    data.setEmail(cursor.getString(3));
                    data.setPhone(cursor.getString(5));

                    data.setOutId(cursor.getString(8));

                    data.setMemberType(cursor.getInt(MEMBER_COLUMNS_LAST_INDEX + 3));
                    String json;
                    ArrayList<Integer> roleArr = new ArrayList<Integer>();
                    try {
                        // roleids holds a JSON array like "[2,5]", which becomes roles 2 and 5.
                        // When it is null, the single roleid at index 8 + 5 + 2 = 15 is used
                        // instead.
                        json = cursor.getString(MEMBER_COLUMNS_LAST_INDEX + 4);
                        if (json != null) {
                            JSONArray array = new JSONArray(json);

                            for (int i = 0; i < array.length(); i++) {
                                roleArr.add(array.optInt(i));
                            }

                        } else {
                            roleArr.add(cursor.getInt(MEMBER_COLUMNS_LAST_INDEX + 5 + 2));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.setRoleArr(roleArr);

                    // Index 13 is the library link's state, not contact_member.state at 7, so the
                    // state reflects the membership.
                    data.setState(cursor.getInt(MEMBER_COLUMNS_LAST_INDEX + 5));
                    tempMap.put(data.getMemberId(), data);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            return new ArrayList<MemberData>(tempMap.values());
        }
    }

    /**
     * Builds a MemberData with the ids preset, so a result is returned even when no row matches.
     * With fromLibrary it first loads type, state and roles from the library link, then adds the
     * role of each group mounted in that library whose subtree contains the member. Contact fields
     * come last from contact_member; entId 0 matches the member in any enterprise.
     */
    @Deprecated
    public MemberData getMemberData(int entId, int mountId, int memberId, boolean fromLibrary) {
        synchronized (lock) {
            Logger2.debug(TAG, "entId:" + entId + " getMemberDataById,memberId:" + memberId);
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getReadableDatabase();
            MemberData data = new MemberData();
            data.setEntId(entId);
            data.setMemberId(memberId);
            Cursor cursor;

            if (fromLibrary) {
                cursor = SQLiteUtil.getInstance().queryRows("contact_member_in_library", MEMBER_IN_LIBRARY_COLUMNS,
                        "mountid=" + mountId + " AND memberid=" + memberId + " AND entid=" + entId, null, null, db, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int memberType = cursor.getInt(3);
                        int state = cursor.getInt(5);

                        String json;
                        ArrayList<Integer> roleArr = new ArrayList<>();
                        try {
                            json = cursor.getString(4);

                            // A null or non-array roleids string throws here; the catch below
                            // keeps an empty or partial role list instead of failing the lookup.
                            JSONArray array = new JSONArray(json);

                            for (int i = 0; i < array.length(); i++) {
                                roleArr.add(array.optInt(i));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        data.setRoleArr(roleArr);
                        data.setMountId(mountId);
                        data.setMemberType(memberType);
                        data.setState(state);
                    }

                    cursor.close();
                }

                // Takes every group mounted in this library, not only groups tied to the member;
                // membership is decided per group below.
                cursor = SQLiteUtil.getInstance().queryRows("contact_group_in_library", GROUP_IN_LIBRARY_COLUMNS, "entid=" + entId + " AND mountid=" + mountId, null, null, db, null, null);

                if (cursor != null) {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int groupId = cursor.getInt(2);
                        int roleId = cursor.getInt(3);

                        // isMemberInGroupSubtree runs under the lock already held here.
                        if (isMemberInGroupSubtree(entId, groupId, memberId, db)) {
                            // Group-derived roles are added after the roles read from the member's
                            // own library row.
                            data.addRole(roleId);
                        }

                        cursor.moveToNext();
                    }

                    cursor.close();
                }
            }

            // With entId 0 the filter is on id only, and the first matching row supplies the
            // fields.
            cursor = SQLiteUtil.getInstance().queryRows("contact_member", MEMBER_COLUMNS, "id=" + memberId + ((entId == 0 ? "" : " AND entid=" + entId)), null, null, db, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String name = cursor.getString(2);
                    String phone = cursor.getString(5);
                    String email = cursor.getString(3);
                    String letter = cursor.getString(6);
                    int state = cursor.getInt(7);
                    String outId = cursor.getString(8);

                    data.setEntId(entId);
                    data.setMemberId(memberId);
                    data.setName(name);
                    data.setEmail(email);
                    data.setPhone(phone);
                    data.setMemberLetter(letter);
                    data.setState(state);
                    data.setOutId(outId);
                }

                cursor.close();
            }

            return data;
        }
    }

    /**
     * Loads all groups of the enterprise and scans them linearly. An unknown id yields a new empty
     * GroupData rather than null.
     */
    public GroupData getGroup(int groupId, int entId) {
        ArrayList<GroupData> list = getGroups(entId);
        GroupData groupData = new GroupData();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            GroupData data = (GroupData) it.next();
            if (data.getGroupId() == groupId) {
                groupData = data;
                break;
            }
        }

        return groupData;
    }

    /**
     * Counts by loading the full joined member list, so the count is of distinct member ids across
     * the library.
     */
    @Deprecated
    public int countMembersInLibrary(int entId, int mountId) {
        return getMembersInLibrary(entId, mountId).size();
    }

    /**
     * Deletes one membership row; the member and group rows themselves stay.
     */
    public void removeMemberFromGroup(int entId, int groupId, int memberId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            SQLiteUtil.getInstance().deleteRows("contact_member_in_group", "id=" + groupId + " AND entid=" + entId + " AND memberid=" + memberId, null, db);
        }
    }

    /**
     * Removes only the contact_member row. Group and library links for this member remain in their
     * tables.
     */
    public void deleteMember(int entId, MemberData data) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            SQLiteUtil.getInstance().deleteRows("contact_member", "id=" + data.getMemberId() + " AND entid=" + entId, null, db);
        }
    }

    /**
     * The enterprise and mount come from data, so both must be set on it for the delete to match.
     */
    public void deleteMemberInLibrary(MemberData data) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            SQLiteUtil.getInstance().deleteRows("contact_member_in_library", "memberid=" + data.getMemberId() + " AND entid=" + data.getEntId() + " AND mountid=" + data.getMountId(), null, db);
        }
    }

    public void deleteGroupInLibrary(int entId, int mountId, int groupId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            SQLiteUtil.getInstance().deleteRows("contact_group_in_library", "groupid=" + groupId + " AND entid=" + entId + " AND mountid=" + mountId, null, db);
        }
    }

    /**
     * Changes only roleid on the matching group-to-library row, keyed by group, enterprise and
     * mount from data. No row is created if none exists.
     */
    public void updateGroupRole(OrgMountData data, int roleId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("roleid", roleId);
            db.update("contact_group_in_library", values, "groupid=" + data.getGroupId() + " AND entid=" + data.getEntId() + " AND mountid=" + data.getMountId(), null);
        }
    }

    /**
     * Drops all cached data of one enterprise from the five contact tables. common_contact is left
     * alone, and the deletes run without a surrounding transaction, so each one takes effect on
     * its own.
     */
    public void clearEnterprise(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMemberInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (db == null || !db.isOpen()) {
                return;
            }

            SQLiteUtil.getInstance().deleteRows("contact_member", "entid=" + entId, null, db);
            SQLiteUtil.getInstance().deleteRows("contact_group", "entid=" + entId, null, db);
            SQLiteUtil.getInstance().deleteRows("contact_member_in_group", "entid=" + entId, null, db);
            SQLiteUtil.getInstance().deleteRows("contact_member_in_library", "entid=" + entId, null, db);
            SQLiteUtil.getInstance().deleteRows("contact_group_in_library", "entid=" + entId, null, db);
        }
    }
}
