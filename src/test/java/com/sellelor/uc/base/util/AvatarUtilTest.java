package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The logo of a group chat is made of at most two member ids: the owner's own groups show their
 * first two active members, other groups the creator and the first other active member; members
 * who left (status not 0) never show. A file shows the icon of its kind, with its extension for
 * pictures, video, audio and unknown kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUtilTest {

    private static Discussion group(boolean isOwner, int owner, int... memberIdAndStatus) {
        Discussion d = new Discussion();
        d.isOwner = isOwner;
        d.ownerType = owner;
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

    private static String iconOf(String fileName, int[] icon) {
        ImageView iconView = new ImageView(MyApplication.getInstance());
        TextView suffix = new TextView(MyApplication.getInstance());
        suffix.setVisibility(View.GONE);
        AvatarUtil.setFileTypeIcon(iconView, suffix, fileName);
        icon[0] = shadowOf(iconView.getDrawable()).getCreatedFromResId();
        return suffix.getVisibility() == View.VISIBLE ? suffix.getText().toString() : "";
    }

    @Test
    public void fileIconsByKind() {
        int[] icon = new int[1];
        assertEquals("", iconOf("Plan.v2.DOCX", icon));
        assertEquals(R.drawable.file_type_word, icon[0]);
        assertEquals("MP4", iconOf("clip.mp4", icon));
        assertEquals(R.drawable.file_type_video, icon[0]);
        assertEquals("", iconOf("report.pdf", icon));
        assertEquals(R.drawable.file_type_pdf, icon[0]);
        assertEquals("XYZ", iconOf("notes.xyz", icon));
        assertEquals(R.drawable.file_type_default, icon[0]);
    }
}
