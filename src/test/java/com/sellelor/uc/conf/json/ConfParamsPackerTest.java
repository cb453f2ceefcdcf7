package com.sellelor.uc.conf.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bodies of the schedule and edit requests (the add screen, through ConferenceManager2): the
 * recurrence rule, the join options that only an online conference sends, the length in minutes,
 * the attendees, and what an edit of one occurrence sends instead of the rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfParamsPackerTest {

    private static Conference conference(boolean online) {
        Conference conf = new Conference();
        conf.eventId = 77;
        conf.confName = "Planning";
        conf.startTime = 1800000000L;
        conf.endTime = conf.startTime + 5430;
        conf.timezone = "Asia/Shanghai";
        conf.isGnetConf = online;
        conf.isAllowHardware = true;
        ConferencePart host = ConferencePart.fromUserId(5);
        ConferencePart phone = ConferencePart.fromPhoneContacter("Desk", "{\"tel\":\"555-0100\"}");
        conf.partList = new ArrayList<ConferencePart>(Arrays.asList(host, phone));
        return conf;
    }

    @Test
    public void createOfAWeeklyOnlineSeriesSendsItsRuleAndJoinOptions() throws Exception {
        Conference conf = conference(true);
        conf.isRecurrent = true;
        conf.recurrentProperty = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_WEEKLY, conf.startTime);
        conf.recurrentProperty.daysOfWeek = new ArrayList<String>(Arrays.asList("MO", "WE"));
        conf.recurrentProperty.repeatCount = 6;

        JSONObject body = new ConfParamsPacker().packCreateConf(0, conf);

        assertFalse("no shared calendar", body.has("shareUserId"));
        assertEquals(90, body.getLong("length"));
        assertEquals(1, body.getInt("isGnet"));
        assertEquals(1, body.getInt("allowHardVideo"));
        assertEquals(0, body.getInt("allowBox"));
        assertEquals("5;", body.getString("participantsLists"));
        assertEquals("555-0100", body.getJSONArray("phoneAttendList").getJSONObject(0).getString("phone"));
        JSONObject rule = body.getJSONObject("cycleRole");
        assertEquals("weekly", rule.getString("frequency"));
        assertEquals("MO,WE", rule.getString("byday"));
        assertEquals(6, body.getInt("repeatCount"));
        assertFalse(body.has("repeatEndDate"));
    }

    @Test
    public void aMonthlyRuleWithoutDaysSendsNoRuleButKeepsTheSeriesEnd() throws Exception {
        Conference conf = conference(false);
        conf.isRecurrent = true;
        conf.recurrentProperty = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_MONTHLY, conf.startTime);
        conf.recurrentProperty.daysOfMonth.clear();
        conf.recurrentProperty.endDate = conf.startTime + 90L * 24 * 3600;

        JSONObject body = new ConfParamsPacker().packCreateConf(12, conf);

        assertEquals(12, body.getInt("shareUserId"));
        assertFalse("the join options belong to an online conference", body.has("allowHardVideo"));
        assertFalse(body.has("cycleRole"));
        assertEquals(conf.recurrentProperty.endDate, body.getLong("repeatEndDate"));
    }

    @Test
    public void editOfOneOccurrenceSendsItsOriginalStartInsteadOfTheRule() throws Exception {
        Conference conf = conference(true);
        conf.isRecurrent = true;
        conf.recurrentProperty = RecurrentConfProperty.create(RecurrentConfProperty.TYPE_DAILY, conf.startTime);
        conf.lastModifyTime = conf.startTime - 24 * 3600;

        JSONObject whole = new ConfParamsPacker().packUpdateConf(0, conf, 0);
        assertTrue(whole.getBoolean("isCycle"));
        assertEquals("daily", whole.getJSONObject("cycleRole").getString("frequency"));
        assertFalse(whole.has("ori_start"));

        JSONObject single = new ConfParamsPacker().packUpdateConf(0, conf, 1);
        assertFalse(single.has("cycleRole"));
        assertEquals(conf.lastModifyTime, single.getLong("ori_start"));
        assertEquals(77, single.getLong("eventId"));
    }
}
