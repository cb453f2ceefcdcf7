/*
 * Shares one cloud file with the chosen chats. loadExtraData parses the file from the launching
 * intent into forwardContent, which both send paths read later. In doneSelect, each group target
 * gets its own background upload to the server, while every other target is sent on the calling
 * thread. The static sendDone flag is shared by all these paths so that only one result message
 * appears. A single tapped group goes through a confirmation dialog and ForwardMessageTask
 * instead.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.activity.msgmgr.ForwardMessageTask;
import com.sellelor.uc.thrift.CloudFileContent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件分享
 * 
 */
public class SelectFromCloudShare extends SelectFromWhere implements Serializable {
    /**
     * Set only by loadExtraData; doneSelect refuses to send while it is still null.
     */
    private Serializable forwardContent;//文件消息体

    /**
     * Static, so every instance and every pending group task reads the same value; doneSelect
     * resets it before launching sends.
     */
    private static boolean sendDone = false;

    /**
     * 文件分享
     */
    public SelectFromCloudShare() {
        super(10, new SelectScope(false, true, true, true, false, true));
    }

    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public void loadExtraData(Intent intent) {
        // The file arrives as a JSON string under "extra_file_data" and is parsed into the content
        // object stored in forwardContent.
        String fileJson = intent.getStringExtra("extra_file_data");
        LogUtil.info("SelectFromCloudShare", "loadExtraData->fileJson: %s", fileJson);
        this.forwardContent = CloudFileUtil.parseCloudFileContent(fileJson);
        LogUtil.info("SelectFromCloudShare", "loadExtraData->content: %s", forwardContent);
        super.loadExtraData(intent);
    }

    @Override
    public void onDiscussionSelected(final Context context, final Discussion discussion) {

        // Nothing is sent until the user confirms; the positive button hands the content to
        // ForwardMessageTask, and cancel only logs.
        DialogHelper.showShortCustomAlertMessage(null,
                String.format(context.getString(R.string.chat_forward_group_msg), discussion.name), context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.info("SelectFromMsgForward", "sendForwardMsgToGroup->msg = %s", forwardContent);
                        ForwardMessageTask task = new ForwardMessageTask(context, forwardContent, discussion, 0);
                        task.execute();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debug("SelectFromMsgForward", "onClick->user canceled dialog");
                    }
                }, false);
    }

    @Override
    public <T> void doneSelect(final Context context, @SuppressWarnings(value = { "unused", "rawtypes" }) final ArrayList<T> selectedList) {
        // Guards run in order: missing content shows an error dialog, an empty selection returns
        // silently, and too many targets stop at the inherited limit check.
        if (forwardContent == null) {
            LogUtil.warn("SelectFromCloudShare", "doneSelect->invalid param of msg null");
            DialogHelper.showProgressResultCode(context, context.getString(R.string.chat_forward_paramempty_msg), -1, null);
            return;
        }
        if (ListUtil.isEmpty(selectedList)) {
            LogUtil.warn("SelectFromCloudShare", "doneSelect->Invalid param of selectedList null or empty");
            return;
        }
        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }
        // Cleared here so the first group task to finish in this round can report its result.
        sendDone = false;
        boolean isConSend = false;
        boolean ret = true;

        for (T item : selectedList) {
            if (item instanceof Discussion) {
                final Discussion item2 = (Discussion) item;
                // forwardContent must be a CloudFileContent here, since the cast would fail for
                // any other type; a document is built for each group target.
                final DocumentInfo document = DocumentInfo.fromCloudFile((CloudFileContent) forwardContent);
                AsyncTask<Void, Void, ReturnMessage> task = new AsyncTask<Void, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Void... params) {
                        ReturnMessage message = ServerApi.getInstance().sendMeetingDocument(item2.groupId, 0, document,
                                1);

                        return message;
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage result) {
                        handleResult(result);
                    }

                    protected void handleResult(ReturnMessage result) {
                        // only the first finished group task shows the result and closes the page
                        if (sendDone)
                            return;
                        sendDone = true;
                        String message;
                        if (result.isSuccess()) {
                            message = context.getString(R.string.msg_forward_success);
                        } else {
                            message = context.getString(R.string.msg_forward_failed);
                        }
                        DialogHelper.showToastWithContext(message, context, false);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                };

                // Runs on the shared pool, so doneSelect does not wait for it; its result arrives
                // later in onPostExecute.
                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[] {});
            } else {
                // Non-group targets are sent synchronously. ret stays false once any target
                // fails. Setting sendDone here also
                // silences any group task toast.
                ret = MessageSender.isMessageForSession(item, forwardContent) && ret;
                sendDone = true;
                isConSend = true;
            }
        }
        // Only non-group sends are counted here; a group's result is reported by its own task
        // unless sendDone was already set.
        if (isConSend) {
            String message;
            if (ret) {
                message = context.getString(R.string.msg_forward_success);
            } else {
                message = context.getString(R.string.msg_forward_failed);
            }
            DialogHelper.showToastWithContext(message, context, false);
        }
        // The page closes as soon as the sends are issued, without waiting for any pending group
        // task.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public boolean isConfirmEnabled() {
        return false;
    }

    @Override
    public int getMaximumCount() {
        // Caps the selection at nine targets.
        return 9;
    }
}
