/*
 * Forwards a conference to every member of a discussion group who is not already taking part. In
 * the background it loads the group's member ids, fetching group info when they are missing, and
 * makes sure each member has a local contact record, fetching absent ones remotely. It then builds
 * Contacter objects from the local DAO, removes current participants and the current user, and
 * calls forwardConf. onPreExecute and onPostExecute show a progress dialog and then a prompt
 * chosen by result code, with navigation only on full success.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;

public class ForwardConfToGroupTask extends AsyncTask<Void, Void, ReturnMessage> {
	Context instance;
	Dialog dialog;
	Conference conference;
	/**
	 * May be replaced in doInBackground by the discussion fetched from the server when the given
	 * one has no member ids.
	 */
	public Discussion targetGrp;
    private int shareUserId;
    private ArrayList<Object> selectedList;
    boolean isFromConfDetail;


	/**
	 * Sets only the target group; the context, conference and share id stay unset.
	 */
	public ForwardConfToGroupTask(Discussion targetGrp) {
		this.targetGrp = targetGrp;
	}
	
	public ForwardConfToGroupTask(Context instance,Conference conference,int shareUserId,Discussion targetGrp, boolean isFromConfDetail){
		this.instance = instance;
		this.conference = conference;
		this.shareUserId = shareUserId;
		this.targetGrp = targetGrp;
		this.isFromConfDetail = isFromConfDetail;

	}
	@Override
	protected ReturnMessage doInBackground(Void... params) {
		new ReturnMessage();
		/* 获取讨论组的联系人 */
		int[] ids = this.targetGrp.memberIds;
		// Without member ids the group info is requested first; a failed request is returned as
		// is, and onPostExecute reports it according to its error code.
		if (ids == null) {
			ReturnMessage rm = UCClient.getInstance().requestDiscussionInfo(targetGrp.groupId);
			if(rm.isSuccess()){
				targetGrp = (Discussion)rm.body;
			} else {
				return rm;
			}
		}
		selectedList = new ArrayList<Object>(targetGrp.memberIds.length);
		// Ids of group members that have no contact record in the local database.
		int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(targetGrp.groupId);
		if(notExistIds != null && notExistIds.length > 0) {
			//在远程获取讨论组联系人
			ReturnMessage rm = ContacterMgr.getInstance().getContacterList(notExistIds, false);
			if(rm.isSuccess()) {
				/*通过本地数据库获取讨论组的联系人*/
				for (int userid : targetGrp.memberIds) {
					ReturnMessage rmr = AppFactory.getContacterDAO().queryContacter(userid);
					if (rmr.isSuccess()) {
						selectedList.add(((Contacter) rmr.body));
					}
				}
			}
		} else {
			// Every member is already stored locally, so contacts come straight from the DAO;
			// members whose lookup fails are simply left out.
			for (int userid : targetGrp.memberIds) {
				ReturnMessage rmr = AppFactory.getContacterDAO().queryContacter(userid);
				if (rmr.isSuccess()) {
					selectedList.add(((Contacter) rmr.body));
				}
			}
		}
		//remove the contacters which have been in conference
		// Contacters are equal by contacterId, so a key with the participant's id finds them.
		for(ConferencePart participant : this.conference.partList){
			// ArrayList.remove drops only the first equal entry for each participant.
			Contacter key = new Contacter();
			key.contacterId = participant.userId;
			selectedList.remove(key);
		}

		// The current user is removed by the same equality, so the forward never targets the
		// sender.
		selectedList.remove(MyApplication.getInstance().getCurrentUser());
				
		int userId = MyApplication.getInstance().getAppUserId();
		ReturnMessage message;
		// Example: in a group of three where two members already take part and the third is the
		// current user, the list ends up empty and -7028 is returned without a server call.
		if (selectedList == null || selectedList.size() == 0) {
			message = new ReturnMessage();
			message.errorCode = -7028;
		} else {
			message = ConferenceMgrImpl.getInstance().forwardConf(
					userId, shareUserId, selectedList, conference);
		}
		return message;
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		if(this.dialog != null){
			this.dialog.dismiss();
		}
		// Only a plain success navigates after the prompt; 4051 shows the same success text but
		// leaves the user on the current screen.
		if(result.isSuccess()){
			PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_success), 
					0, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							Intent intent;
							if (isFromConfDetail) {
								intent = new Intent(instance, ConferenceDetailActivity.class);
							} else {
								intent = new Intent(instance, ConferenceMsgActivity.class);
							}
							// CLEAR_TOP reuses an existing instance of the target activity and
							// removes the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							intent.putExtra("extra_conference_id", conference.confId);
							intent.putExtra("extra_conference_start_time",conference.startTime);
							intent.putExtra("extra_share_id",shareUserId);
							instance.startActivity(intent);
							((Activity)instance).finish();
						}
					});
		}else{
			if(result.errorCode == 4051){
				PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_success), 
						0, null);
			}else if(result.errorCode == -7028){
				PromptUtil.showProgressResult(instance, instance.getString(R.string.conference_groupmem_all_patlist), 
						-1, null);
			}else {
				PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_error), 
						-1, null);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is kept in a field so onPostExecute can dismiss it before showing the result.
		this.dialog = PromptUtil.showProgressMessage(instance.getString(R.string.conf_forward_prompt), instance, null);
	}

}
