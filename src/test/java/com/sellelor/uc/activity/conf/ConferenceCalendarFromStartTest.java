package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.biz.conf.Conference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIns;

/** The conference calendar from the start: the current month shown when it opens (without the week strip), and the next month's with its day's week in the strip when the month is slid up and the list drawn up to that day, the days with Alice's conferences (Bob's invitations) marked, one read in its row and opened by a tap on it, and its participants listed by name. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCalendarFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** The list position of the conference of that title, or -1. */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Conference && title.equals(((Conference) list.getItemAtPosition(i)).confName)) {
                return i;
            }
        }
        return -1;
    }

    /** The view lies within its window. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** A finger drawn down from the view's middle, and the frames drawn that run the slide it starts. */
    private static void dragDown(View root, View from) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f, y = at[1] + from.getHeight() / 2f;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, step * 50, android.view.MotionEvent.ACTION_MOVE, x, y + 10 * step, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_UP, x, y + 50, 0));
        for (int frame = 0; frame < 3; frame++) {
            FromStart.idle();
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void theCalendarMarksTheDaysWithConferencesAndOpensOne() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long start = ConferenceScreensFromStartTest.tomorrow();
        java.util.Calendar now = java.util.Calendar.getInstance(); // Budget on the next month's 2nd: after tomorrow, whatever the day
        java.util.Calendar budgetDay = new java.util.GregorianCalendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, 2, 10, 0);
        long budgetAt = budgetDay.getTimeInMillis() / 1000L;
        ConferenceScreensFromStartTest.schedule(bob, "Design review", start, "1001");
        ConferenceScreensFromStartTest.schedule(bob, "Budget", budgetAt, "1001;1003");
        for (int hour = 1; hour <= 5; hour++) { // Budget's day goes on past the list's height
            ConferenceScreensFromStartTest.schedule(bob, "Review " + hour, budgetAt + hour * 3600L, "1001");
        }

        Activity calendar = FromStart.openTab(main, -3);
        CalendarViewPagerAdapter days = (CalendarViewPagerAdapter) ((com.sellelor.uc.view.VerticalViewPager)
                calendar.findViewById(R.id.view_pager)).getAdapter();
        ListView list = (ListView) ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView) calendar.findViewById(R.id.listView))
                .getRefreshableView();
        assertTrue(FromStart.until(() -> position(list, "Budget") >= 0));
        // the tab opens on the current month
        FromStart.idle();
        java.text.SimpleDateFormat months = new java.text.SimpleDateFormat("yyyy/MM", java.util.Locale.getDefault());
        TextView month = (TextView) calendar.findViewById(R.id.year_month);
        assertTrue("the month is shown", month.isShown() && month.getHeight() > 0);
        assertEquals(months.format(new java.util.Date()), month.getText().toString());
        View strip = calendar.findViewById(R.id.grid_view);
        assertFalse("no week strip over the month", strip.isShown());
        // back at today's month, its days with conferences are marked (tomorrow if it is in it; Budget's is in the next)
        calendar.findViewById(R.id.conf_calendar_today).performClick();
        boolean tomorrowHere = months.format(new java.util.Date(start * 1000L)).equals(month.getText().toString());
        assertTrue(FromStart.until(() -> days.hasConference(start * 1000L) == tomorrowHere));
        assertFalse(days.hasConference((start + 86400L) * 1000L) || days.hasConference(budgetAt * 1000L));
        // a swipe up the list slides the month up: the week strip shows over its last rows
        View decor = calendar.getWindow().getDecorView();
        FromStart.swipeUp(decor, decor);
        assertTrue("the week strip shows", strip.isShown() && onScreen(strip));
        // a finger drawn up the list (slanting, as the list takes it) until Budget's day is at its top: the calendar turns to that
        // day's month, the strip to its week
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() < position(list, "Budget") - 1; i++) {
            float x = listAt[0] + list.getWidth() / 2f, y = decor.getHeight() - 10; // its part under the month
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 5; step++) {
                decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, step * 100, android.view.MotionEvent.ACTION_MOVE, x + 3 * step, y - 8 * step, 0));
            }
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, x + 15, y - 40, 0));
            FromStart.idle();
        }
        assertTrue("Budget's day is at the list's top", list.getFirstVisiblePosition() >= position(list, "Budget") - 1);
        assertEquals(months.format(budgetDay.getTime()), month.getText().toString());
        int budgetCell = budgetDay.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        assertTrue("the strip shows Budget's week", FromStart.until(() -> ((TextView) ((android.widget.GridView) strip).getChildAt(budgetCell))
                .getText().toString().split("\n")[0].equals("2")));
        com.sellelor.uc.Pictures.save(calendar, "conf-calendar-slid");
        // a finger drawn down the strip shows the whole month without it; a swipe up slides it to today's week (none is selected)
        dragDown(decor, strip);
        assertFalse("no week strip over the month", strip.isShown());
        FromStart.swipeUp(decor, decor);
        assertEquals(months.format(new java.util.Date()), month.getText().toString());

        assertTrue(FromStart.until(() -> position(list, "Budget") >= 0));
        // its row reads the title, its times and its host; a tap on it opens it
        View title = FromStart.withText(calendar.getWindow().getDecorView(), "Budget");
        assertTrue("the row reads its title", title != null && title.isShown() && title.getHeight() > 0);
        View row = (View) title.getParent().getParent();
        java.text.SimpleDateFormat hours = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US);
        assertEquals(hours.format(new java.util.Date(budgetAt * 1000L)), ((TextView) row.findViewById(R.id.tv_conf_time)).getText().toString());
        assertEquals(hours.format(new java.util.Date((budgetAt + 3600L) * 1000L)), ((TextView) row.findViewById(R.id.tv_conf_end_time)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_conf_host)).getText().toString().endsWith("Bob Li"));
        for (int i = 0; i < 5 && !onScreen(title); i++) { // a swipe up on the list brings the row up
            FromStart.swipeUp(decor, decor);
        }
        assertTrue("the row is on screen", FromStart.until(() -> onScreen(title)));
        FromStart.tap(calendar, "Budget");
        Activity budget = FromStart.next(calendar);
        assertEquals(ConferenceMsgActivity.class, budget.getClass());
        assertTrue(FromStart.until(() -> ContactsFromStartTest.texts(budget.getWindow().getDecorView())
                .containsAll(Arrays.asList("Budget", "Room A", "Host: Bob Li"))));
        // a tap on its participant count lists them, the host's row and Carol's (fetched from the server) reading their names
        FromStart.tap(budget, ((TextView) budget.findViewById(R.id.conf_detail_member_count)).getText().toString());
        Activity parts = FromStart.next(budget);
        assertEquals(PartStatusActivity.class, parts.getClass());
        for (String name : Arrays.asList("Bob Li", "Carol Wang")) {
            assertTrue(name + "'s row reads the name", FromStart.until(() -> {
                View shown = FromStart.withText(parts.findViewById(R.id.conf_party_list_lv), name);
                return shown != null && shown.getId() == R.id.chat_member_name_tv && shown.isShown() && shown.getHeight() > 0;
            }));
        }
        bob.close();
    }

}
