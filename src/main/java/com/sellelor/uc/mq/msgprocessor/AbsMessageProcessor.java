package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * 消息处理
 */
public abstract class AbsMessageProcessor implements IMessageProcessor {

    /**
     * processMsg always runs first; the message is pushed to SessionMgr only when it returns
     * non-null.
     */
    @Override
    public void processMessage(Message msg) {
        Message processedMsg = processMsg(msg);
        postProcessMsg(processedMsg);
    }

    protected void postProcessMsg(Message processedMsg) {
        // Null means the message was consumed locally and nothing is pushed.
        if (processedMsg != null) {
            SessionMgr.getInstance().processPushMsg(processedMsg);
        }
    }

    /**
     * 业务处理具体实现
     *
     * @param msg 推送的消息
     * @return 更新业务后处理的消息
     */
    protected abstract Message processMsg(Message msg);

}
