/*
 * Builds an outgoing code-snippet message for a chat session, filling the shared routing and
 * priority fields from the session and then picking protocol type, protocol id, priority flags and
 * body field by chat type. It handles only normal, discussion and group sessions and ignores the
 * extra arguments. The content object is passed through unchanged under the CODE_CREATE field.
 */
package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class CodeMessageBuilder implements MessageBuilder
{

    /**
     * Lazy singleton holder; the final INSTANCE is created on the first getInstance call.
     */
    private static class InstanceHolder
    {
        private static final CodeMessageBuilder INSTANCE = new CodeMessageBuilder();
    }

    public static CodeMessageBuilder getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Message build(ChatSession session, Object content, Object... extra)
    {
        Message msg = new Message();

        msg.id = TimeUtil.currentTimeSeconds();
        msg.timestamp = System.currentTimeMillis();
        msg.appId = (short) (session.chatType >> 16);
        msg.from = session.localJid;
        msg.to = session.toJid;
        msg.conversation = session.conversation;
        msg.version = 256;
        msg.state = 0;
        msg.controlPri = MessageFactory.toControlPri(true, true, true, true);
        msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);

        // Each branch takes its CodeCreate id from a different enum per chat type; any other chat
        // type, for example a cloud-file session, gets a message whose protocol type, id, priority
        // and content stay unset.
        if (session.chatType == Constants.chatNormalType)
        {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolId = (short) ChatMessageId.CodeCreate.getValue();

            // Normal chats differ from discussion and group chats only in the last priority flag,
            // which is false here and true in the other two branches.
            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, false });
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }
        else if (session.chatType == Constants.chatDiscussionType)
        {
            msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            msg.protocolId = (short) GroupMessageId.CodeCreate.getValue();

            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();

        }
        else if (session.chatType == Constants.chatGroupType)
        {
            msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
            msg.protocolId = (short) ClusterMessageId.CodeCreate.getValue();

            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }

        return msg;
    }

}
