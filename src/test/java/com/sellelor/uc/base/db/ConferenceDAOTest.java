package com.sellelor.uc.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The user's conferences as the conference list pages them (ConferenceMgrImpl, ConferenceManager):
 * pages in start order, the cancel mark and the change events the list screen switches on, the
 * overlap check of a new conference, recurrent occurrences and the participants' answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConferenceDAOTest
{
    private ConferenceDAO dao;

    @Before
    public void setUp() throws Exception
    {
        UserDb.create();
        dao = new ConferenceDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        UserDb.drop();
    }

    private static Conference conference(long eventId, int confId, long start, long end)
    {
        Conference c = new Conference();
        c.eventId = eventId;
        c.confId = confId;
        c.startTime = start;
        c.endTime = end;
        c.confName = "conf " + eventId;
        return c;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> starts(ReturnMessage rm)
    {
        assertTrue(rm.isSuccess());
        List<Long> starts = new ArrayList<Long>();
        for (Conference c : (List<Conference>) rm.body)
        {
            starts.add(c.startTime);
        }
        return starts;
    }

    @Test
    public void pagesComeInStartOrderFromTheStartTime()
    {
        assertTrue(dao.saveConferenceList(Arrays.asList(conference(1, 11, 300, 360), conference(2, 12, 100, 160),
                conference(3, 13, 200, 260), conference(4, 14, 400, 460))).isSuccess());

        assertEquals(Arrays.asList(200L, 300L), starts(dao.queryConferenceList(true, true, 0, 200, 0, 0, 2)));
        // without the start time itself, and before the end
        assertEquals(Arrays.asList(300L), starts(dao.queryConferenceList(true, false, 0, 200, 400, 0, 12)));
        // a pull-up page starts after the last row shown and leaves out the filtered event
        assertEquals(Arrays.asList(400L), starts(dao.queryConferencePage(0, 200, 0, 12, true, 1)));
        // the next occurrence not ended at 250 is the one of 200-260
        assertEquals(Arrays.asList(200L), starts(dao.queryRecentConferences(false, false, 0, 250, 0, 1)));
    }

    @Test
    public void cancelMarksTheOccurrenceAndTheListHearsItsKey()
    {
        dao.saveConference(conference(7, 70, 500, 560));
        final List<ConferenceDAO.DatabaseChangeEvent> events = new ArrayList<ConferenceDAO.DatabaseChangeEvent>();
        dao.addObserver(new Observer()
        {
            @Override
            public void update(Observable o, Object data)
            {
                events.add((ConferenceDAO.DatabaseChangeEvent) data);
            }
        });

        assertTrue(dao.cancelConf(0, 70, 500).isSuccess());

        Conference stored = (Conference) dao.queryConference(7, 500).body;
        assertEquals(5, stored.confState);
        assertEquals(1, events.size());
        assertEquals(5, events.get(0).getEventType());
        assertEquals("70_500_5", events.get(0).getNotifyData());

        // a failed write tells nobody
        assertEquals(ConferenceDAO.RESULT_NOT_FOUND, dao.updateConfState(99, 0, 5).errorCode);
        assertEquals(1, events.size());
    }

    @Test
    public void onlyAnotherConferenceNotCancelledConflicts()
    {
        dao.saveConference(conference(1, 10, 1000, 2000));
        Conference cancelled = conference(2, 20, 1500, 2500);
        cancelled.confState = 5;
        dao.saveConference(cancelled);

        // overlapping the first one
        assertTrue(dao.queryConflict(3, 0, 1900, 2100).isSuccess());
        // touching its end is no overlap; the cancelled one and the conference itself don't count
        assertEquals(ConferenceDAO.RESULT_NOT_FOUND, dao.queryConflict(3, 0, 2000, 2400).errorCode);
        assertEquals(ConferenceDAO.RESULT_NOT_FOUND, dao.queryConflict(1, 0, 1000, 2000).errorCode);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecurrentSeriesGrowsFromItsLatestOccurrenceAndLosesItsExclusions()
    {
        Conference first = conference(5, 50, 100, 160);
        first.isRecurrent = true;
        first.confName = "weekly";
        Conference second = conference(5, 50, 200, 260);
        second.isRecurrent = true;
        second.confName = "weekly";
        dao.saveConferenceList(Arrays.asList(first, second, conference(6, 60, 150, 170)));

        List<Conference> latest = (List<Conference>) dao.queryRecurrentConferences(0, 0, 1000, 0).body;
        assertEquals(1, latest.size());
        assertEquals(200L, latest.get(0).startTime);

        dao.saveRecurrentConfTimes(Arrays.asList(new RecurrentConfTime(5, 300, 360)));
        Conference third = (Conference) dao.queryConference(5, 300).body;
        assertEquals("weekly", third.confName);
        assertEquals(360L, third.endTime);
        // once stored up to the end there is nothing left to add
        assertTrue(((List<Conference>) dao.queryRecurrentConferences(0, 0, 300, 0).body).isEmpty());

        dao.saveRecurrentConfExclude(new RecurrentConfExclude(5, 200));
        assertEquals(Arrays.asList(100L, 150L, 300L), starts(dao.queryConferenceList(true, true, 0, 0, 0, 0, 0)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void participantsKeepTheirAnswers()
    {
        ConferencePart ann = new ConferencePart();
        ann.userId = 1;
        ann.partType = 1;
        ann.partStatus = 1;
        ConferencePart bob = new ConferencePart();
        bob.userId = 2;
        bob.partType = 1;
        assertTrue(dao.saveOrUpdateConfPartList(30, 100, Arrays.asList(ann, bob)).isSuccess());
        bob.partStatus = 2;
        dao.saveOrUpdateConfPartList(30, 100, Arrays.asList(bob));

        List<ConferencePart> parts = (List<ConferencePart>) dao.queryConfPartList(30, 100).body;
        assertEquals(2, parts.size());
        assertEquals(1, dao.queryConfPartInviteState(30, 0, 1));
        assertEquals(2, dao.queryConfPartInviteState(30, 0, 2));
        // no answer stored: the caller treats it as a new invitation
        assertEquals(-1, dao.queryConfPartInviteState(30, 0, 3));

        dao.updateParticipantState(30, 3, 1);
        assertEquals(1, dao.getConferenceStatus(30, 3));
        dao.deleteParticipant(30, 3);
        assertEquals(0, dao.getConferenceStatus(30, 3));
    }
}
