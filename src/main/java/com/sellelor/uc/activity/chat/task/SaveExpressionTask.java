/*
 * Runs the save-expression request off the main thread, optionally behind a progress dialog. The
 * values captured in the constructor are passed unchanged to the server call, and the dialog shown
 * in onPreExecute is closed in onPostExecute before the listener runs.
 */
package com.sellelor.uc.activity.chat.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;

/**
 * Background task that saves the given image as a custom expression on the server and hands the
 * ReturnMessage to the listener on the main thread.
 */
public class SaveExpressionTask extends AsyncTask<Void, Void, ReturnMessage> {
    Context context;
    FinishCallback<ReturnMessage> listener;
    Dialog progressDialog;
    String name;
    String description;
    String imageUrl;
    String thumbnail;
    int type;
    boolean showDialog;

    /**
     * The shorter constructor always shows the progress dialog.
     */
    public SaveExpressionTask(Context context, String name, String description, String imageUrl,String thumbnail, int type,FinishCallback<ReturnMessage> listener) {
        this(context, name, description, imageUrl,thumbnail, type, listener, true);
    }

    public SaveExpressionTask(Context context, String name, String description, String imageUrl,String thumbnail, int type,FinishCallback<ReturnMessage> listener, boolean showDialog) {
        super();
        this.context = context;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
        this.type = type;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        // With showDialog false no dialog is created, so progressDialog stays null and
        // onPostExecute skips the dismiss.
        if (showDialog) {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_contact_adding_msg), context, null);
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return ServerApi.getInstance().saveExpression(name, description, imageUrl,thumbnail, type);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The listener is optional and gets the server result unchanged, success or failure.
        if (listener != null) {
            listener.onFinish(result);
        }
    }
}
