/*
 * Reads and writes rows of the call_record table through a shared DeviceDBHelper, and wraps
 * results in ReturnMessage objects whose errorCode is 0 on success and a numeric code otherwise.
 * Each method borrows a database from the helper and proceeds only if ensureUnlocked passes. It
 * hands the database back through releaseDatabase in a finally block, so the methods need no
 * particular call order. Most methods limit rows to the logged-in user by using the application's
 * user id as login_id, while getAllRecords and saveRecords act on rows of any login. fromCursor
 * and toContentValues convert between rows and CallRecord objects, and fromCursor depends on the
 * fixed order of the columns array.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class CallRecordDAO {
  /**
   * Obtained once from DeviceDBHelper.getInstance in the constructor; every method borrows its
   * database from this helper and returns it through releaseDatabase.
   */
  private DeviceDBHelper dbHelper;

  public CallRecordDAO(Context context) {
    dbHelper = DeviceDBHelper.getInstance(context);
  }

  /**
   * Order matters here: fromCursor reads values by index 0 to 13 in exactly this order, so adding
   * or moving a name shifts every field it fills. The id column is listed but toContentValues
   * never writes it, so inserts leave it to the database.
   */
  private static final String[] columns = { "id", "call_mode", "phone_number", "call_type",
      "call_result", "timestamp", "duration", "user_id", "user_name", "call_uuid", "has_record",
      "has_video", "contact_type", "login_id" };

  private static final String searchSql = "SELECT DISTINCT r.id, r.call_mode, r.phone_number, r.call_type,"
      + " r.call_result, r.timestamp, r.duration, r.user_id, r.user_name, r.call_uuid, r.has_record,"
      + " r.has_video, r.contact_type, r.login_id, "
      + "c.userid, c.user_account, c.real_name, c.real_name_en, c.dept_id, c.dept_name, c.position,"
      + " c.card_version, c.description, c.personal_sign, c.my_contacter, c.avatar_local_path,"
      + " c.avatar_url, c.site_id, c.workphone, c.mobilephone, c.email, c.superior_id,"
      + " c.superior_name, c.fellow_num, c.birthday, c.employed_date, c.sex, c.pbx_number,"
      + " c.pbx_status"
      + " FROM "
      + " (SELECT * FROM call_record WHERE login_id = " + MyApplication.getInstance().getAppUserId() + " GROUP BY contact_type,user_id ORDER BY timestamp)"
      + " AS r LEFT JOIN contacter AS c ON r.user_id = c.userid WHERE (r.user_name LIKE %s OR r.phone_number LIKE %s)"
      + " ORDER BY timestamp DESC LIMIT %d";

  /**
   * A null record returns code 101 without touching the database. On success the row id from
   * insert is written back into record.id, and the same record object becomes the message body.
   */
  public ReturnMessage saveRecord(CallRecord record) {
    if (null == record) {
      LogUtil.debug("CallRecordDAO", "saveCallRecord->invalid param of record null");
      return new ReturnMessage(101);
    }

    ReturnMessage ret = new ReturnMessage();
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // A null database and a failed ensureUnlocked check both take the else branch and yield code
      // 150.
      if (null != db && dbHelper.ensureUnlocked(db)) {
        long result = db.insert("call_record", null,
            this.toContentValues(record, MyApplication.getInstance().getAppUserId()));
        // SQLiteDatabase.insert returns -1 on failure, which is reported here as errorCode -1.
        if (result > 0) {
          record.id = (int) result;
          ret.body = record;
          ret.errorCode = 0;
        } else {
          LogUtil.debug("CallRecordDAO", "saveCallRecord->insert failed, reuslt = %d, record = %s",
              result, record);
          ret.errorCode = -1;
        }
      } else {
        LogUtil.d("CallRecordDAO", "saveCallRecord->failure, db is null");
        ret.errorCode = 150;
      }
    } catch (Exception e) {
      LogUtil.e("CallRecordDAO", "saveCallRecord->exception: %s", e.getMessage());
      ret.errorCode = 156;
    } finally {
      if (null != db)
        dbHelper.releaseDatabase(db);
    }
    return ret;
  }

  /**
   * Builds the WHERE clause onto the always-true 1 = 1 so that each optional filter can begin with
   * AND. A zero or negative date, a negative contactType and a non-positive userId each drop their
   * filter, while the login_id filter is always present. Rows come newest first, and an empty
   * result returns code 158.
   */
  public ReturnMessage queryRecords(int userId, int contactType, long beginDate, long endDate,
      int pageNo, int pageSize, boolean groupByContact) {
    ReturnMessage ret = new ReturnMessage();
    StringBuilder selection = new StringBuilder("1 = 1");
    String limit = null;

    selection.append(" AND ");
    selection.append("login_id");
    selection.append(" = ");
    selection.append(MyApplication.getInstance().getAppUserId());

    if (beginDate > 0) {
      selection.append(" AND ");
      selection.append("timestamp");
      selection.append(" > ");
      selection.append(beginDate);
    }
    if (endDate > 0) {
      selection.append(" AND ");
      selection.append("timestamp");
      selection.append(" < ");
      selection.append(endDate);
    }
    if (contactType >= 0) {
      selection.append(" AND ");
      selection.append("contact_type");
      selection.append(" = ");
      selection.append(contactType);
    }
    if (userId > 0) {
      selection.append(" AND ");
      selection.append("user_id");
      selection.append("=");
      selection.append(userId);
    }
    // Paging applies only when both values are positive, and pageNo counts from 1: pageNo 3 with
    // pageSize 20 gives start 40 and the limit "40,20", which skips 40 rows and returns 20.
    if (pageNo > 0 && pageSize > 0) {
      int start = (pageNo - 1) * pageSize;
      limit = start + "," + pageSize;
    }
    String[] selectColumns = columns;
    String groupBy = null;
    // Grouping leaves one row per contact_type and user_id pair and adds a groupCount column with
    // the number of records in each group. ArrayUtils.add returns a new array, so the shared
    // columns array is not changed.
    if (groupByContact) {
      selectColumns = (String[]) ArrayUtils.add(columns, "count(user_id) as groupCount");
      groupBy = "contact_type,user_id";
    }
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getReadableDatabase();
      if (null != db && dbHelper.ensureUnlocked(db)) {
        cursor = db.query("call_record", selectColumns, selection.toString(), null, groupBy,
            null, "timestamp DESC", limit);
        if (cursor.moveToFirst()) {
          List<CallRecord> result = new ArrayList<CallRecord>(cursor.getCount());
          do {
            CallRecord callRecord = fromCursor(cursor);
            // groupCount exists in the cursor only when grouping was requested, so this check
            // leaves callCount alone otherwise. fromCursor reads only indices 0 to 13, so the
            // extra column at index 14 does not disturb it.
            int index = cursor.getColumnIndex("groupCount");
            if (index >= 0)
              callRecord.callCount = cursor.getInt(index);

            result.add(callRecord);
          } while (cursor.moveToNext());
          ret.errorCode = 0;
          ret.body = result;
        } else {
          LogUtil.d("CallRecordDAO", "queryAllRecords->no data found from cursor");
          ret.errorCode = 158;
        }
      } else {
        LogUtil.d("CallRecordDAO", "queryAllRecords->invalid db null");
        ret.errorCode = 150;
      }
    } catch (Exception e) {
      LogUtil.e("CallRecordDAO", "queryAllRecords->exception: %s", e.getMessage());
      ret.errorCode = 156;
    } finally {
      // The cursor is closed before the database is released.
      if (null != cursor)
        cursor.close();
      if (null != db)
        dbHelper.releaseDatabase(db);
    }
    return ret;
  }

  /**
   * Passes userId 0 and contactType -1 so neither of those filters is added, leaving only the
   * login and time range filters.
   */
  public ReturnMessage queryRecordsByTime(long beginDate, long endDate, int pageNo, int pageSize,
      boolean groupByContact) {
    return queryRecords(0, -1, beginDate, endDate, pageNo, pageSize, groupByContact);
  }

  /**
   * Returns code 101 without touching the database only when both arguments are negative.
   * Otherwise the WHERE clause matches user_id, contact_type and login_id exactly. Success is
   * reported even when no row was deleted, because the deleted count is only logged.
   */
  public ReturnMessage deleteRecords(int userId, int contactType) {
    if (userId < 0 && contactType < 0) {
      LogUtil.debug("CallRecordDAO",
          "deleteRecord->invalid param of userId[%d] and contactType [%d]", userId,
          contactType);
      return new ReturnMessage(101);
    }

    ReturnMessage ret = new ReturnMessage();
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      if (null != db && dbHelper.ensureUnlocked(db)) {
        int result = 0;
        String where = "user_id" + "=" + userId + " AND "
            + "contact_type" + "=" + contactType + " AND "
            + "login_id" + "=" + MyApplication.getInstance().getAppUserId();
        result = db.delete("call_record", where, null);
        LogUtil.debug("CallRecordDAO", "deleteRecord->result = %d, userId = %d, contactType = %d",
            result, userId, contactType);
        ret.errorCode = 0;
      } else {
        LogUtil.d("CallRecordDAO", "deleteRecord->invalid db null");
        ret.errorCode = 150;
      }
    } catch (Exception e) {
      LogUtil.e("CallRecordDAO", "deleteRecord->excpetion: %d", e.getMessage());
      ret.errorCode = 156;
    } finally {
      if (null != db)
        dbHelper.releaseDatabase(db);
    }
    return ret;
  }

  /**
   * A null or empty key returns code 101. Unlike queryRecords, a positive beginDate here keeps
   * only records whose timestamp is earlier than it.
   */
  public ReturnMessage searchRecords(String searchKey, long beginDate, int count,
      boolean isGroupByName) {
    if (TextUtils.isEmpty(searchKey)) {
      return new ReturnMessage(101);
    }

    StringBuilder selection = new StringBuilder("1 = 1");
    selection.append(" AND ");
    selection.append("login_id");
    selection.append(" = ");
    selection.append(MyApplication.getInstance().getAppUserId());
    if (beginDate > 0) {
      selection.append(" AND ");
      selection.append("timestamp");
      selection.append(" < ");
      selection.append(beginDate);
    }

    // the search key is bound as an argument, wrapped in LIKE wildcards
    String likeArg = "%" + searchKey + "%";
    StringBuilder searchSql = new StringBuilder();
    searchSql.append("phone_number");
    searchSql.append(" LIKE ?");
    // Without isGroupByName only phone_number is matched. With it, user_name is matched too, and
    // selectionArgs gets one copy of likeArg per placeholder, so the two must stay in step.
    if (isGroupByName) {
      searchSql.append(" OR ");
      searchSql.append("user_name");
      searchSql.append(" LIKE ?");
    }
    String[] selectionArgs = isGroupByName ? new String[] { likeArg, likeArg }
        : new String[] { likeArg };

    // The parentheses keep the OR terms inside the AND chain: key 123 with grouping gives "... AND
    // (phone_number LIKE ? OR user_name LIKE ?)" bound to %123% twice.
    selection.append(" AND (").append(searchSql.toString()).append(")");

    String limit = null;
    // A count of zero or less leaves the limit null, so every match is returned.
    if (count > 0)
      limit = String.valueOf(count);

    String groupBy = "contact_type,user_id";
    String orderBy = "timestamp DESC";
    ReturnMessage ret = new ReturnMessage();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = dbHelper.getReadableDatabase();
      if (null != db && dbHelper.ensureUnlocked(db)) {
        LogUtil.debug("CallRecordDAO",
            "searchRecords->selection: %s, groupBy: %s, orderBy: %s, limit: %s",
            selection, groupBy, orderBy, limit);
        // The distinct flag and the grouping on contact_type and user_id give one row per such
        // pair, ordered newest first. The query reads the plain columns array, so there is no
        // groupCount here.
        cursor = db.query(true, "call_record", columns, selection.toString(), selectionArgs,
            groupBy, null, orderBy, limit);

        if (cursor.moveToFirst()) {
          List<CallRecord> result = new ArrayList<CallRecord>(cursor.getCount());
          do {
            CallRecord callRecord = fromCursor(cursor);
            result.add(callRecord);
          } while (cursor.moveToNext());
          ret.errorCode = 0;
          ret.body = result;
        } else {
          ret.errorCode = 158;
          LogUtil.debug("CallRecordDAO", "searchRecords->no data exist");
        }
      } else {
        ret.errorCode = 150;
        LogUtil.d("CallRecordDAO", "searchRecords->db is null or locked");
      }
    } catch (Exception e) {
      ret.errorCode = 156;
      LogUtil.e("CallRecordDAO", "searchRecords->exception: %s", e.getMessage());
    } finally {
      if (null != cursor)
        cursor.close();
      if (null != db)
        dbHelper.releaseDatabase(db);
    }
    return ret;
  }

  /**
   * Finds the current login's records with contact_type 0 and the given number, then relinks them
   * to the phone contact by setting user_id and user_name and changing contact_type to 2. The
   * number is bound as an argument. The body is the count of updated rows, which can be 0 while
   * errorCode is still 0.
   */
  public ReturnMessage updateRecordByPhone(String phoneNumber, PhoneContacter phoneContacter) {
    if (TextUtils.isEmpty(phoneNumber) || null == phoneContacter) {
      LogUtil.e("CallRecordDAO",
          "updateRecordByPhoneContacter->invalid param of phoneNumber = %s, phoneContacter = %s",
          phoneNumber, phoneContacter);
      return new ReturnMessage(101);
    }

    ReturnMessage ret = new ReturnMessage();
    StringBuilder builder = new StringBuilder();
    builder.append("phone_number");
    builder.append("=?");
    builder.append(" AND ");
    builder.append("contact_type");
    builder.append("=");
    builder.append(0);
    builder.append(" AND ");
    builder.append("login_id");
    builder.append("=");
    builder.append(MyApplication.getInstance().getAppUserId());

    ContentValues values = new ContentValues();
    values.put("user_id", phoneContacter.getUserId());
    values.put("user_name", phoneContacter.getUserName());
    // Once updated, the rows no longer match contact_type 0, so a second call with the same number
    // changes nothing.
    values.put("contact_type", (byte) 2);

    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      if (null != db && dbHelper.ensureUnlocked(db)) {
        int result = db.update("call_record", values, builder.toString(),
            new String[] { phoneNumber });
        LogUtil
            .debug("CallRecordDAO",
                "updateRecordByPhoneContacter->result = %d, phoneNumber = %s, phoneContacter = %s",
                result, phoneNumber, phoneContacter);
        ret.errorCode = 0;
        ret.body = result;
      } else {
        LogUtil.debug("CallRecordDAO", "updateRecordByPhoneContacter->invalid db null");
        ret.errorCode = 150;
      }
    } catch (Exception e) {
      LogUtil.debug("CallRecordDAO", "updateRecordByPhoneContacter->exception: %s", e.getMessage());
      ret.errorCode = 156;
    } finally {
      if (null != db)
        dbHelper.releaseDatabase(db);
    }
    return ret;
  }

  /**
   * Reads by column position, so the cursor must follow the columns array order, though extra
   * trailing columns are allowed. Small integer columns are narrowed to byte, and has_video
   * becomes true for any nonzero value. has_record fills recordType and login_id fills status.
   */
  private CallRecord fromCursor(Cursor cursor) {
    CallRecord record = new CallRecord();
    record.id = cursor.getInt(0);
    record.callMode = (byte) cursor.getInt(1);
    record.phoneNumber = cursor.getString(2);
    record.callType = (byte) cursor.getInt(3);
    record.callResult = (byte) cursor.getInt(4);
    record.timestamp = cursor.getLong(5);
    record.duration = cursor.getInt(6);
    record.userId = cursor.getInt(7);
    record.userName = cursor.getString(8);
    record.callUUID = cursor.getString(9);
    record.recordType = cursor.getInt(10);
    record.hasVideo = (cursor.getInt(11) != 0);
    record.contactType = cursor.getInt(12);
    record.status = cursor.getInt(13);
    return record;
  }

  /**
   * Writes every column except id by name. loginId is passed separately, so each caller decides
   * which login a row belongs to.
   */
  private ContentValues toContentValues(CallRecord record, int loginId) {
    ContentValues values = new ContentValues();
    values.put("call_mode", record.callMode);
    values.put("phone_number", record.phoneNumber);
    values.put("call_type", record.callType);
    values.put("call_result", record.callResult);
    values.put("timestamp", record.timestamp);
    values.put("duration", record.duration);
    values.put("user_id", record.userId);
    values.put("user_name", record.userName);
    values.put("call_uuid", record.callUUID);
    values.put("has_record", record.recordType);
    values.put("has_video", record.hasVideo);
    values.put("contact_type", record.contactType);
    values.put("login_id", loginId);
    return values;
  }

  /**
   * Returns every stored call record, regardless of the logged-in user.
   */
  public List<CallRecord> getAllRecords() {
    // Errors are only logged, which leaves the list empty or partly filled, so a caller cannot
    // tell a failure from an empty table. Because the query is select *, fromCursor's positional
    // reads rely on the table's own column order matching the columns array.
    List<CallRecord> callrecordList = new ArrayList<CallRecord>();
    SQLiteDatabase notifyDb = null;
    Cursor cursor = null;
    try {
      notifyDb = dbHelper.getWritableDatabase();
      if (notifyDb != null && dbHelper.ensureUnlocked(notifyDb)) {
        String sql = "select * from call_record";
        cursor = notifyDb.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
          do {
            callrecordList.add(fromCursor(cursor));
          } while (cursor.moveToNext());
        }
      } else {
        LogUtil.e("CallRecordDAO", "getAllValues->cursor is null");
      }
    } catch (Exception ex) {
      LogUtil.d("CallRecordDAO", "getAllValues->sqlite exception", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (notifyDb != null) {
        dbHelper.releaseDatabase(notifyDb);
      }
    }
    return callrecordList;
  }

  /**
   * Inserts or replaces the given records in one transaction, keeping each record's own login id.
   */
  public ReturnMessage saveRecords(List<CallRecord> recordList) {
    // A null list returns -1 without opening the database. An empty list commits an empty
    // transaction and returns 0.
    ReturnMessage returnMsg = new ReturnMessage();
    if (recordList == null) {
      returnMsg.errorCode = -1;
      return returnMsg;
    }
    SQLiteDatabase notifyDb = null;
    try {
      notifyDb = dbHelper.getWritableDatabase();
      if (null != notifyDb && dbHelper.ensureUnlocked(notifyDb)) {
        notifyDb.beginTransaction();
        for (CallRecord m : recordList) {
          // The record's status field, which fromCursor fills from login_id, is passed as the
          // login id, so rows read by getAllRecords keep their login when written back. With
          // CONFLICT_REPLACE, any existing row that clashes on a uniqueness constraint is replaced
          // rather than causing a failure.
          notifyDb.insertWithOnConflict("call_record", null, toContentValues(m, m.status), SQLiteDatabase.CONFLICT_REPLACE);
        }
        returnMsg.errorCode = 0;
        // This is reached only after every insert ran without throwing. An exception skips it, so
        // endTransaction in the finally block rolls all the inserts back.
        notifyDb.setTransactionSuccessful();
      } else {
        LogUtil.debug("CallRecordDAO", "setValue failed-->, db locked");
        returnMsg.errorCode = 155;
      }
    } catch (Exception ex) {
      LogUtil.d("CallRecordDAO", "delMsg->sqlite exception", ex);
      returnMsg.errorCode = 156;
    } finally {
      if (notifyDb != null) {
        try {
          // inTransaction is checked because the locked branch never began a transaction. Errors
          // from ending the transaction or releasing the database are swallowed, so the method
          // still returns its code.
          if (notifyDb.inTransaction()) {
            notifyDb.endTransaction();
          }
          dbHelper.releaseDatabase(notifyDb);
        } catch (Exception e) {
        }
      }
    }
    return returnMsg;
  }

}
