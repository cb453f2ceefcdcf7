package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * message listener, handle the message
 * 
 */
public interface MessageListener {
    /**
     * Takes one message per call; nothing is returned, so results arrive only through side
     * effects.
     */
    void handle(Message msg);
}
