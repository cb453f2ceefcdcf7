package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.settings.SettingsFromStartTest;
import com.sellelor.uc.base.util.CalendarSyncHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calendar sync with the phone's Exchange calendar from the start: Bob binds the phone's Exchange
 * account in the calendar settings; when the phone's sync brings in an event of that calendar, the
 * app makes it a conference at the server and keeps its event id with the Exchange id; a conference
 * another user invites Bob to is written into the phone's calendar, each once after two syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncFromStartTest {

    /** The phone's calendar provider: the Exchange account's calendar and the events its sync brought in. */
    public static class PhoneCalendar extends ContentProvider {
        static final List<Object[]> EVENTS = new ArrayList<>();
        static final List<ContentValues> ADDED = new ArrayList<>();
        static final List<String> CHECKED = new java.util.concurrent.CopyOnWriteArrayList<>();
        static final String[] EVENT_COLUMNS = {"_id", "calendar_id", "title", "eventTimezone", "eventLocation", "deleted", "dirty",
                "description", "dtstart", "dtend", "sync_data2", "original_instance_time", "duration", "rrule"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("calendars")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "account_name", "calendar_displayName", "ownerAccount", "isPrimary", "account_type"});
                c.addRow(new Object[] {1, "bob@corp.example", "Calendar", "bob@corp.example", "1", "com.android.exchange"});
                return c;
            }
            if (!table.equals("events")) {
                return new MatrixCursor(new String[] {"_id", "event_id", "attendeeName", "attendeeEmail"});
            }
            String[] columns = projection != null ? projection : EVENT_COLUMNS;
            MatrixCursor c = new MatrixCursor(columns);
            if (selection.contains("dtstart = ")) { // the app's look for an event it wrote (same times and title)
                CHECKED.add(selectionArgs[0]);
                for (ContentValues added : new ArrayList<>(ADDED)) {
                    if (selection.contains("dtstart = " + added.getAsLong("dtstart") + " AND dtend = " + added.getAsLong("dtend"))
                            && selectionArgs[0].equals(added.getAsString("title"))) {
                        c.addRow(new Object[columns.length]);
                    }
                }
                return c;
            }
            for (Object[] row : EVENTS) { // the app's selections: by _id, by title, or the calendar's
                if ((selection.startsWith("_id=") && !selection.equals("_id=" + row[0])) || (selection.contains("title = ?") && !selectionArgs[0].equals(row[2]))) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int at = Arrays.asList(EVENT_COLUMNS).indexOf(columns[i]);
                    values[i] = at < 0 ? null : row[at];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPathSegments().get(0).equals("events")) {
                ADDED.add(values);
            }
            return ContentUris.withAppendedId(uri, 100);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }
    }

    private SecondUser alice;

    @After
    public void stop() {
        FromStart.stop(alice);
    }

    @Test
    public void anExchangeEventBecomesAConferenceAndAnInvitationEntersThePhonesCalendar() throws Exception {
        Account exchange = new Account("bob@corp.example", "com.android.exchange"); // the phone's Exchange account
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(exchange);
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);

        Activity settings = SettingsFromStartTest.settings(main);
        settings.findViewById(R.id.calendaroptions).performClick();
        Activity calendar = FromStart.next(settings);
        calendar.findViewById(R.id.common_option_tv).performClick(); // next: the phone's Exchange accounts
        FromStart.tap(calendar, exchange.name);
        assertTrue(FromStart.until(() -> calendar.findViewById(R.id.state_2_view).getVisibility() == View.VISIBLE));

        // the phone's sync brings in an Exchange event for tomorrow; its provider tells of the change after each sync
        // (the app heeds one change in 3 s), and the app makes the event a conference at the server
        long start = ConferenceScreensFromStartTest.tomorrow() * 1000L;
        PhoneCalendar.EVENTS.add(new Object[] {5, 1, "Budget talk", "UTC", "Room 3", 0, 0, "", start, start + 3600000L, "ext-budget", null, null, null});
        assertTrue(FromStart.until(() -> {
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
            return CalendarSyncHelper.getSyncInfo("ext-budget") != null && CalendarSyncHelper.getSyncInfo("ext-budget").eventId > 0;
        }));

        // the other way: a conference Alice (another client) invites Bob to is written into the phone's calendar
        alice = SecondUser.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        long at = ConferenceScreensFromStartTest.tomorrow() + 4 * 3600L;
        for (String title : new String[] { "Roadmap", "Spares review" }) {
            at += 3600L;
            long eventId = ConferenceScreensFromStartTest.schedule(alice, title, at, "1002");
            assertTrue(FromStart.until(() -> added(title) > 0));
            // a second sync (of Alice's new room for it) finds it written and writes it no second time
            assertEquals(0, alice.call("/uniform/rs/conference/update", new JSONObject().put("eventId", eventId).put("title", title)
                    .put("startTime", at).put("length", 60).put("timezone", "UTC").put("location", "Room 5").put("participantsLists", "1002")).getInt("code"));
        }
        assertTrue(FromStart.until(() -> java.util.Collections.frequency(PhoneCalendar.CHECKED, "Roadmap") > 1
                && java.util.Collections.frequency(PhoneCalendar.CHECKED, "Spares review") > 1));
        CalendarSyncHelper.isCalendarEventExist(0, 0, "", 0); // after the sync's write (both hold the helper's lock)
        assertEquals(1, added("Roadmap"));
        assertEquals(1, added("Spares review"));
    }

    /** How often the app wrote an event of the title into the phone's calendar. */
    private static int added(String title) {
        int count = 0;
        for (ContentValues added : new ArrayList<>(PhoneCalendar.ADDED)) {
            count += title.equals(added.getAsString(CalendarContract.Events.TITLE)) ? 1 : 0;
        }
        return count;
    }
}
