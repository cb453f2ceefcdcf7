package com.sellelor.external.common;

/**
 * 抽象图片下载器
 */
public interface BitmapDownloader {
    /**
     * 下载
     */
    public int downloadToFile(String urlString, String path);

    /**
     * 设置任务优先级
     */
    public void setPriority(int priority);
}
