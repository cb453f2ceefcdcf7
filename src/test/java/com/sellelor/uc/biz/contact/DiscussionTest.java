package com.sellelor.uc.biz.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Groups as the group list and the chats see them: which chat session a group opens, its flag
 * bits, and the order of the group list (follow-up first, "#" and unnamed last).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    private static Discussion group(int type, int groupId, int peerId) {
        Discussion d = new Discussion();
        d.type = type;
        d.groupId = groupId;
        d.peerId = peerId;
        return d;
    }

    private static Discussion sorted(String name, String sortKey) {
        Discussion d = new Discussion();
        d.name = name;
        d.sortKey = sortKey;
        return d;
    }

    @Test
    public void eachKindOfGroupOpensItsOwnChatSession() {
        assertEquals(Message.makeKey(Constants.chatGroupType, 7), group(2, 7, 0).getChatSessionId());   // meeting group
        assertEquals(Message.makeKey(Constants.chatDiscussionType, 7), group(1, 7, 0).getChatSessionId());   // temporary discussion
        assertEquals(Message.makeKey(Constants.chatCloudFileType, 7), group(3, 7, 0).getChatSessionId());   // project team
        assertEquals(Message.makeKey(Constants.meetingAppId, 9), group(0, 7, 9).getChatSessionId());   // normal group: its peer
        assertEquals(0L, group(6, 7, 0).getChatSessionId());

        Discussion d = group(2, 7, 0);
        d.flags = 0x1 | 0x4;
        d.status = 0x1;
        assertTrue(d.isPinned());
        assertFalse(d.isHidden());
        assertTrue(d.isMuted());
        assertTrue(d.isClosed());
        assertTrue(d.isOwnedMeeting());
        d.subType = 1;
        assertFalse(d.isOwnedMeeting());
    }

    @Test
    public void theGroupListPutsFollowUpFirstAndHashAndUnnamedLast() {
        List<Discussion> list = new ArrayList<>(Arrays.asList(
                sorted("unnamed", null),
                sorted("hash", "#"),
                sorted("beta", "b"),
                sorted("follow", "Needs follow-up"),
                sorted("Alpha", "A")));

        Collections.sort(list);

        List<String> names = new ArrayList<>();
        for (Discussion d : list) {
            names.add(d.name);
        }
        assertEquals(Arrays.asList("follow", "Alpha", "beta", "hash", "unnamed"), names);
    }
}
