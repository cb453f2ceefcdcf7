package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.ConferenceManager;

/**
 * Loads the conferences of shareUserId (0: the user) again from today on for 180 days, after the
 * server refused an incremental update; the callback, when given, gets the result.
 */
public class ConfDetailSyncTask extends AsyncTask<Void, Void, ReturnMessage> {
    static final int SYNC_DAYS = 180;

    private final int shareUserId;
    private final FinishCallback<ReturnMessage> callback;

    public ConfDetailSyncTask(int shareUserId, FinishCallback<ReturnMessage> callback) {
        this.shareUserId = shareUserId;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        long startTime = TimeUtil.getTodayStartTime();
        long endTime = TimeUtil.addDays(startTime, SYNC_DAYS);
        return ConferenceManager.getInstance().getAllConfInfoList(shareUserId, startTime, endTime);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
