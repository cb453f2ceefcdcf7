/*
 * Deletes a meeting record on the server off the UI thread while a progress dialog is shown. The
 * dialog is dismissed first. On success, if the context is an Activity, a success toast appears
 * and that Activity finishes. On failure a generic failure toast appears.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.conf.json.ConferenceManager;

public class DeleteRecordTask extends AsyncTask<Void, Integer, ReturnMessage> {
    Context context;
    Dialog progressDialog;
    long recordId;
    int recordType;
    
    public DeleteRecordTask(Context context, long recordId, int recordType) {
        this.context = context;
        this.recordId = recordId;
        this.recordType = recordType;
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return deleteRecord(params);
    }

    protected ReturnMessage deleteRecord(Void... params) {
        // The first argument is always 0; only the record id and type vary.
        return ConferenceManager.getInstance().deleteMeetingRecord(0L, recordId, recordType);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        onDeleted(result);
    }

    protected void onDeleted(ReturnMessage result) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // On success with a context that is not an Activity, no toast is shown at all.
        if (result.isSuccess()) {
            if (this.context instanceof Activity) {
                DialogHelper.showToast(this.context.getString(R.string.meeting_record_delete_succes), false);
                ((Activity) this.context).finish();
            }
        } else {
            DialogHelper.showToast(this.context.getString(R.string.common_operate_failure_msg), false);
        }
    }
}
