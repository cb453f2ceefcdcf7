/*
 * Loads one conference through ConferenceManager.queryConference on a background thread and hands
 * a non-null result to the listener on the UI thread.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.conf.json.ConferenceManager;

public class ConferenceLoadTask extends AsyncTask<Void, Void, ReturnMessage> {
	
	private long eventId;
	private long confId;
	private FinishCallback<ReturnMessage> listener;

	public ConferenceLoadTask(long eventId, long confId, FinishCallback<ReturnMessage> listener) {
		this.eventId = eventId;
		this.confId = confId;
		this.listener = listener;
	}
	
	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return loadConference(params);
	}
	
	@Override
	protected void onPostExecute(ReturnMessage result) {
		notifyResult(result);
	}
	
	protected ReturnMessage loadConference(Void... params) {
		// confId is narrowed to int here, keeping only its low 32 bits.
		return ConferenceManager.getInstance().queryConference(eventId, (int) confId);
	}
	
	protected void notifyResult(ReturnMessage result) {
		// A null result reaches neither the listener nor the base onPostExecute.
		if (result == null) {
			return ;
		}
		if (listener != null) {
			listener.onFinish(result);
		}
		super.onPostExecute(result);
	}
}
