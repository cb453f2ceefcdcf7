/*
 * Fetches conference settings of one request type through ServerApi off the UI thread, then passes
 * the resulting ReturnMessage to an optional FinishCallback on the UI thread.
 */
package com.sellelor.uc.activity.settings;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;

public class FetchSettingTask extends AsyncTask<Void, Void, ReturnMessage> {
	private int requestType;
	/**
	 * Optional: it must be set with setListener before the task finishes, or the result is
	 * dropped.
	 */
	private FinishCallback listener;

	public FetchSettingTask(int requestType) {
		this.requestType = requestType;
	}

	public void setListener(FinishCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return fetchSetting(params);
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		notifyFinish(result);
	}

	/**
	 * The varargs are ignored, and only requestType selects what is fetched.
	 */
	protected ReturnMessage fetchSetting(Void... params) {
		return ServerApi.getInstance().fetchConfSettings(requestType);
	}

	/**
	 * A null result is still passed to the listener.
	 */
	protected void notifyFinish(ReturnMessage result) {
		if (listener != null) {
			listener.onFinish(result);
		}
	}
}
