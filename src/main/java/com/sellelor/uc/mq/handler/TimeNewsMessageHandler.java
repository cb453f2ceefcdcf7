/*
 * Filters time-news messages, returning only those whose protocol type is DefaultType and whose
 * protocol id is WB_ATTENTION; every other combination yields null.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TimeNewsMessageId;
import com.sellelor.uc.thrift.TimeNewsMessageType;

public class TimeNewsMessageHandler extends AbstractMessageHandler
{
    private static final String TAG = "TimeNewsMessageHandler";

    private static class InstanceHolder
    {
        public static TimeNewsMessageHandler INSTANCE = new TimeNewsMessageHandler();
    }

    private TimeNewsMessageHandler()
    {}

    public static TimeNewsMessageHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 业务处理之前的消息预处理
     * 
     * @param msg msg
     * @return Message
     */
    @Override
    protected Message process(Message msg)
    {
        if (msg.protocolType == TimeNewsMessageType.DefaultType.getValue())
        {
            return handleWbAttention(msg);
        }
        return null;
    }

    private Message handleWbAttention(Message msg)
    {
        // Any other protocol id under DefaultType is dropped, as are all ids under other types,
        // which never reach this check.
        if (msg.protocolId == TimeNewsMessageId.WB_ATTENTION.getValue())
        {
            return msg;
        }
        return null;
    }
}
