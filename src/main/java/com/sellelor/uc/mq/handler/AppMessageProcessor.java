/*
 * Filters incoming app, acknowledgement and control messages by protocol type and id, returning a
 * message only when it should reach the chat window and null otherwise. Text, image, file and OA
 * app messages and sent acknowledgements pass through unchanged, while BBS customized messages are
 * turned into local broadcasts by dispatchCustomAction. Control messages trigger side effects
 * instead: rewriting a stored OA status, broadcasting app event counts, or refreshing app info in
 * the background before broadcasting. Messages with an unrecognized type or id are logged and
 * dropped.
 */
package com.sellelor.uc.mq.handler;

import android.text.TextUtils;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.appcenter.AppInfoTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIAckMessageId;
import com.sellelor.uc.thrift.APIAppChangeNotifyContent;
import com.sellelor.uc.thrift.APIControlMessageId;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APIOAStatusChangeContent;

import java.util.List;

public class AppMessageProcessor extends AbstractMessageHandler {

    private static final String TAG = "AppMessageProcessor";

    /**
     * singleton
     */
    public static AppMessageProcessor getInstance() {
        // The holder class is loaded, and the instance built, on the first call here, and JVM
        // class initialization creates it once even with concurrent first callers.
        return InstanceHolder.INSTANCE;
    }

    /**
     * process app and control msg not display in chat window
     * 
     * @return Message for display in chat window
     */
    @Override
    protected Message process(Message message) {
        // The incoming message object is never modified in this method; each branch returns it as
        // it is or returns null.
        if (message.protocolType == APIMessageType.AppMsg.getValue()) {
            if (message.protocolId == APIMessageId.Text.getValue()) {
                return message;
            } else if (message.protocolId == APIMessageId.Image.getValue()) {
                return message;
            } else if (message.protocolId == APIMessageId.File.getValue()) {
                return message;
            } else if (message.protocolId == APIMessageId.OA.getValue()){
                return message;
            }else if (message.protocolId == APIMessageId.Customized.getValue()) {
                // Even BBS messages end as null, because dispatchCustomAction returns null in
                // every case, so no customized message reaches the chat window.
                if (BBSUtil.isBBSMessage(message)) {
                    return dispatchCustomAction(message);
                } else {
                	LogUtil.d(TAG, "processMsg->Unknown Custom msg: %s", message);
                    return null;
                }
            } else {
            	LogUtil.d(TAG, "processMsg->Unknown protocolid of msg: %s", message);
                return null;
            }
            
        } else if(message.protocolType == APIMessageType.AppAck.getValue()){
            if(message.protocolId == APIAckMessageId.AckSent.getValue()){
                return message;
            }else{
            	LogUtil.d(TAG, "processMsg->Unknown protocolid of msg: %s", message);
                return null;
            }
        }else  if (message.protocolType == APIMessageType.AppControl.getValue()) {
            if (message.protocolId == APIControlMessageId.OAStatusChange.getValue()) {
                // The stored copy is rewritten before the broadcast, so the database already holds
                // the new status when it is sent, provided the lookup succeeded.
                updateOaStatus(message);
                BroadcastHelper.broadcastOaStateNewMsg(message);
                return null;
            } else if (message.protocolId == APIControlMessageId.AppEventChangeNotify.getValue()) {
                BroadcastHelper.broadcastAppEventNumber(message);
                return null;   
            } else if (message.protocolId == APIControlMessageId.AppChangeNotify.getValue()) {  
                // appId is narrowed to int because AppInfoTask takes an int array, and only this
                // one app is refreshed.
                final int[] appIds = new int[] {(int) ((APIAppChangeNotifyContent) message.content).appId};
                new AppInfoTask(appIds, new FinishCallback() {
                    @Override
                    public void onFinish(Object result) {
                      // The result is cast to Boolean, but the broadcast is sent whatever its
                      // value is.
                      onAppChangeResult((Boolean) result);
                    }

                    public void onAppChangeResult(Boolean ret) {
                        BroadcastHelper.broadcastAppChangeEvent(message);
                    }
                }).execute();
                // The task runs asynchronously, so null is returned at once and the broadcast
                // follows later from the callback.
                return null;
                
            } else {
            	LogUtil.d(TAG, "processMsg->Unknown protocolid of msg: %s", message);
                return null;
            }
        } else {
        	LogUtil.d(TAG, "processMsg->Unknown protocolid of msg: %s", message);
            return null;
        }
    }

    /**
     * update oa message status
     */
    private static void updateOaStatus(Message message) {
        // The seq in the status-change content identifies the stored OA message to change.
        APIOAStatusChangeContent oaStatusChangeMsg = (APIOAStatusChangeContent) message.content;
        ReturnMessage rMessage = AppFactory.getMessageDAO()
                .queryMsg(new long[] {oaStatusChangeMsg.seq});
        // A failed lookup or an empty result leaves the stored message untouched with nothing
        // logged.
        if(!rMessage.isSuccess()){
            return;
        }
        List<Message> oaMsgs = (List<Message>) rMessage.body;
        if(oaMsgs!= null && oaMsgs.size() > 0){
            Message msg = oaMsgs.get(0);
            Object o = msg.content;
            // Only stored content of type APIOAContent is changed: its status is overwritten in
            // place and the whole message is written back under the same seq.
            if(o instanceof APIOAContent){
                APIOAContent content = (APIOAContent)o;
                content.status = oaStatusChangeMsg.newStatus;
                AppFactory.getMessageDAO().updateMessage(oaStatusChangeMsg.seq, msg);
            }
        }
    }

    /**
     * dispatch msg action based on action type
     */
    private static Message dispatchCustomAction(Message message) {
        if (!(message.content instanceof APICustomizedContent)) {
        	LogUtil.d(TAG ,"getActionFromCustomMsg->invalid custom msg:%s", message);
            return null;
        }
        
        APICustomizedContent customMsg = (APICustomizedContent) message.content;
        // A missing action and the literal string "null" in any case are treated alike.
        String action = JSONUtil.getStringValue(customMsg.data1, "action");
        if (TextUtils.isEmpty(action) || "null".equalsIgnoreCase(action)) {
            // With no action, a task-addition broadcast is sent only when data3 is non-empty, and
            // otherwise nothing happens.
            if (!TextUtils.isEmpty(customMsg.data3)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsTaskAddMsg", message);
            }
        } else {
            // Actions match case-insensitively, each to one broadcast, so "Delete" and "delete"
            // both send bbsDelMsg.
            if ("ackread".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsAckMsg", message);
            } else if ("delete".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsDelMsg", message);
            } else if ("board_edit".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsBoardEditMsg", message);
            } else if ("board_destroy".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsBoardDelMsg", message);
            } else if ("ackread_batch".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsBatchAckRead", message);
            } else if ("task_reply_update".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsTaskReplyUpdateMsg", message);
            } else if ("task_update".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsTaskUpdateMsg", message);
            } else if ("destroy_msg".equalsIgnoreCase(action)) {
                BroadcastHelper.broadcastMsgAction("com.sellelor.uc.action.bbsDestroyMsg", message);
            } else {
                LogUtil.d(TAG, "processBBSCustomMsg->unknown action: %s", action);
            }
        }
        
        return null;
    }

    private static class InstanceHolder {
        public static AppMessageProcessor INSTANCE = new AppMessageProcessor();
    }
}
