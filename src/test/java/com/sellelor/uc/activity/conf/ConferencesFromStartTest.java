package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.conf.json.ConferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/**
 * Scheduling from the start, through the manager the add-conference screen calls: Alice schedules a
 * weekly conference with Bob in Room A (Bob's client gets the invitation), sees Bob busy at its times,
 * adds Carol, and cancels it (Bob's client hears of it); a
 * conference ending before it starts is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferencesFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    private static Map<Integer, Contacter> people(int... ids) {
        Map<Integer, Contacter> map = new HashMap<>();
        for (int id : ids) {
            Contacter c = new Contacter();
            c.contacterId = id;
            map.put(id, c);
        }
        return map;
    }

    private static List<Integer> attendees(Conference conf) {
        List<Integer> ids = new ArrayList<>();
        for (ConferencePart p : conf.partList) {
            ids.add(p.userId);
        }
        return ids;
    }

    @Test
    public void aWeeklyConferenceIsScheduledEditedAndCancelled() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long start = (System.currentTimeMillis() / 1000L / 3600L + 24) * 3600L;

        Conference wrong = new Conference();
        wrong.confName = "Backwards";
        wrong.startTime = start;
        wrong.endTime = start - 1800;
        wrong.timezone = "UTC";
        assertFalse(ConferenceManager2.getInstance().createConf(1001, 0, wrong, people(1002), null, null, null).isSuccess());

        Conference conf = new Conference();
        conf.confName = "Weekly review";
        conf.confAddressText = "Room A";
        conf.startTime = start;
        conf.endTime = start + 3600;
        conf.timezone = "UTC";
        conf.subject = "[{\"roomId\":7001}]";
        RecurrentConfProperty weekly = new RecurrentConfProperty();
        weekly.frequency = "weekly";
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(start * 1000L);
        weekly.daysOfWeek = new ArrayList<>(Arrays.asList(RecurrentConfProperty.WEEK_KEYS[day.get(java.util.Calendar.DAY_OF_WEEK) - 1]));
        weekly.repeatCount = 3;
        conf.recurrentProperty = weekly;
        ReturnMessage made = ConferenceManager2.getInstance().createConf(1001, 0, conf, people(1002), null, null, null);
        assertTrue("create " + made.errorCode, made.isSuccess());
        assertTrue(conf.eventId > 0);

        final long eventId = conf.eventId;
        Message invite = bob.await(m -> m.content instanceof IQInviteContent && ((IQInviteContent) m.content).eventId == eventId, 10000);
        assertNotNull("Bob is invited", invite);
        assertEquals("Weekly review", CalendarSyncHelper.parseIcalendar(((IQInviteContent) invite.content).icalendar).confName);

        Conference held = (Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body;
        assertEquals("Weekly review", held.confName);
        assertEquals(Arrays.asList(1001, 1002), attendees(held));
        assertEquals(1001, held.hosterId);

        ReturnMessage busy = ConferenceManager.getInstance().queryBusyFree(0, 0, start - 3600, start + 22 * 86400L,
                Arrays.asList(1002, 1004), Arrays.asList(7001L), null);
        Map<Integer, List<ConfItem>> users = (Map<Integer, List<ConfItem>>) ((Map<String, Object>) busy.body).get("user");
        Map<Long, List<ConfItem>> rooms = (Map<Long, List<ConfItem>>) ((Map<String, Object>) busy.body).get("room");
        assertEquals(3, users.get(1002).size());
        assertEquals(start + 7 * 86400L, users.get(1002).get(1).startTime);
        assertFalse(users.containsKey(1004));
        assertEquals(users.get(1002).size(), rooms.get(7001L).size());

        held.recurrentProperty = null;
        held.isRecurrent = false;
        assertTrue(ConferenceManager2.getInstance().updateConf(1001, 0, held, people(1002, 1003), null, null, 0).isSuccess());
        assertEquals(Arrays.asList(1001, 1002, 1003),
                attendees((Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body));

        assertTrue(ConferenceManager2.getInstance().cancelConf(1001, 0, held, 0).isSuccess());
        assertEquals(5, ((Conference) ConferenceManager.getInstance().queryConference(conf.eventId).body).confState);
        assertNotNull("Bob hears of the cancel", bob.await(m -> m.content instanceof ConfCancelContent
                && ((ConfCancelContent) m.content).eventId == eventId, 10000));
        bob.close();
    }
}
