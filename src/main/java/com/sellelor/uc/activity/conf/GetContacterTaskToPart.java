/*
 * Fetches contact information for a set of user ids from the server on a background thread and
 * hands the result to an optional listener on the UI thread. The listener is called only when the
 * request succeeds; failures and tasks built without a listener drop the result.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.UCClient;

public class GetContacterTaskToPart extends AsyncTask<Integer, Integer, ReturnMessage> {
    /**
     * Public and read in doInBackground, so when the no-argument constructor is used it must be
     * set before execute.
     */
    public int[] mUserIds;
    
    private OnTaskFinishListener<ReturnMessage> mListener;
    
    public GetContacterTaskToPart(int[] userIds, OnTaskFinishListener<ReturnMessage> listener) {
        this.mUserIds = userIds;
        this.mListener = listener;
    }
    
    public GetContacterTaskToPart(int[] userIds) {
        this.mUserIds = userIds;
    }
    
    public GetContacterTaskToPart() {
    }

    @Override
    protected ReturnMessage doInBackground(Integer... params) {
        // The execute arguments are ignored; the ids come from mUserIds.
        return UCClient.getInstance().requestContacterInfo(mUserIds, false);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        // A failed request is dropped silently, and the listener never sees it.
        if (result.isSuccess() && mListener != null) {
            mListener.onFinish(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
