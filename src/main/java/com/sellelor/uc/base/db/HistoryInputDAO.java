/*
 * Keeps remembered input values in the history_input table, one row per key and value, with a use
 * count and an update time. getHistoryInputByKeys groups the stored values by key, and
 * queryEqValueByKey looks up one key and value pair. updateHistoryInputById and insert both build
 * ContentValues and pass them to write. Every method gets a database from the shared DBHelper,
 * checks it with ensureUnlocked and releases it in finally. Each reports 0 on success, 155 when
 * the database is null or locked, and 156 on any caught exception.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.conf.HistoryInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryInputDAO {
	protected DBHelper dbHelper = null;
	private static final String logTag = "HistoryInputDAO";
	
	public HistoryInputDAO(Context context){
		dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * queryEqValueByKey reads these columns by index 0 to 4, so their order must stay as listed.
	 */
	private static final String[] allColumns = new String[] {
		"id",
		"key",
		"value",
		"count",
		"updatetimestamp"
	};
	
	private static final String[] valueColumns = new String[] {
		"value"
	};
	
	/**
	 * getHistoryInputByKeys reads key at index 0 and value at index 1.
	 */
	private static final String[] keyValueColumns = new String[] {
		"key",
		"value"
	};
	
	/**
     * 获取所有的历史输入
     * 
     * @return ReturnMessage errorCode:0-成功空历史输入，非零表示处理失败。
     *         body:Map<String, List<String>> 历史输入集合，可能为空。
     */

    @SuppressWarnings("unused")
	public ReturnMessage getHistoryInputByKeys(String[] keys) {
		ReturnMessage rm = new ReturnMessage();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuffer selection = new StringBuffer();
		
		// One placeholder per key is joined with commas and the trailing comma is cut. For example,
		// {"a","b"} gives "key in(?,?) ", bound to the keys.
		if(!ListUtil.isEmpty(keys)){
			StringBuffer keysStr = new StringBuffer();
			for(int i = 0; i< keys.length; i++){
				keysStr.append("?");
				keysStr.append(",");
			}
			String keysStrTemp = keysStr.toString();
			if(keysStrTemp.endsWith(",")){
				keysStrTemp = keysStrTemp.substring(0, keysStrTemp.length() -1);
			}
			
			selection.append("key in(" +keysStrTemp + ") ");
		}
		
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null && dbHelper.ensureUnlocked(db)) {
				// When no placeholders were built, both the selection and its arguments are null,
				// so every row of history_input is read. Otherwise each key is bound to one
				// placeholder, in order.
				cursor = db.query("history_input", keyValueColumns, selection.length() == 0 ? null : selection.toString(),
						selection.length() == 0 ? null : keys, null, null, null);
												
				if (cursor != null) {
					// An empty result skips the map, still returns 0, and leaves body unset.
					if (cursor.moveToFirst()) {
						Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
						do {
							String key = cursor.getString(0);
							String value = cursor.getString(1);
							// Rows with an empty value are skipped. Values with the same key are
							// collected into one list, in the order the cursor returns them. body
							// is set only when the map ends up with an entry.
							if (!ListUtil.isEmpty(value)) {
								List<String> tmpList;
								if (resultMap.containsKey(key)) {
									tmpList = resultMap.get(key);
								}
								else {
									tmpList = new ArrayList<String>();
									resultMap.put(key, tmpList);
								}
								tmpList.add(value);
							}
						} while (cursor.moveToNext());

						if (!ListUtil.isEmpty(resultMap)) {
							rm.body = resultMap;
						}
					}
					rm.errorCode = 0;
				}
				else {
					LogUtil.error(logTag, "getAllHistoryInput->cursor is null or move to first failure");
					rm.errorCode = 157;
				}
			}
			else {
				rm.errorCode = 155;
				rm.errorMessage = "getAllHistoryInput db is null.";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(logTag, "getAllHistoryInput->exception", e);
			rm.errorCode = 156;
			rm.errorMessage = e.getMessage();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				dbHelper.releaseDatabase(db);
			}
		}

		return rm;
	}

	/**
	 * The stored input of the key with the value.
	 *
	 * @return ReturnMessage errorCode 0 with body the HistoryInput (null when there is none), non-zero on failure.
	 */
	public ReturnMessage queryEqValueByKey(String key, String value) {
		ReturnMessage rm = new ReturnMessage();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null && dbHelper.ensureUnlocked(db)) {
				// The limit "1" returns at most one row, even if the pair is stored more than
				// once. body stays unset when no row matches, and the code is still 0.
				cursor = db.query("history_input", allColumns, "key = ? AND value = ?", new String[] { key, value }, null, null, null, "1");
				if (cursor.moveToFirst()) {
					HistoryInput input = new HistoryInput();
					input.id = cursor.getInt(0);
					input.key = cursor.getString(1);
					input.value = cursor.getString(2);
					input.count = cursor.getInt(3);
					input.updatetimestamp = cursor.getLong(4);
					rm.body = input;
				}
				rm.errorCode = 0;
			}
			else {
				rm.errorCode = 155;
				rm.errorMessage = "queryEqValueByKey db is null.";
			}
		}
		catch (Exception e) {
			LogUtil.info(logTag, "queryEqValueByKey->exception", e);
			rm.errorCode = 156;
			rm.errorMessage = e.getMessage();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				dbHelper.releaseDatabase(db);
			}
		}
		return rm;
	}

	/** Sets the use count of the stored input and its time to now. */
	public ReturnMessage updateHistoryInputById(int id, int count) {
		ContentValues values = new ContentValues();
		// The timestamp comes from DateUtil.getNowTimestamp, so every count update also records
		// the time of the update.
		values.put("count", count);
		values.put("updatetimestamp", DateUtil.getNowTimestamp());
		return write("updateHistoryInputById", id, values);
	}

	/** Stores a new input. */
	public ReturnMessage insert(HistoryInput input) {
		ContentValues values = new ContentValues();
		values.put("key", input.key);
		values.put("value", input.value);
		values.put("count", input.count);
		values.put("updatetimestamp", input.updatetimestamp);
		// Passing -1 as the id selects the insert branch of write. The id column is not put, so
		// the database assigns it.
		return write("insert", -1, values);
	}

	/** Updates the row of the id, or inserts one when id is -1. */
	private ReturnMessage write(String what, int id, ContentValues values) {
		// body holds the row id from insert or the affected-row count from update. errorCode 0
		// only means that the database was available and no exception was thrown.
		ReturnMessage rm = new ReturnMessage();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null && dbHelper.ensureUnlocked(db)) {
				if (id == -1) {
					rm.body = db.insert("history_input", null, values);
				}
				else {
					rm.body = db.update("history_input", values, "id = ?", new String[] { String.valueOf(id) });
				}
				rm.errorCode = 0;
			}
			else {
				rm.errorCode = 155;
				// The operation name passed in as what labels both the error message and the log
				// tag text, so one helper serves both callers.
				rm.errorMessage = what + " db is null.";
			}
		}
		catch (Exception e) {
			LogUtil.info(logTag, what + "->exception", e);
			rm.errorCode = 156;
			rm.errorMessage = e.getMessage();
		}
		finally {
			if (db != null) {
				dbHelper.releaseDatabase(db);
			}
		}
		return rm;
	}
}
