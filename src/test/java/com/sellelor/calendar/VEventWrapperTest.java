package com.sellelor.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract.Events;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;

/**
 * A conference invitation (iCalendar) becomes a calendar row: title, place, start and end, or the
 * recurrence rule instead of the end for a recurring conference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VEventWrapperTest {

    private static VEvent parse(String extra) throws Exception {
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\n"
                + "UID:conf-1\r\nDTSTAMP:20240101T000000Z\r\nSUMMARY:Weekly sync\r\nLOCATION:Room 2\r\n"
                + "DTSTART:20240105T020000Z\r\nDTEND:20240105T030000Z\r\n" + extra
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        Calendar calendar = new CalendarBuilder().build(new StringReader(ics));
        return (VEvent) calendar.getComponents("VEVENT").get(0);
    }

    @Test
    public void singleEventHasStartAndEnd() throws Exception {
        ContentValues cv = VEventWrapper.resolve(parse(""), 3);
        assertEquals(Integer.valueOf(3), cv.getAsInteger(Events.CALENDAR_ID));
        assertEquals("Weekly sync", cv.getAsString(Events.TITLE));
        assertEquals("Room 2", cv.getAsString(Events.EVENT_LOCATION));
        assertEquals(Long.valueOf(1704420000000L), cv.getAsLong(Events.DTSTART));
        assertEquals(Long.valueOf(1704423600000L), cv.getAsLong(Events.DTEND));
        assertFalse(cv.containsKey(Events.RRULE));
    }

    @Test
    public void recurringEventCarriesTheRuleInsteadOfTheEnd() throws Exception {
        ContentValues cv = VEventWrapper.resolve(parse("RRULE:FREQ=WEEKLY;COUNT=4\r\n"), 3);
        assertEquals("FREQ=WEEKLY;COUNT=4", cv.getAsString(Events.RRULE));
        assertFalse(cv.containsKey(Events.DTEND));
        assertTrue(cv.containsKey(Events.DTSTART));
    }
}
