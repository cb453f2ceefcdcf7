/*
 * Fetches the most recent audio invite for a group off the main thread and hands the resulting
 * CallCounter to a FinishCallback on the main thread; failures are only logged.
 */
package com.sellelor.uc.activity.call;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

import org.json.JSONException;

public class CheckConfTask extends AsyncTask<Object, Object, ReturnMessage> {

	private FinishCallback listener;
	
	public CheckConfTask(FinishCallback resultListener) {
		super();
		this.listener = resultListener;
	}

	@Override
	protected ReturnMessage doInBackground(Object... params) {
		return queryLastCallInvite(params);
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		handleResult(result);
	}

	/**
	 * Expects params[0] to be an Integer group id, and a missing or differently typed first
	 * argument fails the cast. A JSONException is printed and yields null, which handleResult
	 * treats as a failure.
	 */
	protected ReturnMessage queryLastCallInvite(Object... params) {
		int groupId = (Integer) params[0];
		ReturnMessage response = null;
		try {
			response = ServerApi.getInstance().fetchLastAudioInvite(groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	protected void handleResult(ReturnMessage result) {
		super.onPostExecute(result);
		// The listener is called only when the reply succeeded and has a body, which must be a
		// CallCounter; every other case just writes a log line.
		if (result != null && result.isSuccess() && result.body != null) {
			CallCounter callCounter = (CallCounter) result.body;
			if(null != listener){
				listener.onFinish(callCounter);
			}
		} else {
			LogUtil.error("GetLastCallInviteTask", "GetLastCallInviteTask error");
		}
	}

}
