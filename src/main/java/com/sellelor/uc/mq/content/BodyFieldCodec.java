package com.sellelor.uc.mq.content;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Codec of the apps whose messages carry one body field that is the message's content: packing
 * sets the field named by message.contentFieldId (or, without one, the field whose type is the
 * content's) to the content; parsing takes the one field that is set.
 */
public abstract class BodyFieldCodec implements ContentHandler
{
    private static final String TAG = "BodyFieldCodec";

    @Override
    public UcMessageBody packContent(Message message)
    {
        Object content = message.content;
        if (content == null)
        {
            LogUtil.w(TAG, "packContent->no content: %s", message);
            return null;
        }
        UcMessageBody._Fields field = UcMessageBody._Fields.findByThriftId(message.contentFieldId);
        if (field == null || !fieldTakes(field, content))
        {
            field = fieldOf(content);
        }
        if (field == null)
        {
            LogUtil.w(TAG, "packContent->no body field for %s", content.getClass().getName());
            return null;
        }
        UcMessageBody body = new UcMessageBody();
        body.setFieldValue(field, content);
        message.contentFieldId = field.getThriftFieldId();
        return body;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originMsg)
    {
        for (UcMessageBody._Fields field : UcMessageBody._Fields.values())
        {
            if (body.isSet(field))
            {
                message.content = body.getFieldValue(field);
                message.contentFieldId = field.getThriftFieldId();
                return;
            }
        }
        LogUtil.w(TAG, "parseContent->empty body: %s", message);
    }

    private static boolean fieldTakes(UcMessageBody._Fields field, Object content)
    {
        Class<?> type = structClassOf(field);
        return type != null && type.isInstance(content);
    }

    /** The first body field whose struct type is the content's class. */
    static UcMessageBody._Fields fieldOf(Object content)
    {
        for (UcMessageBody._Fields field : UcMessageBody._Fields.values())
        {
            if (structClassOf(field) == content.getClass())
            {
                return field;
            }
        }
        return null;
    }

    private static Class<?> structClassOf(UcMessageBody._Fields field)
    {
        org.apache.thrift.meta_data.FieldMetaData meta = UcMessageBody.metaDataMap.get(field);
        if (meta != null && meta.valueMetaData instanceof org.apache.thrift.meta_data.StructMetaData)
        {
            return ((org.apache.thrift.meta_data.StructMetaData) meta.valueMetaData).structClass;
        }
        return null;
    }
}
