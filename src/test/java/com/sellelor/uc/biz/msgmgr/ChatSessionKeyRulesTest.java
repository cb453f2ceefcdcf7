package com.sellelor.uc.biz.msgmgr;

import static org.junit.Assert.assertEquals;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat a message belongs to: a single chat is the peer's whichever way the message goes, a group
 * or discussion message is the group's; the conversation list reads the chat's kind back from the key.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionKeyRulesTest {

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = 7;
        me.siteId = 1;
        MyApplication.getInstance().setUser(me);
    }

    private static Message chat(ChatMessageType type, int from, int to) {
        Message m = new Message();
        m.appId = (short) AppId.AppChat.getValue();
        m.protocolType = (byte) type.getValue();
        m.from = new JID(from, 1, 0);
        m.to = new JID(to, 1, 0);
        return m;
    }

    @Test
    public void sentAndReceivedMessagesOfAChatShareItsKeyAndKind() {
        long single = Message.makeKey(Constants.chatNormalType, 42);
        assertEquals(single, chat(ChatMessageType.NormalChat, 7, 42).getChatSessionId());
        assertEquals(single, chat(ChatMessageType.NormalChat, 42, 7).getChatSessionId());

        Message group = chat(ChatMessageType.GroupChat, 42, 500);
        assertEquals(Message.makeKey(Constants.chatGroupType, 500), group.getChatSessionId());
        assertEquals(Message.makeKey(Constants.chatDiscussionType, 600), chat(ChatMessageType.DiscussionChat, 7, 600).getChatSessionId());

        assertEquals(Constants.chatNormalType, new SessionInfo(chat(ChatMessageType.NormalChat, 42, 7)).getSessionType());
        assertEquals(Constants.chatGroupType, new SessionInfo(group).getSessionType());
        assertEquals(500, new SessionInfo(group).getSessionId());
    }
}
