/*
 * Single entry point through which the dispatcher hands a processor one decoded message.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;

public interface IMessageProcessor {

	void processMessage(Message msg);

}
