/*
 * Reads and writes the expression table through the shared DBHelper. getExpressions loads every
 * row into Expression objects and sorts them. saveExpressions applies a batch in one transaction:
 * it upserts entries whose status is 1 and deletes the others by index. Both methods release the
 * database in a finally block once a handle was obtained.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.emojis.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionDAO {
    final String tag = ExpressionDAO.class.getSimpleName();
    protected DBHelper dbHelper;

    public ExpressionDAO(Context mContext) {
        dbHelper = DBHelper.getInstance(mContext);
        LogUtil.info(tag, "Constructor->create ExpressionDAO instance for db: %s", dbHelper);
    }

    /**
     * Returns every row sorted by Expression's natural ordering. It returns null, not an empty
     * list, when the table is empty, the database is unavailable or the read throws.
     */
    public List<Expression> getExpressions() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Expression> expressionList = null;
        String selectSql = "select * from expression";
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectSql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    expressionList = new ArrayList<Expression>(cursor.getCount());
                    do {
                        Expression expression = new Expression();
                        // Reads by position, so it relies on select * giving id first and modified
                        // tenth, in the same field order that saveExpressions writes.
                        expression.id = cursor.getInt(0);
                        expression.userId = cursor.getInt(1);
                        expression.index = cursor.getInt(2);
                        expression.describe = cursor.getString(3);
                        expression.url = cursor.getString(4);
                        expression.thumbnail = cursor.getString(5);
                        expression.type = cursor.getInt(6);
                        expression.status = cursor.getInt(7);
                        expression.created = cursor.getLong(8);
                        expression.modified = cursor.getLong(9);
                        expressionList.add(expression);
                    } while (cursor.moveToNext());
                    Collections.sort(expressionList);
                }
            } else {
                LogUtil.e(tag, "getExpressions->cursor is null");
            }
        } catch (Exception e1) {
            LogUtil.d(tag, "getExpressions->sqlite exception", e1);
            expressionList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.releaseDatabase(db);
            }
        }
        return expressionList;
    }

    /**
     * A null or empty list returns at once without opening the database. Entries are applied in
     * list order, so a delete listed after an upsert for the same index removes that row.
     */
    public void saveExpressions(List<Expression> expressions) {
        if (expressions == null || expressions.isEmpty()) {
            return;
        }
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        // A single ContentValues is reused, and clearing it for each entry keeps keys from the
        // previous entry out of the insert.
        ContentValues values = new ContentValues();
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                for (Expression expression : expressions) {
                    if (expression.status == 1) {
                        values.clear();
                        values.put("id", expression.id);
                        values.put("user_id", expression.userId);
                        values.put("indexs", expression.index);
                        values.put("describe", expression.describe);
                        values.put("url", expression.url);
                        values.put("thumbnail", expression.thumbnail);
                        values.put("type", expression.type);
                        values.put("status", expression.status);
                        values.put("created", expression.created);
                        values.put("modified", expression.modified);
                        // CONFLICT_REPLACE lets a row that clashes on a unique or primary key
                        // replace the existing one, so saving the same entry again updates it
                        // instead of failing.
                        db.insertWithOnConflict("expression", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        // Any status other than 1 deletes by the indexs column; for example, index
                        // 3 gives the clause indexs = 3.
                        String selection = String.format("%s = %d", "indexs", expression.index);
                        db.delete("expression", selection, null);
                    }
                }
                // Reached only if every entry was applied. An exception skips it, so
                // endTransaction in the finally block rolls back the whole batch.
                db.setTransactionSuccessful();
                result.errorCode = 0;
            } else {
                LogUtil.e(tag, "saveExpressions-> db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLiteFullException e2) {
            LogUtil.e(tag, "saveExpressions->sqlite full exception: %s", e2.getMessage());
            result.errorCode = 151;
        } catch (IllegalStateException ise) {
            LogUtil.d(tag, "saveExpressions-> IllegalStateException", ise);
            result.errorCode = 150;
        } catch (SQLException sqe) {
            LogUtil.warn(tag, "saveOrUpdateMemberList->sql exception: %s", sqe.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                try {
                    // The check covers the case where beginTransaction itself threw. Errors raised
                    // while ending the transaction or releasing the handle are caught here and not
                    // reported.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbHelper.releaseDatabase(db);
                } catch (Exception e) {
                }
            }
        }
    }
}
