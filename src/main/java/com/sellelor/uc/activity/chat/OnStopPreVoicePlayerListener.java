/*
 * A single callback with no arguments or result; each implementer decides what stopping involves.
 */
package com.sellelor.uc.activity.chat;

/**
 * 播放语音时，停止前一个语音及其动画的播放。
 */
public interface OnStopPreVoicePlayerListener {
	void onStopPreVoice();
}
