package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.biz.conf.Conference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIns;

/** The conference calendar from the start: the days with Alice's conferences (Bob's invitations) marked, one opened from the list. */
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

    @Test
    public void theCalendarMarksTheDaysWithConferencesAndOpensOne() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long start = ConferenceScreensFromStartTest.tomorrow();
        ConferenceScreensFromStartTest.schedule(bob, "Design review", start, "1001");
        ConferenceScreensFromStartTest.schedule(bob, "Budget", start + 86400L, "1001;1003");

        Activity calendar = Robolectric.buildActivity(ConferenceCalendarActivity.class,
                new Intent().putExtra("extra_is_show_main", true)).setup().get();
        CalendarViewPagerAdapter days = (CalendarViewPagerAdapter) ((com.sellelor.uc.view.VerticalViewPager)
                calendar.findViewById(R.id.view_pager)).getAdapter();
        ListView list = (ListView) ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView) calendar.findViewById(R.id.listView))
                .getRefreshableView();
        assertTrue(FromStart.until(() -> position(list, "Budget") >= 0));
        // back at today's month, its days with conferences are marked
        calendar.findViewById(R.id.conf_calendar_today).performClick();
        assertTrue(FromStart.until(() -> days.hasConference(start * 1000L) && days.hasConference((start + 86400L) * 1000L)));
        assertFalse(days.hasConference((start + 2 * 86400L) * 1000L));

        assertTrue(FromStart.until(() -> position(list, "Budget") >= 0));
        list.performItemClick(null, position(list, "Budget"), 0);
        Activity budget = FromStart.next(calendar);
        assertEquals(ConferenceMsgActivity.class, budget.getClass());
        assertTrue(FromStart.until(() -> ContactsFromStartTest.texts(budget.getWindow().getDecorView())
                .containsAll(Arrays.asList("Budget", "Room A", "Host: Bob Li"))));
        bob.close();
    }

}
