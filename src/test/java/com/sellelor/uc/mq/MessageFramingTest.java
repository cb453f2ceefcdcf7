package com.sellelor.uc.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;
import com.sellelor.uc.thrift.UcMessageHeadWire;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TBase;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The wire format of a push message: head then body, TBinaryProtocol (strict write, lenient
 * read), as the client (ThriftSerializer / MessageCodec) and the stand-in server frame it. The
 * bytes are written through a memory buffer: TSerializer's stream transport needs slf4j.
 */
public class MessageFramingTest
{
    private static final TProtocolFactory PROTOCOL = new TBinaryProtocol.Factory(false, true);

    /** The bytes of the struct, as TSerializer writes them with PROTOCOL. */
    private static byte[] serialize(TBase<?, ?> struct) throws Exception
    {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        struct.write(PROTOCOL.getProtocol(buffer));
        return Arrays.copyOf(buffer.getArray(), buffer.length());
    }

    private static UcMessageHead chatHead()
    {
        UcMessageHead head = new UcMessageHead();
        head.id = 7;
        head.seq = 1234567890123L;
        head.appid = (short) AppId.AppChat.getValue();
        head.from = new JID(1001, 20, 3);
        head.to = new JID(1002, 20, 0);
        head.protocoltype = 1;
        head.protocolid = 2;
        head.pri = 1;
        head.conversation = 55;
        head.version = 0x0100;
        head.timestamp = 1700000000000L;
        return head;
    }

    /** A head written by the client's class is read field for field by the schema's struct. */
    @Test
    public void headOfTheClientIsTheHeadOfTheSchema() throws Exception
    {
        UcMessageHead head = chatHead();
        byte[] bytes = serialize(head);

        UcMessageHeadWire wire = new UcMessageHeadWire();
        new TDeserializer(PROTOCOL).deserialize(wire, bytes);
        assertEquals(head.from, wire.fromJid);
        assertEquals(head.to, wire.to);
        assertEquals(head.seq, wire.seq);
        assertEquals(head.appid, wire.appid);
        assertEquals(head.conversation, wire.conversation);

        // and back: what the server writes, the client reads
        byte[] back = serialize(wire);
        assertTrue(Arrays.equals(bytes, back));
    }

    /** Head and body in one buffer: the body is the last head.length bytes. */
    @Test
    public void bodyIsFoundByTheLengthInTheHead() throws Exception
    {
        UcMessageBody body = new UcMessageBody();
        body.text = new TextContent((byte) TextContentType.PlainText.getValue(), "hello");
        byte[] bodyBytes = serialize(body);
        UcMessageHead head = chatHead();
        head.length = bodyBytes.length;
        byte[] headBytes = serialize(head);
        byte[] frame = new byte[headBytes.length + bodyBytes.length];
        System.arraycopy(headBytes, 0, frame, 0, headBytes.length);
        System.arraycopy(bodyBytes, 0, frame, headBytes.length, bodyBytes.length);

        UcMessageHead readHead = new UcMessageHead();
        new TDeserializer(PROTOCOL).deserialize(readHead, frame);
        UcMessageBody readBody = new UcMessageBody();
        new TDeserializer(PROTOCOL).deserialize(readBody, Arrays.copyOfRange(frame, frame.length - readHead.length, frame.length));

        assertEquals(head, readHead);
        assertEquals("hello", readBody.text.text);
        assertEquals(UcMessageBody._Fields.TEXT, setField(readBody));
    }

    /** A body field id found in a message names the struct of that content (MessageUtils). */
    @Test
    public void bodyFieldIdsAreUniqueAndNameTheirContent()
    {
        Set<Short> ids = new HashSet<Short>();
        for (UcMessageBody._Fields field : UcMessageBody._Fields.values())
        {
            assertTrue("duplicate id " + field, ids.add(field.getThriftFieldId()));
        }
        UcMessageBody._Fields media = UcMessageBody._Fields.findByThriftId(UcMessageBody._Fields.MEDIA.getThriftFieldId());
        assertNotNull(media);
        assertEquals(MediaContent.class,
                ((org.apache.thrift.meta_data.StructMetaData) UcMessageBody.metaDataMap.get(media).valueMetaData).structClass);
        MediaContent content = new MediaContent(0, ChatMediaType.MediaTypeImage, "http://files/x");
        assertEquals(ChatMediaType.MediaTypeImage, content.media_type);
    }

    private static UcMessageBody._Fields setField(UcMessageBody body)
    {
        UcMessageBody._Fields found = null;
        for (UcMessageBody._Fields field : UcMessageBody._Fields.values())
        {
            if (body.isSet(field))
            {
                assertEquals("only one body field is set", null, found);
                found = field;
            }
        }
        return found;
    }
}
