/*
 * Fetches app information for the given board ids off the main thread and hands it to the shared
 * app-info store. doInBackground delegates to loadAppInfos, which needs a logged-in user and
 * yields null if there is none or if the server call fails or returns no body. onPostExecute
 * delegates to deliverResult, which stores non-null lists and tells the listener whether the store
 * changed.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.List;

public class AppInfoTask extends AsyncTask<Object, Void, List<AppInfo>> {
	private int boardIds[];
	private FinishCallback<Boolean> listener;

	public AppInfoTask(int[] boardIds, FinishCallback<Boolean> listener) {
		this.boardIds = boardIds;
		this.listener = listener;
	}

	@Override
	protected List<AppInfo> doInBackground(Object... params) {
		return loadAppInfos(params);
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {
		deliverResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * get AppInfos through network
	 */
	protected List<AppInfo> loadAppInfos(Object... params) {
		UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
		if (null == loginUser) {
			return null;
		}
		// The current user's contact id and session id identify the caller; boardIds is passed as
		// given to the constructor.
		ReturnMessage ret = ServerApi.getInstance().fetchAppsInfo(loginUser.contacterId, loginUser.loginSessionID, boardIds);
		if (ret.isSuccess() && ret.body != null) {
			// The body is cast without a check, so its elements are taken to be AppInfo.
			return (List) ret.body;
		} else {
			return null;
		}
	}

	protected void deliverResult(List<AppInfo> result) {
		LogUtil.debug("AppInfoTask", "onPostExecute");
		if (null == result) {
			return;
		}
		boolean isUpdated = AppInfoManager.getInstance().updateAppInfos(result);
		if (null != listener) {
			listener.onFinish(isUpdated);
		}
		// Cleared after the single callback, so the listener is notified at most once and is not
		// held afterwards.
		listener = null;
		result = null;

		super.onPostExecute(result);
	}
}
