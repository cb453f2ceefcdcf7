/*
 * Receives recording events tied to a chat Message: start, finish with its file path, cancel, and
 * silent recording.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 聊天录音监听器
 */
public interface OnChatRecordListener {
	void onFinishedRecord(Message message, String filePath);

	void noVolumeRecord(Message message);

	void onCanceledRecord(Message message);

	void onStartRecord(Message message);
}
