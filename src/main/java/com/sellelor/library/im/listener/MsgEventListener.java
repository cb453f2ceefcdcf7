package com.sellelor.library.im.listener;

import android.view.View;

/**
 * Desc: 消息事件接口
 */

public interface MsgEventListener
{
    /**
     * 内容区域点击事件
     *
     * @param view View对象
     * @param position 消息列表位置
     */
    void onContentClick(View view, int position);

    /**
     * 内容区域长按事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onContentLongClick(View view, int position);

    /**
     * Avatar区域点击事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onAvatarClick(View view, int position);

    /**
     * Avatar区域长按事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onAvatarLongClick(View view, int position);

    /**
     * 重新发送消息点击事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onResendClick(View view, int position);

    /**
     * 取消发送消息点击事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onCancelClick(View view, int position);

    /**
     * 消息阅读状态点击事件
     *
     * @param view 消息列表View
     * @param position 消息列表位置
     */
    void onUnreadClick(View view, int position);
}
