package com.sellelor.uc.base.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;

/**
 * Each method opens the writable database and works only if it is open and isDBNotLock passes,
 * then closes it. When the check fails the call does nothing: findAccessNumber returns null and
 * isExistAccessNum returns false.
 */
public class AccessNumDao {

	private String TAG = AccessNumDao.class.getSimpleName();
	private SQLiteDatabase db = null;
	private DeviceDBHelper databaseHelper = null;
	
	public AccessNumDao(Context context) {
		databaseHelper = DeviceDBHelper.getInstance(context);
	}
	
	/**
	 * insert one record into the AccessNumber table.
	 */
	public void addAccessNumberToDB(long accessId, String accessNumber, String isoCode,
			String areaCode, String platform, int type, String countryCode) {
		// The row's _id is set to accessId, so the table key is the caller's access id.
		db = databaseHelper.getWritableDatabase(); 
		if(db.isOpen() && databaseHelper.ensureUnlocked(db)) {
			// insert the accessNumber record
			ContentValues values = new ContentValues();

			values.put(DataBaseConstants.ID, accessId);
			values.put(DataBaseConstants.ACCESSNUM_NUMBER, accessNumber);
			values.put(DataBaseConstants.ACCESSNUM_ISO_CODE, isoCode);
			values.put(DataBaseConstants.ACCESSNUM_AREACODE, areaCode);
			values.put(DataBaseConstants.ACCESSNUM_PLATFORM, platform);
			values.put(DataBaseConstants.ACCESSNUM_TYPE, type);
			values.put(DataBaseConstants.ACCESSNUM_COUNTRY_CODE, countryCode);

			long rowId = db.insert(DataBaseConstants.ACCESS_NUMBER_TABLE, null, values);
			db.close();
			if (rowId == -1) {
				LogUtil.d(TAG, "insert one record into the " + DataBaseConstants.ACCESS_NUMBER_TABLE + " table failed!");
			} else {
				LogUtil.d(TAG, "insert one record into the " + DataBaseConstants.ACCESS_NUMBER_TABLE + " table success!");
			}
		}
	}
	
	/**
	 * find the accessNumber record with the platform and the type.
	 * 1. if the areaCode is empty, fetch it based on platform + ISOCode + type.
	 * 2. if the ISOCode is not null, fetch it based on platform + ISOCode + areaCode + type.
	 * 3. if the ISOCode is null, fetch it based on platform + areaCode + type.
	 * 
	 * @return the first matching accessNumber, or null
	 */
	public String findAccessNumber(String platform, String isoCode, String areaCode, int type) {
		
		String accessNum = null; 
		db = databaseHelper.getWritableDatabase(); 
		if(db.isOpen() && databaseHelper.ensureUnlocked(db)) {
			String sql = null;
			Cursor cursor = null;
			// A blank areaCode (null or only spaces) drops the area filter and matches on ISO
			// code. Otherwise a null isoCode drops the ISO filter instead.
			if (areaCode == null || "".equals(areaCode.trim())) {
				if (isoCode == null) {
					// Neither an area code nor an ISO code is given, so nothing is matched.
					db.close();
					return null;
				}
				// The column named after select must stay spelled like ACCESSNUM_NUMBER, or
				// getColumnIndex below finds no column to read.
				sql = "select accessNumber from " + DataBaseConstants.ACCESS_NUMBER_TABLE + " where " + DataBaseConstants.ACCESSNUM_PLATFORM
						+ "=? and " + DataBaseConstants.ACCESSNUM_ISO_CODE + "=? and " + DataBaseConstants.ACCESSNUM_TYPE + "=? ";
				LogUtil.d(TAG,"findAccessNumber() sql == " + sql);

				cursor = db.rawQuery(sql, new String[]{platform, isoCode, String.valueOf(type)});
				
			} else {

				if (isoCode != null) {
					sql = "select accessNumber from " + DataBaseConstants.ACCESS_NUMBER_TABLE + " where " + DataBaseConstants.ACCESSNUM_PLATFORM
							+ "=? and " + DataBaseConstants.ACCESSNUM_ISO_CODE + "=? and " + DataBaseConstants.ACCESSNUM_AREACODE + "=? and "
							+ DataBaseConstants.ACCESSNUM_TYPE + "=? ";
					LogUtil.d(TAG,"findAccessNumber() sql == " + sql);
					cursor = db.rawQuery(sql, new String[]{platform, isoCode, areaCode, String.valueOf(type)});
				} else {

					sql = "select accessNumber from " + DataBaseConstants.ACCESS_NUMBER_TABLE + " where " + DataBaseConstants.ACCESSNUM_PLATFORM
							+ "=? and " + DataBaseConstants.ACCESSNUM_AREACODE + "=? and " + DataBaseConstants.ACCESSNUM_TYPE + "=? ";
					LogUtil.d(TAG,"findAccessNumber() sql == " + sql);
					cursor = db.rawQuery(sql, new String[]{platform, areaCode, String.valueOf(type)});
				}
			}

			// Only the first matching row is read; any further matches are ignored.
			if(cursor.moveToNext()) {
				accessNum = cursor.getString(cursor.getColumnIndex(DataBaseConstants.ACCESSNUM_NUMBER));
			}
			cursor.close();
			db.close();
		}
		return accessNum;
	}
	
	/**
	 * update the record of the accessNumber with the accessId
	 */
	public void updateAccessNumberById(long accessId, String accessNumber, String isoCode, String areaCode, String platform,
			int type, String countryCode) {
		db = databaseHelper.getWritableDatabase(); 
		if(db.isOpen() && databaseHelper.ensureUnlocked(db)) {
			String sql = "update " + DataBaseConstants.ACCESS_NUMBER_TABLE + " set " + DataBaseConstants.ACCESSNUM_NUMBER
					+ "=?, " + DataBaseConstants.ACCESSNUM_ISO_CODE + "=?, " + DataBaseConstants.ACCESSNUM_AREACODE + "=?, " 
					+ DataBaseConstants.ACCESSNUM_PLATFORM + "=?, " + DataBaseConstants.ACCESSNUM_TYPE + "=?, "+ DataBaseConstants.ACCESSNUM_COUNTRY_CODE + "=?"
					+ " where " + DataBaseConstants.ID + "=?";

			LogUtil.d(TAG, "updateAccessNumberById() sql = " + sql);
			// The bind values follow the placeholder order above, with the id last for the where
			// clause.
			db.execSQL(sql, new Object[] { accessNumber, isoCode, areaCode, platform, type, countryCode, accessId });
			db.close();
			LogUtil.d(TAG,"update one record by accessId success!");
		}
	}
	
	/**
	 * whether a record with the accessId exists.
	 * 
	 * @return true if the record exists, otherwise false
	 */
	public boolean isExistAccessNum(long accessId) {
		
		boolean isExist = false;
		db = databaseHelper.getWritableDatabase(); 
		if(db.isOpen() && databaseHelper.ensureUnlocked(db)) {
			String sql = "select  * from " + DataBaseConstants.ACCESS_NUMBER_TABLE + " where " + DataBaseConstants.ID + "=?";
			LogUtil.d(TAG, "isExistAccessNum() sql = " + sql);
			// The id is bound as its decimal text.
			Cursor cursor = db.rawQuery(sql, new String[] { "" + accessId });
			if (cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
			db.close();
		}

		return isExist;
	}
	
	/**
	 * delete one record by the accessId in the AccessNumber table.
	 */
	public void deleteByAccessId(long accessId) {
		db = databaseHelper.getWritableDatabase(); 
		if(db.isOpen() && databaseHelper.ensureUnlocked(db)) {
			String sql = "delete from " + DataBaseConstants.ACCESS_NUMBER_TABLE + " where " + DataBaseConstants.ID + "=?";
			LogUtil.d(TAG, "deleteContactorById() sql = " + sql);
			db.execSQL(sql,new Object[]{accessId});
			db.close();
		}
	}
}
