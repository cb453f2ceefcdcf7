/*
 * Logs out on a background thread and hands the resulting error code to a FinishCallback. With
 * showDialog, a progress message is shown during the call and a result dialog afterwards, and the
 * callback fires when that dialog is dismissed. Without it, the callback fires at once. The
 * callback and context are released afterwards.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;

public class LogoutTask extends AsyncTask<Void, Void, Integer> {
    private Context                               context;

    private Dialog                                progressDialog;

    private FinishCallback<Integer> callback;

    boolean                                       showDialog;

    @Override
    protected Integer doInBackground(Void... params) {
        return logoutInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLogoutResult(result);
    }

    public LogoutTask(Context ctx, FinishCallback<Integer> callback, boolean showDialog) {
        this.context = ctx;
        this.callback = callback;
        this.showDialog = showDialog;
    }

    protected Integer logoutInBackground(Void... params) {
        ReturnMessage rm = AppFactory.getSettingsCenter().logout();
        // A null logout result is reported as code 171.
        return rm != null ? rm.errorCode : 171;
    }

    protected void onLogoutResult(final Integer result) {
        LogUtil.debug("LogoutTask", "onPostExecute->result = %d", result);
        super.onPostExecute(result);

        if (showDialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The callback is deferred until this dialog is dismissed and then receives the real
            // result code; clearing it there keeps it to one call.
            DialogHelper.showProgressResultCode(context, context.getString(R.string.setting_logout_success), 0,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.debug("LogoutTask", "onPostExecute->onDismiss");
                            if (callback != null) {
                                callback.onFinish(result);
                                callback = null;
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onFinish(result);
            }
            callback = null;

        }

        // Safe to clear here because the dismiss listener uses only callback and result, not
        // context.
        context = null;
    }

    @Override
    protected void onPreExecute() {
        // context must be non-null when showDialog is true.
        if (showDialog) {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.setting_logout_msg), context, null);
        }
        super.onPreExecute();
    }
}
