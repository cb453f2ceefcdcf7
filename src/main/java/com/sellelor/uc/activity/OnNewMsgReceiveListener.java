/*
 * Callback that receives a newly arrived Message object for handling.
 */
package com.sellelor.uc.activity;

import com.sellelor.uc.biz.msgmgr.Message;

public interface OnNewMsgReceiveListener {
	
	void onNewMsgReceive(Message msg);

}
