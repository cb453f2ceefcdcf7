/*
 * Static helpers that produce what the client sends over the message queue: acknowledgements,
 * heartbeats, presence updates and chat messages. The ack, heartbeat and presence helpers fill a
 * UcMessageHead and UcMessageBody directly, and the heartbeat and presence helpers also serialise
 * them with ThriftSerializer. buildChatMessage instead dispatches on the content's class to one of
 * the per-content IMessageBuilder singletons, or reuses the text builder for forwarded bundles and
 * shared links. getPri, getControlPri and getChannelPri turn boolean flags into the bit masks
 * those builders store in the header.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;
import com.sellelor.uc.thrift.AckRead;
import com.sellelor.uc.thrift.AckReceived;
import com.sellelor.uc.thrift.AckSent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChannelPriType;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ControlPriType;
import com.sellelor.uc.thrift.DeviceType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.MessagePing;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PingMessageID;
import com.sellelor.uc.thrift.PingMessageType;
import com.sellelor.uc.thrift.PresenceMessageID;
import com.sellelor.uc.thrift.PresenceMessageType;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

/**
 * IM消息, 信令消息构造 Helper 类
 * for IM
 */
public class MessageBuilder
{
    private static final String TAG = MessageBuilder.class.getSimpleName();

    /* 生成ack TCP消息(不需要回复的消息) */
    public static UcMessageBody buildAckBody (Message originalMsg, AckMessageID ackType)
    {
        UcMessageBody body = new UcMessageBody();
        if (ackType == AckMessageID.AckRead)
        {
            body.ackRead = new AckRead(originalMsg.id, originalMsg.seq);
            body.setAckReadIsSet(true);
        }
        else if (ackType == AckMessageID.AckReceived)
        {
            body.ackReceived = new AckReceived(originalMsg.id, originalMsg.seq);
            body.setAckReadIsSet(true);
        }
        else if (ackType == AckMessageID.AckSent)
        {
            body.ackSent = new AckSent(originalMsg.id, originalMsg.seq, originalMsg.conversation);
            body.setAckSentIsSet(true);
        }
        return body;
    }

    /* 生成ack TCP消息(不需要回复的消息) */
    public static UcMessageBody buildAckBody (MessageAck ack, AckMessageID ackType)
    {
        // Here AckRead fills the ackRead field and AckReceived the ackReceived field from the MessageAck.
        UcMessageBody body = new UcMessageBody();
        // Same mapping as the Message-based overload, except that the id, seq and conversation
        // come from a MessageAck record instead of a received Message.
        if (ackType == AckMessageID.AckRead)
        {
            body.ackRead = new AckRead(ack.msgId, ack.seq);
            body.setAckReadIsSet(true);
        }
        else if (ackType == AckMessageID.AckReceived)
        {
            body.ackReceived = new AckReceived(ack.msgId, ack.seq);
            body.setAckReceivedIsSet(true);
        }
        else if (ackType == AckMessageID.AckSent)
        {
            body.ackSent = new AckSent(ack.msgId, ack.seq, ack.conversation);
            body.setAckSentIsSet(true);
        }
        return body;
    }

    /**
     * Header for acknowledging a received message. It keeps the original id, seq, timestamp,
     * conversation and pri, switches the app id to AppAck and the protocol id to the ack type, and
     * sends from the current user.
     */
    public static UcMessageHead buildAckHead (Message originalMsg, AckMessageID ackType)
    {
        UcMessageHead head = new UcMessageHead();
        head.version = 0x0100;
        head.id = originalMsg.id;
        head.seq = originalMsg.seq;
        head.appid = (short) AppId.AppAck.getValue();
        head.pri = originalMsg.pri;
        head.protocoltype = (byte) AckMessageType.DefaultType.getValue();
        head.protocolid = (short) ackType.getValue();
        // Tests the group_type bit copied from the original pri, which is the same bit that getPri
        // sets when its isGroup argument is true.
        if ((head.pri & PriType.group_type.getValue()) != 0)
        {
            head.to = new JID(originalMsg.to.userID, originalMsg.to.siteID, 0); // 群消息离线接收方也是群, 不是发送方
        }
        else
        {
            head.to = new JID(originalMsg.from.userID, originalMsg.from.siteID, 0); // 单聊消息回执发给发送方
        }
        head.from = MessageParserUtil.getCurrentUserJID();
        head.timestamp = originalMsg.timestamp;
        head.conversation = originalMsg.conversation;
        // Id and conversation were assigned as public fields, so their is-set flags are raised
        // explicitly here.
        head.setIdIsSet(true);
        head.setConversationIsSet(true);
        return head;
    }

    /**
     * Variant for acks built from a MessageAck record. It always addresses the server JID and uses
     * a fixed pri of 1 instead of copying the original message's flags.
     */
    public static UcMessageHead buildAckHead (MessageAck ack, AckMessageID ackType)
    {
        UcMessageHead head = new UcMessageHead();
        head.version = 0x0100;
        head.id = ack.msgId;
        head.seq = ack.seq;
        head.appid = (short) AppId.AppAck.getValue();
        head.pri = 1;
        head.protocoltype = (byte) AckMessageType.DefaultType.getValue();
        head.protocolid = (short) ackType.getValue();
        head.to = MessageParserUtil.getUccServerJID();
        head.from = MessageParserUtil.getCurrentUserJID();
        head.timestamp = ack.timestamp;
        head.conversation = ack.conversation;
        head.setIdIsSet(true);
        head.setConversationIsSet(true);
        return head;
    }

    /**
     * Serialises a ping sent from the current user to the server. The message id is the current
     * time in seconds, the timestamp is the millisecond clock, and the conversation is marked
     * unset.
     */
    public static byte[] buildHeatbeatMsg ()
    {
        UcMessageHead head = new UcMessageHead();
        head.from = MessageParserUtil.getCurrentUserJID();
        head.to = MessageParserUtil.getUccServerJID();
        head.id = DateUtil.getCurrentTimeSeconds();
        head.setIdIsSet(true);
        head.setConversationIsSet(false);
        head.appid = (short) AppId.AppHeartbeat.getValue();
        head.pri = 1;
        head.protocoltype = (byte) PingMessageType.DefaultType.getValue();
        head.protocolid = (short) PingMessageID.DefaultId.getValue();
        head.version = 0x0100;
        head.timestamp = System.currentTimeMillis();
        UcMessageBody body = new UcMessageBody();
        body.ping = new MessagePing(300, DeviceType.Android);
        body.setPingIsSet(true);
        return ThriftSerializer.serializeMessage(head, body);
    }

    /**
     * Serialises a presence update with the given status and show text, sent from the current user
     * to the server with seq 0 and with neither id nor conversation marked set.
     */
    public static byte[] buildStatusMsg (PresenceType status, String show)
    {
        UcMessageHead head = new UcMessageHead();
        UcMessageBody body = new UcMessageBody();

        MessagePresence presence = new MessagePresence();
        presence.pri = 1;

        presence.show = show;
        presence.status = status;
        presence.deviceType = DeviceType.Android;
        body.presence = presence;
        body.setPresenceIsSet(true);

        head.from = MessageParserUtil.getCurrentUserJID();
        head.to = MessageParserUtil.getUccServerJID();
        head.seq = 0;
        head.appid = (short) AppId.AppPresence.getValue();
        head.protocoltype = (byte) PresenceMessageType.DefaultType.getValue();
        head.protocolid = (short) PresenceMessageID.DefaultId.getValue();
        head.pri = 1;
        head.timestamp = System.currentTimeMillis();
        head.version = 0x0100;
        head.setIdIsSet(false);
        head.setConversationIsSet(false);
        return ThriftSerializer.serializeMessage(head, body);
    }

    /**
     * Picks a builder from the content's runtime class. DocumentContent and SummaryCreateContent
     * both go to DocumentMessageBuilder, which converts between them for each chat kind. Content
     * that matches no branch, null included, is logged and yields null.
     */
    public static Message buildChatMessage (final ChatSession chatSession, Object content)
    {
        IMessageBuilder builder = null;
        if (content instanceof TextContent)
        {
            builder = TextMessageBuilder.getInstance();
        }
        else if (content instanceof MediaContent)
        {
            builder = MediaMessageBuilder.getInstance();
        }
        else if (content instanceof DocumentContent)
        {
            builder = DocumentMessageBuilder.getInstance();
        }
        else if (content instanceof SummaryCreateContent)
        {
            builder = DocumentMessageBuilder.getInstance();
        }
        else if (content instanceof CodeCreateContent)
        {
            builder = CodeMessageBuilder.getInstance();
        }

        else if (content instanceof MessageForwardContent)
        {
            // A bundle of forwarded messages (multi-select's merged forward) goes as a text to the
            // same chat would, under the chat kind's MessageForward id.
            Message msg = TextMessageBuilder.getInstance().build(chatSession, new TextContent());
            // A null from the text builder is returned as-is.
            if (msg != null)
            {
                // The text builder has already set protocolType from the session, so only the id
                // is swapped: NormalChat takes ChatMessageId, DiscussionChat takes GroupMessageId,
                // and any other type falls to ClusterMessageId. The empty TextContent placeholder
                // is then replaced by the real content.
                msg.protocolId = (short) (msg.protocolType == ChatMessageType.NormalChat.getValue() ? ChatMessageId.MessageForward.getValue()
                        : msg.protocolType == ChatMessageType.DiscussionChat.getValue() ? GroupMessageId.MessageForward.getValue()
                        : ClusterMessageId.MessageForward.getValue());
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.MESSAGE_FORWARD.getThriftFieldId();
            }
            return msg;
        }
        else if (content instanceof LinkShareContent)
        {
            // A shared link goes as a text to the same chat would, under the chat kind's
            // LinkShareContent id.
            Message msg = TextMessageBuilder.getInstance().build(chatSession, new TextContent());
            if (msg != null)
            {
                // Same protocol-type-to-id mapping as the forward branch, here with the
                // LinkShareContent ids and the LINK_SHARE body field.
                msg.protocolId = (short) (msg.protocolType == ChatMessageType.NormalChat.getValue() ? ChatMessageId.LinkShareContent.getValue()
                        : msg.protocolType == ChatMessageType.DiscussionChat.getValue() ? GroupMessageId.LinkShareContent.getValue()
                        : ClusterMessageId.LinkShareContent.getValue());
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.LINK_SHARE.getThriftFieldId();
            }
            return msg;
        }

        if (builder != null)
        {
            return builder.build(chatSession, content);
        }
        else
        {
            LogUtil.w(TAG, "buildChatMessage->Unknown Content type : %s", content);
            return null;
        }
    }

    /**
     * 根据消息属性组合pri标志位
     */
    public static byte getPri (boolean isThrift, boolean isMime, boolean isAudio, boolean isControl, boolean isGroup)
    {
        // Each true flag ORs its PriType bit into the mask, so the flags combine independently;
        // for example, isThrift and isGroup alone give thrift_type | group_type. The result is
        // narrowed to a byte.
        int pri = 0x00;
        if (isThrift)
        {
            pri |= PriType.thrift_type.getValue();
        }

        if (isMime)
        {
            pri |= PriType.mime_type.getValue();
        }

        if (isAudio)
        {
            pri |= PriType.audio_type.getValue();
        }

        if (isControl)
        {
            pri |= PriType.control_type.getValue();
        }

        if (isGroup)
        {
            pri |= PriType.group_type.getValue();
        }
        return (byte) pri;
    }

    /**
     * 根据控制属性组合controlPri标志位
     */
    public static byte getControlPri (boolean isUnreadCount, boolean isSave, boolean isWebPushSend,
                                      boolean isWebPushCount)
    {
        // Same OR-combination for the control flags, where isSave maps to the display_type bit.
        // The code, document and media builders pass all four flags as true.
        int controlPri = 0x00;
        if (isUnreadCount)
        {
            controlPri |= ControlPriType.unread_count_type.getValue();
        }
        if (isSave)
        {
            controlPri |= ControlPriType.display_type.getValue();
        }
        if (isWebPushSend)
        {
            controlPri |= ControlPriType.webpush_send_type.getValue();
        }
        if (isWebPushCount)
        {
            controlPri |= ControlPriType.webpush_count_type.getValue();
        }
        return (byte) controlPri;
    }

    /**
     * 设置mq消息通道优先级
     */
    public static short getChannelPri (boolean isCommonChatMsg, boolean isConfChatMsg, boolean isConfSummaryMsg,
                                       boolean isConfPartMsg, boolean isConfControlMsg)
    {
        // Each flag selects one channel bit. The builders here pass a single true, so one channel
        // is set: channel0 for ordinary chats and channel1 for meeting chats.
        int channelPri = 0x00;
        if (isCommonChatMsg)
        {
            channelPri |= ChannelPriType.channel0.getValue(); // 普通聊天消息
        }
        if (isConfChatMsg)
        {
            channelPri |= ChannelPriType.channel1.getValue(); // 会议聊天消息
        }
        if (isConfSummaryMsg)
        {
            channelPri |= ChannelPriType.channel2.getValue(); // 会议摘要消息
        }
        if (isConfPartMsg)
        {
            channelPri |= ChannelPriType.channel3.getValue(); // 会议与会人消息
        }
        if (isConfControlMsg)
        {
            channelPri |= ChannelPriType.channel4.getValue(); // 会议控制消息
        }
        return (byte) channelPri;
    }
}
