/*
 * Runs a lookup off the UI thread that turns a task id and a file mf string into file information.
 * queryInternalId first asks the attachment DAO for the file's internal id, then passes the task
 * id and that internal id to FileApi.getFileInfo. A progress popup is shown before the work starts
 * and dismissed when it finishes or is cancelled. On success the caller's callback receives the
 * result. Afterwards the activity and callback references are cleared, so the finished task no
 * longer holds them.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.library.im.listener.ResultCallback;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.message.FileApi;
import com.sellelor.tasksdk.util.FileHelper;

public class InternalIdQueryTask extends AsyncTask<Object, Void, ReturnData> {
    private static final String TAG = "InternalIdQueryTask";
    private Activity activity;
    private ResultCallback<ReturnData> callback;

    private PopupWindow loadingPopup;

    public InternalIdQueryTask(Activity activity, ResultCallback<ReturnData> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        loadingPopup = DialogHelper.showProgress(activity, activity.getString(R.string.ts_common_checking_hint));
    }

    @Override
    protected ReturnData doInBackground(Object... params) {
        return queryInternalId(params);
    }

    @Override
    protected void onPostExecute(ReturnData result) {
        deliverResult(result);
    }

    /**
     * Runs on the UI thread. Failures other than code 10906 reach no callback and show nothing.
     * Code 10906 opens FileHelper's dialog instead of calling back.
     */
    protected void deliverResult(ReturnData result) {
        if(loadingPopup != null && loadingPopup.isShowing()) loadingPopup.dismiss();
        if(result.isOk()) {
            if(callback != null) callback.onResult(result);
        } else {
            if(result.getCode() == 10906) {
                FileHelper.showFileNotExistDialog((Context) activity, (DialogInterface.OnClickListener) null);
            }
        }

        // Cleared after delivery so the task stops referencing the activity and callback.
        activity = null;
        callback = null;
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if(loadingPopup != null && loadingPopup.isShowing()) loadingPopup.dismiss();
        activity = null;
        callback = null;
        super.onCancelled();
    }

    /**
     * 查询文件的internalId
     * @param data [0]任务id [1]文件mf
     */
    protected ReturnData queryInternalId(Object... data) {
        // Returned unchanged, built with 11, when the parameters are missing or of the wrong
        // types.
        ReturnData result = new ReturnData(11);
        if(data == null || data.length < 2) {
            AppLog.warn(TAG, "invalid param of prams: %s", data);
            return result;
        }
        if(data[0] instanceof Long && data[1] instanceof String) {
            long taskId = (Long) data[0];
            String fileMf = (String) data[1];

            // A DAO failure is passed back as the task result, so deliverResult sees its code.
            ReturnData<Long> mf2IdResult = DatabaseHelper.getInstance().getAttachDao().queryInternalId(fileMf);
            if(!mf2IdResult.isOk()) {
                AppLog.warn(TAG, "query mf internalId failed, errCode = %d", mf2IdResult.getCode());
                return mf2IdResult;
            }else {
                long internalId = mf2IdResult.getFirstData();
                return FileApi.getInstance().getFileInfo(taskId, internalId);
            }
        } else {
            AppLog.warn(TAG, "invalid param of prams[0]: %s, params[1]: %s", data[0], data[1]);
            return result;
        }
    }

}
