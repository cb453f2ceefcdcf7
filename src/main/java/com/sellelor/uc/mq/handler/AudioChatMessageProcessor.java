/*
 * Routes audio chat messages to the audio chat manager's event dispatcher and decides which of
 * them reach the chat window. Default, group and discussion messages go through
 * dispatchAudioMessage, which returns only invitations meant for the current user and recent-call
 * messages, while unfamiliar-call-record messages pass through unchanged. saveCallRecord fills
 * defaults into one shared CallRecord via prepareCallRecord, then on a background thread saves a
 * clone with the contact's name, and on success sends a local broadcast carrying the saved record.
 */
package com.sellelor.uc.mq.handler;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.MessageEventListener;
import com.sellelor.uc.event.impl.AudioChatManager;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;

public class AudioChatMessageProcessor extends AbstractMessageHandler {

    private static final String TAG = "AudioChatMessageProcessor";

    /**
     * singleton
     */
    public static AudioChatMessageProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every caller gets the same instance, so changes made through it are seen by
     * prepareCallRecord and the save task.
     */
    public CallRecord getCallRecord(){
        return InstanceHolder.callRecord;
    }
    
     /**
     * process audio chat msg not display in chat window
     * 
     * @return Message for display in chat window
     */
    @Override
    protected Message process(Message message) {
        if (message.protocolType == AudioChatMessageType.DefaultType.getValue() 
                || message.protocolType == AudioChatMessageType.GroupType.getValue()
                || message.protocolType == AudioChatMessageType.DiscussionType.getValue()){
            return dispatchAudioMessage(message);
        }else if(message.protocolType == AudioChatMessageType.AudioUnfamiliarCallRecord.getValue()){
            return message;
        }
        
        return null;
        
    }
    
    /**
     * The shared record is changed in place: mode, contact type, phone number and UUID are reset
     * on every call, but the timestamp is set only when not positive. For example, with server
     * time -1 and timestamp 0 the local clock is used, while an existing timestamp is kept.
     */
    public CallRecord prepareCallRecord() {
        CallRecord record = getCallRecord();
        record.callMode = 1;
        record.contactType = 1;
        record.phoneNumber = "";
        record.callUUID = "";

        long serverTime = MyApplication.getInstance().getServerTimeStamp();
        if (serverTime == -1) {
            serverTime = System.currentTimeMillis();
        }
        if(record.timestamp <= 0) {
            record.timestamp = serverTime; 
        }
        return record;
    }

    public void saveCallRecord() {
      // Runs on ThreadPools.COMMON_THREAD_POOL instead of the default AsyncTask executor.
      new SaveCallRecordTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }
    
    /**
     * dispatch msg action based on audio msg type
     */
    private Message dispatchAudioMessage(Message message) {
        MessageEventListener eventDispatcher = AudioChatManager.getInstance().getDispatcher();
        if (message.protocolId == AudioChatMessageId.AudioInvite.getValue()) {
            // An invitation sent by the current user is dropped before the dispatcher hears of it.
            if (message.from.userID == MyApplication.getInstance().getAppUserId()) {
                return null;
            }      
            eventDispatcher.onAudioChatInvitationReceived(message);
            
            // The dispatcher hears of every invitation from someone else, but it is shown only
            // when it has no recipient or is addressed to the current user.
            if (message.to != null && message.to.userID != MyApplication.getInstance().getAppUserId()) {
                return null;
            }
            return message;
            
        } else if (message.protocolId == AudioChatMessageId.AudioReceive.getValue()) {
            eventDispatcher.onAudioChatAccepted(message);
            
        } else if (message.protocolId == AudioChatMessageId.AudioReject.getValue()) {
            eventDispatcher.onAudioChatRejected(message);
            
        } else if (message.protocolId == AudioChatMessageId.AudioStop.getValue()) {
            eventDispatcher.onAudioChatLeft(message);
            
        } else if (message.protocolId == AudioChatMessageId.AudioBlockCall.getValue()) {
            eventDispatcher.onAudioChatStatusChanged(message);
            
        } else if (message.protocolId == AudioChatMessageId.AudioCancelCall.getValue()) {
            // Own cancellations are ignored; otherwise notification id 1 is cancelled before the
            // dispatcher is told.
            if (message.from.userID == MyApplication.getInstance().getAppUserId()) {
                return null;
            }
            
            NotificationHelper.cancelNotification(1);
            
            eventDispatcher.onAudioChatCancelCall(message);
        
        } else if (message.protocolId == AudioChatMessageId.AudioRecentCall.getValue()) {
            eventDispatcher.onAudioChatRecentCall(message);
            return message;
        }
        
        return null;
    }
    
  private class SaveCallRecordTask extends AsyncTask<Void, Void, ReturnMessage> {
    @Override
    protected ReturnMessage doInBackground(Void... params) {
      return saveRecord(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
      showSaveResult(result);
    }

    protected ReturnMessage saveRecord(Void... params) {
      // prepareCallRecord runs here on the background thread, and the clone keeps later changes to
      // the shared record out of the copy being saved.
      CallRecord crRecord = (CallRecord)prepareCallRecord().clone();
      LogUtil.debug(TAG, "crRecord: " + crRecord.toString());
      ReturnMessage result = null;
      // Returning null here makes showSaveResult log a failure.
      if (crRecord.userId == 0) {
        LogUtil.d(TAG, "save record userid is 0");
        return result;
      }
      // fill in the contact's name
      Contacter contacter = ContacterCache.getInstance().fetchContacter(crRecord.userId);
      if (contacter != null) {
        crRecord.userName = contacter.name;
      }

      // save record to db
      LogUtil.debug(TAG, "save callRecord to db");
      result = AppFactory.getDao(CallRecordDAO.class).saveRecord(crRecord);
      return result;
    }

    protected void showSaveResult(ReturnMessage result) {
      // This runs on the main thread after doInBackground, and a null result, a missing body or a
      // failed result all stop without a broadcast.
      super.onPostExecute(result);
      if (result == null || result.body == null || result.isSuccess() == false) {
        LogUtil.e(TAG, "save callrecord failed");
        return;
      }
      final Intent intent = new Intent("com.sellelor.uc.action.newCallRecord");
      CallRecord resultRd = (CallRecord) result.body;
      intent.putExtra("extra_data", resultRd);
      BroadcastHelper.sendLocalBroadcast(intent);
    }
}
    
    private static class InstanceHolder {
        private static final AudioChatMessageProcessor INSTANCE = new AudioChatMessageProcessor();
        
        /**
         * The single CallRecord shared by getCallRecord, prepareCallRecord and the save task.
         */
        private static final CallRecord callRecord = new CallRecord();
    }
}
