package com.sellelor.uc.activity.msgmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import com.sellelor.uc.mq.UcacClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Job 1, from the start: B's messages reach A, one kept while A is signed out and given at her sign-in, one
 * pushed on her stream; the open conversation list shows the chat with its badge, the chat it opens bears Bob's
 * name, and a long press deletes the row.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        // the shown sessions and the open chat are the process's; each test is a new one
        SessionListActivity.clearSessionList();
        SessionMgr.getInstance().setCurChatSessionID(0);
    }

    @After
    public void stop() {
        if (bob != null) {
            bob.close();
        }
        UcacClient.releaseUCAC(); // the push channel ends with the process
        StandIns.stop();
    }

    @Test
    public void bobsMessagesBeforeAndAfterAlicesSignInShowInHerConversationListWithTheirBadge() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        Activity login = FromStart.toLogin();
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Message first = bob.sendText(1001, "hello Alice");

        Activity main = FromStart.tapLogin(login, FromStart.ALICE, FromStart.ALICE_PWD);
        if (main instanceof ConfirmPhoneNumberActivity) {
            main = FromStart.confirmPhone(main, FromStart.uc().user(1001).getString("mobile"));
        }
        assertEquals(MainActivity.class, main.getClass());
        FromStart.startServices();
        assertTrue("Alice's push stream connects", FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        Activity list = Robolectric.buildActivity(SessionListActivity.class,
                new Intent(main, SessionListActivity.class).putExtra("extra_is_show_main", true)).setup().visible().get();
        assertNotNull("the kept message shows", waitForRow(list, "hello Alice", "[1-9][0-9]*"));
        Message second = bob.sendText(1001, "lunch at noon?");
        assertTrue("the server gives increasing seqs", second.seq > first.seq);

        View row = waitForRow(list, "lunch at noon?", "[1-9][0-9]*");
        assertNotNull("Bob's last message shows in the open conversation list with its badge", row);

        ChatRoomActivity chat = ChatFromStartTest.openChat(main, "lunch at noon?").get();
        assertEquals("the chat opened from the pushed row is titled with Bob's name", "Bob Li",
                ((TextView) chat.findViewById(R.id.common_chat_title_tv)).getText().toString());

        // a long press on the row offers to delete it: cancelled, the row stays; deleted, it goes
        longPressRow(list, 1);
        assertNotNull(waitForRow(list, "lunch at noon?", ".*"));
        longPressRow(list, 0);
        assertTrue("the row is deleted", FromStart.until(() -> find(list.getWindow().getDecorView(), ListView.class).getAdapter().getCount() == 0));
    }

    /** Long-presses the list's first row and taps the menu's item (0 delete, 1 cancel). */
    private static void longPressRow(Activity list, int item) {
        ListView view = find(list.getWindow().getDecorView(), ListView.class);
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(0), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(item), item, item);
        FromStart.idle();
    }

    /** Waits (up to 60 s) for a row of the conversation list that shows the text and a badge matching the pattern. */
    static View waitForRow(Activity list, String text, String badge) throws Exception {
        for (int i = 0; i < 600; i++) {
            FromStart.idle();
            ListView view = find(list.getWindow().getDecorView(), ListView.class);
            for (int p = 0; view != null && p < view.getAdapter().getCount(); p++) {
                View row = view.getAdapter().getView(p, null, view);
                TextView content = row.findViewById(R.id.session_item_content_tv);
                TextView count = row.findViewById(R.id.session_item_newnum_tv);
                if (content != null && content.getText().toString().contains(text) && count.getText().toString().matches(badge)) {
                    return row;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
