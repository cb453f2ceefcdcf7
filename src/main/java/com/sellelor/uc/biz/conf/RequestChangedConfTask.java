package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;

/**
 * Fetches the conferences of shareUserId (0: the user) that changed since the last sync and saves
 * them; the callback gets the result, whose body lists the changed conferences.
 */
public class RequestChangedConfTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final FinishCallback<ReturnMessage> callback;
    private final int shareUserId;

    public RequestChangedConfTask(FinishCallback<ReturnMessage> callback, int shareUserId) {
        this.callback = callback;
        this.shareUserId = shareUserId;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return ConferenceManager.getInstance().getChangedConfInfoList(shareUserId, 0L);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
