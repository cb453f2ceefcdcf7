/*
 * Reads and updates rows of the SQLite task table and shapes them into task lists, category maps
 * and counts. Every public query follows one pattern. It gets a database from dbHelper and returns
 * code 602 if that is null. It runs SQL built from the task columns, maps each row through
 * readTask or one of its wrappers, and sets code 0 with the data. Any exception becomes code 601,
 * and finally closes the cursor and hands the database back through releaseDatabase. The filter
 * and count builders append bound values to an args list the caller owns, so the order of
 * placeholders and the order of arguments must stay in step.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TopCategory;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务相关数据库操作
 */
public class TaskDao extends InternalDao {
    private static final String TAG = TaskDao.class.getSimpleName();
    /**
     * Column order here is the contract readTask relies on: index 0 is uid and index 23 is
     * sync_state. Every hand-built SELECT in this class lists the same 24 task columns in the same
     * order before any joined columns. Inserting, removing or reordering a name here means
     * changing readTask and each builder together.
     */
    private static final String[] COLUMNS = new String[]{
            "uid",
            "internal_id",
            "task_name",
            "task_desc",
            "mf_id",
            "creator_id",
            "site_id",
            "executor_id",
            "order_num",
            "end_time",
            "is_star",
            "is_complete",
            "is_archived",
            "is_deleted",
            "complete_time",
            "complete_uid",
            "complete_pct",
            "create_time",
            "update_time",
            "is_exist_comment",
            "is_exist_attach",
            "no_send_msg",
            "action_type",
            "sync_state"
    };

    /**
     * Base-class hook for turning a row into an entity. It maps with readTask, so any cursor given
     * to it must start with the COLUMNS layout.
     */
    @Override
    protected Internal fromCursor(Cursor cursor) {
        return readTask(cursor);
    }

    /**
     * Passes the task table name to the base class and sets the log tag used by the inherited
     * code.
     */
    public TaskDao(DatabaseHelper dbHelper) {
        super(dbHelper, "task");
        setTag(TAG);
    }

    /**
     * Gives the base class the same column list that readTask indexes into, keeping inherited
     * queries and this mapper aligned.
     */
    @Override
    protected String[] getQueryColumns() {
        return COLUMNS;
    }

    /**
     * Maps one row by position, not by name, so the cursor's first 24 columns must follow the
     * COLUMNS order exactly. Integer flags become booleans by testing for non-zero, so a stored 2
     * also reads as true. end_time is stored into deadline. action_type is narrowed to a byte, so
     * values outside -128..127 wrap. Columns after index 23 are ignored here and are read by the
     * wrappers below.
     */
    protected TaskInternal readTask(Cursor cursor) {
        TaskInternal item = new TaskInternal();
        item.uid = cursor.getString(0);
        item.internalId = cursor.getLong(1);
        item.taskName = cursor.getString(2);
        item.taskDesc = cursor.getString(3);
        item.internalMfId = cursor.getLong(4);
        item.creatorId = cursor.getLong(5);
        item.siteId = cursor.getInt(6);
        item.executorId = cursor.getLong(7);
        item.orderNum = cursor.getLong(8);
        item.deadline = cursor.getLong(9);
        item.isStar = cursor.getInt(10) != 0;
        item.isComplete = cursor.getInt(11) != 0;
        item.isArchived = cursor.getInt(12) != 0;
        item.isDeleted = cursor.getInt(13) != 0;
        item.completeTime = cursor.getLong(14);
        item.completeUserId = cursor.getLong(15);
        item.completePercent = cursor.getInt(16);
        item.createTime = cursor.getLong(17);
        item.updateTime = cursor.getLong(18);
        item.isExistComment = cursor.getInt(19) != 0;
        item.isExistAttach = cursor.getInt(20) != 0;
        item.noSendMsg = cursor.getInt(21);
        item.action = (byte) cursor.getInt(22);
        item.syncState = cursor.getInt(23);
        return item;
    }

    /**
     * 读取任务及行事历相关属性
     */
    private TaskInternal readCalendarTask(Cursor cursor) {
        // Reads the shared columns first, then reads the joined manifest columns by name, because
        // their positions depend on which optional calendar columns the builder added.
        TaskInternal item = readTask(cursor);
        // mf_uid, mf_name and mf_order_num are looked up with no presence check, so the query
        // feeding this method must select them; buildFilterSql and buildFilterSqlByIds always do.
        item.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        item.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        item.mfOrderNum = cursor.getLong(cursor.getColumnIndex("mf_order_num"));
        // getColumnIndex returns -1 when the alias is absent. That is the case whenever the rule
        // is not a calendar rule, because the builder then skips the mf_third join and its
        // columns, and these three fields default to 0 instead of reading a missing column.
        item.startTime = (cursor.getColumnIndex("start_time") < 0) ? 0 : cursor.getLong(cursor.getColumnIndex("start_time"));
        item.thirdId = (cursor.getColumnIndex("third_id") < 0) ? 0 : cursor.getLong(cursor.getColumnIndex("third_id"));
        item.thirdManagerId = (cursor.getColumnIndex("third_manager_id") < 0) ? 0 : cursor.getLong(cursor.getColumnIndex("third_manager_id"));
        return item;
    }

    /**
     * 读取任务及清单相关属性
     */
    private TaskInternal readManifestTask(Cursor cursor) {
        // Fed by buildTagSql, which selects mf_uid and mf_name after the task columns but no
        // member order column.
        TaskInternal item = readTask(cursor);
        item.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        item.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        // With no member order in the result, mfOrderNum is filled from the task's internal
        // manifest id.
        item.mfOrderNum = item.internalMfId;
        return item;
    }

    /**
     * 读取任务及清单相关属性
     */
    private TaskInternal readMfTask(Cursor cursor) {
        // Same mapping as readManifestTask, fed by buildContacterSql. That query also selects only
        // mf_uid and mf_name, so mfOrderNum again takes the internal manifest id.
        TaskInternal item = readTask(cursor);
        item.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        item.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        item.mfOrderNum = item.internalMfId;
        return item;
    }

    /**
     * 查询清单下未完成的任务, onlyUserId 为 true 时只查询当前用户执行的任务
     */
    public ReturnData<List<Task>> queryUncompletedTasks(long mfId, boolean onlyUserId) {
        // Uses the shared query pattern; items is attached to ret only after every row has been
        // mapped.
        List<Task> items = new ArrayList<>();
        ReturnData<List<Task>> ret = new ReturnData<>();
        // cursor and db start as null so the finally block can tell which of them was actually
        // opened.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                // Returns code 602 with no data. The finally block still runs but finds nothing to
                // close or release.
                ret.setCode(602);
                return ret;
            }

            // Keeps only live, open, unarchived tasks of this manifest. mfId is a long and is
            // written straight into the SQL text rather than bound; for mfId 42 the clause reads
            // is_deleted= 0 AND mf_id=42 AND is_complete=0 AND is_archived=0.
            String where = "is_deleted" + "= 0" + " AND "
                    + "mf_id" + "=" + mfId + " AND "
                    + "is_complete" + "=0 AND "
                    + "is_archived" + "=0";
            // Appends the session user's id, narrowing the list to tasks that user executes; tasks
            // with executor_id 0 then drop out.
            if (onlyUserId) {
                where = where + " AND " + "executor_id" + "=" + UserSession.getInstance().getUserId();
            }
            // Highest order_num comes first. queryActiveTasksByMf uses the same filter and
            // ordering, so both return tasks in one order.
            cursor = db.query("task", COLUMNS, where, null, null, null, "order_num" + " DESC");
            while (cursor.moveToNext()) {
                TaskInternal item = readTask(cursor);
                // Stored times are converted in place to local time before the task leaves the
                // DAO. queryTasksByInternalIds and queryTasksByContacter do not make this call.
                item.convertUTCTimeToLocal();
                items.add(item);
            }
            // This line is reached only after the loop has finished, so a caller never receives a
            // partial list together with code 0.
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "get data list success: count = %d", items.size());
        } catch (Exception e) {
            // A failure while querying or mapping gives code 601 and no data; rows read before the
            // failure are discarded.
            ret.setCode(601);
            AppLog.error(TAG, "get data list exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Same filter and ordering as queryUncompletedTasks without the executor option. It returns
     * TaskInternal, so resetExecutorTasks can read internalId from each task directly.
     */
    public ReturnData<List<TaskInternal>> queryActiveTasksByMf(long mfId) {
        List<TaskInternal> items = new ArrayList<>();
        ReturnData<List<TaskInternal>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            String where = "is_deleted" + "= 0" + " AND "
                    + "mf_id" + "=" + mfId + " AND "
                    + "is_complete" + "=0 AND "
                    + "is_archived" + "=0";
            cursor = db.query("task", COLUMNS, where, null, null, null, "order_num" + " DESC");
            while (cursor.moveToNext()) {
                TaskInternal item = readTask(cursor);
                item.convertUTCTimeToLocal();
                items.add(item);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "get data list success: count = %d", items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "get data list exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Fetches tasks by internal id whatever their deletion, archive or completion state, ordered
     * by order_num descending. The ids are inlined into an in (...) list through
     * StringUtils2.joinLongs rather than bound.
     */
    public ReturnData<List<TaskInternal>> queryTasksByInternalIds(long[] ids) {
        List<TaskInternal> items = new ArrayList<>();
        ReturnData<List<TaskInternal>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            String where = "internal_id" + " in (" + StringUtils2.joinLongs(ids) + ")";
            cursor = db.query("task", COLUMNS, where, null, null, null, "order_num" + " DESC");
            while (cursor.moveToNext()) {
                // Rows are returned as stored, without convertUTCTimeToLocal.
                TaskInternal item = readTask(cursor);
                items.add(item);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "query task list success: count = %d", items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query task list exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Lists the completed, live, unarchived tasks of one manifest, most recent completion first.
     * Unlike the queries above, it binds values through ? placeholders. Each placeholder appended
     * must be paired with an add to selectionArgsList in the same order.
     */
    public ReturnData<List<Task>> queryCompletedTasks(long mfId, long start, long end, int limit) {
        List<Task> items = new ArrayList<>();
        ReturnData<List<Task>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            String selection;
            String[] selectionArgs;

            StringBuilder selectionBuilder = new StringBuilder();
            List<String> selectionArgsList = new ArrayList<>(3);
            // 设置 where 参数
            selectionBuilder.append("is_deleted").append('=').append(0)
                    .append(" AND ").append("is_archived").append('=').append(0)
                    .append(" AND ").append("is_complete").append("=").append(1);
            // 设置 mf_id 参数
            selectionArgsList.add(String.valueOf(mfId));
            selectionBuilder.append(" AND ").append("mf_id").append(" = ? ");
            // Each bound is exclusive and applies only when positive. For start 1000, end 0 and
            // limit 20, the selection ends with mf_id = ? AND complete_time > ?, the args are
            // [mfId, "1000"], and no upper bound is added.
            if (start > 0) {
                selectionBuilder.append(" AND ").append("complete_time").append(" > ?");
                selectionArgsList.add(String.valueOf(start));
            }
            if (end > 0) {
                selectionBuilder.append(" AND ").append("complete_time").append(" < ?");
                selectionArgsList.add(String.valueOf(end));
            }
            selection = selectionBuilder.toString();
            selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
            // A null limit string makes SQLiteDatabase.query return every row, so a limit of 0 or
            // below means unlimited.
            String limitStr = null;
            if (limit > 0) {
                limitStr = String.valueOf(limit);
            }
            // Sorted by complete_time descending, so when a limit applies the most recently
            // completed tasks are kept.
            cursor = db.query("task", COLUMNS, selection, selectionArgs, null, null, "complete_time" + " DESC", limitStr);
            while (cursor.moveToNext()) {
                TaskInternal item = readTask(cursor);
                item.convertUTCTimeToLocal();
                items.add(item);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "get complete list success: count = %d", items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "get complete list exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Runs on the caller's open database when a task's internal id changes. It rewrites references
     * to the old id in six dependent tables, so subtasks, attachments, notify messages,
     * attentions, relevance links and sources point to the new id. In task_relevance only to_tid
     * is rewritten. Update counts are only logged, a count of zero is not an error, and the method
     * returns true whenever no update throws.
     */
    @Override
    protected boolean checkInternalIdUpdate(SQLiteDatabase db, long oldInternalId, long newInternalId) {
        // subtask
        ContentValues values = new ContentValues();
        // One ContentValues instance serves all six tables. The clear() before each later put
        // removes the previous table's column, which keeps it out of the next update.
        values.put("task_id", newInternalId);
        int updateCount = db.update("sub_task", values, "task_id" + "= ? ", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update subtask.task_id count: %d", updateCount);

        // attach
        values.clear();
        values.put("task_id", newInternalId);
        updateCount = db.update("attach", values, "task_id" + "= ?", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update attach.task_id count: %d", updateCount);

        // notify
        values.clear();
        // notify_msg refers to the task through data_id rather than task_id.
        values.put("data_id", newInternalId);
        updateCount = db.update("notify_msg", values, "data_id" + "= ?", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update notify.data_id count: %d", updateCount);

        // task_attention
        values.clear();
        values.put("task_id", newInternalId);
        updateCount = db.update("task_attention", values, "task_id" + "= ?", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update task attention.task_id count: %d", updateCount);

        // task_relevance
        values.clear();
        values.put("to_tid", newInternalId);
        updateCount = db.update("task_relevance", values, "to_tid" + "= ?", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update task relevance.to_tid count: %d", updateCount);

        // task_source
        values.clear();
        values.put("task_id", newInternalId);
        updateCount = db.update("task_source", values, "task_id" + "= ?", new String[]{String.valueOf(oldInternalId)});
        AppLog.info(TAG, "update task source task id count: %d", updateCount);

        return true;
    }

    /**
     * Unassigns one executor from every task of a manifest, then removes that executor from the
     * attention lists of the manifest's open tasks. It returns the number of task rows changed.
     */
    public ReturnData<Integer> resetExecutorTasks(long mfId, long executorId) {
        ReturnData<Integer> ret = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // There is no completion, deletion or archive filter, so finished and deleted
                // tasks of the manifest are unassigned as well. Both ids are bound as arguments.
                String where = "mf_id" + "= ? AND " + "executor_id" + "= ?";
                String[] args = new String[]{String.valueOf(mfId), String.valueOf(executorId)};
                ContentValues v = new ContentValues();
                // executor_id 0 is the value that buildContactNumSql excludes with executor_id >
                // 0. On each changed row sync_state is reset to 0, action_type is set to 11, and
                // update_time takes the current millis.
                v.put("executor_id", 0);
                v.put("sync_state", (byte) 0);
                v.put("update_time", DateTimeUtils2.currentMillis());
                v.put("action_type", (byte) 11);
                // The count covers tasks in every state. If the executor holds three tasks in the
                // manifest and one is already completed, count is 3.
                int count = db.update(tableName, v, where, args);
                // Code 0 and the count are set before the attention step. A non-OK attention
                // lookup therefore still reports success; only an exception thrown afterwards
                // turns the result into 601.
                ret.setCode(0).setData(count);
                AppLog.info(TAG, "update data success, count: %d", count);

                // 处理该清单下未完成任务与该执行者的关系
                ReturnData<List<TaskInternal>> sret = queryActiveTasksByMf(mfId);
                if (sret.isOk()) {
                    List<TaskInternal> tasks = sret.getFirstData();
                    // Copies the internal ids into a primitive array for removeMemberFromTasks. A
                    // manifest with no open tasks gives an empty array, which is still passed on.
                    long[] tidArray = new long[tasks.size()];
                    int index = 0;
                    for (TaskInternal task : tasks) {
                        tidArray[index] = task.internalId;
                        index++;
                    }
                    DatabaseHelper.getInstance().getTaskAttentionDao().removeMemberFromTasks(tidArray, executorId);
                }
            } else {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "update data exception: %s", e.getMessage());
            ret.setCode(601);
        } finally {
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Runs a smart-filter rule and groups the matching tasks into categories. userId is bound to
     * the membership join, so only tasks in manifests where that user is a non-deleted member can
     * be returned.
     */
    public ReturnData<Map<Category, List<Task>>> queryTasksByFilter(SmartFilterRule rule, long userId, String matchContent, int limit) {
        ReturnData<Map<Category, List<Task>>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }
            List<String> args = new ArrayList<>();
            Map<Category, List<Task>> items = new HashMap<>();
            // A negative attention condition switches to followed-tasks mode. The ids come from
            // the attention table for the session user, not for the userId argument, and the query
            // is limited to those ids.
            if (rule.getAttentionIdCondition() < 0) {
                ReturnData<long[]> res = DatabaseHelper.getInstance().getTaskAttentionDao().queryTaskIds(UserSession.getInstance().getUserId());
                if (res.isOk()) {
                    // 没有关注任何张贴
                    if (res.getFirstData().length == 0) {
                        // An empty followed list cannot match anything, so an empty map with code
                        // 0 is returned without running a query.
                        return ret.setCode(0).setData(items);
                    }
                    String sql = buildFilterSqlByIds(rule, userId, res.getFirstData(), limit, args);
                    // The builder filled args in the order its placeholders appear in the text, so
                    // converting the list to an array here keeps the binding aligned.
                    cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
                } else {
                    // A failed id lookup passes its own code back with no data.
                    return ret.setCode(res.getCode());
                }
            } else {
                String sql = buildFilterSql(rule, userId, limit, args);
                cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            // Every other branch has returned by this point, so cursor is non-null on both paths
            // that reach this loop.
            while (cursor.moveToNext()) {
                // readCalendarTask tolerates missing calendar columns, so a single mapper serves
                // both calendar and non-calendar SQL.
                TaskInternal item = readCalendarTask(cursor);
                addToCategory(items, item, rule);
            }
            ret.setCode(0).setData(items);
            // The logged count is the number of categories, not the number of tasks.
            AppLog.info(TAG, "query task list by filter success: count = %d", items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query task list by filter exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Same query and category grouping as queryTasksByFilter, followed by a second pass that files
     * each category under the TopCategory given by TaskUtil.toTopCategory.
     */
    public ReturnData<Map<TopCategory, Map<Category, List<Task>>>> queryTasksByFilterGrouped(SmartFilterRule rule, long userId,
                                                                                             String matchContent, int limit) {
        ReturnData<Map<TopCategory, Map<Category, List<Task>>>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }
            List<String> args = new ArrayList<>();
            Map<Category, List<Task>> categoryMap = new HashMap<>();
            Map<TopCategory, Map<Category, List<Task>>> items = new HashMap<>();
            if (rule.getAttentionIdCondition() < 0) {
                ReturnData<long[]> res = DatabaseHelper.getInstance().getTaskAttentionDao().queryTaskIds(UserSession.getInstance().getUserId());
                if (res.isOk()) {
                    // 没有关注任何张贴
                    if (res.getFirstData().length == 0) {
                        return ret.setCode(0).setData(items);
                    }
                    String sql = buildFilterSqlByIds(rule, userId, res.getFirstData(), limit, args);
                    cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
                } else {
                    return ret.setCode(res.getCode());
                }
            } else {
                String sql = buildFilterSql(rule, userId, limit, args);
                cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            while (cursor.moveToNext()) {
                TaskInternal item = readCalendarTask(cursor);
                addToCategory(categoryMap, item, rule);
            }
            // The second pass starts only after all rows are read, so each category list is
            // complete before it is attached to its top-level bucket. The logged count is the
            // number of top-level buckets.
            for (Map.Entry<Category, List<Task>> entry : categoryMap.entrySet()) {
                addToTopCategory(items, entry.getKey(), entry.getValue());
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "query task list by filter success: count = %d", items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query task list by filter exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Appends a task to the list keyed by TaskUtil.createCategory(item, rule) and creates the list
     * on first use. HashMap lookup relies on Category equality, so tasks with equal keys share one
     * list. Each list keeps the order of the SQL rows, so the builder's ORDER BY decides the order
     * within a category.
     */
    public static void addToCategory(Map<Category, List<Task>> categoryListMap, TaskInternal item, SmartFilterRule rule) {
        Category category = TaskUtil.createCategory(item, rule);
        if (!categoryListMap.containsKey(category)) {
            List<Task> items = new ArrayList<>();
            items.add(item);
            categoryListMap.put(category, items);
        } else {
            List<Task> items = categoryListMap.get(category);
            items.add(item);
            categoryListMap.put(category, items);
        }
    }

    /**
     * Files a whole category list under its TopCategory and creates the inner map on first use.
     * Several categories can share one top-level bucket. If the same category were filed twice,
     * the later list would replace the earlier one instead of merging with it.
     */
    public static void addToTopCategory(Map<TopCategory, Map<Category, List<Task>>> categoryMapMap, Category category, List<Task> items) {
        TopCategory topCategory = TaskUtil.toTopCategory(category);
        if (!categoryMapMap.containsKey(topCategory)) {
            Map<Category, List<Task>> categoryListMap = new HashMap<>();
            categoryListMap.put(category, items);
            categoryMapMap.put(topCategory, categoryListMap);
        } else {
            Map<Category, List<Task>> categoryListMap = categoryMapMap.get(topCategory);
            categoryListMap.put(category, items);
            categoryMapMap.put(topCategory, categoryListMap);
        }
    }

    /**
     * Groups tasks by TaskUtil.createMfCategory(item) with no rule involved; queryTasksByContacter
     * uses it in place of addToCategory.
     */
    private void addToCategoryDefault(Map<Category, List<Task>> categoryListMap, TaskInternal item) {
        Category category = TaskUtil.createMfCategory(item);
        if (!categoryListMap.containsKey(category)) {
            List<Task> items = new ArrayList<>();
            items.add(item);
            categoryListMap.put(category, items);
        } else {
            List<Task> items = categoryListMap.get(category);
            items.add(item);
            categoryListMap.put(category, items);
        }
    }

    /**
     * Builds the full SELECT for a smart-filter rule and fills args in placeholder order. The
     * first 24 selected columns mirror COLUMNS so readTask can read them by index. The joined
     * manifest and calendar columns follow under the aliases that readCalendarTask looks up.
     */
    private String buildFilterSql(SmartFilterRule rule, long userId, int limit, List<String> args) {
        StringBuilder sql = new StringBuilder();
        // add selection field
        sql.append("SELECT ")
                .append("t.").append("uid").append(", ")
                .append("t.").append("internal_id").append(", ")
                .append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ")
                .append("t.").append("mf_id").append(", ")
                .append("t.").append("creator_id").append(", ")
                .append("t.").append("site_id").append(", ")
                .append("t.").append("executor_id").append(", ")
                .append("t.").append("order_num").append(", ")
                .append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ")
                .append("t.").append("is_complete").append(", ")
                .append("t.").append("is_archived").append(", ")
                .append("t.").append("is_deleted").append(", ")
                .append("t.").append("complete_time").append(", ")
                .append("t.").append("complete_uid").append(", ")
                .append("t.").append("complete_pct").append(", ")
                .append("t.").append("create_time").append(", ")
                .append("t.").append("update_time").append(", ")
                .append("t.").append("is_exist_comment").append(", ")
                .append("t.").append("is_exist_attach").append(", ")
                .append("t.").append("no_send_msg").append(", ")
                .append("t.").append("action_type").append(", ")
                .append("t.").append("sync_state");

        // The mf_uid alias keeps the manifest's uid from clashing with t.uid in the result.
        // mf_order_num comes from the member relation row, not from the manifest.
        sql.append(", ")
                .append("m.").append("uid").append(" as mf_uid").append(", ")
                .append("m.").append("mf_name");
        sql.append(", ")
                .append("mm.").append("order_num").append(" as mf_order_num");
        // The calendar columns and the mf_third join are added under the same rule.isCalendar()
        // check. They must stay together, because the mt alias exists only when that join is
        // present.
        if (rule.isCalendar()) {
            sql.append(", ")
                    .append("mt.").append("ext_data1").append(" as start_time")
                    .append(", ")
                    .append("mt.").append("third_id").append(" as third_id")
                    .append(", ")
                    .append("mt.").append("third_manager_id").append(" as third_manager_id")
            ;
        }
        // append from clause
        sql.append(" from ")
                .append("task").append(" as t")
                .append(" inner join ")
                .append("manifest").append(" as m")
                .append(" on t.")
                .append("mf_id")
                .append(" = m.")
                .append("internal_id")
                .append(" and m.")
                .append("is_deleted")
                .append(" = ")
               .append(0)
				.append(" AND m." ).append("is_archived").append('=').append(0);

        // The member join holds the only placeholder before the WHERE clause, so userId must be
        // the first entry in args.
        sql.append(" inner join ")
                .append("mf_mem_relation").append(" as mm")
                .append(" on m.")
                .append("internal_id")
                .append(" = mm.")
                .append("mf_id")
                .append(" and mm.")
                .append("member_id")
                .append(" = ?")
                .append(" and mm.")
                .append("is_deleted")
                .append(" = ")
               .append(0)
        ;
        // This is an inner join, so calendar rules drop any task whose manifest has no mf_third
        // row.
        if (rule.isCalendar()) {
            sql.append(" inner join ")
                    .append("mf_third").append(" as mt")
                    .append(" on t.")
                    .append("mf_id")
                    .append(" = mt.")
                    .append("mf_id")
            ;
        }
        // append where clause
        sql.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
        ;


        // Added after the WHERE text but before any rule placeholder. SQLite binds arguments by
        // position, and the member_id ? comes before all the others.
        args.add(String.valueOf(userId));

        // The time window puts an inner range group and an optional overdue group inside one
        // parenthesised OR. The 1 = 1 keeps the inner group valid when only one bound is set. For
        // start 100, end 200 and showExpired, the text is AND ( (1 = 1 AND t.end_time >= ? AND
        // t.end_time <= ?) OR (t.end_time < ? AND t.end_time > 0 )), and args gain 100, 200 and
        // today's start millis.
        if (rule.getStartTimeCondition() > 0 || rule.getEndTimeCondition() > 0) {
            sql.append(" AND (");
            sql.append(" (");
            sql.append("1 = 1");
            if (rule.getStartTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" >= ?");
                args.add(String.valueOf(rule.getStartTimeCondition()));
            }
            if (rule.getEndTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" <= ?");
                args.add(String.valueOf(rule.getEndTimeCondition()));
            }
            sql.append(")");
            // Overdue means end_time is set (above 0) and before the start of today. Overdue tasks
            // are added only alongside a date window, never on their own.
            if (rule.isShowExpired()) {
                sql.append(" OR (");
                sql.append("t.").append("end_time").append(" < ?");
                sql.append(" AND ");
                sql.append("t.").append("end_time").append(" > 0 ");
                sql.append(")");
                args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
            }
            sql.append(")");
        }

        // 行事历需要筛选第三方协同
        if (rule.isCalendar()) {
            // rawQuery takes only string arguments, so the manifest type value goes through
            // String.valueOf like every other bound value.
            sql.append(" AND m.").append("mf_type").append(" = ?");
            args.add(String.valueOf(3));
        }
        // Each id condition applies only when positive, so an id of 0 or below means no
        // restriction on that column.
        if (rule.getMfIdCondition() > 0) {
            sql.append(" AND t.").append("mf_id").append(" = ?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        }
        if (rule.getCreatorIdCondition() > 0) {
            sql.append(" AND t.").append("creator_id").append(" = ?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }

        if (rule.getExecutorIdCondition() > 0) {
            sql.append(" AND t.").append("executor_id").append(" = ?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        // Both 0 and 1 are real filter values here, so only a negative value skips the completion
        // filter.
        if (rule.getCompleteCondition() >= 0) {
            sql.append(" AND t.").append("is_complete").append(" = ?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        if (rule.isStar()) {
            sql.append(" AND t.").append("is_star").append(" = ").append(1);
        }
        // Uses the session user's id, written inline, rather than the userId argument. If an
        // executor condition is also set, both must match.
        if (rule.isMyTask()) {
            sql.append(" AND t.").append("executor_id").append(" = ").append(UserSession.getInstance().getUserId());
        }
        //order by
        sql.append(" ORDER BY ");
        // When grouping by manifest, rows are sorted by mm.order_num before end_time.
        if (rule.isGroupByMf()) {
            sql.append(" mm.").append("order_num").append(",");
        }
        // ASC is written only after uid; end_time sorts ascending by SQLite's default. uid breaks
        // ties between equal deadlines. Tasks with end_time 0 sort ahead of tasks that have a
        // deadline.
        sql.append(" t.").append("end_time")
                .append(", t.").append("uid").append(" ASC");
        // The limit is appended as literal text and only when positive; otherwise every matching
        // row is returned.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /**
     * Same SELECT, joins, time window, completion filter and ordering as buildFilterSql, with the
     * result also restricted to the given task ids. The rule's manifest-type, manifest, creator,
     * executor, star and my-task conditions are not applied in this variant, although isCalendar
     * still adds the mf_third join and columns.
     */
    private String buildFilterSqlByIds(SmartFilterRule rule, long userId, long[] ids, int limit, List<String> args) {
        StringBuilder sql = new StringBuilder();
        // add selection field
        sql.append("SELECT ")
                .append("t.").append("uid").append(", ")
                .append("t.").append("internal_id").append(", ")
                .append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ")
                .append("t.").append("mf_id").append(", ")
                .append("t.").append("creator_id").append(", ")
                .append("t.").append("site_id").append(", ")
                .append("t.").append("executor_id").append(", ")
                .append("t.").append("order_num").append(", ")
                .append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ")
                .append("t.").append("is_complete").append(", ")
                .append("t.").append("is_archived").append(", ")
                .append("t.").append("is_deleted").append(", ")
                .append("t.").append("complete_time").append(", ")
                .append("t.").append("complete_uid").append(", ")
                .append("t.").append("complete_pct").append(", ")
                .append("t.").append("create_time").append(", ")
                .append("t.").append("update_time").append(", ")
                .append("t.").append("is_exist_comment").append(", ")
                .append("t.").append("is_exist_attach").append(", ")
                .append("t.").append("no_send_msg").append(", ")
                .append("t.").append("action_type").append(", ")
                .append("t.").append("sync_state");

        sql.append(", ")
                .append("m.").append("uid").append(" as mf_uid").append(", ")
                .append("m.").append("mf_name");
        sql.append(", ")
                .append("mm.").append("order_num").append(" as mf_order_num");
        if (rule.isCalendar()) {
            sql.append(", ")
                    .append("mt.").append("ext_data1").append(" as start_time")
                    .append(", ")
                    .append("mt.").append("third_id").append(" as third_id")
                    .append(", ")
                    .append("mt.").append("third_manager_id").append(" as third_manager_id")
            ;
        }
        // append from clause
        sql.append(" from ")
                .append("task").append(" as t")
                .append(" inner join ")
                .append("manifest").append(" as m")
                .append(" on t.")
                .append("mf_id")
                .append(" = m.")
                .append("internal_id")
                .append(" and m.")
                .append("is_deleted")
                .append(" = ")
               .append(0)
				.append(" AND m." ).append("is_archived").append('=').append(0);

        sql.append(" inner join ")
                .append("mf_mem_relation").append(" as mm")
                .append(" on m.")
                .append("internal_id")
                .append(" = mm.")
                .append("mf_id")
                .append(" and mm.")
                .append("member_id")
                .append(" = ?")
                .append(" and mm.")
                .append("is_deleted")
                .append(" = ")
               .append(0)
        ;
        if (rule.isCalendar()) {
            sql.append(" inner join ")
                    .append("mf_third").append(" as mt")
                    .append(" on t.")
                    .append("mf_id")
                    .append(" = mt.")
                    .append("mf_id")
            ;
        }
        // append where clause
        sql.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
        ;


        // userId stays first in args for the same reason as in buildFilterSql. The id list is
        // inlined into the text and adds no arguments.
        args.add(String.valueOf(userId));
        // queryTasksByFilter returns early on an empty followed list, so ids is non-empty when
        // called from there. The length check means an empty array would simply leave the ids
        // unrestricted.
        if (ids.length > 0) {
            sql.append(" AND t.").append("internal_id").append(" in (").append(StringUtils2.joinLongs(ids)).append(")");
        }

        if (rule.getStartTimeCondition() > 0 || rule.getEndTimeCondition() > 0) {
            sql.append(" AND (");
            sql.append(" (");
            sql.append("1 = 1");
            if (rule.getStartTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" >= ?");
                args.add(String.valueOf(rule.getStartTimeCondition()));
            }
            if (rule.getEndTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" <= ?");
                args.add(String.valueOf(rule.getEndTimeCondition()));
            }
            sql.append(")");
            if (rule.isShowExpired()) {
                sql.append(" OR (");
                sql.append("t.").append("end_time").append(" < ?");
                sql.append(" AND ");
                sql.append("t.").append("end_time").append(" > 0 ");
                sql.append(")");
                args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
            }
            sql.append(")");
        }

        if (rule.getCompleteCondition() >= 0) {
            sql.append(" AND t.").append("is_complete").append(" = ?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }

        //order by
        sql.append(" ORDER BY ");
        if (rule.isGroupByMf()) {
            sql.append(" mm.").append("order_num").append(",");
        }
        sql.append(" t.").append("end_time")
                .append(", t.").append("uid").append(" ASC");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /**
     * Counts open tasks per manifest uid. Manifests with no qualifying task get no entry, so a
     * caller sees a missing key rather than 0. The SQL has no placeholders, so rawQuery receives
     * null arguments.
     */
    public ReturnData<Map<String, Integer>> queryMfNumbers(boolean expired) {
        ReturnData<Map<String, Integer>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.error(TAG, "get database failed");
                ret.setCode(602);
                return ret;
            }
            cursor = db.rawQuery(buildMfNumSql(expired), null);
            Map<String, Integer> items = new HashMap<>();
            while (cursor.moveToNext()) {
                String uid = cursor.getString(0);
                int count = cursor.getInt(1);
                items.put(uid, count);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "query mf num success: %d, isQueryExpireNum: %b", items.size(), expired);
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query mf num exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Counts open, live, unarchived tasks grouped by manifest uid. The manifest side is filtered
     * on is_deleted only, so archived manifests still receive a count.
     */
    private String buildMfNumSql(boolean expired) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append("m.").append("uid").append(", ")
                .append("count(t.").append("internal_id").append(")");
        sql.append(" FROM ")
                .append("task").append(" t")
                .append(" INNER JOIN ")
                .append("manifest").append(" m ")
                .append(" ON t.").append("mf_id")
                .append(" = m.").append("internal_id");
        sql.append(" WHERE t.")
                .append("is_complete").append(" = ").append(0).append(" AND ")
                .append("t.").append("is_deleted").append(" = ").append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
                .append(" AND m.").append("is_deleted").append(" = ").append(0)
        ;
        // With expired set, only tasks whose end_time lies strictly between 0 and the start of
        // today are counted. For a day start of 1000, an end_time of 999 counts, while 1000 and 0
        // do not.
        if (expired) {
            sql.append(" AND (");
            // The day-start value is written into the text rather than bound.
            sql.append(" t.").append("end_time").append(" > ").append(0)
                    .append(" AND t.").append("end_time").append(" < ").append(DateTimeUtils2.todayStartMillis());
            sql.append(")");
        }

        sql.append(" GROUP BY ").append("m.").append("uid");
        return sql.toString();
    }

    /**
     * Counts the tasks that match a rule, optionally limited to a set of manifest ids and to
     * overdue tasks. It takes the same followed-tasks branch as queryTasksByFilter. An empty
     * followed list returns 0 with code 0 without running a query.
     */
    public ReturnData<Integer> queryTaskCount(SmartFilterRule rule, long[] arrayId, boolean expired) {
        ReturnData<Integer> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            List<String> args = new ArrayList<>();
            if (rule.getAttentionIdCondition() < 0) {
                ReturnData<long[]> res = DatabaseHelper.getInstance().getTaskAttentionDao().queryTaskIds(UserSession.getInstance().getUserId());
                if (res.isOk()) {
                    // 没有关注任何张贴
                    if (res.getFirstData().length == 0) {
                        return ret.setCode(0).setData(0);
                    }
                    String sql = buildCountSqlByIds(rule, arrayId, res.getFirstData(), expired, args);
                    cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
                } else {
                    return ret.setCode(res.getCode());
                }
            } else {
                String sql = buildCountSql(rule, arrayId, expired, args);
                cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            // In both SQL shapes column 0 is the count. An empty cursor gives code 600 with no
            // data.
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                ret.setCode(0).setData(count);
                AppLog.debug(TAG, "query num success: count = %d", count);
            } else {
                ret.setCode(600);
                AppLog.error(TAG, "invalid num query cursor empty");
            }
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query num exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Count SQL for the non-followed branch. It joins manifest only to reach mf_type. It has no
     * membership join and no manifest deleted or archived filter, so it counts across all
     * manifests rather than only those of one member. The extra t.mf_id column is never read.
     */
    private String buildCountSql(SmartFilterRule rule, long[] arrayId, boolean expired, List<String> args) {
        StringBuilder sql = new StringBuilder();
        // add selection field
        sql.append("SELECT COUNT(t.").append("internal_id").append(")")
                .append(", t.").append("mf_id")
        ;
        // append from clause
        sql.append(" from ")
                .append("task").append(" as t")
                .append(" inner join ")
                .append("manifest").append(" as m")
                .append(" on t.")
                .append("mf_id")
                .append(" = m.")
                .append("internal_id")
        ;
        // append where clause
        sql.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
        ;

        // Same window text as buildFilterSql. args starts empty here because this SQL has no
        // member placeholder.
        if (rule.getStartTimeCondition() > 0 || rule.getEndTimeCondition() > 0) {
            sql.append(" AND (");
            sql.append(" (");
            sql.append("1 = 1");
            if (rule.getStartTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" >= ?");
                args.add(String.valueOf(rule.getStartTimeCondition()));
            }
            if (rule.getEndTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" <= ?");
                args.add(String.valueOf(rule.getEndTimeCondition()));
            }
            sql.append(")");
            if (rule.isShowExpired()) {
                sql.append(" OR (");
                sql.append("t.").append("end_time").append(" < ?");
                sql.append(" AND ");
                sql.append("t.").append("end_time").append(" > 0 ");
                sql.append(")");
                args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
            }
            sql.append(")");
        }
        // expired narrows the count to overdue tasks, ANDed after any window, and binds today's
        // start millis as the upper limit.
        if (expired) {
            sql.append(" AND (");
            sql.append(" t.").append("end_time").append(" > ").append(0)
                    .append(" AND t.").append("end_time").append(" < ?");
            sql.append(")");
            args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
        }
        // 行事历需要筛选第三方协同
        if (rule.isCalendar()) {
            sql.append(" AND m.").append("mf_type").append(" = ?");
            args.add(String.valueOf(3));
        }
        // A positive single manifest id takes precedence. The arrayId list is used only when no
        // such id is set, and a null or empty array adds no restriction.
        if (rule.getMfIdCondition() > 0) {
            sql.append(" AND t.").append("mf_id").append(" = ?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        } else if (arrayId != null && arrayId.length > 0) {
            sql.append(" AND t.").append("mf_id").append(" in (").append(StringUtils2.joinLongs(arrayId)).append(")");
        }
        if (rule.getCreatorIdCondition() > 0) {
            sql.append(" AND t.").append("creator_id").append(" = ?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }
        if (rule.getExecutorIdCondition() > 0) {
            sql.append(" AND t.").append("executor_id").append(" = ?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        if (rule.getCompleteCondition() >= 0) {
            sql.append(" AND t.").append("is_complete").append(" = ?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        if (rule.isStar()) {
            sql.append(" AND t.").append("is_star").append(" = ").append(1);
        }

        return sql.toString();
    }

    /**
     * Count SQL for followed tasks. It reads only the task table, so the calendar type condition
     * and all manifest-side filters are absent. ids is inlined as an in list and adds no
     * arguments. Unlike buildFilterSqlByIds, the rule's manifest, creator, executor and star
     * conditions do apply here.
     */
    private String buildCountSqlByIds(SmartFilterRule rule, long[] arrayId, long[] ids, boolean expired, List<String> args) {
        StringBuilder sql = new StringBuilder();
        // add selection field
        sql.append("SELECT COUNT(t.").append("internal_id").append(")");
        // append from clause
        sql.append(" from ")
                .append("task").append(" t");
        // append where clause
        sql.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
        ;
        // An empty array adds no restriction; queryTaskCount reaches this builder only with a
        // non-empty list.
        if (ids.length > 0) {
            sql.append(" AND t.").append("internal_id").append(" in (").append(StringUtils2.joinLongs(ids)).append(")");
        }
        if (rule.getStartTimeCondition() > 0 || rule.getEndTimeCondition() > 0) {
            sql.append(" AND (");
            sql.append(" (");
            sql.append("1 = 1");
            if (rule.getStartTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" >= ?");
                args.add(String.valueOf(rule.getStartTimeCondition()));
            }
            if (rule.getEndTimeCondition() > 0) {
                sql.append(" AND t.").append("end_time").append(" <= ?");
                args.add(String.valueOf(rule.getEndTimeCondition()));
            }
            sql.append(")");
            if (rule.isShowExpired()) {
                sql.append(" OR (");
                sql.append("t.").append("end_time").append(" < ?");
                sql.append(" AND ");
                sql.append("t.").append("end_time").append(" > 0 ");
                sql.append(")");
                args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
            }
            sql.append(")");
        }
        if (expired) {
            sql.append(" AND (");
            sql.append(" t.").append("end_time").append(" > ").append(0)
                    .append(" AND t.").append("end_time").append(" < ?");
            sql.append(")");
            args.add(String.valueOf(DateTimeUtils2.todayStartMillis()));
        }
        if (rule.getMfIdCondition() > 0) {
            sql.append(" AND t.").append("mf_id").append(" = ?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        } else if (arrayId != null && arrayId.length > 0) {
            sql.append(" AND t.").append("mf_id").append(" in (").append(StringUtils2.joinLongs(arrayId)).append(")");
        }
        if (rule.getCreatorIdCondition() > 0) {
            sql.append(" AND t.").append("creator_id").append(" = ?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }
        if (rule.getExecutorIdCondition() > 0) {
            sql.append(" AND t.").append("executor_id").append(" = ?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        if (rule.getCompleteCondition() >= 0) {
            sql.append(" AND t.").append("is_complete").append(" = ?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        if (rule.isStar()) {
            sql.append(" AND t.").append("is_star").append(" = ").append(1);
        }
        return sql.toString();
    }

    /**
     * 按标签搜索任务
     * <p>
     * [startTime endTime] 表示时间范围, 为 0 时忽略;
     * [complete] 为 true 时查询已完成任务, 否则只查询未完成任务
     */
    public ReturnData<List<TaskInternal>> queryTasksByTag(String tag, long[] mfIds, long startTime, long endTime, int limit, boolean complete) {
        // Runs a tag search over the given manifests. buildTagSql writes every value inline, so
        // rawQuery receives null arguments.
        ReturnData<List<TaskInternal>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            // 获取读取数据的sql语句
            String sql = buildTagSql(tag, mfIds, startTime, endTime, limit, complete);
            cursor = db.rawQuery(sql, null);

            // 生成返回数据
            List<TaskInternal> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // 清单属性读取
                TaskInternal item = readManifestTask(cursor);
                item.convertUTCTimeToLocal();
                items.add(item);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "get task list by tag success: count = %d, tag = %s", items.size(), tag);
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "get task list by tag[%s] exception: %s", tag, e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }


    /**
     * Builds tag-search SQL with every value written into the text. A task must be live,
     * unarchived, in one of mfIds, and in the requested completion state.
     */
    private String buildTagSql(String tag, long[] mfIds, long startTime, long endTime, int limit, boolean complete) {
        // 转义单引号, 防止拼接进 SQL 字面量时被注入
        String safeTag = tag == null ? null : tag.replace("'", "''");
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("t.").append("uid").append(", ")
                .append("t.").append("internal_id").append(", ")
                .append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ")
                .append("t.").append("mf_id").append(", ")
                .append("t.").append("creator_id").append(", ")
                .append("t.").append("site_id").append(", ")
                .append("t.").append("executor_id").append(", ")
                .append("t.").append("order_num").append(", ")
                .append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ")
                .append("t.").append("is_complete").append(", ")
                .append("t.").append("is_archived").append(", ")
                .append("t.").append("is_deleted").append(", ")
                .append("t.").append("complete_time").append(", ")
                .append("t.").append("complete_uid").append(", ")
                .append("t.").append("complete_pct").append(", ")
                .append("t.").append("create_time").append(", ")
                .append("t.").append("update_time").append(", ")
                .append("t.").append("is_exist_comment").append(", ")
                .append("t.").append("is_exist_attach").append(", ")
                .append("t.").append("no_send_msg").append(", ")
                .append("t.").append("action_type").append(", ")
                .append("t.").append("sync_state");

        sb.append(", ")
                .append("m.").append("uid").append(" as mf_uid").append(", ")
                .append("m.").append("mf_name");
        sb.append(" from ")
                .append("task").append(" as t")
                .append(" inner join ")
                .append("manifest").append(" as m")
                .append(" on t.")
                .append("mf_id")
                .append(" = m.")
                .append("internal_id")
        ;
        sb.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
                .append(" AND t.").append("mf_id")
                .append(" in (").append(StringUtils2.joinLongs(mfIds)).append(")");
        // When complete is true, only completed tasks are kept, and the time range and order
        // switch to complete_time.
        if (!complete) {
            sb.append(" AND t.").append("is_complete").append(" = ").append(0);
        } else {
            sb.append(" AND t.").append("is_complete").append(" = ").append(1);
        }

        // A match is a whole space-separated word of task_name. The name must equal the tag, start
        // with the tag plus a space, end with a space plus the tag, or contain it between spaces.
        // For tag work, the names work, work late, do work and do work now match, while homework
        // and workday do not. A tag such as a'b is written as a''b, which SQLite reads back as
        // a'b.
        sb.append(" AND (")
                .append(" t.").append("task_name").append(" = '").append(safeTag).append("'")
                .append(" OR t.").append("task_name").append(" like '").append(safeTag).append(" %'")
                .append(" OR t.").append("task_name").append(" like '% ").append(safeTag).append("'")
                .append(" OR t.").append("task_name").append(" like '% ").append(safeTag).append(" %'")
                .append(" )");

        // Both bounds are exclusive, written inline, and each applies only when positive.
        String field = complete ? "complete_time" : "end_time";
        if (startTime > 0) {
            sb.append(" AND t.").append(field).append(" > ").append(startTime);
        }
        if (endTime > 0) {
            sb.append(" AND t.").append(field).append(" < ").append(endTime);
        }

        sb.append(" ORDER BY ");
        // Open tasks sort by end_time ascending by default, then by order_num descending.
        // Completed tasks sort by most recent completion first.
        if (!complete) {
            sb.append(" t.").append("end_time")
                    .append(", t.").append("order_num").append(" DESC");
        } else {
            sb.append(" t.").append("complete_time").append(" DESC");
        }

        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }

        return sb.toString();
    }

    /**
     * Lists one executor's tasks in manifests that are neither deleted nor archived, and groups
     * them with addToCategoryDefault. buildContacterSql writes every value inline, so there are no
     * bound arguments. Rows are not passed through convertUTCTimeToLocal.
     */
    public ReturnData<Map<Category, List<Task>>> queryTasksByContacter(long contacter, long startTime, long endTime, int limit, boolean complete) {
        ReturnData<Map<Category, List<Task>>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                ret.setCode(602);
                return ret;
            }

            // 获取读取数据的sql语句
            String sql = buildContacterSql(contacter, startTime, endTime, limit, complete);
            cursor = db.rawQuery(sql, null);

            // 生成返回数据
            Map<Category, List<Task>> items = new HashMap<>();
            while (cursor.moveToNext()) {
                // 清单属性读取
                TaskInternal item = readMfTask(cursor);
                addToCategoryDefault(items, item);
            }
            ret.setCode(0).setData(items);
            // The logged count is the number of categories, not the number of tasks.
            AppLog.info(TAG, "get task list by contacterId[%d] success: count = %d", contacter, items.size());
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "get task list by contacterId[%d] exception: %s", contacter, e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Selects the 24 task columns plus mf_uid and mf_name for tasks whose executor is contacter,
     * in manifests that are neither deleted nor archived.
     */
    private String buildContacterSql(long contacter, long startTime, long endTime, int limit, boolean complete) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("t.").append("uid").append(", ")
                .append("t.").append("internal_id").append(", ")
                .append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ")
                .append("t.").append("mf_id").append(", ")
                .append("t.").append("creator_id").append(", ")
                .append("t.").append("site_id").append(", ")
                .append("t.").append("executor_id").append(", ")
                .append("t.").append("order_num").append(", ")
                .append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ")
                .append("t.").append("is_complete").append(", ")
                .append("t.").append("is_archived").append(", ")
                .append("t.").append("is_deleted").append(", ")
                .append("t.").append("complete_time").append(", ")
                .append("t.").append("complete_uid").append(", ")
                .append("t.").append("complete_pct").append(", ")
                .append("t.").append("create_time").append(", ")
                .append("t.").append("update_time").append(", ")
                .append("t.").append("is_exist_comment").append(", ")
                .append("t.").append("is_exist_attach").append(", ")
                .append("t.").append("no_send_msg").append(", ")
                .append("t.").append("action_type").append(", ")
                .append("t.").append("sync_state");

        sb.append(", ")
                .append("m.").append("uid").append(" as mf_uid").append(", ")
                .append("m.").append("mf_name");
        sb.append(" from ")
                .append("task").append(" as t")
                .append(" inner join ")
                .append("manifest").append(" as m")
                .append(" on t.")
                .append("mf_id")
                .append(" = m.")
                .append("internal_id")
                .append(" and m.")
                .append("is_deleted")
                .append(" = ")
               .append(0)
				.append(" AND m." ).append("is_archived").append('=').append(0)
        ;
        sb.append(" where t.")
                .append("is_deleted")
                .append('=')
               .append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
                .append(" AND t.").append("executor_id").append(" = ").append(contacter)
                .append(" AND t.").append("is_complete").append(" = ").append(complete ? 1 : 0)
        ;

        // The completion flag chooses both the is_complete value above and the time column these
        // exclusive bounds apply to.
        String field = complete ? "complete_time" : "end_time";
        if (startTime > 0) {
            sb.append(" AND t.").append(field).append(" > ").append(startTime);
        }
        if (endTime > 0) {
            sb.append(" AND t.").append(field).append(" < ").append(endTime);
        }

        sb.append(" ORDER BY ");
        // Open tasks are sorted by mf_id first, so each manifest's tasks arrive together, then by
        // deadline ascending and order_num descending. Completed tasks come newest completion
        // first.
        if (!complete) {
            sb.append(" t.").append("mf_id")
                    .append(" ASC, t.").append("end_time")
                    .append(" ASC, t.").append("order_num").append(" DESC");
        } else {
            sb.append(" t.").append("complete_time").append(" DESC");
        }

        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }

        return sb.toString();
    }

    /**
     * Counts open tasks per executor id. Executors with no qualifying task get no entry, and the
     * SQL has no placeholders.
     */
    public ReturnData<Map<Long, Integer>> queryContactNumbers(boolean expired) {
        ReturnData<Map<Long, Integer>> ret = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.error(TAG, "get database failed");
                ret.setCode(602);
                return ret;
            }
            cursor = db.rawQuery(buildContactNumSql(expired), null);
            Map<Long, Integer> items = new HashMap<>();
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                int count = cursor.getInt(1);
                items.put(userId, count);
            }
            ret.setCode(0).setData(items);
            AppLog.info(TAG, "query contact num success: %d, isQueryExpireNum: %b", items.size(), expired);
        } catch (Exception e) {
            ret.setCode(601);
            AppLog.error(TAG, "query contact num exception: %s", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbHelper.releaseDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Unlike buildMfNumSql, this also skips archived manifests and requires executor_id above 0.
     * Unassigned tasks, including those cleared by resetExecutorTasks, are therefore never
     * counted.
     */
    private String buildContactNumSql(boolean expired) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t.")
                .append("executor_id").append(", ")
                .append("count(t.").append("internal_id").append(")");
        sql.append(" FROM ")
                .append("task").append(" t INNER JOIN ")
                .append("manifest").append(" m ")
                .append(" ON t.").append("mf_id")
                .append(" = m.").append("internal_id");
        sql.append(" WHERE t.")
                .append("is_complete").append(" = ").append(0).append(" AND ")
                .append("t.").append("is_deleted").append(" = ").append(0)
				.append(" AND t." ).append("is_archived").append('=').append(0)
                .append(" AND m.").append("is_deleted").append(" = ").append(0)
				.append(" AND m." ).append("is_archived").append('=').append(0)
                .append(" AND t.").append("executor_id").append(" > ").append(0)
        ;
        // With expired set, only tasks with a set end_time before the start of today are counted;
        // the bound is written inline.
        if (expired) {
            sql.append(" AND (");
            sql.append(" t.").append("end_time").append(" > ").append(0)
                    .append(" AND t.").append("end_time").append(" < ").append(DateTimeUtils2.todayStartMillis());
            sql.append(")");
        }

        // Grouping by executor makes each row one executor id and its count, read back as columns
        // 0 and 1.
        sql.append(" GROUP BY t.").append("executor_id");
        return sql.toString();
    }
}
