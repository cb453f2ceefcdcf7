package com.sellelor.uc.biz.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PBX call log: how a call the SDK reports becomes a call record (type, result, title, missed
 * state) and how the callers travel with the call as its post value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallUtilTest {

    private static CallRecord record(int sdkType, int sdkResult) {
        CallRecord record = new CallRecord();
        record.callType = CallUtil.toUcCallType(sdkType);
        record.callResult = CallUtil.toCallResultType(sdkResult);
        return record;
    }

    @Test
    public void sdkCallsBecomeRecordsWithTheirTitleAndMissedState() {
        Context context = RuntimeEnvironment.getApplication();

        // SDK type 2 is an incoming call, result 2 a missed one.
        CallRecord missed = record(2, 2);
        assertEquals(0, missed.callType);
        assertTrue(CallUtil.isMissedCall(missed));
        assertEquals("Incoming Missed", CallUtil.getRecordTitle(context, missed));

        // SDK type 4 is outgoing; result 4 is a call the user cancelled, not a missed one.
        CallRecord cancelled = record(4, 4);
        assertEquals(1, cancelled.callType);
        assertFalse(CallUtil.isMissedCall(cancelled));
        assertEquals("Outgoing Canceled", CallUtil.getRecordTitle(context, cancelled));

        // An answered call shows its duration; an unknown SDK type counts as incoming.
        CallRecord answered = record(9, 1);
        answered.duration = 65000; // milliseconds, as the PBX and in-app calls keep it
        assertEquals(0, answered.callType);
        assertFalse(CallUtil.isMissedCall(answered));
        assertEquals("Incoming Call, 1'5\"", CallUtil.getRecordTitle(context, answered));
    }

    @Test
    public void callersSurviveThePostValueRoundTripButOnlyTheirIds() {
        CallExtraValue extra = new CallExtraValue(12, "Ann", CallExtraValue.TYPE_USER, 34, "Bo", CallExtraValue.TYPE_NUMBER);

        String posted = CallUtil.encodeExtraValue(extra);
        assertFalse(posted.contains("\n"));
        CallExtraValue back = CallUtil.decodeExtraValue(posted);

        assertEquals(12, back.fid);
        assertEquals(34, back.tid);
        assertEquals(null, back.fUName);
        assertEquals(null, CallUtil.decodeExtraValue(null));
    }

    @Test
    public void numbersAreToldApartAsTheDialPadAndCallerIdNeedIt() {
        assertTrue(CallUtil.isMobileNumber("13800138000"));
        assertTrue(CallUtil.isMobileNumber("+8613800138000"));
        assertFalse(CallUtil.isMobileNumber("01055550100"));
        assertTrue(CallUtil.isPhoneNumber("+8613800138000"));
        assertFalse(CallUtil.isPhoneNumber("138-0013"));
        assertTrue(CallUtil.isShortNumber("8001"));
        assertTrue(CallUtil.isServiceNumber("7881234"));
        assertEquals("86123", CallUtil.stripLeadingZeros("0086123"));

        // Names of several parties come slash-separated; empty pieces are dropped.
        assertArrayEquals(new String[]{"Tom", "Jerry"}, CallUtil.splitBySlash("Tom///Jerry/"));
        assertArrayEquals(new String[0], CallUtil.splitBySlash("/"));
    }
}
