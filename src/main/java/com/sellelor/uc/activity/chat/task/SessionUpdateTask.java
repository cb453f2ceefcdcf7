/*
 * Changes a group session's display scope on the server and, if that succeeds, records the same
 * status in the local discussion store for the current user, then passes the server result to an
 * optional listener.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;

public class SessionUpdateTask extends AsyncTask<Void, Void, ReturnMessage> {
	private int sessionId;
	private int status;
	private FinishCallback<ReturnMessage> listener;

	public SessionUpdateTask(int sessionId, int status,FinishCallback<ReturnMessage> listener) {
		this.sessionId = sessionId;
		this.status = status;
        this.listener = listener;
	}

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return requestSessionUpdate();
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		handleResult(result);
	}

	protected ReturnMessage requestSessionUpdate(Void... params) {
        ReturnMessage result = ServerApi.getInstance().updateGroupScope(sessionId, status);
        // The local row is written only after the server accepts the change, so a failed request
        // leaves local data as it was.
        if (result.isSuccess()) {
            AppFactory.getDiscussionDAO().updateDisplayScope(sessionId, MyApplication.getInstance().getAppUserId(),status);
        }
        
        return result;
	}

	protected void handleResult(ReturnMessage result) {
	    if(listener != null) {
	        listener.onFinish(result);
	    }
	}
}
