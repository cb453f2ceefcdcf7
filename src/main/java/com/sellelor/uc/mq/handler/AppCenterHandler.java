/*
 * Hands every message to TudouManager and returns it for notification only when an ack is needed.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.msgmgr.Message;

public class AppCenterHandler extends AbstractMessageHandler
{
    private static final String TAG = "AppCenterHandler";

    private static class InstanceHolder
    {
        public static AppCenterHandler INSTANCE = new AppCenterHandler();
    }

    public static AppCenterHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }
    
    @Override
    protected Message process(Message msg)
    {
        // Any positive controlPri counts as needing an ack, so values 1 and 4 both do; zero and
        // negative values do not.
        boolean isNeedAck = msg.controlPri > 0;
        TudouManager.getInstance().handleMessage(msg, isNeedAck);
        return isNeedAck ? msg : null;
    }
}
