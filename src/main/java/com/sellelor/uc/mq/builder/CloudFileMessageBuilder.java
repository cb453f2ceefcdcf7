/*
 * Builds an outgoing cloud-file message for a chat session, copying sender, receiver and
 * conversation from the session and choosing protocol type, protocol id and priority flags by the
 * session's chat type. The builder is a lazily created singleton reached through getInstance.
 * Callers may pass a protocol id as the first extra argument; otherwise each chat-type branch
 * falls back to its own CloudFileCreate id. Content is stored as given, always under the
 * CLOUD_FILE body field.
 */
package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class CloudFileMessageBuilder implements MessageBuilder
{
    /**
     * Holder class: INSTANCE is created the first time getInstance touches it, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder
    {
        private static CloudFileMessageBuilder INSTANCE = new CloudFileMessageBuilder();
    }

    public static CloudFileMessageBuilder getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Message build(ChatSession session, Object content, Object... extra)
    {
        Message msg = new Message();

        msg.id = TimeUtil.currentTimeSeconds();
        msg.timestamp = System.currentTimeMillis();
        // The upper 16 bits of chatType become the app id; for example chatType 0x00030001 shifted
        // right by 16 gives 3, and the cast to short keeps the low 16 bits of that result.
        msg.appId = (short) (session.chatType >> 16);
        msg.from = session.localJid;
        msg.to = session.toJid;
        msg.conversation = session.conversation;
        msg.version = 256;
        msg.state = 0;
        msg.controlPri = MessageFactory.toControlPri(true, true, true, true);
        msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);

        // Only an Integer first extra argument is used; anything else, a null array or an empty
        // one leaves protocolId at its default so the branch below picks the id. The short cast
        // keeps the low 16 bits, so 70000 becomes 4464.
        if (extra != null && extra.length > 0 && extra[0] instanceof Integer)
            msg.protocolId = (short) (((Integer) extra[0]).intValue());

        // A chat type matched by none of the four branches returns a message with only the shared
        // fields above set.
        if (session.chatType == Constants.chatNormalType)
        {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, false });

            // Zero or negative, including the unset default, means no caller id was given.
            if (msg.protocolId <= 0)
                msg.protocolId = (short) ChatMessageId.CloudFileCreate.getValue();

            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        }
        else if (session.chatType == Constants.chatDiscussionType)
        {
            msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();

            if (msg.protocolId <= 0)
                msg.protocolId = (short) GroupMessageId.CloudFileCreate.getValue();

            boolean[] flags = {true, false, false, false, true};
            msg.pri = MessageFactory.toPri(flags);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        }
        else if (session.chatType == Constants.chatGroupType)
        {
            msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();

            if (msg.protocolId <= 0)
                msg.protocolId = (short) ClusterMessageId.CloudFileCreate.getValue();

            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        }
        else if (session.chatType == Constants.chatCloudFileType)
        {
            msg.protocolType = (byte) ChatMessageType.CloudFileChat.getValue();

            if (msg.protocolId <= 0)
                msg.protocolId = (short) CloudFileMessageId.CloudFileCreate.getValue();

            msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        }

        return msg;
    }

}
