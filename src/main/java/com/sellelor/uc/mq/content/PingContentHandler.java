/*
 * Handles heartbeat messages: packContent wraps message.content as the ping struct, and
 * parseContent copies the ping struct back with the PING field id and never notifies.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessagePing;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * ping消息handle
 *
 */
public class PingContentHandler implements ContentHandler
{
    /** <code>TAG</code> */
    private static final String TAG = "PingContentHandler";

    private static class InstanceHolder
    {
        public static final PingContentHandler INSTANCE = new PingContentHandler();
    }

    private PingContentHandler()
    {
    }

    public static PingContentHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public UcMessageBody packContent(Message message)
    {
        UcMessageBody body = new UcMessageBody();
        // The cast requires message.content to be a MessagePing; the setter marks the ping field
        // as set.
        body.setPing((MessagePing) message.content);
        return body;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originMsg)
    {
        message.content = body.ping;
        message.contentFieldId = UcMessageBody._Fields.PING.getThriftFieldId();
        message.needNotify = false;
    }
}
