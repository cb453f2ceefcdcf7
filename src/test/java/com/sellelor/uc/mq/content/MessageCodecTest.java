package com.sellelor.uc.mq.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckSent;
import com.sellelor.uc.thrift.AppId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The client's push codec pair: what ThriftSerializer packs (the ack AckProcessTask sends back)
 * MessageCodec unpacks into the same message, and a packet cut short is no message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest
{
    @Test
    public void anAckComesBackAsTheMessageItWasAndACutPacketAsNone()
    {
        MessageAck ack = new MessageAck(0, 0, 5, 3, 77, 1000);
        byte[] packet = ThriftSerializer.serializeMessage(MessageFactory.buildAckHead(ack, AckMessageID.AckSent),
                MessageFactory.buildAckBody(ack, AckMessageID.AckSent));
        assertNotNull(packet);

        Message msg = MessageCodec.decodeMessage(packet);
        assertEquals(AppId.AppAck.getValue(), msg.appId);
        assertEquals(AckMessageID.AckSent.getValue(), msg.protocolId);
        assertEquals(5, msg.id);
        assertEquals(77L, msg.seq);
        assertEquals(3, msg.conversation);
        assertEquals(1000L, msg.timestamp);
        AckSent sent = (AckSent) msg.content;
        assertEquals(77L, sent.seq);

        assertNull(MessageCodec.decodeMessage(Arrays.copyOf(packet, packet.length / 2)));
    }
}
