/*
 * Reacts to employee rights change messages by updating the local contact store and broadcasting a
 * department update. processMsg returns null for a null message, sends EmployeeRightsChangeContent
 * to the handler and returns any other message unchanged. The handler reads the current user's
 * leader, then that leader's own leader, and passes that grand-leader's id and name with the
 * changed user's id to updateContacterLeader. It then saves the changed user's name and
 * department.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.text.TextUtils;

import com.sellelor.uc.Interfaces.event.IOrganizationEvent;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;

public class OrganizationMsgProcessor extends AbsMessageProcessor{
	
	private static final String TAG = OrganizationMsgProcessor.class.getSimpleName();
	
	private IOrganizationEvent mOrganizationEventListener = UCService.getInstance().getOrganizationEventListener();
	
	private static class InstanceHolder{
		private static final OrganizationMsgProcessor instance = new OrganizationMsgProcessor();
	}
	
	private OrganizationMsgProcessor(){
		
	}
	
	public static OrganizationMsgProcessor getInstance(){
		return InstanceHolder.instance;
	}
	
	@Override
	protected Message processMsg(Message msg) {

		if(msg == null){
			LogUtil.e(TAG, "Message is null");
			msg = null;
		}else{
			if(msg.content instanceof EmployeeRightsChangeContent){
				msg = processEmployeeRightsChangedMsg(msg);
			}
		}
		
		return msg;
	}

	/**
	 * Looks two levels up from the current user; for example, if user 10 reports to 20 and 20
	 * reports to 30, updateContacterLeader gets 30, that leader's name and content.user_id.
	 */
	private Message processEmployeeRightsChangedMsg(Message msg){
		
		EmployeeRightsChangeContent changeContent = (EmployeeRightsChangeContent)msg.content;
		
		// update my superior
		ContacterDAO contacterDAO = AppFactory.getContacterDAO();
		int oldTopleadId = 0;
		String oldTopLeadNme = null;
		int userid = MyApplication.getInstance().getAppUserId();
		ReturnMessage rm = contacterDAO.queryContacterDetail(userid);
		if (rm.isSuccess()) {
			ContacterDetail detail = (ContacterDetail) rm.body;
			int oldLeadId = detail.leaderId;

			ReturnMessage oldLeadRm = contacterDAO.queryContacterDetail(oldLeadId);
			if (oldLeadRm.isSuccess()) {
				ContacterDetail cDetail = (ContacterDetail) oldLeadRm.body;
				oldTopleadId = cDetail.leaderId;
				oldTopLeadNme = cDetail.leaderName;
			}
		}
		// Skipped when either lookup failed or the grand-leader has id 0 or an empty name; the
		// save and broadcast below run in every case.
		if (oldTopleadId != 0 && !TextUtils.isEmpty(oldTopLeadNme)) {
			contacterDAO.updateContacterLeader(oldTopleadId, oldTopLeadNme, changeContent.user_id);
		}

		contacterDAO.saveOrUpdateContacter(changeContent.user_id, changeContent.user_name, changeContent.dept_id);
		
		BroadcastUtil.sendDeptUpdateBroadcast(changeContent.user_id);
		
		return msg;
	}
}
