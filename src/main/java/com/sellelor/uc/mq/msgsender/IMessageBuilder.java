/*
 * Contract that each content builder implements to turn a session and its content into a Message.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.biz.msgmgr.Message;

public interface IMessageBuilder
{
	Message build(ChatSession chatSession, Object content);
}
