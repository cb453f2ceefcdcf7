package com.sellelor.library.im.listener;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds a thumbnail and a duration into views supplied by the caller. How loading happens is left
 * to implementers.
 */
public interface ThumbnailBinder
{
    /**
     * 绑定缩略图
     *
     * @param container 缩略图展示容器
     * @param url       缩略图所在地址
     */
    void loadThumb(ImageView container, String url);

    /**
     * 绑定时长
     *
     * @param progressView 进度条
     * @param text         时长展示区域
     * @param duration     时长
     */
    void bindDuration(ImageView progressView, TextView text, long duration);
}
