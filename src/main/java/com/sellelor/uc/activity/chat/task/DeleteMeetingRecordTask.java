/*
 * Deletes one meeting record on the server while a progress dialog is shown, then reports the
 * outcome with a toast. onPreExecute opens the dialog, doInBackground calls the delete API with
 * the record id, and handleResult closes the dialog before reacting to the result.
 */
package com.sellelor.uc.activity.chat.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;

public class DeleteMeetingRecordTask extends AsyncTask<Void, Void, ReturnMessage> {
    long meetingRecordId;
    Context context;
    Dialog progressDialog;

    public DeleteMeetingRecordTask(Context context, long meetingRecordId) {
        super();
        this.context = context;
        this.meetingRecordId = meetingRecordId;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return requestDelete();
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage requestDelete(Void... params) {
        return ServerApi.getInstance().deleteP2PDocument(meetingRecordId);
    }

    protected void handleResult(ReturnMessage result) {
        // The dialog is dismissed before any toast, so it does not outlive the request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (result.isSuccess()) {
            // On success the toast is shown and the screen finished only when the context is an
            // Activity; with any other context a success shows nothing.
            if (context instanceof Activity) {
                DialogHelper.showToast(context.getString(R.string.meeting_record_delete_succes), false);
                ((Activity) context).finish();
            }
        }
        else {
            // A failed result shows the generic failure toast and keeps the screen open.
            DialogHelper.showToast(context.getString(R.string.common_operate_failure_msg), false);
        }
    }
}
