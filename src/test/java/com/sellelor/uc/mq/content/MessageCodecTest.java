package com.sellelor.uc.mq.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckReceived;
import com.sellelor.uc.thrift.AckSent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PCStatusNotifyContent;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.SyncMessageType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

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

    @Test
    public void aReceivedAckCarriesAReceivedBodyNotARead()
    {
        MessageAck ack = new MessageAck(0, 0, 5, 3, 77, 1000);
        byte[] packet = ThriftSerializer.serializeMessage(MessageFactory.buildAckHead(ack, AckMessageID.AckReceived),
                MessageFactory.buildAckBody(ack, AckMessageID.AckReceived));

        Message msg = MessageCodec.decodeMessage(packet);
        assertEquals(AckMessageID.AckReceived.getValue(), msg.protocolId);
        assertTrue(String.valueOf(msg.content), msg.content instanceof AckReceived);
        assertEquals(77L, ((AckReceived) msg.content).seq);
    }

    @Test
    public void aLoginNoticeIsReadFromItsOwnFieldAndAPcStatusFromThePcStatusField()
    {
        PCStatusNotifyContent login = new PCStatusNotifyContent((byte) 2, (byte) 1);
        PCStatusNotifyContent pc = new PCStatusNotifyContent((byte) 3, (byte) 1);
        UcMessageBody body = new UcMessageBody();
        body.setLoginNotify(login);
        body.setPcStatusNotify(pc);

        assertEquals(login, syncContent(SyncMessageId.UserLoginNotify, body));
        assertEquals(pc, syncContent(SyncMessageId.PCStatusNotify, body));
    }

    private static Object syncContent(SyncMessageId id, UcMessageBody body)
    {
        UcMessageHead head = new UcMessageHead();
        head.version = 0x0100;
        head.id = 9;
        head.seq = 88;
        head.appid = (short) AppId.AppSync.getValue();
        head.protocoltype = (byte) SyncMessageType.UserLoginType.getValue();
        head.protocolid = (short) id.getValue();
        head.from = new JID(1001, 20, 3);
        head.to = new JID(1001, 20, 0);
        head.timestamp = 1700000000000L;
        return MessageCodec.decodeMessage(ThriftSerializer.serializeMessage(head, body)).content;
    }
}
