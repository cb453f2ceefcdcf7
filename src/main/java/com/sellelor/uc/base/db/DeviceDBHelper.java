/*
 * Keeps remembered login accounts and a table of country dialling codes in the app's "device.db"
 * SQLite file, served through one shared helper instance. The create and upgrade callbacks only
 * log, so this code creates and migrates no tables. Every operation follows the same path: get the
 * database, wait in ensureUnlocked until no other thread holds it, run one query or write, then
 * call releaseDatabase in finally. Account methods report results as numeric codes (0 success, 155
 * no database, 156 exception, 158 no matching rows), and passwords are stored Base64-encoded and
 * decoded when rows are parsed. getCountryCode chains queryHistoryAccount and queryCountryCode to
 * map a stored phone number to a country.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.ArrayList;
import java.util.List;

public class DeviceDBHelper extends SQLiteOpenHelper {
	/**
	 * Also used as the lock object in getInstance, so every caller synchronizes on this one
	 * interned string.
	 */
	private final static String TAG = "DeviceDBHelper";
	
	/**
	 * The shared helper handed out by getInstance; setInstance can replace it.
	 */
	private static DeviceDBHelper instance;
	
	/**
	 * Column order must match the positional reads in parseLegacyHistoryAccount; it omits
	 * login_category so it can read rows that lack that column.
	 */
	private final static String[] columns = {
		"user_account",
		"avatar_url",
		"login_time",
		"custom_code",
		"site_id",
		"server_url",
		"last_manual_login_time",
		"phone_number",
		"phone_confirm_flag",
		"password",
		"site_url",
	};
	
	/**
	 * Same order as columns plus login_category at index 11, matching the positional reads in
	 * parseHistoryAccount; reordering either side silently swaps fields.
	 */
	private final static String[] columnsWithCategory = {
		"user_account",
		"avatar_url",
		"login_time",
		"custom_code",
		"site_id",
		"server_url",
		"last_manual_login_time",
		"phone_number",
		"phone_confirm_flag",
		"password",
		"site_url",
		"login_category",
	};
	
	/**
	 * Private so instances come only from getInstance; the null factory gives standard cursors and
	 * 10 is the schema version SQLiteOpenHelper compares against the file.
	 */
	private DeviceDBHelper(Context context) {
		super(context, "device.db", null, 10);
		LogUtil.info(TAG, "Constructor->create DeviceDbHelper instance");
	}
	
	/**
	 * Double-checked lazy creation: only the context passed on the very first call is kept, and
	 * later contexts are ignored.
	 */
	public static DeviceDBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized(TAG) {
				if (instance == null) {
					instance = new DeviceDBHelper(context);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Called when the Database created for the first time. This is where the creation of tables and the initial population of the tables could should happen.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates no tables, so on a fresh file the queries below throw; the callers catch this
		// and return 156, null or an empty list.
		LogUtil.info(TAG, "onCreate");
	}
	
	/**
	 * Called when the database needs to be upgraded. This method will only be called if a database already exists on disk with the same DATABASE_NAME, but the DATABASE_VERSION 
	 * is different than the version of the database that exists on disk.
	 * 	
	 * @param db  database to upgrade
	 * @param oldVersion old databases existing version
	 * @param newVersion new version the database is upgrading to
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Changes no schema when the stored version differs; only the new version number is
		// recorded by SQLiteOpenHelper.
		LogUtil.info(TAG, "onUpgrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
	}
	
	/**
	 * Overridden so opening a file with a higher version logs instead of failing, since the
	 * inherited onDowngrade throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.info(TAG, "onDowngrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
	}

	/**
	 * Busy-waits in 10 ms steps while another thread holds the database; an interrupt is printed
	 * and the loop keeps waiting. It always returns true, so in callers only a null database takes
	 * the failure branch.
	 */
	public boolean ensureUnlocked(SQLiteDatabase db) {
		while (db.isDbLockedByOtherThreads()) {
			Log.w(TAG, "db is locked by other threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * 保存历史用户帐号
	 */
	public int saveHistoryAccount(HistoryAccount historyAccount) {
		// Returns 0 when a row was updated or inserted, 101 for a null argument, -1 when the
		// database is missing or nothing was written, and 156 on any exception.
		SQLiteDatabase db = null;
		int result = -1;
		
		if (historyAccount == null) {
			LogUtil.error(TAG, "saveHistoryAccount->param of historyAccount is null");
			return 101;
		}
		
		// Avatar, password and phone are put only when non-empty, so updating an existing row
		// keeps their stored values instead of blanking them.
		ContentValues values = new ContentValues();
		values.put("user_account", historyAccount.userAccount);
		if(!TextUtils.isEmpty(historyAccount.avatarUrl)) {//非空时，才更新到数据库
			values.put("avatar_url", historyAccount.avatarUrl);
		}
		if (!TextUtils.isEmpty(historyAccount.password)) {
			// The bytes use the platform default charset; parseHistoryAccount reverses this with
			// Base64.decode.
			values.put("password", Base64.encodeToString(historyAccount.password.getBytes(), Base64.DEFAULT));
		}
		if(!TextUtils.isEmpty(historyAccount.phoneNumber)) {
			values.put("phone_number", historyAccount.phoneNumber);
		}
		values.put("login_time", historyAccount.loginTime);		
		values.put("custom_code", historyAccount.customCode);
		values.put("site_id", historyAccount.siteId);
		// The boolean is stored as 1 or 0 and read back in parseHistoryAccount as getInt != 0.
		values.put("phone_confirm_flag", historyAccount.isConfirmed);
		values.put("last_manual_login_time", historyAccount.lastManualLoginTime);
		values.put("server_url", historyAccount.serverUrl);
		values.put("site_url", historyAccount.siteUrl);
		values.put("login_category", historyAccount.loginCategory);

		try {
			// A readable handle is normally the same writable connection; if it was opened
			// read-only, the write throws and the result becomes 156.
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "saveHistoryAccount->db is null or locked");
				return result;
			}

			// Holds first the updated-row count and then the inserted row id; both mean success
			// when greater than 0.
			long id = 0;
			// A row counts as the same account only when both user_account and login_category
			// match; a null account skips straight to insert.
			if (historyAccount.userAccount != null) {
				id = db.update("history_account", values, "user_account" + "=? and " + "login_category" + "=?",
						new String[] { historyAccount.userAccount, String.valueOf(historyAccount.loginCategory) });
			}
			// Insert runs only when no row matched. CONFLICT_REPLACE replaces any row that breaks
			// a unique constraint of the table, and insert returns -1 on failure. Example: first
			// save of an account in category 1, update returns 0, insert returns id 5, result is
			// 0.
			if (id <= 0) {
				id = db.insertWithOnConflict("history_account", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			if (id > 0) {
				result = 0;
			}
			
			LogUtil.info(TAG, "saveHistoryAccount->result = %d, %s", result, historyAccount);
		} catch (Exception e) {
			LogUtil.error(TAG, "saveHistoryAccount->exception: %s", e.getMessage());
			result = 156;
		} finally {
			releaseDatabase(db);
		}

		return result;
	}
	
	/**
	 * 查询历史用户帐号列表
	 */
	public ReturnMessage queryHistoryAccountListByCategory(int category){
		// Body is a List of at most 10 accounts of the given category, newest login_time first;
		// 158 when none match.
		ReturnMessage ret = new ReturnMessage();
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "queryHistoryAccountList->db is null");
				ret.errorCode = 155;
				return ret;
			}

			String orderBy = String.format("%s desc", "login_time");
			String limitCount = String.valueOf(10);
			// The int category is concatenated directly into the where clause, so no quoting or
			// argument binding is needed.
			cursor = db.query("history_account", columnsWithCategory, "login_category" 
					+ "=" + category, null, null, null, orderBy, limitCount);
			// moveToFirst positions on the first row before the do-while, so every row including
			// the first is parsed.
			if (cursor != null && cursor.moveToFirst()) {
				List<HistoryAccount> list = new ArrayList<HistoryAccount>(cursor.getCount());
				do {
					list.add(parseHistoryAccount(cursor));
				} while(cursor.moveToNext());
				ret.body = list;
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "queryHistoryAccountList->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseDatabase(db);
		}
		
		return ret;
	}
	
	/**
	 * 从老数据库中查询历史用户帐号列表
	 */
	public ReturnMessage queryHistoryAccountListFromOldDB(){
		// Reads every category with the shorter column list, so loginCategory in each result keeps
		// HistoryAccount's default value.
		ReturnMessage ret = new ReturnMessage();
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "queryHistoryAccountListFromOldDB->db is null");
				ret.errorCode = 155;
				return ret;
			}

			String orderBy = String.format("%s desc", "login_time");
			String limitCount = String.valueOf(10);
			cursor = db.query("history_account", columns, null, null, null, null, orderBy, limitCount);
			if (cursor != null && cursor.moveToFirst()) {
				List<HistoryAccount> list = new ArrayList<HistoryAccount>(cursor.getCount());
				do {
					list.add(parseLegacyHistoryAccount(cursor));
				} while(cursor.moveToNext());
				ret.body = list;
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "queryHistoryAccountListFromOldDB->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseDatabase(db);
		}
		
		return ret;
	}
	
	/**
	 * 删除历史用户帐号
	 */
	public ReturnMessage deleteHistoryAccount(String account){
		// A null or empty account leaves where null, and delete then removes every row in
		// history_account; 158 when nothing was removed.
		ReturnMessage ret = new ReturnMessage();
		
		SQLiteDatabase db = null;
		String where = null;
		String[] whereArgs = null;
		if (!TextUtils.isEmpty(account)) {
			where = "user_account" + "=?";
			whereArgs = new String[] { account };
		}
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "queryHistoryAccount->db is null or locked, historyAccount = %s", account);
				ret.errorCode = 155;
				return ret;
			}

			int result = db.delete("history_account", where, whereArgs);
			if (result > 0) {
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "queryHistoryAccount->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			releaseDatabase(db);
		}
		
		return ret;
	}
	
	/**
	 * Updates the account's rows in every login category; a null avatarUrl clears the column, and
	 * an empty account updates all rows.
	 */
	public ReturnMessage updateAvatarUrl(String account, String avatarUrl){
		ReturnMessage ret = new ReturnMessage();
		
		SQLiteDatabase db = null;
		String where = null;
		String[] whereArgs = null;
		if (!TextUtils.isEmpty(account)) {
			where = "user_account" + "=?";
			whereArgs = new String[] { account };
		}
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "queryHistoryAccount->db is null or locked, historyAccount = %s", account);
				ret.errorCode = 155;
				return ret;
			}

			ContentValues values = new ContentValues();
			values.put("avatar_url", avatarUrl);
			int result = db.update("history_account", values, where, whereArgs);
			
			if (result > 0) {
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "queryHistoryAccount->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			releaseDatabase(db);
		}
		
		return ret;
	}
	
	/**
	 * Sets the category on every row of the account; with an empty account every row gets it.
	 * Returns 158 when no row matched.
	 */
	public ReturnMessage updateLoginCategory(String account, int loginCategory){
		ReturnMessage ret = new ReturnMessage();
		
		SQLiteDatabase db = null;
		String where = null;
		String[] whereArgs = null;
		if (!TextUtils.isEmpty(account)) {
			where = "user_account" + "=?";
			whereArgs = new String[] { account };
		}
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "updateHistoryAccountLoginCategory->db is null or locked, historyAccount = %s", account);
				ret.errorCode = 155;
				return ret;
			}

			ContentValues values = new ContentValues();
			values.put("login_category", loginCategory);
			int result = db.update("history_account", values, where, whereArgs);
			
			if (result > 0) {
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "updateHistoryAccountLoginCategory->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			releaseDatabase(db);
		}
		
		return ret;
	}

	/**
	 * 查询历史用户帐号
	 */
	public ReturnMessage queryHistoryAccount(String account){
		// Body is the single most recent row for the account across all categories (limit 1,
		// newest login_time); with an empty account, the most recent row of the whole table.
		ReturnMessage ret = new ReturnMessage();
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		String where = null;
		String[] whereArgs = null;
		String limitCount = String.valueOf(1);
		String orderBy = String.format("%s desc", "login_time");
		if (!TextUtils.isEmpty(account)) {
			where = "user_account" + "=?";
			whereArgs = new String[] { account };
		}
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.warn(TAG, "queryHistoryAccount->db is null or locked, historyAccount = %s", account);
				ret.errorCode = 155;
				return ret;
			}

			cursor = db.query("history_account", columnsWithCategory, where, whereArgs, null, null, orderBy, limitCount);
			if (cursor != null && cursor.moveToFirst()) {
				HistoryAccount historyAccount = parseHistoryAccount(cursor);
				ret.body = historyAccount;
				ret.errorCode = 0;
			} else {
				ret.errorCode = 158;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "queryHistoryAccount->exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseDatabase(db);
		}
		
		return ret;
	}
	
	/**
	 * Replaces the shared instance without taking the lock; after setting null, the next
	 * getInstance builds a new helper.
	 */
	public static void setInstance(DeviceDBHelper dbHelper) {
		instance = dbHelper;
	}

	/**
	 * Does nothing, so connections are not closed after each call and the helper's cached
	 * connection is reused by the next operation.
	 */
	public void releaseDatabase(SQLiteDatabase db) {

	}

	/**
	 * clear all server url
	 */
	public ReturnMessage clearAllServerUrl() {
		// Blanks server_url, site_url and custom_code and sets site_id to 0 on every row. Codes: 0
		// when any row changed, -1 when the table had no rows, 155 without a database, and 154,
		// 151, 150 or 156 by exception type.
		ReturnMessage ret = new ReturnMessage();

		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("server_url", "");
		values.put("site_url", "");
		values.put("site_id", 0);
		values.put("custom_code", "");
		try {
			db = this.getWritableDatabase();
			if (null != db && ensureUnlocked(db)) {
				// return row count success
				int result = db.update("history_account", values, null, null);
				if (result > 0) {
					LogUtil.info(TAG, "clearAllServerUrl->clear All server_url success");
					ret.errorCode = 0;
				} else {
					LogUtil.error(TAG, "clearAllServerUrl->clear server_url failure");
					ret.errorCode = -1;
				}
			} else {
				ret.errorCode = 155;
			}
		} catch (SQLiteConstraintException e) {
			LogUtil.warn(TAG, "clearAllServerUrl-> constraint exception:", e);
			ret.errorCode = 154;
		} catch (SQLiteFullException e) {
			LogUtil.error(TAG, "clearAllServerUrl-> sqlite full exception: %s", e.getMessage());
			ret.errorCode = 151;
		} catch (IllegalStateException e) {
			ret.errorCode = 150;
			LogUtil.info(TAG, "clearAllServerUrl -> IllegalStateException=>", e);
		} catch (Exception e) {
			LogUtil.error(TAG, "clearAllServerUrl-> db exception: %s", e.getMessage());
			ret.errorCode = 156;
		} finally {
			if (null != db) {
				releaseDatabase(db);
			}
		}
		return ret;
	}
	
	/**
	 * Reads by position, so the cursor must come from a query using columnsWithCategory; each
	 * index++ steps to the next column in that array's order.
	 */
	public HistoryAccount parseHistoryAccount(Cursor cursor) {
		int index = 0;
		HistoryAccount historyAccount = new HistoryAccount();
		historyAccount.userAccount = cursor.getString(index++);
		historyAccount.avatarUrl = cursor.getString(index++);
		historyAccount.loginTime = cursor.getLong(index++);
		historyAccount.customCode = cursor.getString(index++);
		historyAccount.siteId = cursor.getInt(index++);
		historyAccount.serverUrl = cursor.getString(index++);
		historyAccount.lastManualLoginTime = cursor.getLong(index++);
		historyAccount.phoneNumber = cursor.getString(index++);
		historyAccount.isConfirmed = (cursor.getInt(index++) != 0);
		// A null or empty stored password leaves the object's default password in place.
		String pwd = cursor.getString(index++);
		if (!TextUtils.isEmpty(pwd)) {
			historyAccount.password = new String(Base64.decode(pwd, Base64.DEFAULT));
		}
		historyAccount.siteUrl = cursor.getString(index++);
		historyAccount.loginCategory = cursor.getInt(index++);
		return historyAccount;
	}

	/**
	 * Same positional reads as parseHistoryAccount but stops at site_url, index 10, and leaves
	 * loginCategory unset.
	 */
	public HistoryAccount parseLegacyHistoryAccount(Cursor cursor) {
		int index = 0;
		HistoryAccount historyAccount = new HistoryAccount();
		historyAccount.userAccount = cursor.getString(index++);
		historyAccount.avatarUrl = cursor.getString(index++);
		historyAccount.loginTime = cursor.getLong(index++);
		historyAccount.customCode = cursor.getString(index++);
		historyAccount.siteId = cursor.getInt(index++);
		historyAccount.serverUrl = cursor.getString(index++);
		historyAccount.lastManualLoginTime = cursor.getLong(index++);
		historyAccount.phoneNumber = cursor.getString(index++);
		historyAccount.isConfirmed = (cursor.getInt(index++) != 0);
		String pwd = cursor.getString(index++);
		if (!TextUtils.isEmpty(pwd)) {
			historyAccount.password = new String(Base64.decode(pwd, Base64.DEFAULT));
		}
		historyAccount.siteUrl = cursor.getString(index);
		return historyAccount;
	}

	/**
	 * 根據国家码查询名称
	 */
	public synchronized CountryCode queryCountryCode(String countryCode) {
		// Exact match on country_code; returns the first matching row, or null for an empty
		// argument, a missing database, no match or any exception.
		if (TextUtils.isEmpty(countryCode)) {
			LogUtil.error(TAG, "getCountryCodeByStr-> invalid param of countrycode null");
			return null;
		}

		Cursor cursor = null;
		SQLiteDatabase db = null;
		CountryCode countryCodeItem = null;
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.error(TAG, "getCountryCodeByStr->db is locked");
				return null;
			}

			String where = "country_code" + "= ?";
			cursor = db.query("country_code", new String[] {
					"_id",
					"country_code",
					"country_cn_name",
					"country_en_name" }, where, new String[] { countryCode }, null, null, null);
			if (cursor.moveToFirst()) {
				countryCodeItem = new CountryCode();
				countryCodeItem.countryId = cursor.getInt(0);
				// Index 1 is country_code here because of this query's column order, which differs
				// from queryCountryCodeList.
				countryCodeItem.phoneCode = cursor.getString(1);
				countryCodeItem.countryName = cursor.getString(2);
				countryCodeItem.countryNameEn = cursor.getString(3);
			} else {
				LogUtil.verbose(TAG, "getCountryCodeByStr->cursor is null or data is empty");
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "getCountryCodeByStr->exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				releaseDatabase(db);
			}
		}

		return countryCodeItem;
	}

	/**
	 * 查询国家码列表
	 * @param isEnglish sort by English name if true, else by pinyin
	 */
	public synchronized List<CountryCode> queryCountryCodeList(boolean isEnglish) {
		// Never returns null: each failure path returns an empty list. Rows are sorted ascending
		// by English name or by pinyin.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<CountryCode> listCoutryCode = null;
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.error(TAG, "queryCountryCodeList->db is locked");
				listCoutryCode = new ArrayList<>(0);
				return listCoutryCode;
			}

			// This local array shadows the history-account columns field; the getInt and getString
			// indexes below follow this order.
			String[] columns = new String[] { "_id",
					"country_cn_name",
					"country_en_name",
					"country_code", "pinyin" };
			String orderBy = String.format("%s asc", isEnglish ? "country_en_name"
					: "pinyin");
			cursor = db.query("country_code", columns, null, null, null, null,
					orderBy);
			if (null == cursor) {
				LogUtil.warn(TAG, "queryCountryCodeList->cursor is null");
				listCoutryCode = new ArrayList<>(0);
			} else {
				if (!cursor.moveToFirst()) {
					LogUtil.verbose(TAG, "queryCountryCodeList->cursor is null or data is empty");
					listCoutryCode = new ArrayList<>(0);

				} else {
					listCoutryCode = new ArrayList<>(cursor.getCount());
					do {
						CountryCode countryCode = new CountryCode();
						countryCode.countryId = cursor.getInt(0);
						countryCode.countryName = cursor.getString(1);
						countryCode.countryNameEn = cursor.getString(2);
						countryCode.phoneCode = cursor.getString(3);
						countryCode.pinyin = cursor.getString(4);
						listCoutryCode.add(countryCode);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "queryCountryCodeList->exception", e);
			listCoutryCode = new ArrayList<>(0);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (db != null) {
				releaseDatabase(db);
			}
		}

		return listCoutryCode;
	}

	/**
	 * 模糊搜索匹配项，支持分页
	 * @param keyword
	 * @param pageIndex 1-based page index
	 * @param pageSize no paging if not positive
	 */
	public synchronized List<CountryCode> searchCountryCode(String keyword, int pageIndex, int pageSize) {
		// Matches the keyword anywhere in the Chinese name, English name or code; % and _ inside
		// the keyword act as LIKE wildcards. Results are sorted by English name.
		if (TextUtils.isEmpty(keyword)) {
			LogUtil.warn(TAG, "searchCountryCode->invalid param of keyword empty");
			return new ArrayList<>(0);
		}
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<CountryCode> listCoutryCode = null;
		try {
			db = this.getReadableDatabase();
			if (db == null || !ensureUnlocked(db)) {
				LogUtil.error(TAG, "queryCountryCodeList->db is locked");
				listCoutryCode = new ArrayList<>(0);
				return listCoutryCode;
			}

			String[] columns = new String[] { "_id",
					"country_code",
					"country_cn_name",
					"country_en_name" };
			String orderBy = String.format("%s asc", "country_en_name");
			StringBuilder whereBuilder = new StringBuilder()
					.append("country_cn_name").append(" like ").append("?")
					.append(" or ").append("country_en_name")
					.append(" like ").append("?").append(" or ")
					.append("country_code").append(" like ").append("? ");
			// The same pattern is bound to all three placeholders.
			String likeArg = "%" + keyword + "%";

			// Example: pageIndex 3 and pageSize 20 give startPos 40 and limit "40,20", rows 41 to
			// 60. pageIndex 0 or less means the first page.
			int startPos = 0;
			if (pageSize > 0) {
				if (pageIndex > 0) {
					startPos = (pageIndex - 1) * pageSize;
				}
			}
			// A null limit when pageSize is not positive returns every match.
			String limit = null;
			if (pageSize > 0) {
				limit = startPos + "," + pageSize;
			}
			cursor = db.query("country_code", columns, whereBuilder.toString(),
					new String[] { likeArg, likeArg, likeArg }, null, null, orderBy, limit);
			if (null == cursor) {
				LogUtil.warn(TAG, "queryCountryCodeList->cursor is null");
				listCoutryCode = new ArrayList<>(0);
			} else {
				if (!cursor.moveToFirst()) {
					LogUtil.verbose(TAG, "queryCountryCodeList->cursor is null or data is empty");
					listCoutryCode = new ArrayList<>(0);
				} else {
					listCoutryCode = new ArrayList<>(cursor.getCount());
					do {
						CountryCode countryCode = new CountryCode();
						countryCode.countryId = cursor.getInt(0);
						countryCode.phoneCode = cursor.getString(1);
						countryCode.countryName = cursor.getString(2);
						countryCode.countryNameEn = cursor.getString(3);
						listCoutryCode.add(countryCode);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "queryCountryCodeList->exception", e);
			listCoutryCode = new ArrayList<>(0);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (db != null) {
				releaseDatabase(db);
			}
		}

		return listCoutryCode;
	}

	/**
	 * The country of the account's phone number: the longest dialling code (up to 4 digits) that
	 * begins the number; null when the account or its number is not stored or no code fits.
	 */
	public CountryCode getCountryCode(String account) {
		ReturnMessage rm = queryHistoryAccount(account);
		if (!rm.isSuccess() || rm.body == null) {
			return null;
		}
		String phone = ((HistoryAccount) rm.body).phoneNumber;
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		// Non-digits are removed, so "+86 138" becomes "86138". Prefixes are then tried from four
		// digits down to one, each as a separate query; for "86138" the order is "8613", "861",
		// "86", "8", and the first hit is returned.
		String digits = phone.replaceAll("[^0-9]", "");
		for (int len = Math.min(4, digits.length()); len > 0; len--) {
			CountryCode code = queryCountryCode(digits.substring(0, len));
			if (code != null) {
				return code;
			}
		}
		return null;
	}
}
