package com.sellelor.tasksdk.ui.manifest;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The member picker's order: the empty entry, the manager, the user, then everyone by pinyin with
 * the unnamed last. Members of the same rank compare equal, so sorting a long list keeps to the
 * comparator contract.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberComparatorTest {
    private TaskServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    private static Member member(long id, String pinyin) {
        Member m = new Member();
        m.userId = id;
        m.namePinyin = pinyin;
        return m;
    }

    @Test
    public void pickerOrderKeepsTheContract() {
        Manifest mf = new Manifest();
        mf.managerId = 2009;
        List<Member> members = new ArrayList<>();
        // enough rows for the merge sort, which checks the contract on runs of 32 and more
        for (int i = 0; i < 40; i++) {
            members.add(member(3000 + i, i % 3 == 0 ? null : "p" + (char) ('a' + (i * 7) % 26)));
            members.add(member(0, null));
        }
        members.add(member(2009, "zed"));
        members.add(member(rig.userId, "yan"));
        Collections.shuffle(members, new java.util.Random(7));

        Collections.sort(members, new MemberComparator(mf));

        assertEquals(0, members.get(0).userId);
        assertEquals(0, members.get(39).userId);
        assertEquals(2009, members.get(40).userId);
        assertEquals(rig.userId, members.get(41).userId);
        assertEquals("pa", members.get(42).namePinyin);
        assertEquals(null, members.get(members.size() - 1).namePinyin);
    }
}
