/*
 * Decodes a raw frame into a Message. The Thrift head is read from the front of the byte array and
 * the body from its last head.length bytes; buildMessage then copies the head fields into a new
 * Message and hands it to ContentRouter for body-specific parsing. All deserialization goes
 * through deserializeInto, which uses one TDeserializer per thread built from PROTOCOL_FACTORY and
 * turns any failure into a false return instead of an exception. deserializeById does the same for
 * a single body struct chosen by its Thrift field id.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.transport.TTransportException;

public class MessageCodec
  implements ProtocolConstants
{
  private static final String TAG = "MessageCodec";
  /**
   * ThreadLocal gives each thread its own TDeserializer, created lazily on that thread's first
   * get, so concurrent decodes never share one instance.
   */
  private static final ThreadLocal<TDeserializer> DESERIALIZER_POOL = new ThreadLocal()
  {
    @Override
    protected Object initialValue()
    {
      return createDeserializer();
    }

    protected TDeserializer createDeserializer()
    {
      try
      {
        return new TDeserializer(PROTOCOL_FACTORY);
      }
      catch (TTransportException e)
      {
        // a memory buffer: nothing to open
        throw new IllegalStateException(e);
      }
    }
  };

  public static Message decodeMessage(byte[] bytes)
  {
    UcMessageHead head = new UcMessageHead();
    UcMessageBody body = new UcMessageBody();
    Message message = null;
    if (deserializeInto(head, bytes))
    {
      // head.length is the body size and must be positive and smaller than the whole frame.
      // Example: a 120-byte frame with head.length 40 takes bytes 80 to 119 as the body;
      // head.length 0, or 120 or more, is rejected and null is returned.
      if ((head.length > 0) && (head.length < bytes.length))
      {
        // The same bodyBytes also go to buildMessage, so handlers can keep the raw body, as the
        // conference chat parser does.
        byte[] bodyBytes = Arrays.copyOfRange(bytes, bytes.length - head.length, bytes.length);
        if (deserializeInto(body, bodyBytes))
          message = buildMessage(head, body, bodyBytes);
        else
          LogUtil.d(TAG, "deserialize->body deserialize error:head =  %s", new Object[] { head });
      }
      else
      {
        LogUtil.e(TAG, "deserialize->invalid head.length = %d, head : %s", new Object[] { Integer.valueOf(head.length), head });
      }
    }
    else
      LogUtil.e(TAG, "deserialize->head deserialize error: %s", new Object[] { bytes });
    // null after any head or body failure; callers must check.
    return message;
  }

  public static Message buildMessage(UcMessageHead head, UcMessageBody body)
  {
    // No raw bytes are passed, so a handler that falls back to originMsg receives null.
    return buildMessage(head, body, null);
  }

  public static Message buildMessage(UcMessageHead head, UcMessageBody body, byte[] bytes)
  {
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
    message.groupAtUsers = head.groupAtUsers;
    message.serviceId = head.serviceid;

    // Parsing runs after every head field is copied, because handlers branch on appId,
    // protocolType, protocolId, pri, from and to.
    ContentRouter.dispatchParse(message, body, bytes);
    return message;
  }

  public static TBase deserializeById(short thriftId, byte[] bytes)
  {
    // MessageUtils picks the struct class for the id; null there means the id is unknown.
    TBase tBase = MessageUtils.newBodyByThriftId(thriftId);
    if (null == tBase) {
      LogUtil.d(TAG, "deserialize->invalid tBaseObj null, thriftId = %d", new Object[] { Short.valueOf(thriftId) });
      return null;
    }
    if (deserializeInto(tBase, bytes)) {
      return tBase;
    }
    LogUtil.d(TAG, "deserialize->deserialize failure, thriftId = %d, tBase = %s", new Object[] { Short.valueOf(thriftId), tBase });
    return null;
  }

  public static boolean deserializeInto(TBase tBase, byte[] bytes)
  {
    boolean result = false;
    try {
      // Null or empty input is logged and reported as false without touching the deserializer.
      if ((null != bytes) && (bytes.length > 0)) {
        TDeserializer deserializer = DESERIALIZER_POOL.get();
        if (null == deserializer) {
          LogUtil.d(TAG, "deserialize->deserializer is null ");
          return false;
        }
        deserializer.deserialize(tBase, bytes);
        result = true;
      } else {
        LogUtil.d(TAG, "deserialize->content is null or length less than 0");
      }
    } catch (Exception e) {
      // Any exception, including one from malformed data, is logged and swallowed, leaving result
      // false.
      LogUtil.e(TAG, "deserialize->exception: %s", new Object[] { e.getMessage() });
    }
    return result;
  }
}
