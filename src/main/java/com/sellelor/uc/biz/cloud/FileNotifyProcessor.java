/*
 * Turns file-change events pushed from the cloud into chat messages in the matching group. process
 * looks up the group by the event's mount_id and parses the event into a CloudFileContent. It then
 * picks a handler by the event's type (add, move, rename, delete or update, ignoring case). Each
 * handler builds a message with the matching CloudFileMessageId through CloudFileMessageBuilder
 * and sends it through SessionMgr. Events for an unknown group or an unknown type produce no
 * message. The single shared instance holds no per-event state between calls.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;

import org.json.JSONObject;

/**
 * 文件相关的消息处理器实现
 */
public class FileNotifyProcessor implements NotifyProcessor {
    private static final String TAG = "FileNotifyProcessor";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization runs that creation only once.
     */
    private static class SingletonHolder {
        private static FileNotifyProcessor INSTANCE = new FileNotifyProcessor();
    }

    public static FileNotifyProcessor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void process(JSONObject msg) {
        int mountId = msg.optInt("mount_id");
        // The whole event JSON is parsed as file JSON, so the content's detailContent holds the
        // entire event and its contentId is 0.
        CloudFileContent cloudFile = CloudFileUtil.parseCloudFileContent(msg.toString());
        String type = msg.optString("type");
        // A failed lookup is logged and the event is dropped; mount_id defaults to 0 when the
        // event lacks it.
        ReturnMessage rm = DiscussionManager.getInstance().getDiscussionInfo(mountId);
        if (rm.isSuccess()) {
            Discussion discussion = (Discussion) rm.body;
            // A type outside these five falls through without any log.
            if ("add".equalsIgnoreCase(type)) {
                processFileAdd(cloudFile, discussion);
            } else if ("move".equalsIgnoreCase(type)) {
                processFileMove(cloudFile, discussion);
            } else if ("rename".equalsIgnoreCase(type)) {
                processFileRename(cloudFile, discussion);
            } else if ("delete".equalsIgnoreCase(type)) {
                processFileDelete(cloudFile, discussion);
            } else if ("update".equalsIgnoreCase(type)) {
                processFileUpdate(cloudFile, discussion);
            }
        } else {
            LogUtil.i(TAG, "process->can't get discussion by mountId = %d, errorCode = %d", mountId, rm.errorCode);
        }
    }

    /**
     * Wraps the group as a ChatSession, builds a CloudFileCreate message from the content and
     * sends it; the returned boolean only chooses between the success and failure log lines.
     */
    private void processFileAdd(CloudFileContent content, Discussion discussion) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = CloudFileMessageBuilder.getInstance().build(session, content, CloudFileMessageId.CloudFileCreate.getValue());
        boolean saveResult = SessionMgr.getInstance().sendChatMsg(message);
        if (saveResult) {
            LogUtil.i(TAG, "processFileAdd->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "processFileAdd->failure, content: %s, discussion: %s", content, discussion);
        }
    }

    /**
     * Same steps as processFileAdd, with the CloudFileMove message id.
     */
    private void processFileMove(CloudFileContent content, Discussion discussion) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = CloudFileMessageBuilder.getInstance().build(session, content, CloudFileMessageId.CloudFileMove.getValue());
        boolean saveResult = SessionMgr.getInstance().sendChatMsg(message);
        if (saveResult) {
            LogUtil.i(TAG, "processFileMove->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "processFileMove->failure, content: %s, discussion: %s", content, discussion);
        }
    }

    /**
     * Same steps as processFileAdd, with the CloudFileRename message id.
     */
    private void processFileRename(CloudFileContent content, Discussion discussion) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = CloudFileMessageBuilder.getInstance().build(session, content, CloudFileMessageId.CloudFileRename.getValue());
        boolean saveResult = SessionMgr.getInstance().sendChatMsg(message);
        if (saveResult) {
            LogUtil.i(TAG, "processFileRename->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "processFileRename->failure, content: %s, discussion: %s", content, discussion);
        }
    }

    /**
     * Same steps as processFileAdd, with the CloudFileDel message id.
     */
    private void processFileDelete(CloudFileContent content, Discussion discussion) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = CloudFileMessageBuilder.getInstance().build(session, content, CloudFileMessageId.CloudFileDel.getValue());
        boolean saveResult = SessionMgr.getInstance().sendChatMsg(message);
        if (saveResult) {
            LogUtil.i(TAG, "processFileDelete->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "processFileDelete->failure, content: %s, discussion: %s", content, discussion);
        }
    }

    /**
     * Same steps as processFileAdd, with the CloudFileUpdate message id.
     */
    private void processFileUpdate(CloudFileContent content, Discussion discussion) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = CloudFileMessageBuilder.getInstance().build(session, content, CloudFileMessageId.CloudFileUpdate.getValue());
        boolean saveResult = SessionMgr.getInstance().sendChatMsg(message);
        if (saveResult) {
            LogUtil.i(TAG, "processFileUpdate->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "processFileUpdate->failure, content: %s, discussion: %s", content, discussion);
        }
    }
}
