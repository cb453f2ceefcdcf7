package com.sellelor.uc.mq;

/**
 * The server's answer to one sent message (an entry of success_data or failed_data of
 * /message/send): errorCode 0 when it was taken, and the seq, conversation and time the server
 * gave it. msgId is the client's id of the message.
 */
public class MessageAck
{
    public int errorCode;

    public int appId;

    public int msgId;

    public int conversation;

    public long seq;

    public long timestamp;

    public MessageAck()
    {
    }

    public MessageAck(int errorCode, int appId, int msgId, int conversation, long seq, long timestamp)
    {
        this.errorCode = errorCode;
        this.appId = appId;
        this.msgId = msgId;
        this.conversation = conversation;
        this.seq = seq;
        this.timestamp = timestamp;
    }

    @Override
    public String toString()
    {
        return "MessageAck [errorCode=" + errorCode + ", appId=" + appId + ", msgId=" + msgId + ", conversation=" + conversation
                + ", seq=" + seq + ", timestamp=" + timestamp + "]";
    }
}
