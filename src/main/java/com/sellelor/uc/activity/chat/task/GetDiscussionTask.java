/*
 * Loads the members of the discussion group linked to a conference event and passes the result to
 * a callback on the main thread. The background step looks the conference up through the
 * conference DAO, refreshes the linked discussion from the server, and only after a successful
 * refresh fetches its members.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.DiscussionManager;

public class GetDiscussionTask extends AsyncTask<Void, Void, ReturnMessage> {
	private String tag = GetDiscussionTask.class.getSimpleName();
	private long eventId;
	private FinishCallback<ReturnMessage> callback;

	public GetDiscussionTask(long eventId, FinishCallback<ReturnMessage> callback) {
		this.eventId = eventId;
		this.callback = callback;
	}

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return requestDiscussion();
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		handleResult(result);
	}

	protected ReturnMessage requestDiscussion(Void... params) {
		// A non-positive event id is only logged; the lookup still runs with it.
		if (eventId <= 0) {
			LogUtil.d(tag, "doInBackground-> " + " eventId = %d", eventId);
		}
		ReturnMessage result =  AppFactory.getConferenceDAO().queryConference(eventId, 0L);
		Conference conf = null;
		int groupId = 0;
		if (result != null && result.body != null) {
			conf = (Conference) result.body;
			groupId = conf.relateDiscussionId;
		}
		// No conference or no linked discussion id yields a ReturnMessage built with -1, while a
		// failed refresh below yields null, so the callback must handle both.
		if (groupId <= 0) {
			LogUtil.d(tag, "doInBackground-> groupId = %d,eventId = %d", groupId, eventId);
			return new ReturnMessage(-1);
		}

		ReturnMessage refreshResult = DiscussionManager.getInstance().refreshDiscussion(groupId, 0);
		if (refreshResult == null || refreshResult.body == null || !refreshResult.isSuccess()) {
			LogUtil.e(tag, "getDiscussionFromServer "+"is null, groupId: "+groupId);
			return null;
		}
		return DiscussionManager.getInstance().fetchDiscussionMembers(groupId);
	}

	protected void handleResult(ReturnMessage result) {

		super.onPostExecute(result);
		// The callback is optional and receives the result unchanged, including null.
		if (callback != null) {
			callback.onFinish(result);
		}
	}
}
