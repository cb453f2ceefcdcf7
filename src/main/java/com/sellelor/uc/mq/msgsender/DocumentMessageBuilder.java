/*
 * Builds an outgoing document message for a ChatSession and accepts either a DocumentContent or a
 * SummaryCreateContent. One-to-one chats are sent as a document-send body, while both multi-party
 * chat kinds are sent as a summary-create body. The two private converters copy the shared fields
 * from one type into the other, so callers may pass either type for any chat kind. The single
 * instance is created lazily through a holder class.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class DocumentMessageBuilder implements IMessageBuilder
{
    private static final String TAG = "DocumentMessageBuilder";

    /**
     * Lazy singleton holder; class initialisation creates the instance once, on the first
     * getInstance call.
     */
    private static class InstanceHolder
    {
        private static final DocumentMessageBuilder instance = new DocumentMessageBuilder();
    }

    public static DocumentMessageBuilder getInstance ()
    {
        return InstanceHolder.instance;
    }

    @Override
    public Message build (ChatSession chatSession, Object content)
    {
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
        msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        if (chatSession.chatType == Constants.chatNormalType)
        {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolId = (short) ChatMessageId.DocumentSend.getValue();
            msg.pri = MessageBuilder.getPri(true, false, false, false, false);
            // One-to-one chats need a DocumentContent in the DOC_SEND field, so a summary that was
            // passed in is converted first.
            msg.content = getDocumentContent(content);
            msg.contentFieldId = UcMessageBody._Fields.DOC_SEND.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatGroupType)
        {
            msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            msg.protocolId = (short) GroupMessageId.SummaryCreate.getValue();
            msg.pri = MessageBuilder.getPri(true, false, false, false, true);
            // Both multi-party kinds carry the payload as SummaryCreateContent in the
            // SUMMARY_CREATE field, whichever type the caller passed.
            msg.content = getSummaryContent(content);
            msg.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
        }
        else if (chatSession.chatType == Constants.chatDiscussionType)
        {
            msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
            msg.protocolId = (short) ClusterMessageId.SummaryCreate.getValue();
            msg.pri = MessageBuilder.getPri(true, false, false, false, true);
            msg.content = getSummaryContent(content);
            msg.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
        }
        return msg;
    }

    /**
     * Returns the content as-is when it is already a DocumentContent. A SummaryCreateContent is
     * turned into a new DocumentContent by copying the id, size, name, operator and download URL.
     * Any other type yields null, which leaves msg.content null.
     */
    private DocumentContent getDocumentContent (Object content)
    {
        DocumentContent doc = null;
        if (content instanceof DocumentContent)
        {
            doc = (DocumentContent) content;
        }
        else if (content instanceof SummaryCreateContent)
        {
            SummaryCreateContent summary = (SummaryCreateContent) content;
            doc = new DocumentContent();
            doc.setContentId(summary.getContentId());
            doc.setSize(summary.getSize());
            doc.doc_name = summary.summary_name;
            doc.operatorid = summary.operatorid;
            doc.down_url = summary.down_url;
        }
        return doc;
    }

    /**
     * Mirror of getDocumentContent: passes a summary through unchanged, copies the id, size,
     * document name, operator and download URL into a new SummaryCreateContent, and yields null
     * for anything else.
     */
    private SummaryCreateContent getSummaryContent (Object content)
    {
        SummaryCreateContent summary = null;
        if (content instanceof SummaryCreateContent)
        {
            summary = (SummaryCreateContent) content;
        }
        else if (content instanceof DocumentContent)
        {
            DocumentContent doc = (DocumentContent) content;
            summary = new SummaryCreateContent();
            summary.setContentId(doc.contentId);
            summary.setSize(doc.size);
            summary.setSummary_name(doc.doc_name);
            summary.operatorid = doc.operatorid;
            summary.down_url = doc.down_url;
        }
        return summary;
    }
}
