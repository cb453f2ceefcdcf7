/*
 * Single callback asking that voice playback be stopped.
 */
package com.sellelor.library.im.listener;

public interface VoiceStopListener
{

    /**
     * 停止播放语音
     */
    void onStopPlayVoice();
}
