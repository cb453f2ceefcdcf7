package com.sellelor.library.im.listener;

/**
 * Turns recording durations into an int threshold, an int ratio and an int segment index.
 */
public interface DurationCalculator
{
    /**
     * 计算录音阈值
     *
     * @param duration 录制时长
     * @return 阈值
     */
    int getValue(long duration);

    /**
     * 计算录音比率
     *
     * @param currentDuration 当前录音时长
     * @param totalDuration   总录音时长
     * @return 比率
     */
    int computeRatio(long currentDuration, long totalDuration);

    /**
     * 计算区间段
     *
     * @param duration 录音时长
     * @return 区间段
     */
    int getIndex(long duration);

}
