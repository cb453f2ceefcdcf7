/*
 * Leaves a discussion group on a background thread and shows the outcome in a result dialog. The
 * waiting dialog opened in onPreExecute is dismissed in handleQuitResult, which then branches on
 * the integer error code returned by quitGroup. Only a code of 0 reaches the FinishCallback, and
 * only once the user dismisses the success dialog.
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

public class GroupQuitTask extends AsyncTask<Void, Void, Integer> {

    private final String    tag = "GroupQuitTask";

    private Context
    context;

    private int             groupId;

    private Dialog
    progressDialog;

    private FinishCallback<Integer>
    listener;

    public GroupQuitTask(Context context, int groupId, FinishCallback<Integer> listener) {
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return quitGroup(params);
    }

    /**
     * Reduces the server reply to its error code; nothing else from the ReturnMessage is passed
     * on.
     */
    protected Integer quitGroup(Void... params) {
        ReturnMessage ret = new ReturnMessage();
        ret = DiscussionManager.getInstance().quitDiscussion(groupId);
        return ret.errorCode;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        handleQuitResult(result);
    }

    protected void handleQuitResult(final Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (null == context) {
            LogUtil.d(tag, "onPostExecute->activity has been destroyed");
            return;
        }
        // Three outcomes: 0 is success, 170 shows the network error message with that code, and
        // any other code, say 500, shows the timeout message with -1 as its code.
        switch (result) {
            case 0:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.chatoption_groupquit_request_ok),
                        0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // The listener is cleared after its call, so a repeated dismiss event
                        // cannot run onFinish a second time.
                        if (listener != null) {
                            listener.onFinish(result);
                        }
                        listener = null;
                    }
                });
                break;
            case 170:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                        result, null);
                break;
            default:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg),
                        -1, null);
                break;
        }
        super.onPostExecute(result);
    }


    @Override
    protected void onPreExecute() {

        // Needs a non-null context at execute time; the dialog is stored so handleQuitResult can
        // close it.
        progressDialog = DialogHelper.showProgressMessage(
                context.getString(R.string.chatoption_groupquit_waiting_msg), context, null);
        super.onPreExecute();
    }

}
