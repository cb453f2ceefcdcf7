/*
 * Wraps SQLiteDatabase calls in a lazily created singleton that catches any exception, logs it and
 * carries on, so callers never see it. The write helpers return nothing and drop the row id or row
 * count the database reports. The query helpers return a cursor already moved to its first row, or
 * null when the query itself failed, and the caller must close it. tableExists builds on queryRows
 * by searching sqlite_master, while getTableNames reads sqlite_master on its own.
 */
package com.velvovik.cloud.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

public class SQLiteUtil
{
	private SQLiteUtil()
	{

	}

	/**
	 * The JVM initializes this holder class only on the first getInstance call, so the instance is
	 * created lazily, and class-loading rules make that creation thread-safe.
	 */
	private static class SingletonHolder
	{
		private static final SQLiteUtil INSTANCE = new SQLiteUtil();
	}

	public static SQLiteUtil getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	public void execSql(String sql, SQLiteDatabase db)
	{
		try
		{
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "execQuery:" + e.getMessage());
		}
	}

	public void insertRow(String table, String nullColumnHack, ContentValues
			values, SQLiteDatabase db)
	{
		try
		{
			db.insert(table, nullColumnHack, values);
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "insert:" + e.getMessage());
		}
	}

	public void deleteRows(String table, String whereClause, String[] whereArgs,
						   SQLiteDatabase db)
	{
		try
		{
			db.delete(table, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "delete:" + e.getMessage());
		}
	}

	public void updateRows(String table, ContentValues values, String
			whereClause, String[] whereArgs,
						   SQLiteDatabase db)
	{
		try
		{
			db.update(table, values, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "update:" + e.getMessage());
		}
	}

	public Cursor queryRows(String table, String[] columns, String selection,
							String[] selectionArgs, String limit, SQLiteDatabase db, String sortType, String having)
	{
		Cursor cursor = null;
		try
		{
			// groupBy is always null here, having is passed through, sortType becomes the ORDER BY
			// clause and limit comes last, matching SQLiteDatabase.query's parameter order.
			cursor = db.query(table, columns, selection, selectionArgs
					, null, having, sortType, limit);
			// If query succeeds but moveToFirst throws, the non-null cursor is still returned, so
			// callers should test for null rather than assume it is positioned.
			cursor.moveToFirst();
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "openQuery:" + e.getMessage());
		}
		return cursor;
	}

	public Cursor rawQueryCursor(String sql, String[] params, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(sql, params);
			cursor.moveToFirst();
		}
		catch (Exception e)
		{
			Logger2.e("SQLiteUtil", "openRawQuery:" + e.getMessage());
		}
		return cursor;
	}

	public boolean tableExists(String tableName, SQLiteDatabase db)
	{
		// limit "1" means the count can only be 0 or 1.
		Cursor cursor = queryRows("sqlite_master", null, "(tbl_name=?)",
				new String[]{tableName}, "1", db, null, null);
		int count = 0;
		// A failed query leaves the cursor null, which is reported as the table not existing.
		if (cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}
		return count > 0;
	}

	public ArrayList<String> getTableNames(SQLiteDatabase db)
	{
		// Unlike rawQueryCursor, any exception from this query propagates to the caller.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE " +
				"type='table'", null);

		ArrayList<String> tables = new ArrayList<>();
		if (cursor != null)
		{
			// Column 0 is the name column, and each row adds one table name.
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					tables.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return tables;
	}
}
