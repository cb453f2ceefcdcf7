/*
 * Handles presence messages by passing to the contact manager's state processing only those for
 * which isFromSelf is true; all others are logged and ignored. Both paths return null, and the
 * single instance is created lazily by the nested holder class.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.Interfaces.event.IPresenceEvent;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.core.UCService;

public class PresenceMsgProcessor extends AbsMessageProcessor {

	private static final String TAG = PresenceMsgProcessor.class.getSimpleName();
	
	private IPresenceEvent mPresenceEventListener = UCService.getInstance().getPresenceEventListener();

	private static class InstanceHolder {
		private static PresenceMsgProcessor instance = new PresenceMsgProcessor();
	}

	private PresenceMsgProcessor() {

	}

	public static PresenceMsgProcessor getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	protected Message processMsg(Message msg) {
		if (!msg.isFromSelf()) {//just handle presence msg from other device with login account
			LogUtil.i(TAG, "processMsg->not handle presence msg from other");
		} else {
			ContacterMgr.getInstance().processContacterStateMsg(msg);
		}
		//by pass
		return null;
	}

}
