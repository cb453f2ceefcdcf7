/*
 * Builds an outgoing emoji message, accepting only EmojiContent and choosing protocol type,
 * protocol id, priority and channel flags by the session's chat type. Normal, discussion, group
 * and cloud-file sessions carry the emoji directly under the EMOJI body field, each with its own
 * EmojiContent id enum. A session whose chatType equals Constants.meetingAppId instead wraps the
 * emoji in a ConfChatContent under CONF_CHAT. Non-emoji content is logged and returns null; an
 * unmatched chat type is logged but still returns a message holding only the shared fields.
 */
package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 表情消息构建器
 */
public class EmojiMessageBuilder implements MessageBuilder
{
    private static final String TAG = "EmojiMessageBuilder";

    private static class InstanceHolder
    {
        private static final EmojiMessageBuilder INSTANCE = new EmojiMessageBuilder();
    }

    public static EmojiMessageBuilder getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Message build(ChatSession session, Object content, Object... extra)
    {
        // The type check guards the cast; null content also fails it and leads to the null return
        // at the end.
        if (content instanceof EmojiContent)
        {
            EmojiContent emojiContent = (EmojiContent) content;
            Message msg = new Message();

            // 基础属性
            msg.id = TimeUtil.currentTimeSeconds();
            msg.timestamp = System.currentTimeMillis();
            msg.appId = (short) (session.chatType >> 16);
            msg.from = session.localJid;
            msg.to = session.toJid;
            msg.conversation = session.conversation;
            msg.version = 256;
            msg.state = 0;
            // channelPri is set inside each branch: four branches use the same flags and the
            // meeting branch a different set.
            msg.controlPri = MessageFactory.toControlPri(true, true, true, true);

            if (session.chatType == Constants.chatNormalType)
            {
                msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolId = (short) ChatMessageId.EmojiContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, false });
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = emojiContent;
                msg.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            }
            else if (session.chatType == Constants.chatDiscussionType)
            {
                msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
                msg.protocolId = (short) GroupMessageId.EmojiContent.getValue();
                // Discussion, group, cloud-file and meeting sessions set the last priority flag;
                // only normal chats leave it false.
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = emojiContent;
                msg.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            }
            else if (session.chatType == Constants.chatGroupType)
            {
                msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
                msg.protocolId = (short) ClusterMessageId.EmojiContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = emojiContent;
                msg.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            }
            else if (session.chatType == Constants.chatCloudFileType)
            {
                msg.protocolType = (byte) ChatMessageType.CloudFileChat.getValue();
                msg.protocolId = (short) CloudFileMessageId.EmojiContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = emojiContent;
                msg.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            }
            else if (session.chatType == Constants.meetingAppId)
            {
                msg.protocolType = (byte) ConfMessageType.ConfChatMsg.getValue();
                msg.protocolId = (short) ConfChatMessageId.EmojiMsg.getValue();
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, true });
                // The first channel flag is false and the second true here, the reverse of every
                // other branch.
                msg.channelPri = MessageFactory.toChannelPri(false, true, false, false, false);

                // The conference id comes from the session through the ConfChatContent constructor
                // and the event id from session.getIntSessionId; setEmojiIsSet marks the emoji
                // field as present for Thrift serialisation.
                ConfChatContent confChatContent = new ConfChatContent(session.confId);
                confChatContent.setEmoji(emojiContent);
                confChatContent.setEmojiIsSet(true);
                confChatContent.setEventId(session.getIntSessionId());
                msg.content = confChatContent;
                msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
            }
            else
            {
                // Reached for any chat type not listed; msg is still returned below with protocol
                // fields and content unset.
                LogUtil.warn(TAG, "build->Invalid conversationType %d", session.chatType);
            }

            return msg;
        }
        else
        {
            LogUtil.warn(TAG, "build->Invalid media content: %s", content);
        }

        return null;
    }
}
