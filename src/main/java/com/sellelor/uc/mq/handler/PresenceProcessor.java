/*
 * Forwards every presence message to the PresenceManager singleton and always returns null from
 * process.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.biz.msgmgr.Message;

public class PresenceProcessor extends AbstractMessageHandler {

    private static final String tag = "m";

    private PresenceProcessor() {
    }

    private static class InstanceHolder {
        private static PresenceProcessor instance = new PresenceProcessor();
    }

    public static PresenceProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message process(Message msg) {
        PresenceManager.getInstance().handleMessage(msg);
        return null;
    }

}
