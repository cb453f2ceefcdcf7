package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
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

import standin.StandIns;

/** Chat options from the start: a single chat without messages is not put on top; a group's no-disturb and top reach the server. */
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
    public void anEmptySingleChatDoesNotGoOnTop() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        // the options of a chat with Dave that has no message yet (as the empty chat room opens them)
        Activity empty = Robolectric.buildActivity(SingleChatOptionsActivity.class, new Intent(main, SingleChatOptionsActivity.class)
                .putExtra("extra_contacter_id", 1004).putExtra("extra_uc_message", true)).setup().get();
        CompoundButton top = empty.findViewById(R.id.sessiontop_switch);
        top.performClick();
        assertTrue("refused", FromStart.until(() -> empty.getString(R.string.msg_sessiontop_unavailable).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("the switch goes back", top.isChecked());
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
