/*
 * Fetches conference info for one id off the UI thread and hands the raw ReturnMessage to an
 * optional FinishCallback, whether or not the request succeeded.
 */
package com.sellelor.uc.activity.msgmgr;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;

public class LoadInfoTask extends AsyncTask<Void, Void, ReturnMessage> {

    private long
    targetId;

    private FinishCallback<ReturnMessage>
    listener;

    public LoadInfoTask(long targetId, FinishCallback<ReturnMessage> listener) {
        this.targetId = targetId;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return loadInfo(params);
    }

    protected ReturnMessage loadInfo(Void... params) {
        return ConferenceManager.getInstance().getConferenceInfo(targetId);
    }

    @Override
    protected void onPostExecute(final ReturnMessage result) {
        handleLoadResult(result);
    }

    /**
     * No success check is made here, so the callback receives failed replies too and has to look
     * at the error code itself.
     */
    protected void handleLoadResult(final ReturnMessage result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onFinish(result);
        }
    }
}
