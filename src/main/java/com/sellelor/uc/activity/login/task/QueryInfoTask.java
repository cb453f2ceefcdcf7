/*
 * Loads customer information from ServerApi on a background thread and always hands the outcome to
 * the callback on the UI thread. Exceptions become a ReturnMessage with error code -1, so the
 * callback receives a failure instead of the task crashing.
 */
package com.sellelor.uc.activity.login.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;

/**
 * 查询信息任务
 */
public class QueryInfoTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private FinishCallback<ReturnMessage> callback;

    public QueryInfoTask(FinishCallback<ReturnMessage> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryInfo(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        deliverResult(result);
    }

    protected ReturnMessage queryInfo(Void... params) {
        try {
            return ServerApi.getInstance().fetchCustomerInfo();
        } catch (Exception e) {
            ReturnMessage result = new ReturnMessage();
            result.errorCode = -1;
            return result;
        }
    }

    protected void deliverResult(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    /**
     * The callback can be replaced or cleared before the task finishes, because deliverResult
     * reads the field only when onPostExecute runs. Setting it to null means the result is
     * discarded.
     */
    public void setCallback(FinishCallback<ReturnMessage> callback){
        this.callback = callback;
    }

}
