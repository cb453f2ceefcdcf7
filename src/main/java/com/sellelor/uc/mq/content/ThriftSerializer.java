/*
 * Turns Thrift structs into bytes with the protocol factory from ProtocolConstants. It frames
 * outgoing packets as a serialized UcMessageHead followed directly by the serialized
 * UcMessageBody. toMessageHead builds the head from a Message, then serializeMessage fills in the
 * body length and joins the two buffers. Failures are logged and reported as null rather than
 * thrown.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.apache.thrift.TBase;
import org.apache.thrift.TSerializer;
import org.apache.thrift.transport.TTransportException;

public class ThriftSerializer implements ProtocolConstants {

    /**
     * TSerializer keeps an internal output buffer, so each thread gets its own instance instead of
     * sharing one.
     */
    private static final ThreadLocal<TSerializer> serializerHolder = new ThreadLocal<TSerializer>() {

        protected TSerializer initialValue() {
            return createSerializer();
        }

        protected TSerializer createSerializer() {
            try {
                return new TSerializer(PROTOCOL_FACTORY);
            } catch (TTransportException e) {
                // a memory buffer: nothing to open
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * serialize UcMessageHead and UcMessageBody
     */
    public static byte[] serializeMessage(UcMessageHead head, UcMessageBody body) {
        byte[] bodyBuffer = null;
        if (body != null) {
            bodyBuffer = serializeBase(body);
        }
        // The body length must be stored before the head is serialized, because it travels inside
        // the head. A null or failed body gives length 0.
        head.length = (bodyBuffer != null ? bodyBuffer.length : 0);

        byte[] headBuffer = null;
        if (head != null) {
            headBuffer = serializeBase(head);
        }

        if (headBuffer != null) {
            // Example: a 30-byte head and a 40-byte body give a 70-byte packet, with the body
            // starting at offset 30. With length 0 the packet is the head alone.
            byte[] packetBuffer = new byte[headBuffer.length + head.length];
            System.arraycopy(headBuffer, 0, packetBuffer, 0, headBuffer.length);
            if (head.length > 0) {
                System.arraycopy(bodyBuffer, 0, packetBuffer, headBuffer.length, head.length);
            } else {
                LogUtil.warn("ThriftSerializer", "serialize->body buffer null, body = %s", body);
            }
            return packetBuffer;
        } else {
            LogUtil.e("ThriftSerializer", "serialize->headBuffer null, head = %s", head);
        }

        return null;
    }

    /**
     * 序列化TBase对象
     */
    public static byte[] serializeBase(TBase base) {
        // Returns null both when no serializer is available and when serialization throws, so the
        // result alone does not tell those cases apart.
        byte[] buffer = null;
        try {
            TSerializer serializer = serializerHolder.get();
            if (serializer == null) {
                LogUtil.d("ThriftSerializer", "serializer->serializer is null ");
                return null;
            }
            buffer = serializer.serialize(base);
        } catch (Exception e) {
            LogUtil.d("ThriftSerializer", "serialize->exception", e);
        }
        return buffer;
    }

    /**
     * 序列化Thrift对象
     */
    public static byte[] serialize(Object obj) {
        if (obj instanceof TBase) {
            return serializeBase((TBase) obj);
        } else if (obj instanceof byte[]) {
            // Raw bytes are returned as the same array, uncopied. A null obj falls through to the
            // invalid-type branch.
            return (byte[]) obj;
        } else {
            LogUtil.d("ThriftSerializer", "serialize->invalid class type: %s", obj);
            return null;
        }
    }

    /**
     * Copies header fields one for one from the message. length is left unset here and is filled
     * in by serializeMessage.
     */
    public static UcMessageHead toMessageHead(Message msg) {
        UcMessageHead head = new UcMessageHead();
        head.setId(msg.id);
        head.seq = msg.seq;
        head.appid = msg.appId;
        head.from = msg.from;
        head.to = msg.to;
        head.protocolid = msg.protocolId;
        head.protocoltype = msg.protocolType;
        head.pri = msg.pri;
        head.setConversation(msg.conversation);
        head.version = msg.version;
        head.timestamp = msg.timestamp;
        head.setToPrivate(msg.toPrivate);
        head.setControlPri(msg.controlPri);
        head.setChannelPri(msg.channelPri);
        head.setGroupAtUsers(msg.groupAtUsers);
        return head;
    }
}
