/*
 * Turns a TextContent and a ChatSession into an outgoing Message. Fields common to every chat type
 * are filled first: a new id, the timestamp, the app id, sender, receiver, conversation, version
 * and state. Protocol type, protocol id, priority flags and content are then set according to the
 * session's chatType. A single instance, created lazily by the holder class, is reached through
 * getInstance. Input that is not a TextContent gives null.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class TextMessageBuilder implements IMessageBuilder {
    private static final String TAG = "TextMessageBuilder";

    public static TextMessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object contentObj) {
        Message msg = null;
        // A null contentObj also fails this instanceof check, so it falls through to the warning
        // and null is returned.
        if (contentObj instanceof TextContent) {
            TextContent content = (TextContent) contentObj;
            msg = new Message();

            msg.id = DateUtil.generateMsgId();
            msg.timestamp = System.currentTimeMillis();
            // The app id is the upper 16 bits of chatType, for example 0x00030001 >> 16 = 3; the
            // short cast keeps the low 16 bits of the shifted value.
            msg.appId = (short) (chatSession.chatType >> 16);
            msg.from = chatSession.localJid;
            msg.to = chatSession.toJid;
            msg.conversation = chatSession.conversation;
            msg.version = 256;
            msg.state = 0;
            msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);

            // Each branch compares chatType with one constant for an exact match; only the first
            // match runs.
            if (chatSession.chatType == Constants.chatNormalType) {
                msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolId = (short) ChatMessageId.TextContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, false);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = content;
                // contentFieldId records which UcMessageBody field holds the content, so the
                // content can later be put in the right slot of the body.
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
            } else if (chatSession.chatType == Constants.chatGroupType) {
                msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
                msg.protocolId = (short) GroupMessageId.TextContent.getValue();
                // Group, discussion and meeting messages set the fifth priority flag, which normal
                // chat leaves false.
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
            } else if (chatSession.chatType == Constants.chatDiscussionType) {
                msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
                msg.protocolId = (short) ClusterMessageId.TextContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
            } else if (chatSession.chatType == Constants.meetingAppId) {
                msg.protocolType = (byte) ConfMessageType.ConfChatMsg.getValue();
                msg.protocolId = (short) ConfChatMessageId.TextType.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                // Meeting text uses the second channel flag, while the other three types use the
                // first.
                msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
                // Meeting text is not sent bare: it is wrapped in a ConfChatContent built from
                // confId, with the session's int id as event id, and is filed under CONF_CHAT.
                ConfChatContent confContent = new ConfChatContent(chatSession.confId);
                confContent.setText(content);
                confContent.setEventId(chatSession.getIntSessionId());
                msg.content = confContent;
                msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
            } else {
                // The non-null message is still returned here, with the common fields filled but
                // no protocol, priority or content.
                LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.chatType);
            }
        } else {
            LogUtil.w(TAG, "build->Invalid media content: %s", contentObj);
        }
        return msg;
    }

    /**
     * The JVM initializes this class once, on the first getInstance call, so the instance is
     * created only when first needed.
     */
    private static class InstanceHolder {
        private static final TextMessageBuilder instance = new TextMessageBuilder();
    }
}
