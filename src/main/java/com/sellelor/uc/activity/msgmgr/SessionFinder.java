package com.sellelor.uc.activity.msgmgr;

/**
 * @description: session finder interface
 */
public interface SessionFinder {

    /**
     * Looks up the chat item holder shown for the given user id.
     */
    ChatMsgItemFactory.ChatItemHolder findSession(long userId);
}
