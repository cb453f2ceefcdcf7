package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;

/**
 * Callback from message holders to the chat screen. Through its parent interfaces it also binds
 * thumbnails and handles voice playback.
 */
public interface ChatMsgCallback extends ThumbnailBinder, VoicePlayCallback
{
    /**
     * 显示@信息
     *
     * @param data 被@的人员信息
     */
    void showAt(AtData data);

    /**
     * 删除消息
     *
     * @param msgIds 待删除消息ID列表
     */
    void deleteMsgs(long[] msgIds);

    /**
     * 判断消息是否正在发送
     *
     * @param msg 消息对象
     * @return true-发送中，false-空闲
     */
    boolean isMsgSending(BaseData msg);

    /**
     * 重新发送消息
     *
     * @param msg 消息对象
     */
    void resendMsg(BaseData msg);

    /**
     * 取消发送消息
     *
     * @param msg 消息对象
     */
    void cancelMsg(BaseData msg);
}
