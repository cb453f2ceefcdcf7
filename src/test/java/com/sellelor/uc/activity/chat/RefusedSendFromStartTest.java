package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server refusing a send, from the start: Bob removes Alice from his group as she answers in it;
 * the server refuses her text (not a member, 10450), Bob never gets it, her row shows it failed, and the
 * app tells her she is out of the group.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusedSendFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
    }

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    @Test
    public void aTextToAGroupAliceWasRemovedFromIsRefused() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject made = bob.call("/uccserver/uccapi/group/create", new JSONObject().put("group_name", "Launch")
                .put("data", new JSONObject().put("member", new JSONArray().put(1001).put(1004))));
        assertEquals(made.toString(), 0, made.getInt("code"));
        int group = made.getJSONArray("data").getJSONObject(0).getInt("group_id");
        bob.send(Constants.chatDiscussionType, group, new TextContent((byte) TextContentType.PlainText.getValue(), "launch at noon?"));

        ChatRoomActivity room = ChatFromStartTest.openChat(main, "launch at noon?").get();
        ListView list = room.findViewById(R.id.chat_room_list_view);
        ChatRoomAdapter rows = (ChatRoomAdapter) list.getAdapter();

        // Bob removes Alice while she answers
        JSONObject kicked = bob.call("/uccserver/uccapi/group/kick", new JSONObject().put("group_id", group)
                .put("data", new JSONObject().put("member_ids", new JSONArray().put(1001))));
        assertEquals(kicked.toString(), 0, kicked.getInt("code"));
        EditText input = room.findViewById(R.id.chat_text_tv);
        input.setText("noon is fine");
        room.findViewById(R.id.common_send_btn).performClick();

        String out = room.getString(R.string.chat_group_me_quit_notice);
        assertTrue("the app tells her she is out of the group", FromStart.until(() -> ShadowToast.showedToast(out)));
        assertTrue(FromStart.until(() -> row(rows, "noon is fine") != null && !row(rows, "noon is fine").isSending()));
        Message refused = row(rows, "noon is fine");
        assertEquals("not sent", 0, refused.state);
        assertEquals("its row offers resend", View.VISIBLE,
                rows.getView(rows.getPosition(refused), null, list).findViewById(R.id.chat_resend_btn).getVisibility());
        assertNull("Bob never gets it", bob.await(m -> ChatFromStartTest.isText(m, "noon is fine"), 1000));
    }

    private static Message row(ChatRoomAdapter rows, String text) {
        for (int p = 0; p < rows.getCount(); p++) {
            Message m = rows.getItem(p);
            if (m.getContent() instanceof TextContent && text.equals(((TextContent) m.getContent()).text)) {
                return m;
            }
        }
        return null;
    }
}
