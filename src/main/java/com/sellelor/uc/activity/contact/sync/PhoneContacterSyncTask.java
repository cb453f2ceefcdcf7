/*
 * Sends a list of phone contacters to ContactSyncManager on a background thread and can show a
 * progress dialog meanwhile. onPreExecute opens the dialog on the UI thread. onSyncResult closes
 * it if still showing, then passes the result to the optional callback.
 */
package com.sellelor.uc.activity.contact.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

public class PhoneContacterSyncTask extends AsyncTask<List<PhoneContacter>, Object, ReturnMessage> {
    Context context;
    FinishCallback<ReturnMessage> callback;
    /**
     * Stays null when showProgress is false, which the null check in onSyncResult relies on.
     */
    Dialog progressDialog;
    boolean showProgress = false;

    public PhoneContacterSyncTask(Context ctx, FinishCallback<ReturnMessage> callback, boolean showProgress) {
        super();
        this.context = ctx;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.uc_phone_syncing),
                    context, null);
        }
    }

    @Override
    protected ReturnMessage doInBackground(List<PhoneContacter>... params) {
        return syncContacters(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        onSyncResult(ret);
    }

    protected ReturnMessage syncContacters(List<PhoneContacter>... params) {
        // The task must be executed with at least one list; only the first is synced.
        return ContactSyncManager.getInstance().syncContacters(params[0]);
    }

    protected void onSyncResult(ReturnMessage ret) {
        // Closing first means the callback runs with the progress message already gone.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onFinish(ret);
        }
    }
}
