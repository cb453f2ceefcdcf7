package com.sellelor.uc.mq.builder;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.biz.msgmgr.Message;

/**
 * Builds the message of one kind of content for a chat session: head fields by session kind
 * (single, discussion, group, cloud file), the body field id and the flags.
 */
public interface MessageBuilder
{
    /**
     * @param extra what the kind needs besides the content (a protocol id, the users mentioned)
     */
    Message build(ChatSession session, Object content, Object... extra);
}
