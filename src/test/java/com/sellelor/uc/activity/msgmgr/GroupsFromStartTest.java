package com.sellelor.uc.activity.msgmgr;

import static com.sellelor.uc.activity.contact.ContactsFromStartTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.CompleteSelectActivity;
import com.sellelor.uc.activity.contact.ContactScreensFromStartTest;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * Groups from the start: Alice makes a group with Bob and Carol, renames it, adds Dave, removes Carol and ends it; Bob's
 * client hears of each. The seeded group from the contacts tab's group list, by its admin.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    private static Contacter contacter(int id, String name) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        return c;
    }

    /** The group as the server now has it (the app's own group-info request). */
    private static Discussion onServer(int groupId) {
        ReturnMessage ret = DiscussionManager.getInstance().refreshDiscussion(groupId, 0);
        assertTrue("group info " + ret.errorCode, ret.isSuccess());
        return (Discussion) ret.body;
    }

    private static List<Integer> joined(Discussion group) {
        List<Integer> ids = new ArrayList<>();
        for (MemberInfo m : group.members) {
            if (m.joinState == 0) {
                ids.add(m.userId);
            }
        }
        return ids;
    }

    @Test
    public void aGroupIsMadeRenamedChangedAndEnded() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        ArrayList<Contacter> picked = new ArrayList<>(Arrays.asList(contacter(1002, "Bob Li"), contacter(1003, "Carol Wang")));
        CompleteSelectActivity select = Robolectric.buildActivity(CompleteSelectActivity.class,
                new Intent().putParcelableArrayListExtra("extra_contacter_list", picked)).setup().get();
        EditText name = (EditText) select.findViewById(R.id.discussion_name_tv);
        name.setText(" ");
        select.findViewById(R.id.common_option_btn).performClick();
        FromStart.idle();
        assertEquals(select.getString(R.string.discussion_name_empty_msg), ShadowToast.getTextOfLatestToast());

        name.setText("Launch");
        select.findViewById(R.id.common_option_btn).performClick();
        for (int i = 0; i < 600 && shadowOf(select).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals("Launch", chat.getStringExtra("extra_session_title"));
        int groupId = ((JID) chat.getSerializableExtra("extra_chat_tojid")).userID;
        Discussion group = onServer(groupId);
        assertEquals("Launch", group.name);
        assertNotNull("Bob's app hears of the new group", bob.await(m -> m.content instanceof GroupCreateContent
                && ((GroupCreateContent) m.content).groupid == groupId, 10000));
        assertEquals(Arrays.asList(1001, 1002, 1003), joined(group));

        // the rename screen of the group options
        Activity rename = Robolectric.buildActivity(DiscussionNameUpdateActivity.class, new Intent()
                .putExtra("extra_group_id", groupId).putExtra("extra_group_name", "Launch")).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) rename.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setText("Launch v2");
            }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        for (int i = 0; i < 600 && !rename.isFinishing(); i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        assertEquals("Launch v2", onServer(groupId).name);
        assertNotNull(bob.await(m -> m.content instanceof GroupNameUpdateContent
                && "Launch v2".equals(((GroupNameUpdateContent) m.content).group_name), 10000));

        // the member picker's add (CreateDiscussionTask) and the options' remove (GroupKickMemberTask) and end (EndGroupTask)
        assertTrue(DiscussionManager.getInstance().addMembers(groupId, Arrays.asList(contacter(1004, "Dave Zhou"))).isSuccess());
        assertTrue(DiscussionManager.getInstance().kickMembers(groupId, Arrays.asList(1003), 1001).isSuccess());
        assertEquals(Arrays.asList(1001, 1002, 1004), joined(onServer(groupId)));
        assertTrue(DiscussionManager.getInstance().endDiscussion(groupId).isSuccess());
        assertTrue(onServer(groupId).isClosed());
        assertNotNull(bob.await(m -> m.content instanceof GroupMemberAddContent, 60000));
        assertNotNull(bob.await(m -> m.content instanceof GroupMemberKickContent, 60000));
        assertNotNull(bob.await(m -> m.content instanceof DiscussionClose && m.to.userID == groupId, 60000));
        bob.close();
        assertFalse(DiscussionManager.getInstance().updateDiscussionName(groupId, "Late").isSuccess());
    }

    /**
     * The contacts tab's group list lists Alice's two groups; the seeded group's admin sees its members and her
     * closing action, clears its chat history, renames it (an empty name is refused), sees a third member added
     * and removes him in its member list.
     */
    @Test
    public void theSeededGroupFromTheGroupList() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        try {
            JSONObject lunch = bob.call("/uccserver/uccapi/group/create", new JSONObject().put("group_name", "Lunch")
                    .put("data", new JSONObject().put("member", new JSONArray().put(1001))));
            assertEquals(lunch.toString(), 0, lunch.getInt("code"));
            bob.send(Constants.chatDiscussionType, 3001, new TextContent((byte) TextContentType.PlainText.getValue(), "hello team"));
            long session = Message.makeKey(Constants.chatDiscussionType, 3001);
            assertTrue("Alice has Bob's message", FromStart.until(() -> AppFactory.getMessageDAO().queryLastMsg(session).body != null));
            Activity tab = FromStart.openTab(main, -1);
            assertTrue(FromStart.until(() -> shows(tab, "R&D team")));

            Activity book = FromStart.openTab(main, -2);
            book.findViewById(R.id.multi_chat_area).performClick();
            Activity groups = FromStart.next(book);
            assertTrue("both groups listed", FromStart.until(() -> shows(groups, "R&D team") && shows(groups, "Lunch")));
            Activity room = ContactScreensFromStartTest.tapRow(groups, "R&D team");
            room.findViewById(R.id.show_setting_btn).performClick();
            Activity options = FromStart.next(room);
            assertTrue(FromStart.until(() -> shows(options, "R&D team (2)") && shows(options, "2 members")
                    && shows(options, options.getString(R.string.project_team_end))));

            options.findViewById(R.id.clear_msg_rl).performClick();
            assertNull("its history is cleared", AppFactory.getMessageDAO().queryLastMsg(session).body);

            options.findViewById(R.id.group_name_rl).performClick();
            Activity rename = FromStart.next(options);
            LinearLayout root = (LinearLayout) ((android.view.ViewGroup) rename.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) root.getChildAt(1)).setText(" ");
            root.getChildAt(2).performClick();
            assertEquals(rename.getString(R.string.discussion_name_empty_msg), ShadowToast.getTextOfLatestToast());
            ((EditText) root.getChildAt(1)).setText("R&D crew");
            root.getChildAt(2).performClick();
            assertNotNull(bob.await(m -> m.content instanceof GroupNameUpdateContent
                    && "R&D crew".equals(((GroupNameUpdateContent) m.content).group_name), 10000));
            assertTrue("the open conversation list shows the new name", FromStart.until(() -> shows(tab, "R&D crew") && !shows(tab, "R&D team")));

            // the member picker's add (CreateDiscussionTask) shows on the open options; the member list's swipe removes Carol
            assertTrue(DiscussionManager.getInstance().addMembers(3001, Arrays.asList(contacter(1003, "Carol Wang"))).isSuccess());
            assertTrue("the options count the third", FromStart.until(() -> shows(options, "3 members")));
            options.findViewById(R.id.group_memeber_rl).performClick();
            Activity members = FromStart.next(options);
            SwipeMenuListView list = members.findViewById(R.id.member_gv);
            assertTrue(FromStart.until(() -> shows(members, "Carol Wang")));
            int carol = list.getPositionForView(FromStart.withText(list, "Carol Wang"));
            View remove = list.getChildAt(carol - list.getFirstVisiblePosition()).findViewById(R.id.delete_iv);
            assertTrue("her row's remove control is seen", remove.isShown() && remove.getWidth() > 0 && remove.getHeight() > 0);
            remove.performClick();
            FromStart.idle();
            ((ViewGroup) ((ViewGroup) list.getChildAt(carol - list.getFirstVisiblePosition())).getChildAt(0)).getChildAt(0).performClick();
            assertNotNull("Bob hears of it", bob.await(m -> m.content instanceof GroupMemberKickContent
                    && ((GroupMemberKickContent) m.content).memberList.contains(1003), 10000));
            assertEquals(Arrays.asList(1001, 1002), joined(onServer(3001)));
        } finally {
            bob.close();
        }
    }
}
