package com.sellelor.uc.Interfaces.service;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AckMessageID;

/**
 * Title: IMessageService.java<br>
 * Description: 即时通讯业务逻辑处理接口对象<br>
 */
public interface IMessageService {
	/**
	 * 发送消息
	 * @param message 设置时指定：消息对象
	 */
	void sendChatMessage(Message message);
	
	/**
	 * 发送Ack消息
	 * @param message 设置时指定：消息对象
	 * @param ackType 设置时指定：Ack 类型
	 */
	void sendAckMessage(Message message, AckMessageID ackType);
	
	/**
	 * 发送心跳消息
	 */
	void sendHeartbeatMessage();

}
