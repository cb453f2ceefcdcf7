/*
 * Sends one ContentValues update for a setting type through ServerApi off the UI thread. On the UI
 * thread, a successful ReturnMessage goes to the listener, and a failure shows a toast whose text
 * depends on the error code.
 */
package com.sellelor.uc.activity.settings;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;

public class UpdateSettingTask extends AsyncTask<Object, Integer, ReturnMessage> {

	private int settingType;
	private FinishCallback listener;

	public UpdateSettingTask(int settingType, FinishCallback listener) {
		this.settingType = settingType;
		this.listener = listener;
	}

	@Override
	protected ReturnMessage doInBackground(Object... params) {
		return updateSetting(params);
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		notifyResult(result);
	}

	protected ReturnMessage updateSetting(Object... params) {
		// execute must be given a ContentValues as its first argument: another type throws
		// ClassCastException, and no argument throws an index error.
		ContentValues values = (ContentValues)params[0];
		return ServerApi.getInstance().updateConfSetting(settingType, values);
	}
	protected void notifyResult(ReturnMessage result) {
		// A null result is only logged, so the listener is not called and no toast is shown.
		if (result == null) {
			LogUtil.d("UpdateSettingTask", "data invalidate.");
			return;
		}
		// The failure toast is nested here too, so a task with no listener stays silent on
		// failure.
		if (listener != null) {
			if (result.isSuccess()) {
				listener.onFinish(result);
			} else {
				// On failure the listener is never called. The application context supplies the
				// strings and the toast, so no Activity is referenced.
				Context context = MyApplication.getInstance();
				String errorMsg;
				// 13603: conference account does not exist, 13604: account is in a meeting
				if (result.errorCode == 13603) {
					errorMsg = context.getString(R.string.conf_account_not_exist);
				} else if (result.errorCode == 13604) {
					errorMsg = context.getString(R.string.conf_account_is_in_meeting);
				} else {
					// Any other error code gets the generic failure text.
					errorMsg = context.getString(R.string.common_operate_failure_msg);
				}
				DialogHelper.showToastWithContext(errorMsg, context, true);
			}
		}
	}
}
