package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The logo of a group chat is made of at most two member ids: the owner's own groups show their
 * first two active members, other groups the creator and the first other active member; members
 * who left (status not 0) never show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AvatarUtilTest {

    private static Discussion group(boolean isOwner, int createdBy, int... memberIdAndStatus) {
        Discussion d = new Discussion();
        d.isOwner = isOwner;
        d.createdBy = createdBy;
        d.members = new ArrayList<MemberInfo>();
        for (int i = 0; i < memberIdAndStatus.length; i += 2) {
            MemberInfo m = new MemberInfo();
            m.userId = memberIdAndStatus[i];
            m.memberStatus = memberIdAndStatus[i + 1];
            d.members.add(m);
        }
        return d;
    }

    @Test
    public void ownerSeesFirstTwoActiveMembersOthersSeeTheCreatorFirst() {
        assertEquals("9,12", AvatarUtil.buildDiscussionLogo(group(true, 5, 7, 1, 9, 0, 12, 0, 14, 0)));
        assertEquals("5,8", AvatarUtil.buildDiscussionLogo(group(false, 5, 5, 0, 8, 0, 11, 0)));
    }

    @Test
    public void oneActiveMemberOrNoneGivesOneIdOrNoLogo() {
        assertEquals("42", AvatarUtil.buildDiscussionLogo(group(false, 5, 42, 0, 43, 1)));
        assertNull(AvatarUtil.buildDiscussionLogo(group(true, 5, 42, 1)));
        assertNull(AvatarUtil.buildDiscussionLogo(null));
    }
}
