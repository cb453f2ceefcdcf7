/*
 * Builds an outgoing file message whose body type depends on the session: normal chats send a
 * DocumentContent under DOC_SEND, while discussion and group chats send a SummaryCreateContent
 * under SUMMARY_CREATE. The two private converters let callers pass either payload type for any of
 * these sessions, copying content id, size, name, operator id and download URL across. The extra
 * arguments are ignored, and chat types outside these three return a message with only the shared
 * fields set.
 */
package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class DocumentMessageBuilder implements MessageBuilder
{
	private static class InstanceHolder
	{
		private static final DocumentMessageBuilder INSTANCE = new DocumentMessageBuilder();
	}

	public static DocumentMessageBuilder getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	@Override
	public Message build(ChatSession session, Object content, Object... extra)
	{
		Message msg = new Message();

		msg.id = TimeUtil.currentTimeSeconds();
		msg.timestamp = System.currentTimeMillis();
		msg.appId = (short) (session.chatType >> 16);
		msg.from = session.localJid;
		msg.to = session.toJid;
		msg.conversation = session.conversation;
		msg.version = 256;
		msg.state = 0;
		msg.controlPri = MessageFactory.toControlPri(true, true, true, true);
		msg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);

		// Each branch pairs its protocol id enum with the chat type: ChatMessageId for normal,
		// GroupMessageId for discussion, ClusterMessageId for group.
		if (session.chatType == Constants.chatNormalType)
		{
			msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
			msg.protocolId = (short) ChatMessageId.DocumentSend.getValue();

			msg.pri = MessageFactory.toPri(new boolean[] { true, false, false, false, false });
			// May store null when content is neither DocumentContent nor SummaryCreateContent; the
			// message is still returned.
			msg.content = toDocumentContent(content);
			msg.contentFieldId = UcMessageBody._Fields.DOC_SEND.getThriftFieldId();
		}
		else if (session.chatType == Constants.chatDiscussionType)
		{
			msg.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
			msg.protocolId = (short) GroupMessageId.SummaryCreate.getValue();

			boolean[] toJidFlags = { true, false, false, false, true };
			msg.pri = MessageFactory.toPri(toJidFlags);

			msg.content = toSummaryCreateContent(content);
			msg.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
		}
		else if (session.chatType == Constants.chatGroupType)
		{
			msg.protocolType = (byte) ChatMessageType.GroupChat.getValue();
			msg.protocolId = (short) ClusterMessageId.SummaryCreate.getValue();

			boolean[] recFlags = { true, false, false, false, true };
			msg.pri = MessageFactory.toPri(recFlags);

			msg.content = toSummaryCreateContent(content);
			msg.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
		}

		return msg;
	}

	/**
	 * 聊天发送文件转化为DocumentContent类型
	 * 
	 * @param content
	 * @return DocumentContent
	 */
	private DocumentContent toDocumentContent(Object content)
	{
		// NormalChat DocumentContent
		if (content instanceof DocumentContent)
		{
			// A DocumentContent is returned as the same object, not a copy.
			return (DocumentContent) content;
		}
		else
		{
			// Discussion or groupChat
			if (content instanceof SummaryCreateContent)
			{
				SummaryCreateContent summaryContent = (SummaryCreateContent) content;
				// The summary's summary_name becomes doc_name; content id, size, operatorid and
				// down_url keep their names.
				DocumentContent documentContent = new DocumentContent();
				documentContent.setContentId(summaryContent.getContentId());
				documentContent.setSize(summaryContent.getSize());
				documentContent.doc_name = summaryContent.summary_name;
				documentContent.operatorid = summaryContent.operatorid;
				documentContent.down_url = summaryContent.down_url;

				return documentContent;
			}
			else
			{
				// Any other type, including null, gives null.
				return null;
			}
		}
	}

	/**
	 * 讨论、群聊聊天发送文件转化为SummaryContent类型
	 * 
	 * @param content
	 * @return SummaryCreateContent
	 */
	private SummaryCreateContent toSummaryCreateContent(Object content)
	{
		if (content instanceof SummaryCreateContent)
		{
			return (SummaryCreateContent) content;
		}
		else
		{
			if (content instanceof DocumentContent)
			{
				DocumentContent documentContent = (DocumentContent) content;
				SummaryCreateContent summaryContent = new SummaryCreateContent();
				summaryContent.setContentId(documentContent.contentId);
				summaryContent.setSize(documentContent.size);
				summaryContent.setSummary_name(documentContent.doc_name);
				summaryContent.operatorid = documentContent.operatorid;
				summaryContent.down_url = documentContent.down_url;

				return summaryContent;
			}
			else
			{
				// Null content or an unknown type yields null, which build then stores as the
				// message content.
				return null;
			}
		}
	}

}
