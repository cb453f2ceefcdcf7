/*
 * Downloads one file on a background thread through UCClient and reports the result once through
 * an FSDownloadCallBack, optionally showing a progress dialog meanwhile. The task runs with
 * execute(url, localPath): onPreExecute shows the dialog and links the task to the callback.
 * doInBackground then records both paths and downloads. onPostExecute or onCancelled dismisses the
 * dialog, unlinks the task and drops the callback and context references.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSDownloadCallBack;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.UCClient;

public class MediaDownloadTask extends AsyncTask<String, Void, ReturnMessage>
{
    private final String TAG = MediaDownloadTask.class.getSimpleName();
    
    /** 执行下载传输转码的上下文 */
    private Context context;
    
    private FileTransportFS.FSDownloadCallBack listener;
    
    private Dialog dialog;
    
    /**
     * Set once in the constructor; onPreExecute reads it to decide whether a dialog is shown at
     * all.
     */
    private boolean dialogShowable;
    
    /**
     * Written on the background thread and read in onPostExecute for the callback; stays null when
     * the arguments are invalid.
     */
    private String downUrl;
    
    private String localPath;
    
    public MediaDownloadTask(Context mContext, FileTransportFS.FSDownloadCallBack mListener, boolean showDialog)
    {
        super();
        this.context = mContext;
        this.listener = mListener;
        this.dialogShowable = showDialog;
    }
    
    @Override
    protected ReturnMessage doInBackground(String... params)
    {
        LogUtil.d(TAG, "doinBackground->params");
        ReturnMessage rm;
        // With fewer than two arguments nothing is downloaded and the result carries error code
        // 101; any arguments past the second are ignored.
        if (null == params || params.length < 2)
        {
            // 参数错误
            rm = new ReturnMessage(101);     
        } else {
            downUrl = params[0].toString();
            localPath = params[1].toString();
            rm = UCClient.getInstance().downloadFile(params[0].toString(), params[1].toString());
        }
        return rm;
    }
    
    @Override
    protected void onPreExecute()
    {
        LogUtil.d(TAG, "onPreExecute->loading dialog showable : %b", dialogShowable);
        
        if (dialogShowable)
        {
            dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), this.context, null);
        }
        
        // The link is made before the background work starts, so whoever holds the callback can
        // cancel the task while it runs.
        maskTaskRef(this);
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(ReturnMessage rm)
    {
        LogUtil.d(TAG, "onPostExecute-> rm = %s", rm);
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        
        if (listener != null)
        {
            int percent = 0;
            // Progress is reported only once: 100 on success, 0 for any failure, including the
            // bad-argument result.
            if (rm.isSuccess()) {
                percent = 100;
            }
            this.listener.callBack(0, downUrl, localPath, rm.errorCode, percent);
            maskTaskRef(null);
        }
        
        // Both references are cleared so a finished task no longer holds the callback or the
        // context.
        this.listener = null;
        this.context = null;
        super.onPostExecute(rm);
    }
    
    @Override
    protected void onCancelled()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        // On cancellation the callback is never invoked; it is only unlinked and released.
        maskTaskRef(null);
        this.listener = null;
        this.context = null;
        super.onCancelled();
    }
    
    // 将当前任务关联到默认下载回调上，便于外部取消
    private void maskTaskRef(AsyncTask task)
    {
        // Only a DefaultFSDownloadCallBack can hold the task; passing null unlinks it, and other
        // callback types are left untouched.
        if (listener != null && listener instanceof DefaultFSDownloadCallBack)
        {
            ((DefaultFSDownloadCallBack)listener).setTask(task);
        }
    }
    
}
