package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Conferences the server sends as iCalendar: an event becomes a conference with its id, host,
 * times in seconds and state (cancelled is 5), and its attendees (a numeric CN is a user, anything
 * else an external address); an event without a conference id is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarUtilTest {

    private static final String ICS = "BEGIN:VCALENDAR\r\n"
            + "VERSION:2.0\r\n"
            + "PRODID:-//test//test//EN\r\n"
            + "BEGIN:VEVENT\r\n"
            + "UID:a1\r\n"
            + "DTSTAMP:20240102T080000Z\r\n"
            + "DTSTART:20240102T090000Z\r\n"
            + "DTEND:20240102T100000Z\r\n"
            + "SUMMARY:Weekly%20sync\r\n"
            + "STATUS:CANCELLED\r\n"
            + "X-WR-CONFERENCEID:321\r\n"
            + "X-WR-HOSTID:42\r\n"
            + "X-WR-EVENTID:9001\r\n"
            + "ATTENDEE;CN=42;ROLE=CHAIR;PARTSTAT=ACCEPTED:mailto:host@mail.example\r\n"
            + "ATTENDEE;CN=guest@mail.example;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION:mailto:guest@mail.example\r\n"
            + "END:VEVENT\r\n"
            + "BEGIN:VEVENT\r\n"
            + "UID:a2\r\n"
            + "DTSTAMP:20240102T080000Z\r\n"
            + "DTSTART:20240103T090000Z\r\n"
            + "SUMMARY:no id\r\n"
            + "END:VEVENT\r\n"
            + "END:VCALENDAR\r\n";

    @Test
    public void eventsWithAConferenceIdBecomeConferences() throws Exception {
        List<Conference> confs = CalendarUtil.parseICalendar(ICS);
        assertEquals(1, confs.size());
        Conference conf = confs.get(0);
        assertEquals(321, conf.confId);
        assertEquals(42, conf.hosterId);
        assertEquals(9001L, conf.eventId);
        assertEquals("Weekly sync", conf.confName);
        assertEquals(1704186000L, conf.startTime);
        assertEquals(1704189600L, conf.endTime);
        assertEquals(5, conf.confState);
        assertFalse(conf.isRecurrent);

        List<ConferencePart> parts = conf.partList;
        assertEquals(2, parts.size());
        assertEquals(42, parts.get(0).userId);
        assertEquals(1, parts.get(0).partType);
        assertEquals(2, parts.get(0).roleType);
        assertEquals(1, parts.get(0).partStatus);
        assertEquals(2, parts.get(1).partType);
        assertEquals("guest@mail.example", parts.get(1).externalValue);
        assertEquals(0, parts.get(1).partStatus);
    }

    @Test
    public void unreadableTextGivesNoConference() {
        assertNull(CalendarUtil.parseIcalendar("not a calendar"));
        assertNull(CalendarUtil.parseIcalendar(""));
    }
}
