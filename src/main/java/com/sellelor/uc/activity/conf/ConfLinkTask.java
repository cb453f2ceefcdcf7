package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.conf.json.ConferenceManager;

/**
 * Fetches the link to share a conference by (linkType 1: the external link). The callback gets
 * the result, whose body is the link (String).
 */
public class ConfLinkTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final long confId;
    private final int type;
    private final int linkType;
    private final FinishCallback callback;

    public ConfLinkTask(long confId, int type, int linkType, FinishCallback callback) {
        this.confId = confId;
        this.type = type;
        this.linkType = linkType;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return ConferenceManager.getInstance().getConferenceUrl(MyApplication.getInstance().getAppUserId(), confId, type,
                linkType);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
