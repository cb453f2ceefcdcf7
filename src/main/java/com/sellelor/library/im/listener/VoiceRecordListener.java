package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.VoiceData;

/**
 * Recording lifecycle events, each carrying the recording's VoiceData. Also receives the voice
 * stop callback.
 */
public interface VoiceRecordListener extends VoiceStopListener
{
    /**
     * 语音录制开始
     *
     * @param data VoiceData
     */
    void onStartRecord(VoiceData data);

    /**
     * 语音录制完成
     *
     * @param data     VoiceData
     * @param filepath 文件路径
     */
    void onFinishedRecord(VoiceData data, String filepath);

    /**
     * 语音录制取消
     *
     * @param data VoiceData
     */
    void onCanceledRecord(VoiceData data);

    /**
     * 语音录制非法音量
     *
     * @param data VoiceData
     */
    void noVolumeRecord(VoiceData data);
}
