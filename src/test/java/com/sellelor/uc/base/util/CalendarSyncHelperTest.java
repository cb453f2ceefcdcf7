package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.biz.conf.Conference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A recurring conference read from the server's iCalendar keeps its rule: every second week on
 * Monday and Wednesday until a day, or a monthly rule by day of month; an event without an event
 * id is no conference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarSyncHelperTest {

    private static String ics(String eventId, String rule) {
        return "BEGIN:VCALENDAR\r\n"
                + "VERSION:2.0\r\n"
                + "PRODID:-//test//test//EN\r\n"
                + "BEGIN:VEVENT\r\n"
                + "UID:r1\r\n"
                + "DTSTAMP:20240101T080000Z\r\n"
                + "DTSTART:20240101T090000Z\r\n"
                + "DTEND:20240101T100000Z\r\n"
                + "SUMMARY:Planning\r\n"
                + (eventId == null ? "" : "X-WR-EVENTID:" + eventId + "\r\n")
                + "X-WR-CONFERENCEID:77\r\n"
                + (rule == null ? "" : rule + "\r\n")
                + "END:VEVENT\r\n"
                + "END:VCALENDAR\r\n";
    }

    @Test
    public void weeklyAndMonthlyRulesAreKept() {
        Conference weekly = CalendarSyncHelper.parseIcalendar(
                ics("5001", "RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20240331T090000Z"));
        assertTrue(weekly.isRecurrent);
        assertEquals(5001L, weekly.eventId);
        assertEquals(77, weekly.confId);
        assertEquals(1704099600L, weekly.startTime);
        assertEquals(1, weekly.recurrentProperty.recurrentType);
        assertEquals(2, weekly.recurrentProperty.interval);
        assertEquals(Arrays.asList("MO", "WE"), weekly.recurrentProperty.daysOfWeek);
        assertEquals(1711875600L, weekly.recurrentProperty.endDate);

        Conference monthly = CalendarSyncHelper.parseIcalendar(ics("5002", "RRULE:FREQ=MONTHLY;BYMONTHDAY=15;COUNT=6"));
        assertEquals(2, monthly.recurrentProperty.recurrentType);
        assertEquals(1, monthly.recurrentProperty.interval);
        assertEquals(6, monthly.recurrentProperty.repeatCount);
        assertEquals(Arrays.asList(15), monthly.recurrentProperty.daysOfMonth);
    }

    @Test
    public void singleEventAndEventWithoutIdAreTold() {
        assertFalse(CalendarSyncHelper.parseIcalendar(ics("5003", null)).isRecurrent);
        assertNull(CalendarSyncHelper.parseIcalendar(ics(null, null)));
    }
}
