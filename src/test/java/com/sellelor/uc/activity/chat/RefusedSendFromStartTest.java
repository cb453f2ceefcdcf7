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
 * The server refusing a send, from the start: Bob removes Alice from one of his groups and ends another
 * as she answers in each; the server refuses her texts (not a member, 10450; the group ended, 10243),
 * Bob never gets them, her rows show them failed with resend, and the app tells her why.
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
    public void textsToAGroupAliceWasRemovedFromAndToAnEndedGroupAreRefused() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);

        // Bob removes Alice while she answers
        int launch = group("Launch", "launch at noon?");
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "launch at noon?").get();
        JSONObject kicked = bob.call("/uccserver/uccapi/group/kick", new JSONObject().put("group_id", launch)
                .put("data", new JSONObject().put("member_ids", new JSONArray().put(1001))));
        assertEquals(kicked.toString(), 0, kicked.getInt("code"));
        refused(room, "noon is fine", R.string.chat_group_me_quit_notice);

        // Bob ends another group while she answers
        int party = group("Party", "cake at four?");
        ChatRoomActivity other = ChatFromStartTest.openChat(main, "cake at four?").get();
        JSONObject ended = bob.call("/uccserver/uccapi/group/end", new JSONObject().put("group_id", party));
        assertEquals(ended.toString(), 0, ended.getInt("code"));
        refused(other, "yes please", R.string.chatoption_group_already_end);
    }

    /** A group of Bob's with Alice and Dave, where Bob says the text; its id. */
    private int group(String name, String text) throws Exception {
        JSONObject made = bob.call("/uccserver/uccapi/group/create", new JSONObject().put("group_name", name)
                .put("data", new JSONObject().put("member", new JSONArray().put(1001).put(1004))));
        assertEquals(made.toString(), 0, made.getInt("code"));
        int group = made.getJSONArray("data").getJSONObject(0).getInt("group_id");
        bob.send(Constants.chatDiscussionType, group, new TextContent((byte) TextContentType.PlainText.getValue(), text));
        return group;
    }

    /** Alice sends the text in the chat: the app tells her why it was refused, its row shows it failed, Bob never gets it. */
    private void refused(ChatRoomActivity room, String text, int why) throws Exception {
        ListView list = room.findViewById(R.id.chat_room_list_view);
        ChatRoomAdapter rows = (ChatRoomAdapter) list.getAdapter();
        ((EditText) room.findViewById(R.id.chat_text_tv)).setText(text);
        room.findViewById(R.id.common_send_btn).performClick();
        String told = room.getString(why);
        assertTrue("the app tells her: " + told, FromStart.until(() -> ShadowToast.showedToast(told)));
        assertTrue(FromStart.until(() -> MessageMenuFromStartTest.row(rows, text) != null && !MessageMenuFromStartTest.row(rows, text).isSending()));
        Message refused = MessageMenuFromStartTest.row(rows, text);
        assertEquals("not sent", 0, refused.state);
        assertEquals("its row offers resend", View.VISIBLE,
                rows.getView(rows.getPosition(refused), null, list).findViewById(R.id.chat_resend_btn).getVisibility());
        assertNull("Bob never gets it", bob.await(m -> ChatFromStartTest.isText(m, text), 1000));
    }
}
