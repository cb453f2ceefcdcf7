/*
 * Sends a cloud file to a chat target in the background while a progress dialog is shown.
 * onPreExecute opens the dialog on the main thread, then doInBackground calls sendFile off it.
 * sendFile turns the CloudFileContent into a JSON payload and hands it to ConferenceManager.
 * onPostExecute passes the reply to handleResult, which closes the dialog and shows a toast on
 * failure.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.thrift.CloudFileContent;

import org.json.JSONObject;

public class SendCloudFileTask extends AsyncTask<Void, Void, ReturnMessage> {

    Context context;

    long targetId;

    int chatType;

    CloudFileContent fileContent;

    Dialog progressDialog;

    /**
     * Set only when building or sending the payload throws, so handleResult can tell an exception
     * apart from a null reply.
     */
    private boolean sendFailed;

    public SendCloudFileTask(Context context, long targetId, int chatType, CloudFileContent fileContent) {
        this.context = context;
        this.targetId = targetId;
        this.chatType = chatType;
        this.fileContent = fileContent;
    }

    @Override
    protected void onPreExecute() {
        // 显示progressDialog
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
    }

    /**
     * Runs off the main thread, so sendFile must not touch the dialog or other UI.
     */
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return sendFile(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage sendFile(Void... params) {
        // Each key below is read from the DocumentInfo built from fileContent; hash_code and
        // mount_id are pulled out of detailContent, which is also sent whole under detail_content.
        DocumentInfo fileInfo = DocumentInfo.fromContent(fileContent);
        JSONObject content = new JSONObject();
        try {
            content.put("user_id", fileInfo.uploadUserId);
            content.put("user_name", fileInfo.uploadUserName);
            content.put("file_url", fileInfo.url);
            content.put("title", fileInfo.title);
            content.put("format", fileInfo.format);
            content.put("total_lines", fileInfo.lines);
            content.put("thumbnail", fileInfo.contentThumb);
            content.put("description", fileInfo.description);
            content.put("size", fileInfo.size);
            content.put("cloud_type", fileInfo.cloudType);
            content.put("hash_code", JSONUtil.getStringValue(fileInfo.detailContent, "hash"));
            content.put("mount_id", JSONUtil.getStringValue(fileInfo.detailContent, "mount_id"));
            content.put("detail_type", fileInfo.contentType);
            content.put("detail_content", fileInfo.detailContent);
            content.put("is_dir", fileInfo.isDir);

            // The reply is returned unchanged; its success flag is checked only in handleResult.
            return ConferenceManager.getInstance().sendCloudFile(targetId, content, chatType);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed = true;
        }
        return null;
    }

    protected void handleResult(ReturnMessage result) {
        // The checks keep dismiss from running on a dialog that was never created or has already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // An exception or a non-null result that reports failure shows the toast; a null result
        // from sendCloudFile closes the dialog silently.
        if (sendFailed || (result != null && !result.isSuccess())) {// 发送失败
            DialogHelper.showToast(context.getString(R.string.common_operate_failure_msg), false);
        }
    }
}
