/*
 * Passes on time-news messages only when protocolType is DefaultType and protocolId is
 * WB_ATTENTION; every other combination returns null. The single instance is created lazily by the
 * nested holder class on the first getInstance call.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TimeNewsMessageId;
import com.sellelor.uc.thrift.TimeNewsMessageType;

public class TimeNewsMsgProcessor extends AbsMessageProcessor {

	private static final String TAG = TimeNewsMsgProcessor.class.getSimpleName();

	private static class InstanceHolder {
		public static TimeNewsMsgProcessor instance = new TimeNewsMsgProcessor();
	}

	private TimeNewsMsgProcessor() {

	}

	public static TimeNewsMsgProcessor getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	protected Message processMsg(Message msg) {

		if (msg.protocolType == TimeNewsMessageType.DefaultType.getValue()) {
			msg = processTimeNewsMsg(msg);
		} else {
			msg = null;
		}

		return msg;

	}

	/**
	 * Second filter, reached only after the DefaultType check has passed.
	 */
	private Message processTimeNewsMsg(Message msg) {
		if (msg.protocolId == TimeNewsMessageId.WB_ATTENTION.getValue()) {
			return msg;
		} else {
			return null;
		}
	}

}
