package com.sellelor.uc.biz.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The conference rules the calendar, the detail screen and the create request rest on: which
 * entries are one list key, when a conference counts as cancelled for a user, its state by the
 * clock, and the attendee lists sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConferenceTest {

    private static Conference conf(long eventId, long startTime, boolean recurrent) {
        Conference c = new Conference();
        c.eventId = eventId;
        c.startTime = startTime;
        c.endTime = startTime + 3600;
        c.isRecurrent = recurrent;
        return c;
    }

    private static ConferencePart user(int userId, int status) {
        ConferencePart part = ConferencePart.fromUserId(userId);
        part.partStatus = status;
        return part;
    }

    @Test
    public void occurrencesOfASeriesAreDistinctKeysAndAPlainConferenceIsOneKey() {
        Set<Conference> keys = new HashSet<Conference>();
        keys.add(conf(7, 1000, true));
        keys.add(conf(7, 2000, true));
        keys.add(conf(7, 1000, true));
        assertEquals(2, keys.size());

        assertEquals("a moved plain conference stays the same entry", conf(8, 1000, false), conf(8, 5000, false));
        assertNotEquals("a series never equals a plain conference", conf(9, 1000, true), conf(9, 1000, false));
    }

    @Test
    public void cancelledForAUserWhenTheHostCancelsOrTheUserIsTakenOffTheList() {
        Conference c = conf(1, 1000, false);
        c.hosterId = 5;
        c.partList = new ArrayList<ConferencePart>(Arrays.asList(user(5, 1), user(6, 0)));

        assertFalse(c.isCanceled(6));
        assertTrue("user 7 is not on the known list", c.isCanceled(7));
        c.partList = new ArrayList<ConferencePart>(Arrays.asList(user(6, 0)));
        assertFalse("the host stays even off the list", c.isCanceled(5));

        c.confState = 5;
        assertTrue(c.isCanceled(5));
        assertTrue(c.isCanceled(6));

        Conference series = conf(2, 1000, true);
        series.recurrentFlags = 4;
        assertTrue("the whole series was cancelled", series.isCanceled(5));
        assertEquals(5, series.getConfState());
        series.isRecurrent = false;
        assertFalse("the flag counts for a series only", series.isCanceled(5));
    }

    @Test
    public void stateFollowsTheClock() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("more than 15 minutes ahead", 1, conf(1, now + 3600, false).getConfState());
        assertEquals("about to begin", 2, conf(1, now + 600, false).getConfState());
        assertEquals("in meeting", 3, conf(1, now - 600, false).getConfState());
        assertEquals("ended", 4, conf(1, now - 7200, false).getConfState());
    }

    @Test
    public void attendeeListSentOnCreateKeepsOneEntryAPartAndPhonesApart() throws Exception {
        Conference c = conf(1, 1000, false);
        assertEquals("", c.getPartString());

        ConferencePart phone = ConferencePart.fromPhoneContacter("Front desk", "{\"tel\":\"555-0100\",\"email\":\"\"}");
        ConferencePart external = new ConferencePart();
        external.partType = 2;
        external.externalValue = "guest@mail.example";
        c.partList = new ArrayList<ConferencePart>(Arrays.asList(user(5, 1), phone, external));

        assertEquals("5;;guest@mail.example", c.getPartString());
        JSONArray phones = c.getPhoneAttendees();
        assertEquals(1, phones.length());
        assertEquals("555-0100", phones.getJSONObject(0).getString("phone"));
        assertEquals("Front desk", phones.getJSONObject(0).getString("name"));
    }
}
