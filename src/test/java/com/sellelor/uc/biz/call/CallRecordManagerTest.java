package com.sellelor.uc.biz.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Call records as the call screens read them back: the record list (one row a party, with its
 * count), one party's history, the dial-pad search, and the login each record belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordManagerTest {

    /** device.db gets its tables from the device template's schema. */
    @Before
    public void createDeviceTables() throws Exception {
        SQLiteDatabase db = DeviceDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/device.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.split(";")) {
            if (statement.trim().toUpperCase().startsWith("CREATE") && !statement.contains("android_metadata")) {
                db.execSQL(statement.replaceFirst("(?i)CREATE TABLE (IF NOT EXISTS )?", "CREATE TABLE IF NOT EXISTS "));
            }
        }
    }

    private static void login(int userId) {
        UserInfo me = new UserInfo();
        me.contacterId = userId;
        MyApplication.getInstance().setUser(me);
    }

    private static CallRecord save(int userId, String name, String number, long timestamp, int callType) {
        CallRecord record = new CallRecord();
        record.userId = userId;
        record.userName = name;
        record.phoneNumber = number;
        record.timestamp = timestamp;
        record.callType = (byte) callType;
        assertTrue(CallRecordManager.getInstance().saveCallRecord(record).isSuccess());
        return record;
    }

    @Test
    public void recordsAreListedByPartyAndEachPartyKeepsItsHistory() {
        login(1);
        save(21, "Ann", "13800000001", 1000L, 0);
        save(22, "Bo", "01055550100", 2000L, 1);
        save(21, "Ann", "13800000001", 3000L, 1);

        ReturnMessage list = CallRecordManager.getInstance().loadRecordsByRange(0L, 0L, 0, 0);
        assertTrue(list.isSuccess());
        Map<Integer, Integer> countByParty = new HashMap<>();
        for (CallRecord r : (List<CallRecord>) list.body) {
            countByParty.put(r.userId, r.callCount);
        }
        assertEquals(2, countByParty.size());
        assertEquals(Integer.valueOf(2), countByParty.get(21));
        assertEquals(Integer.valueOf(1), countByParty.get(22));

        // One party's history (PhoneCallUserRecordActivity), newest first.
        ReturnMessage history = CallRecordManager.getInstance().loadRecordsPage(21, -1, 0L, 15);
        List<CallRecord> annCalls = (List<CallRecord>) history.body;
        assertEquals(2, annCalls.size());
        assertEquals(3000L, annCalls.get(0).timestamp);
        assertEquals(1000L, annCalls.get(1).timestamp);

        // Records belong to the login that made them.
        login(2);
        assertEquals(158, CallRecordManager.getInstance().loadRecordsByRange(0L, 0L, 0, 0).errorCode);
    }

    @Test
    public void theDialPadSearchFindsRecordsByNumberPart() {
        login(3);
        save(31, "Cy", "13900000003", 1000L, 0);
        save(32, "Di", "01055550199", 2000L, 0);

        ReturnMessage found = CallRecordManager.getInstance().searchCallRecords("0555", 10, false, false);
        Map<String, Object> body = (Map<String, Object>) found.body;
        List<CallRecord> records = (List<CallRecord>) body.get("return_call_record");
        assertEquals(1, records.size());
        assertEquals(32, records.get(0).userId);
    }
}
