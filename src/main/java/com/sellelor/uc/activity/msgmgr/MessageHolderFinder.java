package com.sellelor.uc.activity.msgmgr;

/**
 * Finds the view holder of a shown message.
 */
public interface MessageHolderFinder {

    /**
     * Looks up the chat item holder shown for a message, by the key the rows are filed under (the
     * local key, or the message id in AppMsgListAdapter).
     */
    ChatMsgItemFactory.ChatItemHolder findHolder(long key);
}
