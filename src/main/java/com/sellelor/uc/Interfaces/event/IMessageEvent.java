/*
 * Offers the acknowledgement callback both as a nested single-method listener and directly on the
 * outer interface.
 */
package com.sellelor.uc.Interfaces.event;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 消息事件接口
 *
 */
public interface IMessageEvent {
	interface OnAckMessageReceivedListener {
		public abstract void OnAckMessageReceived(Message message);
	}

	/**
	 * 消息已收到
	 * @param message
	 */
	public void OnAckMessageReceived(Message message);

}
