/*
 * Builds an outgoing custom-content message, accepting only CustomContent payloads and only normal
 * chat sessions. Content of any other type is logged and yields null. For any other chat type the
 * message is still returned, with only the shared fields set and a warning logged.
 */
package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class CustomMessageBuilder implements MessageBuilder
{
    private static final String TAG = "CustomMessageBuilder";

    private static class InstanceHolder
    {
        private static final CustomMessageBuilder INSTANCE = new CustomMessageBuilder();
    }

    public static CustomMessageBuilder getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Message build(ChatSession session, Object content, Object... extra)
    {
        // The type check guards the cast below; null content also fails it, so callers must handle
        // a null return.
        if (content instanceof CustomContent)
        {
            CustomContent customContent = (CustomContent) content;
            Message msg = new Message();

            // base attribute
            msg.id = TimeUtil.currentTimeSeconds();
            msg.timestamp = System.currentTimeMillis();
            msg.appId = (short) (session.chatType >> 16);
            msg.from = session.localJid;
            msg.to = session.toJid;
            msg.conversation = session.conversation;
            msg.version = 256;
            msg.state = 0;
            // channelPri is not set here; only the normal-chat branch assigns it, so it stays at
            // its default for any other chat type.
            msg.controlPri = MessageFactory.toControlPri(true, true, true, true);

            if (session.chatType == Constants.chatNormalType)
            {
                msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolId = (short) ChatMessageId.CustomContent.getValue();
                msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, false });
                msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
                msg.content = customContent;
                msg.contentFieldId = UcMessageBody._Fields.CUSTOM_CONTENT.getThriftFieldId();
            }
            else
            {
                // Logs the full chatType, including the upper 16 bits that became appId above.
                LogUtil.warn(TAG, "build->Invalid conversationType %d", session.chatType);
            }

            return msg;
        }
        else
        {
            LogUtil.warn(TAG, "build->Invalid custom content: %s", content);
        }

        return null;
    }
}
