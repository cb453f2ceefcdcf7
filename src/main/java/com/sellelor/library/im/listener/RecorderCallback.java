package com.sellelor.library.im.listener;

/**
 * Recorder events. The size and duration limit callbacks and onFinishedRecord receive the
 * recording file path.
 */
public interface RecorderCallback
{
    /**
     * 最长时间录制提示
     *
     * @param file 文件路径
     */
    void onMediaRecorderInfoMaxDurationReached(String file);

    /**
     * 文件大小上限录制提示
     *
     * @param file 文件路径
     */
    void onMediaRecorderInfoMaxFilesizeReached(String file);

    /**
     * 未知状态
     */
    void onMediaRecorderInfoUnknown();

    /**
     * 语音完成录制消息
     */
    void onFinishedRecord(String file);

    /**
     * 非法音量录制
     */
    void noVolumeRecord();

    /**
     * 取消录制
     */
    void onCanceledRecord();
}
