/*
 * Fetches changed conference information from ConferenceManager on a background thread and passes
 * the ReturnMessage to a FinishCallback on the main thread. loadData first clears the manager's
 * update flag for the user and then queries for changes.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

public class ConfLoadTask extends AsyncTask<Void, Void, ReturnMessage> {

	private String tag = ConfLoadTask.class.getSimpleName();

	private FinishCallback<ReturnMessage> callback;

	private int userId;

	/**
	 * This class never sets the field, so it stays 0 when passed to getChangedConfInfoList.
	 */
	private long sinceTime;

	public ConfLoadTask(FinishCallback<ReturnMessage> callback, int userId) {
		this.callback = callback;
		this.userId = userId;
	}

	/**
	 * 获取userId，未指定时使用当前登录用户的id
	 */
	private int getUserIdOrDefault() {
		int myUserId = userId;
		// A userId of 0 or below means none was given, so the logged-in user's id is used instead;
		// for example, -1 resolves to getAppUserId().
		if (myUserId <= 0) {
			myUserId = MyApplication.getInstance().getAppUserId();
		}
		return myUserId;
	}

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return loadData(params);
	}

	@Override
	protected void onPostExecute(ReturnMessage rsp) {
		deliverResult(rsp);
	}

	protected ReturnMessage loadData(Void... params) {
		LogUtil.info(tag, " doInBackground-> start task ");
		// The update flag is cleared before the query runs, and the manager's result is returned
		// as is.
		ConferenceManager.getInstance().setUpdateFlag(getUserIdOrDefault(), false);

		return ConferenceManager.getInstance().getChangedConfInfoList(userId, sinceTime);
	}

	protected void deliverResult(ReturnMessage result) {
		// The callback runs before the base onPostExecute; with a null callback nothing is
		// delivered.
		if (null != callback) {
			callback.onFinish(result);
		}
		super.onPostExecute(result);
	}

}
