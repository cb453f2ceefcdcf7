/*
 * Ends a discussion group in the background behind a waiting dialog and hands only the result's
 * error code back to the main thread. Code 0 shows the success prompt, 170 shows the network-error
 * prompt, and any other code shows the timeout prompt with -1. After the prompt is shown, the
 * listener receives the code.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class GroupEndTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "GroupEndTask";
	
	private Context context;
	private int grpId;
	private OnTaskFinishListener<Integer> listener;
	private Dialog dialog;

	public GroupEndTask(Context context, int grpId, OnTaskFinishListener<Integer> listener) {
		this.context = context;
		this.grpId = grpId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ReturnMessage rm = DiscussionMgr.getInstance().endDiscussion(grpId);
		// Only the error code crosses back to the main thread; the rest of the ReturnMessage is
		// discarded.
		return rm.errorCode;
	}
	
	@Override
	protected void onPostExecute(final Integer result) {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		} 
		if (context == null) {
			LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
		} else {
			switch (result) {
			case 0:
				PromptUtil.showProgressResult(context, context.getString(R.string.project_team_end_success),
						0, null);
				break;
			case 170:
				PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg),
						170, null);
				break;
			default:
				PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg),
						-1, null);
				break;
			}
			
			// Unlike DocumentDelTask, the listener gets the code right away for every result,
			// without waiting for the prompt to be dismissed, and is then cleared so it runs only
			// once.
			if (listener != null) {
				listener.onFinish(result);
			}
			listener = null;
			
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		// This runs on the main thread before doInBackground, so context must be non-null when the
		// task is executed.
		dialog = PromptUtil.showProgressMessage(context.getString(R.string.chatoption_groupend_waiting_msg), context, null);
		super.onPreExecute();
	}
}
