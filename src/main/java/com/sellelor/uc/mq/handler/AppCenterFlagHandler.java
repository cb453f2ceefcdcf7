package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.msgmgr.Message;

public class AppCenterFlagHandler extends AbstractMessageHandler
{
    private static final String TAG = "AppCenterFlagHandler";

    private static class InstanceHolder
    {
        public static AppCenterFlagHandler INSTANCE = new AppCenterFlagHandler();
    }

    public static AppCenterFlagHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 业务处理之前的消息预处理
     * 
     * @param msg msg
     * @return 需要通知时返回消息，否则为null
     */
    @Override
    protected Message process(Message msg)
    {
        if (msg.serviceId == TudouManager.getInstance().getTodoServiceId())
        {
            return handleAppCenter(msg);
        }
        return null;
    }

    private Message handleAppCenter(Message msg)
    {
        // Bit 0 asks for an ack and bit 2 for a notification; controlPri 5 (binary 101) sets both,
        // 4 sets only notify, 1 only ack.
        boolean isNeedAck = (msg.controlPri & 0x1) != 0;
        TudouManager.getInstance().handleMessage(msg, isNeedAck);
        boolean isNeedNotify = ((msg.controlPri & 0x4) != 0);
        return isNeedNotify ? msg : null;
    }
}
