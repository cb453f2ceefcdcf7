package com.sellelor.calendar;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;

/**
 * Turns an iCalendar event (a conference invitation) into a row of the system calendar.
 */
public class VEventWrapper {

    /** where events are inserted */
    public static Uri getContentURI() {
        return CalendarContract.Events.CONTENT_URI;
    }

    /**
     * The calendar columns of event: calendar, title, description, place, start, end (or the
     * recurrence rule) and all-day flag. Properties the event lacks are left out.
     */
    public static ContentValues resolve(VEvent event, int calendarId) {
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        if (event.getSummary() != null) {
            cv.put(CalendarContract.Events.TITLE, event.getSummary().getValue());
        }
        if (event.getDescription() != null) {
            cv.put(CalendarContract.Events.DESCRIPTION, event.getDescription().getValue());
        }
        if (event.getLocation() != null) {
            cv.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation().getValue());
        }
        if (event.getStartDate() != null && event.getStartDate().getDate() != null) {
            cv.put(CalendarContract.Events.DTSTART, event.getStartDate().getDate().getTime());
            cv.put(CalendarContract.Events.ALL_DAY,
                    event.getStartDate().getDate() instanceof net.fortuna.ical4j.model.DateTime ? 0 : 1);
        }
        Property rrule = event.getProperty(Property.RRULE);
        if (rrule != null) {
            cv.put(CalendarContract.Events.RRULE, rrule.getValue());
            if (event.getStartDate() != null && event.getStartDate().getDate() != null
                    && event.getEndDate() != null && event.getEndDate().getDate() != null) {
                long seconds = (event.getEndDate().getDate().getTime()
                        - event.getStartDate().getDate().getTime()) / 1000;
                cv.put(CalendarContract.Events.DURATION, "P" + seconds + "S");
            }
        } else if (event.getEndDate() != null && event.getEndDate().getDate() != null) {
            cv.put(CalendarContract.Events.DTEND, event.getEndDate().getDate().getTime());
        }
        if (event.getUid() != null) {
            cv.put(CalendarContract.Events.UID_2445, event.getUid().getValue());
        }
        return cv;
    }
}
