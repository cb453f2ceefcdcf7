package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

/**
 * Stateless builder shared through the holder idiom. The instance is created on the first
 * getInstance call.
 */
public class TextMessageBuilder implements MessageBuilder {

    public static TextMessageBuilder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Message build(ChatSession session, Object mediaContent, Object... optionalParams) {
        if (mediaContent instanceof TextContent) {
            TextContent content = (TextContent) mediaContent;
            Message msg = new Message();

            msg.id = DateUtil.generateMsgId();
            msg.seq = TimeUtil.createSeq();
            msg.timestamp = System.currentTimeMillis();
            // appId is the upper 16 bits of chatType, e.g. 0x00010002 gives 1.
            msg.appId = (short) (session.chatType >> 16);
            msg.from = session.localJid;
            msg.to = session.toJid;
            msg.conversation = session.conversation;
            msg.version = 256;
            msg.state = 0;
            msg.controlPri = MessageFactory.toControlPri(true, true, true, true);
            if (session.chatType == Constants.chatNormalType) {
                msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolId = (short) ChatMessageId.TextContent.getValue();
                // Only one-to-one chat clears the last control flag; every other chat type sets
                // it.
                msg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, false});
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
            } else if (session.chatType == Constants.chatDiscussionType) {
                msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
                msg.protocolId = (short) GroupMessageId.TextContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();

                // optionalParams[0] holds the mentioned users, as the chat passes them (JIDs). A
                // null or empty list leaves groupAtUsers unset.
                if (optionalParams.length > 0) {
                    List<Integer> toUserIds = (List<Integer>) optionalParams[0];
                    if (!ListUtil.isEmpty(toUserIds)) {
                        msg.groupAtUsers = MessageFactory.toUserJIDs(toUserIds);
                    }
                }
            } else if (session.chatType == Constants.chatGroupType) {
                msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
                msg.protocolId = (short) ClusterMessageId.TextContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();

                if (optionalParams.length > 0) {
                    List<Integer> toUserIds = (List<Integer>) optionalParams[0];
                    if (!ListUtil.isEmpty(toUserIds)) {
                        msg.groupAtUsers = MessageFactory.toUserJIDs(toUserIds);
                    }
                }
            } else if (session.chatType == Constants.chatCloudFileType) {
                msg.protocolType = (byte) ChatMessageType.CloudFileChat.getValue();
                msg.protocolId = (short) CloudFileMessageId.TextContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = content;
                msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();

                if (optionalParams.length > 0) {
                    List<Integer> toUserIds = (List<Integer>) optionalParams[0];
                    if (!ListUtil.isEmpty(toUserIds)) {
                        msg.groupAtUsers = MessageFactory.toUserJIDs(toUserIds);
                    }
                }
            } else if (session.chatType == Constants.meetingAppId) {
                msg.protocolType = (byte) ConfMessageType.ConfChatMsg.getValue();
                msg.protocolId = (short) ConfChatMessageId.TextType.getValue();
                msg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
                // Meetings set the second channel flag instead of the first.
                msg.channelPri = MessageFactory.toChannelPri(false, true, false, false, false);
                // Unlike the other branches, meeting text is wrapped in a ConfChatContent carrying
                // the conference id and the session id as eventId. The caller's TextContent is not
                // modified.
                ConfChatContent confChatContent = new ConfChatContent(session.confId);
                confChatContent.setText(content);
                confChatContent.setEventId(session.getIntSessionId());
                msg.content = confChatContent;
                msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();

                if (optionalParams.length > 0) {
                    List<Integer> toUserIds = (List<Integer>) optionalParams[0];
                    if (!ListUtil.isEmpty(toUserIds)) {
                        msg.groupAtUsers = MessageFactory.toUserJIDs(toUserIds);
                    }
                }
            } else {
                // Falls through and returns the partly filled message, not null.
                LogUtil.d("TextMessageBuilder", "build->Invalid conversationType %d", session.chatType);
            }

            return msg;
        } else {
            LogUtil.d("TextMessageBuilder", "build->Invalid media content: %s", mediaContent);
        }
        return null;
    }

    private static class InstanceHolder {
        private static final TextMessageBuilder INSTANCE = new TextMessageBuilder();
    }
}
