/*
 * Runs one list request to the server off the main thread and hands the result back on the main
 * thread. doInBackground delegates to doRequest, which passes the stored query, paging, category,
 * sort order, filter and extra values to ServerApi.requestList. onPostExecute delegates to
 * deliverResult, which forwards the result to the callback when one was given.
 */
package com.sellelor.uc.biz.common;

import android.os.AsyncTask;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;

public class RequestTask extends AsyncTask<Void, Void, ReturnMessage> {

    private String query;
    private int offset;
    private int limit;
    private String sortOrder;
    private int category;
    private String extra;
    private String filter;
    private FinishCallback callback;

    public RequestTask(String q, int offset, int limit, int category, String sortOrder, String filter, String extra, FinishCallback callback) {
        this.query = q;
        this.offset = offset;
        this.limit = limit;
        this.extra = extra;
        this.callback = callback;
        this.category = category;
        this.sortOrder = sortOrder;
        this.filter = filter;

    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        deliverResult(result);
    }

    /**
     * Runs on the background thread; a subclass can override it to issue a different request while
     * keeping the same delivery path.
     */
    protected ReturnMessage doRequest(Void... params) {
        return ServerApi.getInstance().requestList(query, offset, limit, category, sortOrder, filter, extra);
    }

    protected void deliverResult(ReturnMessage result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
