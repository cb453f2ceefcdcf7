package com.sellelor.uc.activity.chat;

/**
 * 聊天事件回调接口
 *
 */
public interface ChatEventListener {
    /**
     * 聊天事件的回调处理
     */
    void onChatEvent();

}
