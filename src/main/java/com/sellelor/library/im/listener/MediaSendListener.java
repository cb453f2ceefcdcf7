package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;

/**
 * Desc: 多媒体消息回调监听器
 */

public interface MediaSendListener
{
    /**
     * 发送文本消息
     *
     * @param data 文本消息数据
     */
    void sendText(TextData data);

    /**
     * 发送语音消息
     *
     * @param data 语音数据
     */
    void sendVoice(VoiceData data);

    /**
     * 发送自定义表情消息
     *
     * @param data 表情数据
     */
    void sendEmoji(DyEmojiData data);

    /**
     * 发送图片消息
     *
     * @param data 图片数据
     */
    void sendImage(ImageData data);

    /**
     * 发送视频消息
     *
     * @param data 视频数据
     */
    void sendVideo(VideoData data);

    /**
     * 发送云文件
     *
     * @param cloudFileData 云文件数据
     */
    void sendCloudFile(CloudFileData cloudFileData);

    /**
     * 是否可以发送
     *
     * @param position 列表项位置
     * @return true-可以发送，false-不可发送
     */
    boolean isPositionSendable(int position);
}
