package com.sellelor.uc.activity.chat;

/**
 * 录音监听器
 */
public interface OnFinishedRecordWaveListener {
    /**
     * 录音完成监听器
     * @param savePath 录音的临时路径
     */
    void onFinishedRecord(String savePath);

    /**
     * 没有数据
     */
    void noVolumeRecord();

    /**
     * 取消录音
     */
    void onCanceledRecord();
}
