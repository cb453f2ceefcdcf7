/*
 * Reads and writes Member rows in a local SQLite table through a DatabaseHelper, wrapping every
 * result in a ReturnData that carries a numeric code. Each public method gets a database from the
 * helper, runs its statement, and in a finally block closes any cursor and hands the database back
 * through releaseDatabase. The single-item methods delegate to their list versions: saveMember
 * wraps the entity in a one-element list for saveMembers, and getMember queries through getMembers
 * with a one-element id array. getManifestMembers splits a user's manifest co-members into stored
 * entities and ids that have no local row.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;

public class MemberDao {
    private static final String TAG = "MemberDao";

    /**
     * Source of readable and writable connections; each connection taken from it is returned with
     * releaseDatabase in the finally block of the method that took it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Set to "member" by the constructor; getMembers and the manifest query spell that name out
     * instead of using this field, so only saving and getAllMembers follow a change here.
     */
    private String tableName;

    protected MemberDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.tableName = "member";
    }


    /**
     * 保存单个Member实体对象
     * @param member 需要保存的Member实体
     * @return ReturnData<Integer> 成功存储的个数
     */
    public ReturnData<Integer> saveMember(Member member) {
        // A null entity is rejected with code 11 before any list is built, so saveMembers never
        // gets a null element through this path.
        if(member == null) {
            AppLog.warn(TAG, "invalid param of member null");
            return new ReturnData<Integer>(11);
        }

        List<Member> dataList = new ArrayList<Member>(1);
        dataList.add(member);
        return saveMembers(dataList);
    }

    /**
     * 保存多个Member实体对象
     * @param dataList 需要保存的Member列表
     * @return ReturnData<Integer> 成功存储的个数
     */
    public ReturnData<Integer> saveMembers(List<Member> dataList) {
        ReturnData<Integer> returnData = new ReturnData<Integer>();
        // Lists that CollectionUtils reports as blank return code 11 without opening the database.
        if(CollectionUtils.isBlank(dataList)) {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return returnData.setCode(11).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null database returns 602 from inside the try; the finally block then skips
            // endTransaction because db is null, which matters since no transaction was begun.
            if(db == null) {
                returnData.setCode(602);
                AppLog.warn(TAG, "unexpected db null");
                return returnData;
            }

            // All inserts share one transaction: the whole batch is committed together, or, if an
            // exception escapes the loop, endTransaction runs without setTransactionSuccessful and
            // every row of the batch is rolled back.
            db.beginTransaction();
            int successCount = 0;
            for(Member member : dataList) {
                ContentValues values = EntityValues.memberValuesCopy(member);
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary
                // key and inserts the new values, so saving a member that is already stored
                // overwrites it instead of failing.
                long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // A negative row id is logged and skipped without aborting the batch; for example,
                // three members with one failed insert still commit and report a count of 2.
                if(rowId < 0) {
                    AppLog.warn(TAG, "insert row failed : %s", member);
                }
                else {
                    ++successCount;
                }
            }

            db.setTransactionSuccessful();
            returnData.setCode(0).setData(successCount);
            AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);
        }
        catch (Exception e) {
            AppLog.error(TAG, "save data list exception: %s", e.getMessage());
            // The partial successCount is discarded because the rollback undoes those rows; data
            // stays unset and only code 601 is returned.
            returnData.setCode(601);
        }
        finally {
            if(db != null) {
                // endTransaction must come before releaseDatabase so the transaction is finished
                // on this connection before the connection is handed back.
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    /**
     * 获取所有的Member实体
     * @return ReturnData<List<Member>> 所有存储的Member列表
     */
    public ReturnData<List<Member>> getAllMembers() {
        ReturnData<List<Member>> returnData = new ReturnData<List<Member>>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // Sorted by the pinyin of the name so the list comes back in alphabetical order; an
            // empty table gives code 0 with an empty list, not an error.
            String orderBy = "name_pinyin ASC";
            cursor = db.query(tableName, EntityValues.memberColumns, null, null, null, null, orderBy);

            List<Member> memberList = new ArrayList<Member>();
            while(cursor.moveToNext()) {
                Member member = EntityValues.memberFromCursor(cursor);
                memberList.add(member);
            }

            returnData.setCode(0).setData(memberList);
            AppLog.info(TAG, "get member list success: count = %d", memberList.size());
        }
        catch (Exception e) {
            AppLog.error(TAG, "get member list exception: %s", e.getMessage());
            returnData.setCode(601);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }


    /**
     * 根据用户ID，获取对应的Member实体对象
     * @param memberId 需要提取的Member用户ID
     * @return ReturnData<Member> 对应的Member实体，未找到时返回604
     */
    public ReturnData<Member> getMember(long memberId) {
        ReturnData<Member> returnData = new ReturnData<Member>();
        // Zero and negative ids are rejected with code 11 before any query runs.
        if(memberId <= 0) {
            AppLog.warn(TAG, "invalid param of memberId: %d", memberId);
            return returnData.setCode(11);
        }

        // Reuses the IN query with a single id; a failure code from it, such as 601 or 602, is
        // passed through unchanged.
        ReturnData<List<Member>> result = getMembers(new long[]{memberId});
        if(!result.isOk()) {
            return returnData.setCode(result.getCode());
        }

        List<Member> members = result.getFirstData();
        // An id with no stored row gives an empty list, which is reported as 604 rather than as
        // success with null data.
        if(members.size() > 0) {
            Member user = members.get(0);
            return returnData.setCode(0).setData(user);
        }
        else {
            return returnData.setCode(604);
        }
    }

    /**
     * 根据多个用户ID，获取对应的Member实体对象列表
     * @param memberIds 需要提取的Member用户ID
     * @return ReturnData<List<Member>> 对应的Member列表
     */
    public ReturnData<List<Member>> getMembers(long[] memberIds) {
        ReturnData<List<Member>> returnData = new ReturnData<List<Member>>();
        if(memberIds == null || memberIds.length <= 0) {
            AppLog.warn(TAG, "invalid param of memberIds empty");
            return returnData.setCode(11);
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db == null) {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // The ids are formatted by StringUtils2.joinLongs straight into the IN clause rather
            // than passed as selection arguments. A repeated id matches its row once, and ids with
            // no stored row are simply absent, so the result can be shorter than the input array.
            String sql = "user_id in (" + StringUtils2.joinLongs(memberIds) + ")";
            String orderBy = "name_pinyin ASC";
            // The literal "member" is the same name the constructor assigns to tableName.
            cursor = db.query("member", EntityValues.memberColumns, sql, null, null, null, orderBy);

            List<Member> memberList = new ArrayList<Member>();
            while(cursor.moveToNext()) {
                Member member = EntityValues.memberFromCursor(cursor);
                memberList.add(member);
            }

            returnData.setCode(0).setData(memberList);
            AppLog.info(TAG, "get member list success: count = %d", memberList.size());
        }
        catch (Exception e) {
            AppLog.error(TAG, "get member list exception: %s", e.getMessage());
            returnData.setCode(601);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    /**
     * 获取与指定用户同在未删除清单中的所有成员
     * @param userId 用户ID
     * @return ReturnData<List> 数据为两个列表：本地已存储的Member列表，以及本地没有Member记录的成员ID列表
     */
    public ReturnData<List> getManifestMembers(long userId) {
        ReturnData<List> returnData = new ReturnData<List>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db == null) {
                AppLog.warn(TAG, "unexpected db null, userId = %d", userId);
                returnData.setCode(602);
                return returnData;
            }

            // The user id is the only bound argument and fills the single ? in the subquery that
            // picks the manifests where this user has a non-deleted relation row.
            String[] selectionArgs = {String.valueOf(userId)};
            // The query then takes every non-deleted relation row of those manifests whose
            // is_deleted flag is 0, and left-joins member so co-members without a local row still
            // appear with null member columns. distinct collapses repeats when a co-member shares
            // several manifests with the user, and the user's own relation row is included as
            // well.
            cursor = db.rawQuery(MEMBER_QUERY_SQL, selectionArgs);

            List<Member> memberList = new ArrayList<Member>();
            List<Long> missingMemberIds = new ArrayList<Long>();
            while(cursor.moveToNext()) {
                Member member = EntityValues.memberFromCursor(cursor);
                // A non-positive userId marks a row where the left join found no member, so only
                // the relation's member id, read through the mfmem_id alias, is kept.
                if(member.userId > 0) {
                    memberList.add(member);
                }
                else {
                    missingMemberIds.add(cursor.getLong(cursor.getColumnIndex("mfmem_id")));
                }
            }

            // Data is an array of two lists in fixed order: index 0 holds the stored Member
            // entities and index 1 the Long ids with no local record, so callers must read them by
            // position.
            returnData.setCode(0).setDataArray(new List[]{memberList, missingMemberIds});
            AppLog.info(TAG, "get member list success: count = %d", memberList.size());
        }
        catch (Exception e) {
            AppLog.error(TAG, "get member list exception: %s", e.getMessage());
            returnData.setCode(601);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                dbHelper.releaseDatabase(db);
            }
        }

        return returnData;
    }

    /*
     * 查询与指定用户（参数）同在未删除清单中的成员；
     * 本地没有Member记录的成员只返回其成员ID（mfmem_id）
     */
    private static final String MEMBER_QUERY_SQL = ""
            + "select distinct"
            + " mem." + "user_id"
            + ","   + "mem." + "user_account"
            + ","   + "mem." + "user_name"
            + ","   + "mem." + "name_pinyin"
            + ","   + "mem." + "avatar_url"
            + ","   + "mem." + "email"
            + ","   + "mem." + "mobile"
            + ","   + "mem." + "site_id"
            + ","   + "mem." + "custom_code"
            + ","   + "mem." + "dept_name"
            + ","   + "mem." + "position"
            + ","   + "mfmem." + "member_id" + " as mfmem_id"
            + " FROM " + "mf_mem_relation" + " mfmem"
            + " inner join " + "manifest" + " m"
            + " on m." + "internal_id" + "=" + " mfmem." + "mf_id"
            + " and m." + "is_deleted" + "=" + 0
            + " left join " + "member" + " mem"
            + " on mem." + "user_id" + "=" + " mfmem." + "member_id"
            + " where mfmem." + "mf_id" + " in ("
            + " select " + "mf_id" + " from " + "mf_mem_relation"
            + " where " + "member_id" + "= ?"
            + " AND " + "is_deleted" + "=" + 0
            + ")"
            + " AND mfmem." + "is_deleted" + "=" + 0
            + " order by " + "name_pinyin" + " ASC"
            + "";
}
