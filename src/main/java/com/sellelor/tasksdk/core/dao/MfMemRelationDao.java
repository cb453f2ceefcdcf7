/*
 * Stores and reads the rows of the mf_mem_relation table, each linking an mf_id to a member_id, on
 * top of the shared InternalDao base. Writes mark the changed rows with sync_state 1 and a fresh
 * update_time, and removal is a soft delete through is_deleted. Reads either map the raw COLUMNS
 * into MfMemInternal objects, or join the member and folder tables to return member details or a
 * folder uid. Every public operation reports through a ReturnData code: 0 on success, 601 when an
 * exception is caught, 602 when no database is available, and other codes for empty or missing
 * results. Each operation takes its database from dbHelper and hands it back through
 * releaseDatabase in a finally block.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: mf_mem_relation 表数据访问
 */
public class MfMemRelationDao extends InternalDao
{
    private static final String TAG = "MfMemRelationDao";
    /**
     * Column order matters: readMfMemInternal reads by position in exactly this order, and
     * buildRelationQuery selects these columns first, so inserting or reordering an entry shifts
     * every field read after it.
     */
    private static final String[] COLUMNS;
    /**
     * Parameterised by one mf_id, built once in the static block and shared by every getMemberList
     * call.
     */
    private static final String MEMBER_QUERY_SQL;

    static
    {
        COLUMNS = new String[]{
                "internal_id",
                "mf_id",
                "member_id",
                "mem_state",
                "folder_id",
                "is_deleted",
                "order_num",
                "new_flag",
                "is_disturb",
                "update_time",
                "action_type",
                "sync_state"
        };

        // The left join keeps every live relation row even when the member table has no matching
        // user, and member_id is aliased to mfmem_id so the relation's own id can still be read
        // when the joined member columns are NULL. Only rows with is_deleted = 0 and mem_state = 0
        // are returned.
        MEMBER_QUERY_SQL = new StringBuilder()
                .append("select ")
                .append("mem.")
                .append("user_id")
                .append(",")
                .append("mem.")
                .append("user_account")
                .append(",")
                .append("mem.")
                .append("user_name")
                .append(",")
                .append("mem.")
                .append("name_pinyin")
                .append(",")
                .append("mem.")
                .append("avatar_url")
                .append(",")
                .append("mem.")
                .append("email")
                .append(",")
                .append("mem.")
                .append("mobile")
                .append(",")
                .append("mem.")
                .append("site_id")
                .append(",")
                .append("mem.")
                .append("custom_code")
                .append(",")
                .append("mem.")
                .append("dept_name")
                .append(",")
                .append("mem.")
                .append("position")
                .append(",")
                .append("mfmem.")
                .append("member_id").append(" as mfmem_id")
                .append(" FROM ")
                .append("mf_mem_relation")
                .append(" mfmem")
                .append(" left join ")
                .append("member")
                .append(" mem")
                .append(" on mem.")
                .append("user_id")
                .append("=")
                .append(" mfmem.")
                .append("member_id")
                .append(" where mfmem.")
                .append("mf_id")
                .append(" =  ?")
                .append(" AND mfmem.")
                .append("is_deleted")
                .append("=")
                .append(0)
                .append(" AND mfmem.")
                .append("mem_state")
                .append("=")
                .append(0)
                .append(" order by ")
                .append("name_pinyin")
                .append(" ASC")
                .toString();
    }

    /**
     * Binds the DAO to the mf_mem_relation table and tags its log output with TAG.
     */
    protected MfMemRelationDao(DatabaseHelper dbHelper)
    {
        super(dbHelper, "mf_mem_relation");
        setTag(TAG);
    }

    @Override
    protected String[] getQueryColumns()
    {
        return COLUMNS;
    }

    /**
     * Reads the cursor's current row by column position, so the row's first twelve columns must
     * follow COLUMNS order; extra trailing columns such as f_uid are ignored here. Flags stored as
     * integers become true for any non-zero value.
     */
    public MfMemInternal readMfMemInternal(Cursor cursor)
    {
        MfMemInternal mfMemInternal = new MfMemInternal();
        int colIndex = 0;
        mfMemInternal.mfMemId = cursor.getLong(colIndex++);
        mfMemInternal.internalMfId = cursor.getLong(colIndex++);
        mfMemInternal.memberId = cursor.getLong(colIndex++);
        mfMemInternal.memState = cursor.getInt(colIndex++);
        mfMemInternal.internalFolderId = cursor.getLong(colIndex++);
        mfMemInternal.isDeleted = cursor.getInt(colIndex++) != 0;
        mfMemInternal.orderNum = cursor.getLong(colIndex++);
        mfMemInternal.isNewFlag = cursor.getInt(colIndex++) != 0;
        mfMemInternal.isDisturb = cursor.getInt(colIndex++) != 0;
        mfMemInternal.updateTime = cursor.getLong(colIndex++);
        // action_type is narrowed to a byte, so stored values outside the byte range would wrap.
        mfMemInternal.action = (byte) cursor.getInt(colIndex++);
        mfMemInternal.syncState = cursor.getInt(colIndex++);

        return mfMemInternal;
    }

    /**
     * Gives the base class the same positional mapping, so any cursor passed in must also start
     * with the COLUMNS layout.
     */
    @Override
    public Internal fromCursor(Cursor cursor)
    {
        return readMfMemInternal(cursor);
    }

    /**
     * 批量添加成员关系
     * @param mfId mf_id
     * @param memIds 成员id
     * @return 添加成功的数量
     */
    public ReturnData addMembers(long mfId, long[] memIds)
    {
        // Returns code 0 with the number of inserted rows, 602 with no database, 603 when an
        // insert fails and 601 on an exception. An empty memIds array commits nothing and returns
        // 0 with a count of 0.
        ReturnData returnData = new ReturnData();
        int resultCount = 0;
        SQLiteDatabase sqLiteDatabase = null;

        try
        {
            long dbResult;
            // If getWritableDatabase returns null, the early return leaves sqLiteDatabase null, so
            // the finally block neither ends a transaction nor releases anything.
            sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // All inserts share one transaction, so a failure on any member undoes the members
            // already inserted in this call.
            sqLiteDatabase.beginTransaction();

            ContentValues contentValues = new ContentValues();
            long internalId = 0;
            long updateTime;

            for (long memId : memIds)
            {
                // Each member gets its own timestamp and a new internal id, so members later in
                // the array get an equal or later order_num than earlier ones.
                updateTime = DateTimeUtils2.currentMillis();
                internalId = EntityValues.generateInternalId();

                contentValues.put("internal_id", internalId);
                contentValues.put("mf_id", mfId);
                contentValues.put("member_id", memId);
                // order_num reuses the insert timestamp, which orders new members by the time they
                // were added; sync_state 1 is the same sync flag that updateRelation sets.
                contentValues.put("new_flag", (byte) 0);
                contentValues.put("order_num", updateTime);
                contentValues.put("action_type", (byte) 13);
                contentValues.put("sync_state", (byte) 1);
                contentValues.put("update_time", updateTime);

                // With CONFLICT_REPLACE, a row that breaks a unique constraint is deleted and the
                // new row takes its place, so calling again with the same member replaces the row
                // rather than failing.
                dbResult = sqLiteDatabase.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                AppLog.info(TAG, "update data success, mfId = %d, memIds = %s, values = %s, dbResult = %d, resultCount: %d", mfId, StringUtils2.joinLongs(memIds), contentValues.toString(), dbResult, resultCount);
                // A -1 result returns before setTransactionSuccessful, so endTransaction in the
                // finally block rolls back every insert from this call.
                if (dbResult == -1)
                {
                    returnData.setCode(603);

                    AppLog.warn(TAG, "update data failed for mfId = %d, memIds = %s", mfId, StringUtils2.joinLongs(memIds));
                    return returnData;
                }

                // The single ContentValues instance is reused across iterations, so it is cleared
                // after each insert to keep only the next member's values.
                contentValues.clear();
                resultCount++;
            }

            // Reached only when every insert succeeded; the commit itself happens in
            // endTransaction in the finally block.
            sqLiteDatabase.setTransactionSuccessful();
            returnData.setCode(0)
                    .setData(resultCount);

            AppLog.info(TAG, "update data success, mfId = %d, memIds = %s, resultCount: %d", mfId, StringUtils2.joinLongs(memIds), resultCount);

        } catch (Exception e)
        {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            // endTransaction must run before the database is released; after an exception it rolls
            // back, because setTransactionSuccessful was never called.
            if (sqLiteDatabase != null)
            {
                sqLiteDatabase.endTransaction();
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * 删除指定项目的成员关系
     *
     * @param relationId mf_id
     * @param memId      成员ID
     * @param operatorId 写入 action_type 的操作类型
     * @return 更新的行数
     */
    public ReturnData deleteRelation(long relationId, long memId, int operatorId)
    {
        // Soft-deletes by setting is_deleted to 1 instead of removing rows, so the reads in this
        // class that filter on is_deleted = 0 stop returning the relation.
        ReturnData returnData = new ReturnData();
        SQLiteDatabase sqLiteDatabase = null;
        long updateTime;
        int resultCount = 0;

        try
        {
            // Runs as a single UPDATE with no explicit transaction, so no endTransaction is needed
            // in the finally block.
            sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null, mfId = %d, memId = %d", relationId, memId);
                returnData.setCode(602);
                return returnData;
            }

            // The caller's operatorId goes into action_type as it is, next to the delete and sync
            // flags and a new update_time.
            ContentValues contentValues = new ContentValues();
            contentValues.put("action_type", operatorId);
            contentValues.put("is_deleted", (byte) 1);
            contentValues.put("sync_state", (byte) 1);

            updateTime = DateTimeUtils2.currentMillis();
            contentValues.put("update_time", updateTime);

            // Every row matching both ids is updated, so deleteRelation(5, 9, op) marks all
            // relations with mf_id 5 and member_id 9 and reports how many there were.
            String whereClause = "mf_id= ? AND member_id = ?";
            String[] whereArgs = new String[]{String.valueOf(relationId), String.valueOf(memId)};
            resultCount = sqLiteDatabase.update(tableName, contentValues, whereClause, whereArgs);
            // Zero affected rows, for example an unknown pair, is reported as code 603 rather than
            // as success with a count of 0.
            if (resultCount <= 0)
            {
                returnData.setCode(603);

                AppLog.warn(TAG, "del failed for mfId = %d, memberId = %d", relationId, memId);
                return returnData;
            }

            returnData.setCode(0)
                    .setData(resultCount);

            AppLog.info(TAG, "del data success, mfId = %d, memId = %d, count: %d", relationId, memId, resultCount);

        } catch (Exception e)
        {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * 指定条件更新成员关系
     *
     * @param relationId    mf_id
     * @param memId          成员ID
     * @param contentValues 新值
     * @return 更新的行数
     */
    public ReturnData updateRelation(long relationId, long memId, ContentValues contentValues)
    {
        // Writes the caller's values to every row matching the mf_id and member_id pair, and adds
        // the sync flag and update_time itself.
        ReturnData returnData = new ReturnData();
        SQLiteDatabase sqLiteDatabase = null;
        int resultCount = 0;

        try
        {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null");
                returnData.setCode(602);
                return returnData;
            }

            // The puts below change the caller's ContentValues object, and they override any
            // sync_state or update_time the caller supplied. A null contentValues throws here and
            // is returned as code 601.
            long updateTime;
            // 增加同步标记
            contentValues.put("sync_state", (byte) 1);

            updateTime = DateTimeUtils2.currentMillis();
            contentValues.put("update_time", updateTime);


            String whereClause = "mf_id= ? AND member_id = ?";
            String[] whereArgs = new String[]{String.valueOf(relationId), String.valueOf(memId)};
            // As in deleteRelation, one UPDATE without a transaction; zero matched rows gives code
            // 603.
            resultCount = sqLiteDatabase.update(tableName, contentValues, whereClause, whereArgs);
            if (resultCount <= 0)
            {
                returnData.setCode(603);

                AppLog.warn(TAG, "update data failed for uid = %s");
                return returnData;
            }

            returnData.setCode(0)
                    .setData(resultCount);

            AppLog.info(TAG, "update data success, count: %d", resultCount);

        } catch (Exception e)
        {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * 查询本地数据库中指定项目下的成员列表，
     * 并按照名字拼音字母升序返回
     *
     * @param mfId mf_id 项目ID
     * @return 成员列表及成员表中缺失的成员ID列表
     */
    public ReturnData<List> getMemberList(long mfId)
    {
        // Returns code 0 with a data array of two lists: index 0 holds the joined Member objects
        // in pinyin order, and index 1 holds the member ids of relations whose member row did not
        // produce a positive userId.
        ReturnData<List> returnData = new ReturnData<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try
        {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null, mfId = %d", mfId);
                returnData.setCode(602);
                return returnData;
            }

            String[] params = {String.valueOf(mfId)};
            // mfId is bound to the single placeholder in MEMBER_QUERY_SQL.
            cursor = sqLiteDatabase.rawQuery(MEMBER_QUERY_SQL, params);
            List<Member> members = new ArrayList<>();
            List<Long> invalidMemberIds = new ArrayList<>();
            Member member;
            while (cursor.moveToNext())
            {
                member = EntityValues.memberFromCursor(cursor);
                // A relation whose member is missing from the member table leaves the joined
                // member columns NULL; rows whose mapped userId is not positive go to the second
                // list through the mfmem_id alias instead.
                if (member.userId > 0)
                {
                    members.add(member);
                } else
                {
                    invalidMemberIds.add(cursor.getLong(cursor.getColumnIndex("mfmem_id")));
                }
            }

            // Both lists can be empty, for example for an mf_id with no live relations, and the
            // result is still code 0.
            returnData.setCode(0)
                    .setDataArray(new List[]{members, invalidMemberIds});
            AppLog.info(TAG, "get member list success: count = %d", members.size());

        } catch (Exception e)
        {
            AppLog.error(TAG, "get member list exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * Finds one live relation by mf_id and member_id and also returns the uid of its folder. Gives
     * code 606 when no row matches and 601 on an exception.
     */
    public ReturnData<MfMemInternal> getRelation(long mfId, long memId)
    {
        ReturnData<MfMemInternal> returnData = new ReturnData<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try
        {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null, mfId = %d", mfId);
                returnData.setCode(602);
                return returnData;
            }

            // The query's placeholders come in the order member_id then mf_id, which is why
            // selectArgs puts memId first.
            String sql = buildRelationQuery();
            String[] selectArgs = new String[]{
                    String.valueOf(memId),
                    String.valueOf(mfId)
            };
            cursor = sqLiteDatabase.rawQuery(sql, selectArgs);

            // Only the first matching row is read, even if the pair has more than one row.
            if (cursor.moveToFirst())
            {
                MfMemInternal internal = readMfMemInternal(cursor);
                // f_uid follows the twelve COLUMNS in the select list; it is NULL when the folder
                // is absent or soft-deleted, because the is_deleted filter on folder sits in the
                // join condition and does not drop the relation row.
                internal.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));

                returnData.setCode(0)
                        .setData(internal);

                AppLog.info(TAG, "get mfMemRelation success, mfId = %d, memId = %d", mfId, memId);
            } else
            {
                AppLog.info(TAG, "mfMemRelation not found by mfId = %d, memId = %d", mfId, memId);
                returnData.setCode(606);
            }

        } catch (Exception e)
        {
            AppLog.error(TAG, "get mfMemRelation exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * 查询指定项目下未删除的成员ID
     *
     * @param mfId 项目ID
     * @return 成员ID数组
     */
    public ReturnData<long[]> getMemberIds(long mfId)
    {
        // Returns the member_id of every relation under mfId that is not soft-deleted. Unlike
        // getMemberList, it does not filter on mem_state or join the member table.
        ReturnData returnData = new ReturnData();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try
        {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null, mfId = %d", mfId);
                returnData.setCode(602);
                return returnData;
            }

            // The 0 is written into the SQL text, and only mf_id is bound as an argument.
            String selection = "mf_id" + "= ?"
                    + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = new String[]{
                    String.valueOf(mfId)
            };

            String[] columns = new String[]{"member_id"};

            cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
            // The array is sized from the cursor's row count before iterating, so each row fills
            // one slot; with no rows the result is an empty array with code 0.
            long[] remoteReportIds = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext())
            {
                remoteReportIds[index] = cursor.getLong(0);
                index++;
            }

            returnData.setCode(0)
                    .setData(remoteReportIds);

        } catch (Exception e)
        {
            AppLog.error(TAG, "get queryMfMemberIds exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * Looks up a relation by its internal_id, using the same joined query as getRelation with the
     * two-id filter replaced. Soft-deleted rows are still excluded, and a miss returns code 604
     * rather than the 606 used by getRelation.
     */
    @Override
    public ReturnData<MfMemInternal> queryByInternalId(long internalId)
    {
        ReturnData<MfMemInternal> returnData = new ReturnData<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try
        {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            if (sqLiteDatabase == null)
            {
                AppLog.warn(TAG, "unexpected db null, memberId = %d", internalId);
                returnData.setCode(602);
                return returnData;
            }

            // The replace works only while the text it searches for matches buildRelationQuery's
            // output exactly; if that builder's where clause changes, the query keeps two
            // placeholders for the single argument supplied here.
            String sql = buildRelationQuery().replace(" and mm.member_id = ? and mm.mf_id = ?", " and mm.internal_id = ?");
            String[] selectArgs = new String[]{
                    String.valueOf(internalId)
            };
            cursor = sqLiteDatabase.rawQuery(sql, selectArgs);

            if (cursor.moveToFirst())
            {
                MfMemInternal internal = readMfMemInternal(cursor);
                internal.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));

                returnData.setCode(0)
                        .setData(internal);

                AppLog.info(TAG, "get mfMemRelation success, memId = %d", internalId);
            } else
            {
                AppLog.info(TAG, "mfMemRelation not found by memId = %d", internalId);
                returnData.setCode(604);
            }

        } catch (Exception e)
        {
            AppLog.error(TAG, "get mfMemRelation exception: %s", e.getMessage());
            returnData.setCode(601);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (sqLiteDatabase != null)
            {
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * Joins mf_mem_relation (mm) to folder (f) on folder_id = internal_id, keeping only folders
     * with is_deleted = 0 in the join, and filters live relations by two placeholders in the order
     * member_id then mf_id.
     */
    private String buildRelationQuery()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ");

        // Each column is followed by a comma; the f.uid column appended next closes the list, so
        // no dangling comma remains.
        for (String col : COLUMNS)
        {
            stringBuilder.append(" mm.");
            stringBuilder.append(col);
            stringBuilder.append(",");
        }

        // queryByInternalId rewrites the final " and mm.member_id = ? and mm.mf_id = ?" text
        // produced here, so that spacing must stay as it is.
        stringBuilder.append(" f.").append("uid").append(" as f_uid")
                .append(" from ").append("mf_mem_relation").append(" as mm")
                .append(" left join ").append("folder").append(" as f ")
                .append(" on mm.").append("folder_id").append(" = f.").append("internal_id")
                .append(" and f.").append("is_deleted").append(" = ").append(0)
                .append(" where mm.").append("is_deleted").append(" = ").append(0)
                .append(" and mm.").append("member_id").append(" = ?")
                .append(" and mm.").append("mf_id").append(" = ?");

        return stringBuilder.toString();
    }

    /**
     * Relations here are addressed by mf_id and member_id or by internal_id; this and the other
     * uid-based operations below only log an error and return code 605.
     */
    @Override
    public ReturnData<Long> queryInternalId(String uid)
    {
        AppLog.error(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(605);
    }

    /**
     * Upserts a batch of MfMemInternal objects keyed by the mf_id and member_id pair, and returns
     * code 0 with the number of rows written. A null or empty list returns code 11 with a message
     * before any database is opened.
     */
    @Override
    public ReturnData saveAll(List dataList, boolean deleteStale)
    {
        ReturnData returnData = new ReturnData();
        if (CollectionUtils.isEmpty(dataList))
        {
            AppLog.warn(TAG, "save internal list failed, invalid param of dataList empty");
            return returnData.setCode(11)
                    .setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            int successCount = 0;
            sqLiteDatabase = dbHelper.getWritableDatabase();

            if (sqLiteDatabase == null)
            {
                returnData.setCode(602);

                AppLog.warn(TAG, "unexpected db null");
                return returnData;
            }

            // One transaction covers the whole batch; it is committed even when some items fail
            // their write, and it is rolled back only when an exception escapes the loop.
            sqLiteDatabase.beginTransaction();
            MfMemInternal internal;

            for (Object object : dataList)
            {
                // An element that is not an MfMemInternal throws ClassCastException, which skips
                // setTransactionSuccessful, so the whole batch is rolled back and code 601 is
                // returned.
                internal = (MfMemInternal) object;

                // An existence probe on the same key used by the update's where clause decides
                // between update and insert.
                String[] folderData = new String[]{String.valueOf(internal.internalMfId), String.valueOf(internal.memberId)};
                Cursor cursorMfMemRelation = sqLiteDatabase.rawQuery(
                        "select internal_id from " + tableName + " where mf_id = ? AND member_id = ?",
                        folderData
                );
                // The probe cursor is closed right away, before the write, so no cursor stays open
                // inside the loop.
                boolean needUpdate = cursorMfMemRelation.getCount() > 0;
                cursorMfMemRelation.close();

                // Existing rows are updated with dispatchContentValues, and new rows are inserted
                // with toContentValues, so the two paths can write different column sets.
                if(needUpdate)
                {
                    ContentValues values = EntityValues.dispatchContentValues(internal);
                    String whereClause = "mf_id = ? AND member_id = ?";
                    String[] whereArgs = new String[]{String.valueOf(internal.internalMfId), String.valueOf(internal.memberId)};
                    long rowAffected = sqLiteDatabase.update(tableName, values, whereClause, whereArgs);
                    // A write that affects no rows is logged and skipped without aborting the
                    // batch; for example, three items with one failed update give code 0 and a
                    // count of 2.
                    if (rowAffected <= 0)
                    {
                        AppLog.warn(TAG, "update row failed: %s", internal);
                        continue;
                    }

                } else
                {
                    long row = sqLiteDatabase.insert(tableName, null, EntityValues.toContentValues(internal));

                    if (row < 0)
                    {
                        AppLog.warn(TAG, "insert row failed : %s", internal);
                        continue;
                    }
                }

                // Counted only after the update or insert succeeded, so successCount can be lower
                // than dataList.size().
                successCount++;
            }

            sqLiteDatabase.setTransactionSuccessful();
            returnData.setCode(0)
                    .setData(successCount);

            AppLog.info(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);

        } catch (Exception ex)
        {
            AppLog.error(TAG, "save data list exception: %s", ex.getMessage());
            returnData.setCode(601);
        } finally
        {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back the whole batch.
            if (sqLiteDatabase != null)
            {
                sqLiteDatabase.endTransaction();
                dbHelper.releaseDatabase(sqLiteDatabase);
            }
        }

        return returnData;
    }

    /**
     * Same as queryInternalId: logs the internal id and returns code 605 without touching the
     * database.
     */
    @Override
    public ReturnData<String> queryUid(long internalId)
    {
        AppLog.error(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<>(605);
    }

    @Override
    public ReturnData deleteByUid(String s)
    {
        AppLog.error(TAG, "not support this method, uid: %s", s);
        return new ReturnData(605);
    }

    @Override
    public ReturnData updateByUid(String s, ContentValues contentValues)
    {
        AppLog.error(TAG, "not support this method, uid: %s", s);
        return new ReturnData(605);
    }

    @Override
    public ReturnData<MfMemInternal> queryByUid(String s)
    {
        AppLog.error(TAG, "not support this method, uid: %s", s);
        return new ReturnData(605);
    }
}
