/*
 * Turns raw bytes into Thrift structs and app Message objects. The byte-array entry point reads a
 * UcMessageHead from the start of the buffer, cuts the body off the buffer's tail using the head's
 * length, and decodes it into a UcMessageBody. parseMessage then copies the head fields onto a
 * Message and hands the body to ContentRouter. Every overload decodes through one static
 * TDeserializer built from PROTOCOL_FACTORY. Other overloads pick a struct type by body field id
 * or decode Base64 text into a given class, and decoding failures are logged and turned into false
 * or null returns.
 */
package com.sellelor.uc.mq.msgparser;

import android.util.Base64;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.content.ProtocolConstants;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.transport.TTransportException;

public class MessageDeserializer implements ProtocolConstants {

    private static final String TAG = MessageDeserializer.class.getSimpleName();
    /**
     * Built once when the class loads and shared by every call; if construction throws here, class
     * initialization fails.
     */
    private static TDeserializer dserializer = newDeserializer();

    /**
     * Wraps the checked transport exception so the method can serve as a static field initializer.
     */
    private static TDeserializer newDeserializer() {
        try {
            return new TDeserializer(PROTOCOL_FACTORY);
        } catch (TTransportException e) {
            // a memory buffer: nothing to open
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a Message from an already decoded head and body; contentLen comes from head.length.
     */
    public static Message parseMessage(UcMessageHead head, UcMessageBody body) {
        Message message = new Message();
        message.id = head.id;
        message.seq = head.seq;
        message.appId = head.appid;
        message.from = head.from;
        message.to = head.to;
        message.protocolId = head.protocolid;
        message.protocolType = head.protocoltype;
        message.pri = head.pri;
        message.conversation = head.conversation;
        message.version = head.version;
        message.timestamp = head.timestamp;
        message.contentLen = head.length;
        message.toPrivate = head.toPrivate;
        message.controlPri = head.controlPri;
        message.channelPri = head.channelPri;
        // Called only after all head fields are copied, so the message already carries them when
        // the router receives it.
        ContentRouter.dispatchParse(message, body, null);
        return message;
    }

    /**
     * Returns true only when content is non-empty and the decoder throws nothing; any exception is
     * caught, logged and reported as false.
     */
    public static boolean deserialize(TBase tBase, byte[] content) {
        try {
            // A null or zero-length array is rejected before decoding and gives false.
            if (content != null && content.length > 0) {
                dserializer.deserialize(tBase, content);
                return true;
            } else {
                LogUtil.w(TAG, "deserialize->content is null or length less than 0");
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when the field id maps to no struct type or when decoding into that struct
     * fails.
     */
    public static TBase deserialize(short thriftId, byte[] content) {
        TBase tBase = MessageParserUtil.findClassByContentFieldId(thriftId);

        if (tBase == null) {
            LogUtil.w(TAG, "deserialize->invalid tBaseObj null, thriftId = %d", thriftId);
            return null;
        }

        if (!deserialize(tBase, content)) {
            LogUtil.w(TAG, "deserialize->deserialize failure, thriftId = %d, tBase = %s", thriftId, tBase);
            return null;
        }

        return tBase;
    }

    /**
     * Returns null unless both the head and the body decode.
     */
    public static Message deserialize(byte[] content) {
        Message message = null;
        LogUtil.d(TAG, "deserialize->content.length : %d", content.length);
        UcMessageHead head = new UcMessageHead();
        UcMessageBody body = new UcMessageBody();

        if (deserialize(head, content)) {
            LogUtil.d(TAG, "deserialize->head success, %s", head);

            // The body length must be positive and smaller than the buffer. For a 100-byte buffer
            // with head.length 30, the body is bytes 70 to 99.
            if (head.length > 0 && head.length < content.length) {
                // the body occupies the last head.length bytes of the buffer
                byte[] bytes = Arrays.copyOfRange(content, content.length - head.length, content.length);
                LogUtil.d(TAG, "deserialize->body length = %d", bytes.length);

                if (deserialize(body, bytes)) {
                    message = parseMessage(head, body);
                } else {
                    LogUtil.w(TAG, "deserialize->body deserialize error:head =  %s", head);
                }
            } else {
                LogUtil.e(TAG, "deserialize->invalid head.length = %d, head : %s", head.length, head);
            }
        } else {
            LogUtil.e(TAG, "deserialize->head deserialize error: %s", content);
        }

        return message;
    }

    /**
     * Returns the new instance even when the Base64 text is invalid or decoding fails; null comes
     * back only when the class cannot be instantiated.
     */
    public static TBase deserialize(Class clz, String msg) {
        try {
            // Needs an accessible no-argument constructor; otherwise one of the catches below logs
            // the error.
            TBase tBase = (TBase) clz.newInstance();
            try {
                byte[] bytes = Base64.decode(msg, Base64.DEFAULT);
                deserialize(tBase, bytes);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "deserialize->exception:%s", e.getMessage());
            }
            return tBase;
        } catch (InstantiationException e) {
            LogUtil.e(TAG, "deserialize->exception:%s", e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "deserialize->exception:%s", e.getMessage());
        }
        return null;
    }
}
