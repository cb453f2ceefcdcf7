package com.sellelor.uc.Interfaces.event;

/**
 * 文件传输事件接口
 *
 */
public interface IFileTransferEvent {
	/**
	 * 收到文件消息
	 * 
	 */
	public void OnFileTransferInvitationReceived();

	/**
	 * 接受文件
	 * 
	 */
	public void OnFileTransferAccepted();

	/**
	 * 拒绝文件
	 * 
	 */
	public void OnFileTransferRejected();

	/**
	 * 停止传输文件
	 * 
	 */
	public void OnFileTransferStopped();

}
