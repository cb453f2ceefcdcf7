/*
 * Declares the lookups a chat message view needs: membership, a view holder by stamp, first and
 * last messages, and a message by position and view type.
 */
package com.sellelor.uc.activity.msgmgr;

import com.sellelor.uc.biz.msgmgr.Message;

public interface MessageViewCache {
    public boolean contains(Message msg);

    public MsgHolder.ChatViewHolder getViewHolder(long stamp);

    public Message getFirstMessage();

    public Message getMsg(int position, int view_type);

    public Message getLastMessage();
}
