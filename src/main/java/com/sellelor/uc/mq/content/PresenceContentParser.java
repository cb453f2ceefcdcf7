/*
 * Maps presence notices between UcMessageBody and Message through one shared instance. Presence
 * updates are passed on but never stored.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 出席消息处理类
 */
public class PresenceContentParser implements ContentHandler {

    private static final String TAG = "PresenceContentParser";

    private PresenceContentParser() {
    }

    public static PresenceContentParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * <p>Title: parseContent</p>
     * <p>Description: 处理出席管理消息</p>
     */
    @Override
    public void parseContent(Message msg, UcMessageBody body, byte[] extra) {
        // The content is taken from the presence field regardless of protocol type or id, and
        // contentFieldId records that field's number.
        msg.content = body.presence;
        msg.contentFieldId = UcMessageBody._Fields.PRESENCE.getThriftFieldId();
        //出席消息不需要存储
        msg.needSave = false;
    }

    @Override
    public UcMessageBody packContent(Message message) {
        UcMessageBody body = new UcMessageBody();
        // The cast throws ClassCastException when content is not a MessagePresence.
        body.setPresence((MessagePresence) message.content);
        return body;
    }

    private static class InstanceHolder {

        public final static PresenceContentParser instance = new PresenceContentParser();
    }

}
