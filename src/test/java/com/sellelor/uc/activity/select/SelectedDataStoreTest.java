package com.sellelor.uc.activity.select;

import static org.junit.Assert.assertEquals;

import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The picker's store: people and discussions picked, the people shown and the count the confirm button shows. */
@RunWith(RobolectricTestRunner.class)
public class SelectedDataStoreTest {

    private final SelectedDataStore store = SelectedDataStore.getInstance();

    @Before
    public void setUp() {
        store.clearAll();
    }

    @After
    public void tearDown() {
        store.clearAll();
    }

    private static Contacter person(int id) {
        Contacter c = new Contacter();
        c.contacterId = id;
        return c;
    }

    private static Discussion discussion(int groupId) {
        Discussion d = new Discussion();
        d.groupId = groupId;
        return d;
    }

    @Test
    public void pickPersonAndDiscussionCountsEveryoneThenDroppingTheDiscussionLeavesThePerson() {
        Contacter alone = person(1);
        store.addSelected(alone);
        store.addDisplay(alone);
        Discussion group = discussion(50);
        store.addDiscussion(group, new ArrayList<Contacter>(Arrays.asList(person(2), person(3))));
        assertEquals(3, SelectedDataStore.countSelected(null));

        store.removeSelected(group);
        assertEquals(1, SelectedDataStore.countSelected(null));
        assertEquals(Arrays.<Object>asList(alone), store.getDisplayItems());
    }

    @Test
    public void memberPickedOnHisOwnStaysWhenHisDiscussionIsDropped() {
        Contacter both = person(2);
        store.addSelected(both);
        store.addDisplay(both);
        Discussion group = discussion(50);
        store.addDiscussion(group, new ArrayList<Contacter>(Arrays.asList(person(2), person(3))));
        assertEquals(2, SelectedDataStore.countSelected(null));

        store.removeSelected(group);
        assertEquals(Arrays.<Object>asList(both), store.getDisplayItems());
    }

    @Test
    public void excludedMembersAreNotShownButCountOnceAsPresetMembers() {
        store.setExcludedUserIds(new int[]{3});
        store.addDiscussion(discussion(50), new ArrayList<Contacter>(Arrays.asList(person(2), person(3))));
        assertEquals(Arrays.<Object>asList(person(2)), store.getDisplayItems());
        // the group already holds 3; the picker shows 2: together 2 people
        assertEquals(2, SelectedDataStore.countSelected(new int[]{3}));
    }
}
