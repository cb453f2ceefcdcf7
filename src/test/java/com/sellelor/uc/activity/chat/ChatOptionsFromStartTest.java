package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.mq.UcacClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/** Chat options from the start: a single chat without messages is not put on top and its rows open their screens; a group's no-disturb and top reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatOptionsFromStartTest {
    @Before
    public void newProcess() {
        SessionListActivity.clearSessionList();
    }

    @After
    public void stop() {
        UcacClient.releaseUCAC();
        StandIns.stop();
    }

    @Test
    public void anEmptySingleChatDoesNotGoOnTopAndItsRowsOpenTheirScreens() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        // the options of a chat with Dave that has no message yet (as the empty chat room opens them)
        Activity empty = Robolectric.buildActivity(SingleChatOptionsActivity.class, new Intent(main, SingleChatOptionsActivity.class)
                .putExtra("extra_contacter_id", 1004).putExtra("extra_uc_message", true)).setup().get();
        CompoundButton top = empty.findViewById(R.id.sessiontop_switch);
        assertTrue("the switch is seen with its words", top.isShown() && top.getText().length() > 0);
        top.performClick();
        assertTrue("refused", FromStart.until(() -> empty.getString(R.string.msg_sessiontop_unavailable).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("the switch goes back", top.isChecked());

        // its rows, seen with their words, open Dave's card, the picker of a group chat and the search of the chat
        List<String> opened = new ArrayList<>();
        for (int id : new int[] { R.id.show_contact_info_rl, R.id.start_group_chat_rl, R.id.search_chat_content_rl }) {
            View row = empty.findViewById(id);
            assertTrue("a row is seen with its words", row.isShown() && row.getHeight() > 0 && !ContactsFromStartTest.texts(row).isEmpty());
            row.performClick();
            opened.add(empty.getPackageManager().resolveActivity(shadowOf(empty).getNextStartedActivity(), 0).activityInfo.name);
        }
        assertEquals(Arrays.asList(ContacterCardActivity.class.getName(), SelectContacterActivity.class.getName(), SearchActivity.class.getName()), opened);
    }

    @Test
    public void aGroupsNoDisturbAndTopReachTheServer() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Activity options = Robolectric.buildActivity(DisGrpChatOptionsActivity.class, new Intent(main, DisGrpChatOptionsActivity.class)
                .putExtra("extra_group_id", 3001)).setup().get();
        CompoundButton quiet = options.findViewById(R.id.notdisturb_switch), top = options.findViewById(R.id.chat_set_top_switch);
        assertTrue("the group's options load", FromStart.until(quiet::isEnabled));
        quiet.performClick();
        top.performClick();
        assertTrue("no-disturb and top are kept for Alice", FromStart.until(() -> {
            ReturnMessage ret = DiscussionManager.getInstance().refreshDiscussion(3001, 0);
            return ret.isSuccess() && ((Discussion) ret.body).notDisturb == 1 && ((Discussion) ret.body).top == 1;
        }));
        quiet.performClick();
        assertTrue("and no-disturb is lifted", FromStart.until(() -> ((Discussion) DiscussionManager.getInstance().refreshDiscussion(3001, 0).body).notDisturb == 0));
    }
}
