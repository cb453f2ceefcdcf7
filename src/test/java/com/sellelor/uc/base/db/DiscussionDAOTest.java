package com.sellelor.uc.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/**
 * A stored group as the group managers read it back: its creator and sort weight, its reminder,
 * and the members of several groups for a new conference.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionDAOTest
{
    private DiscussionDAO dao;

    @Before
    public void setUp() throws Exception
    {
        UserDb.create();
        dao = AppFactory.getDiscussionDAO();
    }

    @After
    public void tearDown()
    {
        UserDb.drop();
    }

    private static Discussion group(int id, int... members)
    {
        Discussion d = new Discussion();
        d.groupId = id;
        d.name = "group " + id;
        d.memberIds = members;
        d.count = members.length;
        return d;
    }

    @Test
    public void theManagersReadBackTheSortInfoAndTheReminderTheyStored()
    {
        dao.saveDiscussion(group(9, 1, 2));
        assertTrue(dao.saveSortInfo(9, 7, "3").isSuccess());
        dao.updateAlertRule(9, 2, "30");

        // the stored group has its members, so no server is asked
        Discussion loaded = (Discussion) DiscussionManager.getInstance().loadDiscussionDetail(9, 0).body;
        assertEquals(7, loaded.createdBy);
        assertEquals(3, loaded.sortWeight);

        Discussion withReminder = (Discussion) DiscussionMgr.getInstance().getDiscussionGroup(9).body;
        assertEquals(2, withReminder.alertRule);
        assertEquals(30, withReminder.alertTime);

        // nothing stored for another group
        assertEquals(DiscussionDAO.RESULT_NOT_FOUND, dao.getSortInfo(8).errorCode);
        assertEquals(DiscussionDAO.RESULT_NOT_FOUND, dao.queryDisgrpRemindInfo(8).errorCode);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void membersOfSeveralGroupsComeOnceWithTheirStoredContact()
    {
        dao.saveDiscussion(group(1, 10, 11));
        dao.saveDiscussion(group(2, 11, 12));
        Contacter ann = new Contacter();
        ann.contacterId = 11;
        ann.name = "Ann";
        AppFactory.getContacterDAO().saveContacter(ann);

        ReturnMessage rm = dao.queryDiscussionMembers(Arrays.asList(1, 2));
        Map<Integer, Contacter> members = (Map<Integer, Contacter>) rm.body;
        assertEquals(3, members.size());
        assertEquals("Ann", members.get(11).name);
        // a member without a stored contact still counts, by his id
        assertEquals(12, members.get(12).contacterId);
    }
}
