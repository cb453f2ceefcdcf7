package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.thrift.APIOAContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import uc.Messages;

/**
 * App (OA) messages from the start: Bob asks for approval in the expense app, the request reaches
 * Alice (his leader) on her stream; she approves one in the app's message screen, Bob withdraws
 * the other, and at her next visit the screen reads its new state from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OaMessagesFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
    }

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    /** Bob's use of the expense app's page (its form or link), as his web view would send it. */
    private int bobAsks(String action) throws Exception {
        String page = FromStart.uc().url() + "/webapp/3001/" + action + (action.contains("?") ? "&" : "?") + "uc_token="
                + URLEncoder.encode(bob.info.loginSessionID, "UTF-8");
        JSONObject answer = new JSONObject(AppsFromStartTest.fetch(page));
        return answer.has("id") ? answer.getInt("id") : answer.getInt("status");
    }

    /** The conversation list -> the expense app's conversation. */
    private static Activity appMessages(Activity main) throws Exception {
        Activity list = Robolectric.buildActivity(SessionListActivity.class,
                new Intent(main, SessionListActivity.class).putExtra("extra_is_show_main", true)).setup().visible().get();
        ListView view = find(list.getWindow().getDecorView());
        int[] at = {-1};
        assertTrue("the app's conversation shows", FromStart.until(() -> {
            for (int p = 0; p < view.getAdapter().getCount(); p++) {
                Object item = view.getAdapter().getItem(p);
                if (item instanceof SessionInfo && ((SessionInfo) item).getChatJid() != null && ((SessionInfo) item).getChatJid().userID == 3001) {
                    at[0] = p;
                    return true;
                }
            }
            return false;
        }));
        view.performItemClick(null, at[0], 0);
        Activity screen = FromStart.next(list);
        assertEquals(AppMsgListActivity.class, screen.getClass());
        return screen;
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The state of the message of that seq as the screen holds it (-1: not shown). */
    private static short status(Activity screen, long seq) {
        Message m = adapter(screen).getMessageBySeq(seq);
        return m == null ? -1 : ((APIOAContent) m.content).status;
    }

    /** The row of the message of that seq as the screen draws it now. */
    private static View row(Activity screen, long seq) {
        ListView list = screen.findViewById(R.id.app_msg_list_view);
        AppMsgListAdapter adapter = adapter(screen);
        for (int p = 0; p < adapter.getCount(); p++) {
            if (((Message) adapter.getItem(p)).seq == seq) {
                return adapter.getView(p, null, list);
            }
        }
        return null;
    }

    private static AppMsgListAdapter adapter(Activity screen) {
        return (AppMsgListAdapter) ((android.widget.HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.app_msg_list_view)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aLeaderApprovesOneRequestAndSeesTheOtherWithdrawn() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        assertTrue(FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        assertEquals(-1, bobAsks("submit?text=")); // nothing asked for: refused by the app
        int taxi = bobAsks("submit?text=" + URLEncoder.encode("Taxi 42.00", "UTF-8"));
        int hotel = bobAsks("submit?text=" + URLEncoder.encode("Hotel 310.00", "UTF-8"));

        Activity screen = appMessages(main);
        assertTrue(FromStart.until(() -> adapter(screen).getMessageList().size() == 2));
        // tapped as soon as it showed (before its row had the app's name, the screen was titled "null")
        android.widget.TextView title = screen.findViewById(R.id.common_title_tv);
        assertTrue(title.getText().toString(), FromStart.until(() -> "Expense Claims".equals(title.getText().toString())));
        long first = adapter(screen).getMessageList().get(0).seq, second = adapter(screen).getMessageList().get(1).seq;
        assertNotNull(FromStart.withText(row(screen, first), "Bob Li: Taxi 42.00"));
        assertEquals(11, status(screen, first));

        // Alice approves the taxi: the app answers, the row shows it and the server is told
        row(screen, first).findViewById(R.id.appmsg_btn1).performClick();
        assertTrue(FromStart.until(() -> status(screen, first) == 1));
        assertNotNull(FromStart.withText(row(screen, first), "Approved"));
        assertTrue(FromStart.until(() -> Integer.valueOf(1).equals(Messages.oaStateOf(first))));

        // Bob withdraws the hotel (the approved taxi no more): the change comes on Alice's stream to the open screen
        assertEquals(-1, bobAsks("withdraw?id=" + taxi));
        assertEquals(3, bobAsks("withdraw?id=" + hotel));
        assertTrue(FromStart.until(() -> status(screen, second) == 3));
        assertNotNull(FromStart.withText(row(screen, second), "Withdrawn"));
        // she comes back to the screen
        screen.finish();
        Activity again = appMessages(main);
        assertTrue(FromStart.until(() -> status(again, second) == 3));
        assertNotNull(FromStart.withText(row(again, second), "Withdrawn"));
        assertEquals(1, status(again, first));

        // a new process keeps no app info: the conversation opened again (as from its notification)
        // shows the input bar once the app's info (all may use it, sending allowed) has come
        again.finish();
        java.lang.reflect.Field kept = AppInfoManager.class.getDeclaredField("appInfos");
        kept.setAccessible(true);
        kept.set(AppInfoManager.getInstance(), new android.util.SparseArray<AppInfo>());
        Activity fresh = Robolectric.buildActivity(AppMsgListActivity.class, again.getIntent()).setup().visible().get();
        assertTrue("the input bar shows", FromStart.until(() -> fresh.findViewById(R.id.common_bottom_bar).getVisibility() == View.VISIBLE));
    }
}
