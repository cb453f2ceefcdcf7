package com.sellelor.uc.Interfaces.event;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 语音聊天事件接口
 */
public interface IAudioChatEvent {
	/**
	 * 发起人、被邀请人 收到邀请消息
	 * @param message
     */
	public void OnAudioChatInvitationReceived(Message message);

	/**
	 * 被邀请人 已接受邀请
	 * @param message
     */
	public void OnAudioChatAccepted(Message message);

	/**
	 * 被邀请人、其他人 已拒绝邀请
	 * @param message
     */
	public void OnAudioChatRejected(Message message);

	/**
	 * 方式，如果有人主动挂断电话，则消息消息到发起人、被邀请人、正在通话中的人，不包括在只接收不发送的人
	 * @param message
	 */
	public void OnAudioChatStopped(Message message);
}
