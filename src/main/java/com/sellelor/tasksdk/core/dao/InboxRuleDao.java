/*
 * Reads rows of the "inbox_rule" table into InboxRuleInternal objects and lists the rules that are
 * not deleted. The table name and tag go to InternalDao, which relies on getQueryColumns and
 * fromCursor to query and map rows. listRules follows the same result codes and resource release
 * as the folder listing, but it returns the internal rule type directly and sorts by most recent
 * update first.
 */
package com.sellelor.tasksdk.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;

import java.util.ArrayList;
import java.util.List;

public class InboxRuleDao extends InternalDao {

    private static final String TAG = "InboxRuleDao";

    protected InboxRuleDao(DatabaseHelper dbHelper) {
        super(dbHelper, "inbox_rule");
        setTag(TAG);
    }

    /**
     * readRule reads these columns by position, so this order and the read order must change
     * together.
     */
    private static final String[] COLUMNS = {
            "uid", "internal_id",
            "creator_id", "from_manager_id",
            "target_folder_id", "is_apply_now",
            "is_deleted", "create_time",
            "update_time", "no_send_msg",
            "action_type", "sync_state"};

    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    @Override
    public Internal fromCursor(Cursor cursor) {
        return readRule(cursor);
    }

    /**
     * Assumes a cursor whose columns follow COLUMNS exactly. is_apply_now and is_deleted treat any
     * nonzero value as true, while no_send_msg is kept as a raw int.
     */
    public InboxRuleInternal readRule(Cursor cursor) {
        InboxRuleInternal rule = new InboxRuleInternal();
        int index = 0;
        rule.uid = cursor.getString(index++);
        rule.internalId = cursor.getLong(index++);
        rule.creatorId = cursor.getLong(index++);
        rule.fromManagerId = cursor.getLong(index++);
        rule.targetFolderId = cursor.getLong(index++);
        rule.isApplyNow = cursor.getInt(index++) != 0;
        rule.isDeleted = cursor.getInt(index++) != 0;
        rule.createTime = cursor.getLong(index++);
        rule.updateTime = cursor.getLong(index++);
        rule.noSendMsg = cursor.getInt(index++);
        // Narrowing to byte keeps only the low eight bits of the stored action_type.
        rule.action = (byte) cursor.getInt(index++);
        rule.syncState = cursor.getInt(index++);
        return rule;
    }

    /**
     * 获取所有（收件箱规则）数据
     */
    public ReturnData<List<InboxRuleInternal>> listRules() {
        ReturnData<List<InboxRuleInternal>> ret = new ReturnData<List<InboxRuleInternal>>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = dbHelper.getReadableDatabase();
            // Returns code 602 with no data when no readable database is available.
            if (database == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret = ret.setCode(602);
                return ret;
            }

            // Soft-deleted rules are filtered out here. Ordering by update_time DESC puts the most
            // recently changed rule first.
            String selection = "is_deleted = 0";
            cursor = database.query("inbox_rule", COLUMNS, selection, null, null,
                    null, "update_time DESC");
            List<InboxRuleInternal> rules = new ArrayList<>();
            while(cursor.moveToNext()) {
                rules.add(readRule(cursor));
            }
            AppLog.info(TAG, "get inbox rule success: count = %d", rules.size());
            ret = ret.setCode(0).setData(rules);

        } catch (Exception e) {
            AppLog.error(TAG, "get inbox rule exception: %s", e.getMessage());
            // Any failure, including one partway through reading rows, yields code 601 and leaves
            // data unset, so rows read before the failure are discarded.
            ret.setCode(601);
        } finally {
            // Close the cursor first, then release the database only if it was actually opened.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                dbHelper.releaseDatabase(database);
            }
        }

        return ret;
    }

}
