/*
 * Builds an outgoing media message for a ChatSession and, unlike the code and document builders,
 * also serves meeting chats. After checking that the content is a MediaContent, it fills the
 * shared header fields and derives an audio flag from the media type. It then selects the protocol
 * type, id, priority and channel for each chat kind. Meeting chats wrap the media in a
 * ConfChatContent keyed by the session's conference id and event id. The single instance is
 * created lazily.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class MediaMessageBuilder implements IMessageBuilder
{
    private static final String TAG = "MediaMessageBuilder";

    private static class InstanceHolder
    {
        private static final MediaMessageBuilder instance = new MediaMessageBuilder();
    }

    public static MediaMessageBuilder getInstance ()
    {
        return InstanceHolder.instance;
    }

    @Override
    public Message build (ChatSession chatSession, Object contentObj)
    {
        // Any other content type is rejected with a warning and a null return, and null itself is
        // rejected too because instanceof is false for null; buildChatMessage hands that null back
        // to its caller.
        if (!(contentObj instanceof MediaContent))
        {
            LogUtil.w(TAG, "build->Invalid media content: %s", contentObj);
            return null;
        }
        MediaContent content = (MediaContent) contentObj;
        Message msg = new Message();
        msg.id = DateUtil.generateMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.appId = (short) (chatSession.chatType >> 16);
        msg.from = chatSession.localJid;
        msg.to = chatSession.toJid;
        msg.conversation = chatSession.conversation;
        msg.version = 0x0100;
        msg.state = 0;
        msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        // The audio bit of pri comes from the media type. An audio clip in a group chat gets the
        // thrift, audio and group bits, while a non-audio clip gets only the thrift and group
        // bits.
        boolean isAudio = ChatMediaType.MediaTypeAudio.equals(content.getMedia_type());
        if (chatSession.chatType == Constants.chatNormalType)
        {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolId = (short) ChatMessageId.MediaContent.getValue();
            msg.pri = MessageBuilder.getPri(true, false, isAudio, false, false);
            msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatGroupType)
        {
            msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            msg.protocolId = (short) GroupMessageId.MediaContent.getValue();
            msg.pri = MessageBuilder.getPri(true, false, isAudio, false, true);
            msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatDiscussionType)
        {
            msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
            msg.protocolId = (short) ClusterMessageId.MediaContent.getValue();
            msg.pri = MessageBuilder.getPri(true, false, isAudio, false, true);
            msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
            msg.content = content;
            msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.meetingAppId)
        {
            msg.protocolType = (byte) ConfMessageType.ConfChatMsg.getValue();
            msg.protocolId = (short) ConfChatMessageId.MediaType.getValue();
            msg.pri = MessageBuilder.getPri(true, false, isAudio, false, true);
            // Meeting chats use the conference-chat channel bit instead of the common-chat bit
            // used by the other three branches.
            msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
            ConfChatContent confContent = new ConfChatContent(chatSession.confId);
            confContent.setMedia(content);
            confContent.setMediaIsSet(true);
            confContent.setEventId(chatSession.getIntSessionId());
            msg.content = confContent;
            msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
        }
        else
        {
            // An unrecognised chat type is only logged, and the message is still returned with its
            // header set but no protocol ids, priority, channel or content.
            LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.chatType);
        }
        return msg;
    }
}
