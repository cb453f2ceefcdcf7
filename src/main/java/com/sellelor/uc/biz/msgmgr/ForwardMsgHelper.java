/*
 * Starts the forwarding of chat content. Cloud files go to CloudFileUtil.forwardCloudFile, and
 * everything else reaches startForward, which opens SelectContacterActivity with a
 * SelectFromMsgForward describing the content. Conference uploads are first checked with
 * LoadInfoTask and converted to DocumentContent. Several messages are packed into one
 * MessageForwardContent that carries a title, a short preview and their seq numbers. Document-like
 * content gets a DocumentForwardListener, which sends the chosen content through
 * ForwardMessageTask to a group or a list of recipients.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.msgmgr.ForwardMessageTask;
import com.sellelor.uc.activity.msgmgr.LoadInfoTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromMsgForward;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SummaryCreateContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForwardMsgHelper {
    // 转发消息
    public static void forwardMessage(Context context, Message message) {
        // Both checks must pass before the content is cast to CloudFileContent; otherwise the
        // generic picker is used.
        if (message.isDocument() && message.isCloudFileMsg()) {
            CloudFileContent cloudFileContent = (CloudFileContent) message.getContent();
            CloudFileUtil.forwardCloudFile(context, cloudFileContent);
        } else {
            startForward(context, message.getContent());
        }
    }

    // 转发内容
    public static void forwardContent(Context context, Object content) {
        // Dispatches on the content's runtime type, for callers that hold content without its
        // Message.
        if (content instanceof CloudFileContent) {
            CloudFileUtil.forwardCloudFile(context, (CloudFileContent) content);
        } else {
            startForward(context, content);
        }
    }

    // 转发消息
    public static void forwardMultiMessages(Context context, ChatSession chatSession, List<Message> msgList) {
        // Sorts the caller's list in place by Message's natural order, so both the preview and
        // seqList follow that order.
        Collections.sort(msgList);
        MessageForwardContent forwardContent = new MessageForwardContent();
        forwardContent.setSrcFrom(chatSession.localJid);
        forwardContent.setSrcTo(chatSession.toJid);
        SessionType sessionType = Message.toSessionType(chatSession.chatType);
        // The session type is left unset when the chat type has no matching SessionType.
        if (sessionType != null) {
            forwardContent.setSrcSessionType((byte) sessionType.getValue());
        }
        // title，多个人的“XXX与YYY的聊天记录”，单聊和群聊区分
        String title = null;
        if (chatSession.isContacterChat()) {
            UserInfo self = MyApplication.getInstance().getCurrentUser();
            // Single chats name both sides, using an empty string when there is no current user;
            // other chats use only the session title.
            title = context.getString(R.string.chat_msg_multi_single_title, self != null ? self.name : "", chatSession.title);
        } else {
            title = context.getString(R.string.chat_msg_multi_title, chatSession.title);
        }
        forwardContent.setTitle(title);

        // description 前四条消息的概要
        int size = (msgList.size() > 4) ? 4 : msgList.size();
        StringBuilder describeSb = new StringBuilder();
        String you = context.getString(R.string.you);
        // The preview has at most four lines; for example, six messages yield four lines of the
        // form "name : description".
        for (int i = 0; i < size; i++) {
            boolean isCaller = MyApplication.getInstance().getAppUserId() == msgList.get(i).from.userID;
            // The signed-in user's own messages are labelled with the R.string.you text instead of
            // a cached name.
            String name = isCaller ? you : ContacterCache.getInstance().getNameOrFetch(msgList.get(i).from.userID, false);
            describeSb.append(name).append(" : ");

            String msgDesc = MessageHelper.getMsgDesc(context, msgList.get(i));
            describeSb.append(msgDesc).append("\n");
        }
        forwardContent.setDescribe(describeSb.toString());

        // Unlike the preview, the seq list includes every message.
        List<Long> seqList = new ArrayList<Long>(msgList.size());
        for (Message message : msgList) {
            seqList.add(message.seq);
        }
        forwardContent.setSeqList(seqList);

        startForward(context, forwardContent);
    }

    /**
     * 发送转发文档
     */
    public static void forwardDocument(Context context, DocumentInfo docInfo) {
        if (docInfo == null || context == null) {
            LogUtil.debug("ForwardMsgHelper", "sendForwardDocument->Invalid param of docInfo null");
            return;
        }
        // Null when the type pair is unsupported, in which case nothing is forwarded.
        Serializable content = docInfo.toMsgContent();
        if (content == null) {
            LogUtil.debug("ForwardMsgHelper", "sendForwardDocument->content null");
            return;
        }

        // 转发协作
        if (docInfo.isCloudFile()) {
            // isCloudFile matches exactly the branch of toMsgContent that builds a
            // CloudFileContent, so this cast holds.
            CloudFileUtil.forwardCloudFile(context, (CloudFileContent) content);
        } else {
            startForward(context, content);
        }
    }

    // 页面转发
    public static class DocumentForwardListener implements SelectFromMsgForward.OnMessageForwardListener {
        private static final long serialVersionUID = 3206258444701583505L;

        @Override
        public void forwardToGroup(Context context, Discussion group, Serializable content) {
            LogUtil.debug("DocumentForwardListener", "onForwardToDiscussion->forward document to discussion ...");
            ForwardMessageTask forwardTask = new ForwardMessageTask(context, content, group, 1);
            forwardTask.execute();
        }

        @Override
        public <T> void forwardToList(Context context, ArrayList<T> newList, Serializable content) {
            // A null or empty selection is logged and ignored.
            if (ListUtil.isEmpty(newList)) {
                LogUtil.d("DocumentForwardListener", "onForward->Invalid param of selectedList null or empty");
                return;
            }
            // The generic list is passed as a raw ArrayList to fit the task's constructor.
            ForwardMessageTask forwardTask = new ForwardMessageTask(context, content, (ArrayList) newList, 1, 1);
            forwardTask.execute();
        }
    }

    private static SelectFromMsgForward buildForwardSelect(Context context, Object content) {
        // Summaries, documents, code and cloud files all count as documents and get a
        // DocumentForwardListener; other content uses the picker's default handling.
        boolean isDocMsg = false;
        if (content instanceof SummaryCreateContent || content instanceof DocumentContent) {
            isDocMsg = true;
        } else if (content instanceof CodeCreateContent) {
            isDocMsg = true;
        } else if (content instanceof CloudFileContent) {
            isDocMsg = true;
        }

        // Content that is not Serializable is passed as null, because the selection travels in an
        // intent extra.
        Serializable msgContent = (Serializable) (content instanceof Serializable ? content : null);
        SelectFromMsgForward select = null;
        if (isDocMsg) {
            // The current context's class is recorded as the source of the selection.
            select = new SelectFromMsgForward(context.getClass(), msgContent, new DocumentForwardListener());
        } else {
            select = new SelectFromMsgForward(context.getClass(), msgContent);
        }
        return select;
    }

    public static void startForward(final Context context, final Object content) {
        if (content instanceof ConfUploadContent) {
            // The callback builds the intent itself, so the picker opens only after the lookup for
            // this contentId finishes.
            LoadInfoTask loadInfoTask = new LoadInfoTask(((ConfUploadContent) content).contentId, new FinishCallback() {
                @Override
                public void onFinish(Object object) {
                    ReturnMessage returnMsg = (ReturnMessage) object;
                    handleResult(returnMsg);
                }

                public void handleResult(ReturnMessage returnMsg) {
                    // 4002: the document has been deleted
                    if (returnMsg != null && returnMsg.errorCode == 4002) {
                        DialogHelper.showToastWithContext(context.getString(R.string.document_deleted_msg), context,
                                true);
                    } else {
                        // Any result other than that code, including null, converts the upload to
                        // a DocumentContent so that it is forwarded like a document.
                        DocumentContent documentContent = ConfUploadConverter
                                .toDocumentContent((ConfUploadContent) content);
                        Intent intent = new Intent(context, SelectContacterActivity.class);
                        intent.putExtra("extra_select_from", buildForwardSelect(context, documentContent));
                        context.startActivity(intent);
                    }
                }
            });
            loadInfoTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        } else {
            Intent intent = new Intent(context, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", buildForwardSelect(context, content));
            context.startActivity(intent);
        }
    }
}
