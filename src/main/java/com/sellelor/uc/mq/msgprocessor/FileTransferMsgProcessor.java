/*
 * Keeps the locally stored file-transfer records in step with incoming invite, receive, reject and
 * stop messages. Messages whose sender equals the current connection's JID are dropped first, and
 * the rest are split on protocolId. An invite is saved as a new FTInfo record and returned.
 * Receive, reject and stop messages update a record's state through the file transport DAO, send a
 * file-transfer broadcast and return null. A stop that came from another user also cancels the
 * local peer-to-peer transfer, taking its receive task id from the database when the message
 * carries none.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.FTMessageHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;

public class FileTransferMsgProcessor extends AbsMessageProcessor {
	
	private static final String TAG = FileTransferMsgProcessor.class.getSimpleName();
	
	
	/**
	 * The holder class is initialised by the JVM only on the first getInstance call, which creates
	 * the single shared instance lazily.
	 */
	private static class InstanceHolder{
		private static final FileTransferMsgProcessor instance = new FileTransferMsgProcessor();
	}
	
	
	public static FileTransferMsgProcessor getInstance() {
		return InstanceHolder.instance;
	}

	

	@Override
	protected Message processMsg(Message msg) {
		
		// message sent from the current device, ignore it
		if (msg.from.equals(MessageParserUtil.getCurrentUserJID())) {
			LogUtil.w(TAG, "processFTInviteMsg->msg from current device");
			return null;
		}
		
		
		// fromMe compares only user ids, so it is also true for the same account on another
		// device; this device's own messages were already removed by the JID check.
		boolean fromMe = msg.from.userID == MyApplication.getInstance().getAppUserId();
		
		if (msg.protocolId == FileTransmissionMessageId.TransInvite.getValue()) {
			
			// The invite branch is the only one that returns msg; every other path ends with null.
			AppFactory.getFileTransportDAO().saveFTInfo(FTMessageHelper.getFTInfoFromFTMsg(msg));
			return msg;
			
		} else if (msg.protocolId == FileTransmissionMessageId.TransReceive.getValue()) {
			FileTransmissionReceiveContent content = null;
			content = (FileTransmissionReceiveContent) msg.content;

			if (content == null) {
				LogUtil.e(TAG, "processFTMsg->receive content is null, msg = %s", msg);
			} else {
				if (fromMe) {
					// Only a receive sent by this account changes a record, keyed by
					// content.sendTaskId and the recipient's user id, with its state set to 6.
					AppFactory.getFileTransportDAO().updateFTState(content.sendTaskId, msg.to.userID, 6);
					
					BroadcastUtil.sendFTMsgBroadcast(msg);
				}
			}
		} else if (msg.protocolId == FileTransmissionMessageId.TransReject.getValue()) {
			FileTransmissionRejectContent content = (FileTransmissionRejectContent) msg.content;

			if (content == null) {
				LogUtil.e(TAG, "processFTMsg->reject content is null, msg = %s", msg);
			} else {
				// State is 3 when this account rejected and 4 when the other side did; the record
				// is keyed by content.taskId and msg.to.userID.
				int state = 3;
				if(!fromMe){
					state = 4;
				}
				
				int sendUserId = msg.to.userID; 
				AppFactory.getFileTransportDAO().updateFTState(content.taskId, sendUserId, state);
				
				BroadcastUtil.sendFTMsgBroadcast(msg);
			}

		} else if (msg.protocolId == FileTransmissionMessageId.TransStop.getValue()) {
			FileTransmissionStopContent content = (FileTransmissionStopContent) msg.content;
		
			if (content == null) {
				LogUtil.i(TAG, "processFTMsg->stop content is null, msg = %s", msg);
			} else {

				int state = 3;
				if(!fromMe){
					state = 4;
				}
				
				// The record key is normally the sender, and flag 1 switches it to the recipient;
				// for example, a stop from user 12 to user 34 with flag 1 updates the record for
				// 34.
				int userId = msg.from.userID;
				if(content.flag == 1){
					userId = msg.to.userID;
				}
				AppFactory.getFileTransportDAO().updateFTState(content.sendTaskId, userId, state);
				
				if (!fromMe) {
					// A receive task id of zero or below is replaced by the one on the stored send
					// record; if that query fails, the original value is passed to
					// cancelP2PByTaskId.
					if (content.receiveTaskId <= 0) {
						ReturnMessage rm = AppFactory.getFileTransportDAO().querySendFTInfo(content.sendTaskId, userId);
						if (rm.isSuccess()) {
							FTInfo ft = (FTInfo) rm.body;
							content.receiveTaskId = ft.receiveTaskId;
							LogUtil.i(TAG,"processFTMsg->rTaskId from stop msg invalid, use rTaskId = %d from db",content.receiveTaskId);
						}
					}
					FileTransportManager.instance().cancelP2PByTaskId(content.receiveTaskId);
				}
				BroadcastUtil.sendFTMsgBroadcast(msg);
			}
		}
			
		
		return null;
	}

}
