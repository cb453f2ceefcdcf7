/*
 * Takes batches of received push frames, decodes them off the calling thread and routes each
 * message to the processor chosen by its appId. The list form copies the batch into an array and
 * submits one task to the message thread pool. That task skips null entries and heartbeats, and
 * passes each deserialized Message to the single-message form. An error frame closes and logs out
 * of the push channel and stops the task. The single-message form sets the message state, logs it
 * and dispatches it, catching any exception so that one failing message does not end the rest of
 * the batch.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageRecv;
import com.sellelor.uc.mq.PushManager;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.AppId;

import java.util.List;

/**
 * UC消息处理器
 * 
 * <p>
 * 内容摘要: 根据消息的类型来调用不同的消息处理器进行消息的处理
 */
public class MessageProcessor {

	private static final String TAG = MessageProcessor.class.getSimpleName();
	
	/**
	 * process the receive message
	 *  
	 * @param recvList receive message list
	 */
	public static void processMessage(List<MessageRecv> recvList) {
		
		if (null == recvList || recvList.isEmpty()) {
			LogUtil.w(TAG, "processMessage->Invalid param of recvList is null or empty");
			return;
		}
		
		// The task works on this array snapshot, so later changes to the caller's list do not
		// reach it.
		MessageRecv[] msgArray = new MessageRecv[recvList.size()];
		msgArray = recvList.toArray(msgArray);
        
		ThreadPools.MSG_THREAD_POOL.execute(new UCTask<MessageRecv>(msgArray){

			@Override
			public void run(MessageRecv... msgArray) {
				
				for (MessageRecv messageRecv : msgArray) {
					
					if (messageRecv == null) {
						LogUtil.w(TAG, "run->this element is null, continue");
						continue;
					}
					
					// An error frame ends the whole task: frames after it in the same batch are
					// neither decoded nor dispatched.
					if (messageRecv.isErrorMsg()) {
						//Force to close current channel
						PushManager.closeChannel(MyApplication.getInstance());
						//logout from current channel
						PushManager.logoutFromChannelAync();
						return;
					}
					
					if (messageRecv.isNoopMsg()) {
						// heart msg
						continue;
					}
					
					// A null result from the deserializer is skipped without logging.
					Message msg = MessageDeserializer.deserialize(messageRecv.body);
					if (null != msg) {
						MessageProcessor.processMessage(msg);
					}
				}
			
			}
			
		});
			
	}
	

	/**
	 * process a single message
	 * 
	 * @param msg uc message
	 */
	public static void processMessage(Message msg) {
		
		if (msg == null) {
			LogUtil.w(TAG, "processMessage->Invalid param of msg null");
			return;
		}
		
		// State is 4 when isFromSelf is true and 3 otherwise, and it is set before any processor
		// sees the message.
		msg.state = msg.isFromSelf() ? (byte) 4 : (byte) 3;
		
		LogUtil.i(TAG, "processPushMsg->uc msg: %s", msg);
		
		try {
			processMsg(msg);
		} catch (Exception e) {
			LogUtil.e(TAG, "processMessage->exception:", e);
		}
		
	}
		
	/**
	 * Compares appId against each AppId value in turn and picks at most one processor; heartbeat,
	 * case, poll and unmatched appIds leave it null, so the message is dropped after logging.
	 */
	private static void processMsg(Message msg) {
		
		LogUtil.d(TAG, "Start to process message");
		
		IMessageProcessor messageProcessor = null;
		if(msg.appId == AppId.AppChat.getValue()){
			messageProcessor = ChatMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppNotify.getValue()){
			messageProcessor = SystemMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppAck.getValue()){
			messageProcessor = AckMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppMeeting.getValue()){
			messageProcessor = ConferenceMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppOrganization.getValue()){
			messageProcessor = OrganizationMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppHeartbeat.getValue()){
			// no processor for heartbeat messages
		}else if(msg.appId == AppId.AppPresence.getValue()){
			messageProcessor = PresenceMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppAddressBook.getValue()){
			messageProcessor = ContactMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppAudio.getValue()){
			messageProcessor = AudioMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppFiletransfer.getValue()){
			messageProcessor = FileTransferMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppCalendar.getValue()){
			messageProcessor = ConferenceShareMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppTimeNews.getValue()){
			messageProcessor = TimeNewsMsgProcessor.getInstance();
		}else if(msg.appId == AppId.AppCase.getValue()) {
			// no processor for case messages
		}else if(msg.appId == AppId.AppPoll.getValue()) {
			// no processor for poll messages
		}else if(msg.appId == AppId.AppAPI.getValue()){
			messageProcessor = AppMsgProcessor.getInstance();
		}else{
			//do nothing
		}
		
		if(messageProcessor != null){
			messageProcessor.processMessage(msg);
		}
		
	}
	
}
