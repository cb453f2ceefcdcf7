/*
 * Creates a discussion group off the UI thread and then opens its chat. onPreExecute shows a
 * waiting dialog built from the context. doInBackground reads the member list, an optional name
 * and an optional flag from its params, then calls DiscussionMgr.createDiscussion. onPostExecute
 * dismisses the dialog and does one of two things: on success it starts the group chat with any
 * content to send, and on failure it shows a toast or network error. The context is set to null at
 * the end, so the finished task no longer holds it.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.io.Serializable;
import java.util.List;

public class NewGroupChatTask extends AsyncTask<Object, Void, ReturnMessage> {

	private final String TAG = NewGroupChatTask.class.getSimpleName();
	private Context context;

	private Dialog dialog;
	private String grpname;
	private int logoLevel;
	private int isDisplay;
	/**
	 * Optional content passed to startGroupChat with the new group; it is null when the two- or
	 * three-argument constructors are used.
	 */
	private Serializable toSendContent;
	
	public NewGroupChatTask(Context context) {
		this.context = context;
	}

	public NewGroupChatTask(Context context, int logoLevel, int isDisplay) {
		this.context = context;
		this.logoLevel = logoLevel;
		this.isDisplay = isDisplay;
	}
	
	public NewGroupChatTask(Context context, int logoLevel, int isDisplay, Serializable shareContent) {
		this.context = context;
		this.logoLevel = logoLevel;
		this.isDisplay = isDisplay;
		this.toSendContent = shareContent;
	}

	@Override
	protected ReturnMessage doInBackground(Object... params) {
		@SuppressWarnings("unchecked")
		List<Contacter> memberList = (List<Contacter>) params[0];
		// 0: name built from members, 1: custom name
		int isAutoGrpName = 0;
		// params[0] must be a List<Contacter>. params[2] is only read when params[1] is a String,
		// and any nonzero Integer there sets the flag to 1, e.g. 5 gives 1 and 0 gives 0.
		if (params.length >= 2 && (params[1] instanceof String)) {
			grpname = (String) params[1];
			
			if (params.length >= 3 && params[2] instanceof Integer) {
				isAutoGrpName = (((Integer) params[2]) != 0) ? 1 : 0;
			}
		}

		// A missing or empty name falls back to one built from the member names, and isAutoGrpName
		// keeps whatever value it already has.
		if (TextUtils.isEmpty(grpname)) {
			grpname = ContacterMgr.getContacterNameStr(memberList);
		}
		return DiscussionMgr.getInstance().createDiscussion(memberList, grpname, isAutoGrpName, isDisplay, logoLevel);
	}

	@Override
	protected void onPostExecute(ReturnMessage rm) {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}

		if (rm.isSuccess()) {
			Discussion group = (Discussion) rm.body;
			ChatSessionHelper.startGroupChat(context, group, toSendContent);
			// Only an Activity context is finished after the chat starts; other context types are
			// left as they are.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else {
			// Two error codes get their own toast strings, and every other code goes to the
			// generic network error handler.
			switch (rm.errorCode) {
			case 10363:
				PromptUtil.showToastMessage(context.getString(R.string.project_team_count_reach_limit), context, false);
				break;
			case 10369:
				PromptUtil.showToastMessage(context.getString(R.string.multi_chat_count_reach_limit), context, false);
				break;
			default:
				ErrorHandler.showNetworkError(context, rm.errorCode, null);
				break;
			}
		}

		context = null;
		super.onPostExecute(rm);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
	}

}
