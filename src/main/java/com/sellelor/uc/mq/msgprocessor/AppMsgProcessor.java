package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 应用消息处理
 */
public class AppMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = AppMsgProcessor.class.getSimpleName();

    public static AppMsgProcessor getInstance() {
        return AppMsgProcessor.InstanceHolder.instance;
    }

    /**
     * Pass-through: every app message is pushed unchanged by the base class.
     */
    @Override
    protected Message processMsg(Message msg) {
        return msg;
    }

    private static class InstanceHolder {
        public static AppMsgProcessor instance = new AppMsgProcessor();
    }
}
