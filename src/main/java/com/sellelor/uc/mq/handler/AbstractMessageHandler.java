package com.sellelor.uc.mq.handler;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * 推送消息处理的基类: 子类的process做业务处理, 返回的消息(非null)保存到本地并进入会话
 */
public abstract class AbstractMessageHandler implements MessageListener {

    @Override
    public void handle(Message msg) {
        Message processedMsg = process(msg);
        // null: the message was consumed by the handler, nothing is saved or shown
        if (processedMsg != null) {
            SessionMgr.getInstance().processPushMsg(processedMsg);
        }
    }

    /**
     * 业务处理
     *
     * @param msg 推送的消息
     * @return 要保存并显示的消息, 不需要时为null
     */
    protected abstract Message process(Message msg);
}
