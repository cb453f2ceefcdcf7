/*
 * Turns a ChatSession and an already-built code-creation payload into an outgoing Message. It
 * fills the header fields shared by every chat kind, then picks the protocol type, protocol id and
 * priority by matching the session's chatType against three constants, and attaches the content
 * unchanged. The single instance is created lazily and reached through getInstance.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class CodeMessageBuilder implements IMessageBuilder
{
    private static final String TAG = "CodeMessageBuilder";

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialisation runs once even across threads.
     */
    private static class InstanceHolder
    {
        private static final CodeMessageBuilder instance = new CodeMessageBuilder();
    }

    public static CodeMessageBuilder getInstance ()
    {
        return InstanceHolder.instance;
    }

    @Override
    public Message build (ChatSession chatSession, Object content)
    {
        Message msg = new Message();
        msg.id = DateUtil.generateMsgId();
        msg.timestamp = System.currentTimeMillis();
        // The high 16 bits of chatType become the app id; for example, a chatType of 0x00030001
        // shifted right by 16 gives 3.
        msg.appId = (short) (chatSession.chatType >> 16);
        msg.from = chatSession.localJid;
        msg.to = chatSession.toJid;
        msg.conversation = chatSession.conversation;
        msg.version = 0x0100;
        msg.state = 0;
        msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        if (chatSession.chatType == Constants.chatNormalType)
        {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolId = (short) ChatMessageId.CodeCreate.getValue();
            msg.pri = MessageBuilder.getPri(true, false, false, false, false);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatGroupType)
        {
            msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            msg.protocolId = (short) GroupMessageId.CodeCreate.getValue();
            // Multi-party branches pass true as the last getPri argument, setting the group_type
            // bit that buildAckHead later reads to address receipts to the group.
            msg.pri = MessageBuilder.getPri(true, false, false, false, true);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatDiscussionType)
        {
            msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
            msg.protocolId = (short) ClusterMessageId.CodeCreate.getValue();
            msg.pri = MessageBuilder.getPri(true, false, false, false, true);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }
        // If chatType matches none of the three constants, the message comes back with only the
        // shared header fields set and no content.
        return msg;
    }
}
