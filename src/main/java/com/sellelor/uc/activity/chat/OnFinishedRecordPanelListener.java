package com.sellelor.uc.activity.chat;

/**
 * 录音完成监听器
 */
public interface OnFinishedRecordPanelListener {
    /**
     * 录音完成
     * @param savePath 录音保存路径
     */
    void onFinishedRecord(String savePath);

    /**
     * 达到最大录音时长
     * @param savePath 录音保存路径
     */
    void onMediaRecorderInfoMaxDurationReached(String savePath);

    /**
     * 达到最大录音大小
     * @param savePath 录音保存路径
     */
    void onMediaRecorderInfoMaxFilesizeReached(String savePath);

    /**
     * 未知错误
     */
    void onMediaRecorderInfoUnknown();

    /**
     * 无音量
     */
    void noVolumeRecord();

    /**
     * 取消录音
     */
    void onCanceledRecord();
}
