/*
 * Persists a chat draft per task in the task_chat_draft table and reads it back, reporting each
 * outcome as a ReturnData code. saveDraft turns a TaskChatDraft into column values with
 * toContentValues and upserts them in a transaction. loadDraft selects by task_id and maps rows
 * with readDraft, relying on the column order from getColumns. Both methods release the database
 * through the helper whenever they obtained one.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

import java.util.ArrayList;
import java.util.List;

public class TaskChatDraftDao {
    private static final String TAG = "TaskChatDraftDao";
    private DatabaseHelper dbHelper;
    private String tableName = "task_chat_draft";

    public TaskChatDraftDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Order matters: readDraft reads by index, so index 0 must stay task_id, 1 empty and 2
     * content.
     */
    protected String[] getColumns() {
        return new String[]{"task_id", "empty", "content"};
    }

    protected TaskChatDraft readDraft(Cursor c) {
        TaskChatDraft draft = new TaskChatDraft();
        draft.setUid(c.getString(0));
        // The empty flag comes back as an integer; any non-zero value, such as 1, reads as true.
        draft.setEmpty(c.getInt(1) != 0);
        draft.setContent(c.getString(2));
        return draft;
    }

    public ReturnData saveDraft(TaskChatDraft chatDraft) {
        ReturnData rt = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return rt.setCode(602);
            }
            db.beginTransaction();
            // With CONFLICT_REPLACE a row that clashes on a unique or primary key is replaced
            // rather than making the insert fail; insertWithOnConflict returns -1 on error.
            long result = db.insertWithOnConflict(tableName, null, toContentValues(chatDraft),
                    SQLiteDatabase.CONFLICT_REPLACE);
            // A non-positive row id leaves the transaction unmarked, so endTransaction in finally
            // rolls the insert back and the caller gets 603.
            if (result <= 0) {
                rt.setCode(603);
                AppLog.debug(TAG, "insert task msg draft failed, invalid rowId: %d, draft: %s", result, chatDraft);
                return rt;
            }
            db.setTransactionSuccessful();
            rt.setCode(0);
        } catch (Exception e) {
            AppLog.error(TAG, "insert task msg draft list db exception: %s", e.getMessage());
            rt.setCode(603);
        } finally {
            // db is still null if getWritableDatabase threw, and then neither endTransaction nor
            // releaseDatabase runs.
            if (db != null) {
                db.endTransaction();
                dbHelper.releaseDatabase(db);
            }
        }
        return rt;
    }

    public ReturnData<TaskChatDraft> loadDraft(String taskUid) {
        ReturnData<TaskChatDraft> rt = new ReturnData<>();

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                AppLog.warn(TAG, "unexpected db null");
                return rt.setCode(602);
            }
            c = db.query(tableName, getColumns(), "task_id= ?",
                    new String[]{taskUid}, null, null, null);
            List<TaskChatDraft> list = new ArrayList<>();
            // move to first
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(readDraft(c));
                c.moveToNext();
            }
            // Only the first matching row is returned; with no match list.get(0) throws
            // IndexOutOfBoundsException, which the catch turns into code 603 with no data.
            rt.setCode(0).setData(list.get(0));
        } catch (Exception e) {
            AppLog.error(TAG, "query Exception: %s", e.getMessage());
            rt.setCode(603);
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return rt;
    }

    private ContentValues toContentValues(TaskChatDraft draft) {
        ContentValues values = new ContentValues();
        values.put("task_id", draft.getUid());
        values.put("empty", draft.isEmpty());
        values.put("content", draft.getContent());
        return values;
    }
}
