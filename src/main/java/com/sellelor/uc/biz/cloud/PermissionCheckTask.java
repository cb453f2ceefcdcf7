/*
 * Runs the SDK permission check for one file JSON off the main thread and reports the outcome.
 * onPreExecute may show a progress dialog, and cancelling that dialog cancels the task.
 * doInBackground calls checkPermission and converts the reply with
 * CloudFileUtil.parsePermissionResult. onPostExecute shows the error to the user on failure, then
 * passes the ReturnMessage to the callback and closes the dialog. Dismissing the dialog also
 * clears the context, so each instance serves a single run.
 */
package com.sellelor.uc.biz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;

/**
 * 权限检查任务<br>
 * 检查转发、保存到云库权限
 */
public class PermissionCheckTask extends AsyncTask<Object, Integer, ReturnMessage> {
    private Context context;
    private boolean cancelable;
    private FinishCallback<ReturnMessage> callback;
    private Dialog progressDialog;

    /**
     * cancelable decides whether a progress dialog is shown at all; callback may be null, in which
     * case the result is only logged.
     */
    public PermissionCheckTask(Context context, final boolean cancelable, FinishCallback<ReturnMessage> callback) {
        this.context = context;
        this.cancelable = cancelable;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(ReturnMessage returnMessage) {
        // A non-empty server message is preferred, otherwise the generic permission error is used;
        // an Activity context gets an alert dialog, any other context a toast.
        if (!returnMessage.isSuccess()) {
            LogUtil.i("PermissionCheckTask", "onPostExecute->permission forbidden rm: %s", returnMessage);
            String errMsg = returnMessage.errorMessage;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = context.getString(R.string.chat_cloud_permission_error);
            }
            if (context instanceof Activity) {
                DialogHelper.showAlertMessage(null, errMsg, context);
            } else {
                DialogHelper.showToast(errMsg, true);
            }
        }
        // The callback also runs on failure, before the dialog closes; CloudTaskFinishListener
        // then ignores non-success results.
        if (callback != null) {
            callback.onFinish(returnMessage);
        } else {
            LogUtil.i("PermissionCheckTask", "onPostExecute->invalid listener null");
        }
        dismissDialog();
        super.onPostExecute(returnMessage);
    }

    @Override
    protected ReturnMessage doInBackground(Object[] args) {
        ReturnMessage returnMessage;
        String result;
        String fileJson;
        // The first argument must be the file JSON string: no arguments give code 101, and a
        // non-string first argument gives 102.
        if (args != null && args.length > 0) {
            if (!(args[0] instanceof String)) {
                returnMessage = new ReturnMessage(102);
            } else {
                fileJson = (String) args[0];
                result = CloudFileManager.getInstance().checkPermission(fileJson);
                returnMessage = CloudFileUtil.parsePermissionResult(result);
            }
        } else {
            returnMessage = new ReturnMessage(101);
        }
        return returnMessage;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        if (cancelable) {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PermissionCheckTask.this.cancel(true);
                }
            });
        }
        super.onPreExecute();
    }

    /**
     * Also clears context, which is why onPostExecute uses context before calling this.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        context = null;
    }
}
