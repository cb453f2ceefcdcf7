package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import java.util.List;

/**
 * The flag bytes of a message head and the ack and status messages, for the builders of this
 * package. The work is done by mq.msgsender.MessageBuilder.
 * <ul>
 * <li>pri: thrift, mime, audio, control, group (PriType)</li>
 * <li>controlPri: unread count, save/display, web push send, web push count (ControlPriType)</li>
 * <li>channelPri: chat, conference chat, conference summary, conference member, conference control
 * (ChannelPriType)</li>
 * </ul>
 * A flag missing at the end of the list counts as false.
 */
public class MessageFactory
{
    private static boolean at(boolean[] flags, int index)
    {
        return flags != null && index < flags.length && flags[index];
    }

    public static byte toPri(boolean... flags)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.getPri(at(flags, 0), at(flags, 1), at(flags, 2), at(flags, 3), at(flags, 4));
    }

    public static byte toControlPri(boolean... flags)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.getControlPri(at(flags, 0), at(flags, 1), at(flags, 2), at(flags, 3));
    }

    public static short toChannelPri(boolean... flags)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.getChannelPri(at(flags, 0), at(flags, 1), at(flags, 2), at(flags, 3),
                at(flags, 4));
    }

    public static UcMessageBody buildAckBody(Message originalMsg, AckMessageID ackType)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildAckBody(originalMsg, ackType);
    }

    public static UcMessageBody buildAckBody(MessageAck ack, AckMessageID ackType)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildAckBody(ack, ackType);
    }

    public static UcMessageHead buildAckHead(Message originalMsg, AckMessageID ackType)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildAckHead(originalMsg, ackType);
    }

    public static UcMessageHead buildAckHead(MessageAck ack, AckMessageID ackType)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildAckHead(ack, ackType);
    }

    /** Head and body bytes of a presence message. */
    public static byte[] buildStatusMsg(PresenceType status, String show)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildStatusMsg(status, show);
    }

    /** The mentioned users of a group message's head: the chat passes them as JIDs (ChatActionBar.createAtUserList) */
    @SuppressWarnings("unchecked")
    public static List<JID> toUserJIDs(List<?> users)
    {
        return (List<JID>) users;
    }

    public static Message buildChatMessage(ChatSession session, Object content)
    {
        return com.sellelor.uc.mq.msgsender.MessageBuilder.buildChatMessage(session, content);
    }
}
