/*
 * Deletes one document entry from a group's document list in the background and reports the
 * outcome in a result dialog. The DocumentInfo supplies both the group id and the document id for
 * the request. onPreExecute shows a "deleting" dialog, and deleteDocument runs the request and
 * only logs. onDeleteResult dismisses that dialog and maps errorCode to a message. The caller's
 * callback fires only on success, and only after the success dialog has been dismissed.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

/**
 * desc: 删除文档消息
 */
public class DocumentDeleteTask extends AsyncTask<Void, Void, ReturnMessage>
{
    /**
     * One tag is shared by the background log lines and the post-execute log lines of this task.
     */
    private final String tag = "DocumentDelTask";
    
    private Context context;
    
    private DocumentInfo document;
    
    private FinishCallback<ReturnMessage> callback;
    
    private Dialog progressDialog;
    
    public DocumentDeleteTask(Context context, DocumentInfo document, FinishCallback<ReturnMessage> callback)
    {
        this.context = context;
        this.document = document;
        this.callback = callback;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return deleteDocument(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        onDeleteResult(result);
    }
    
    protected ReturnMessage deleteDocument(Void... params)
    {
        // document must be non-null. Its groupId and id are passed through as they are, and the
        // same ReturnMessage is returned whatever the branches below log.
        ReturnMessage result = DiscussionManager.getInstance().deleteDocument(document.groupId, document.id);
        if (result.isSuccess())
        {
            // For a cloud file, the success path only writes a log line; nothing beyond the list
            // deletion is done here.
            if (document.isCloudFile())
            {
                LogUtil.info(tag, "doInBackground->cloud file del task has not completed!");
            }
        }
        else
        {
            LogUtil.d(tag, "doInBackground->del from document list failure %d", result.errorCode);
        }
        return result;
    }
    
    protected void onDeleteResult(final ReturnMessage result)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        // A null context stops the method before any dialog is built. The progress dialog has
        // already been dismissed at this point.
        if (context == null) {
            LogUtil.d(tag, "onPostExecute->activity has been destroyed");
            return;
        }
        
        switch (result.errorCode)
        {
            case 0:
            {
                // On errorCode 0 the callback is deferred to the dismiss listener, so the caller
                // gets the result only after the user has seen the success message.
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_delok_msg), 0, 
                                                    new DialogInterface.OnDismissListener() {
                                                        
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog)
                                                        {
                                                            if (callback != null)
                                                            {
                                                                callback.onFinish(result);
                                                            }
                                                            // Clearing the field means a second dismiss cannot
                                                            // call the callback again.
                                                            callback = null;
                                                        }
                                                    });
                break;
            }
            // Code 170 gets its own message and is passed on as the result code. Every other
            // failure shows the timeout message with -1, and none of these paths calls the
            // callback.
            case 170:
            {
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                break;
            }
            default:
            {
                DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                break;
            }
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute()
    {
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
        super.onPreExecute();
    }
}
