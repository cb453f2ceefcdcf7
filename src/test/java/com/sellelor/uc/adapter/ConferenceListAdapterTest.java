package com.sellelor.uc.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.Conference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The conference calendar list: a day header before each day's conferences, in start-time order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceListAdapterTest {

    /** Local midnight of 2026-01-14 (no daylight saving change near it). */
    private static final long DAY = TimeUtil.getDayStart(1768392000L);
    private static final long NEXT_DAY = TimeUtil.getDayStart(DAY + 36 * 3600);

    private static Conference conf(long eventId, long startTime, boolean recurrent) {
        Conference c = new Conference();
        c.eventId = eventId;
        c.startTime = startTime;
        c.endTime = startTime + 3600;
        c.isRecurrent = recurrent;
        return c;
    }

    private static List<Object> rows(ConferenceListAdapter adapter) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void conferencesShowUnderTheirDayInStartTimeOrder() {
        ConferenceListAdapter adapter = new ConferenceListAdapter(RuntimeEnvironment.getApplication(), R.layout.conf_calendar_listview_content_item);
        Conference late = conf(1, DAY + 15 * 3600, false);
        Conference early = conf(2, DAY + 9 * 3600, false);
        Conference tomorrow = conf(3, NEXT_DAY + 10 * 3600, false);

        adapter.replaceConferences(Arrays.asList(tomorrow, late, early), DAY);

        assertEquals(Arrays.<Object>asList(DAY * 1000L, early, late, NEXT_DAY * 1000L, tomorrow), rows(adapter));
        assertEquals(early, adapter.getFirstConference());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
    }

    @Test
    public void aLoadedPageAddsNoConferenceTwice() {
        ConferenceListAdapter adapter = new ConferenceListAdapter(RuntimeEnvironment.getApplication(), R.layout.conf_calendar_listview_content_item);
        Conference first = conf(1, DAY + 9 * 3600, false);
        adapter.replaceConferences(Arrays.asList(first), DAY);

        adapter.addConferences(Arrays.asList(conf(1, DAY + 9 * 3600, false), conf(2, DAY + 11 * 3600, false)), DAY);

        assertEquals(3, adapter.getCount());
    }

    @Test
    public void cancellingOneOccurrenceKeepsTheOthersAndCancellingAllDropsTheDayHeaders() {
        ConferenceListAdapter adapter = new ConferenceListAdapter(RuntimeEnvironment.getApplication(), R.layout.conf_calendar_listview_content_item);
        Conference today = conf(9, DAY + 9 * 3600, true);
        Conference tomorrow = conf(9, NEXT_DAY + 9 * 3600, true);
        Conference other = conf(4, NEXT_DAY + 12 * 3600, false);
        adapter.replaceConferences(Arrays.asList(today, tomorrow, other), DAY);

        adapter.updateConference(conf(9, DAY + 9 * 3600, true), 1);
        assertEquals(Arrays.<Object>asList(NEXT_DAY * 1000L, tomorrow, other), rows(adapter));

        adapter.replaceConferences(Arrays.asList(today, tomorrow, other), DAY);
        adapter.updateConference(conf(9, DAY + 9 * 3600, true), 0);
        assertEquals(Arrays.<Object>asList(NEXT_DAY * 1000L, other), rows(adapter));
    }
}
