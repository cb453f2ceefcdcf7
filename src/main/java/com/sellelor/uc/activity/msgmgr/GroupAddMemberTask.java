/*
 * Adds the given contacts to a group in the background while a waiting dialog is shown. On success
 * it opens the group chat using the Discussion returned in the result body. Error code 10362 shows
 * the member-limit toast, and any other non-zero code goes to the shared network error handler.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.util.List;

/**
 * 群组添加成员任务
 */
public class GroupAddMemberTask extends AsyncTask<Void, Void, ReturnMessage>{
	private final static String TAG = "GroupAddMemberTask";
	
	private int groupId;
	private List<Contacter> memberList;	// 新添加的成员列表
	
	private Context instance;
	private Dialog dialog;

	public GroupAddMemberTask(Context instance, int groupId, List<Contacter> memberList) {
		this.groupId = groupId;
		this.memberList = memberList;
		this.instance = instance;
	}
	
	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return DiscussionMgr.getInstance().addMember(groupId, memberList);
	}
	
	@Override
	protected void onPostExecute(ReturnMessage result) {
		// The member list is released before the context check, so it is dropped even when the
		// activity is gone.
		memberList = null;
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (instance == null) {
			LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
		} else {
			if (result.errorCode == 0) {
				// On success the result body is cast to Discussion and passed straight to
				// startGroupChat.
				Discussion discussion = (Discussion)result.body;
				ChatSessionHelper.startGroupChat(instance,discussion,null);
			} else if (result.errorCode == 10362) {
				PromptUtil.showToastMessage(instance.getString(R.string.project_team_membercount_reach_limit), instance, false);
			} else {
				ErrorHandler.showNetworkError(instance, result.errorCode, null);
			}
			
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		// This runs on the main thread before doInBackground, so the context passed to the
		// constructor must be non-null.
		dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, null);
		super.onPreExecute();
	}
}
