package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessageForwardContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;


/** Job 6, from the start: Bob forwards two of his messages as one bundle; Alice opens it by a tap on its bubble and reads their texts. */
@RunWith(RobolectricTestRunner.class)
public class ForwardedBundleFromStartTest {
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
    public void aliceOpensBobsBundleAndReadsItsTexts() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        Message first = bob.sendText(1001, "the build is green");
        Message second = bob.sendText(1001, "release at five");
        MessageForwardContent bundle = new MessageForwardContent();
        bundle.setTitle("Bob's notes");
        bundle.setDescribe("Bob: the build is green\nBob: release at five");
        bundle.setSeqList(Arrays.asList(first.seq, second.seq));
        bundle.setSrcFrom(bob.jid());
        bundle.setSrcTo(new com.sellelor.uc.thrift.JID(1001, bob.info.siteId, 0));
        bob.send(Constants.chatNormalType, 1001, bundle);

        ChatRoomActivity room = ChatFromStartTest.openChat(main, "").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue("the bundle shows in the chat", FromStart.until(() -> bundleRow(rows) != null));
        MediaFromStartTest.tapBubble(room, bundleRow(rows), false); // where the chat draws it
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals(ChatMultiMessageActivity.class.getName(), open.getComponent().getClassName());
        ChatMultiMessageActivity shown = Robolectric.buildActivity(ChatMultiMessageActivity.class, open).setup().visible().get();
        assertEquals("Bob's notes", ((TextView) shown.findViewById(R.id.common_chat_title_tv)).getText().toString());
        ListView list = shown.findViewById(R.id.chat_room_list_view);
        assertTrue("its two messages load", FromStart.until(() -> texts(list).size() == 2));
        assertEquals(Arrays.asList("the build is green", "release at five"), texts(list));
    }

    private static Message bundleRow(ChatRoomAdapter rows) {
        for (int p = 0; p < rows.getCount(); p++) {
            if (rows.getItem(p).getContent() instanceof MessageForwardContent) {
                return rows.getItem(p);
            }
        }
        return null;
    }

    /** The texts the list's rows show. */
    private static java.util.List<String> texts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (adapter.getItem(p) instanceof Message) {
                TextView text = adapter.getView(p, null, list).findViewById(R.id.chat_msg_content_tv);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }
}
