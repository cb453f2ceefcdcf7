/*
 * Contract for starting and stopping playback of some playable item.
 */
package com.sellelor.library.im.listener;

/**
 * Desc: 播放控制器接口
 */

public interface PlayControl
{

    void play();

    void stop();
}
