package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgprocessor.AckMsgProcessor;

/**
 * AppAck消息(已发送/已读/已播放): 由AckMsgProcessor更新本地消息状态, ack本身不保存也不显示
 */
public class AckMessageHandler extends AbstractMessageHandler {

    private static class InstanceHolder {
        private static final AckMessageHandler INSTANCE = new AckMessageHandler();
    }

    private AckMessageHandler() {
    }

    public static AckMessageHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected Message process(Message msg) {
        AckMsgProcessor.getInstance().processMessage(msg);
        return null;
    }
}
