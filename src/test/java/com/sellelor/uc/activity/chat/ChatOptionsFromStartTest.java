package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * Chat options from the start: a single chat without messages is not put on top and its rows open their screens; a group's
 * no-disturb and top reach the server; chats pinned from their options head the conversation list, after a new start too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOptionsFromStartTest {
    private SecondUser bob, dave;

    @Before
    public void newProcess() {
        SessionListActivity.clearSessionList();
    }

    @After
    public void stop() {
        if (bob != null) {
            bob.close();
        }
        if (dave != null) {
            dave.close();
        }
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

    @Test
    public void pinnedChatsHeadTheListAfterANewStartAndAnUnpinnedOneGoesBack() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        bob.sendText(1001, "from Bob");
        bob.send(Constants.chatDiscussionType, 3001, new TextContent((byte) TextContentType.PlainText.getValue(), "to the team"));
        dave.sendText(1001, "from Dave");
        Activity list = list(main);
        assertTrue("the latest first", FromStart.until(() -> shows(list, "from Dave", "to the team", "from Bob")));

        // Alice pins Bob's chat, then the group's, from their options: both head the list, the later pinned first
        CompoundButton bobsTop = options(list, "from Bob").findViewById(R.id.sessiontop_switch);
        assertFalse(bobsTop.isChecked());
        bobsTop.performClick();
        assertTrue("Bob's chat heads the list", FromStart.until(() -> shows(list, "from Bob", "from Dave", "to the team")));
        Activity team = options(list, "to the team");
        CompoundButton teamsTop = team.findViewById(R.id.chat_set_top_switch);
        assertTrue("the group's options load", FromStart.until(teamsTop::isEnabled));
        teamsTop.performClick();
        assertTrue("the group's chat heads it", FromStart.until(() -> shows(list, "to the team", "from Bob", "from Dave")));

        // she starts the app again: the list keeps them on top, Bob's options read pinned; unpinned, his chat goes back
        FromStart.endProcess();
        FromStart.newChatProcess();
        Activity again = list(FromStart.launch());
        assertTrue("the pins last", FromStart.until(() -> shows(again, "to the team", "from Bob", "from Dave")));
        CompoundButton stillTop = options(again, "from Bob").findViewById(R.id.sessiontop_switch);
        assertTrue("Bob's chat reads pinned", stillTop.isChecked());
        stillTop.performClick();
        assertTrue("Bob's chat goes back", FromStart.until(() -> shows(again, "to the team", "from Dave", "from Bob")));
    }

    /** The conversation list, as the main screen's message tab opens it. */
    private static Activity list(Activity main) {
        return Robolectric.buildActivity(SessionListActivity.class, new Intent(main, SessionListActivity.class).putExtra("extra_is_show_main", true))
                .setup().visible().get();
    }

    /** True when the list's rows show the texts, top down. */
    private static boolean shows(Activity list, String... texts) {
        ListView rows = list.findViewById(R.id.msg_session_list_view);
        boolean shown = rows.getAdapter().getCount() == texts.length;
        for (int p = 0; shown && p < texts.length; p++) {
            shown = ((TextView) rows.getAdapter().getView(p, null, rows).findViewById(R.id.session_item_content_tv)).getText().toString().contains(texts[p]);
        }
        return shown;
    }

    /** Taps the list's row that shows the text, then the title of the chat it opens: the chat's options. */
    private static Activity options(Activity list, String text) throws Exception {
        ListView rows = list.findViewById(R.id.msg_session_list_view);
        int p = 0;
        while (!((TextView) rows.getAdapter().getView(p, null, rows).findViewById(R.id.session_item_content_tv)).getText().toString().contains(text)) {
            p++;
        }
        rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
        FromStart.idle();
        chat.get().findViewById(R.id.common_chat_title_tv).performClick();
        Intent options = shadowOf(chat.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(options.getComponent().getClassName()).asSubclass(Activity.class), options).setup().get();
    }
}
