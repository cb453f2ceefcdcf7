/*
 * Handles system notification messages by choosing a handler from protocolType. Password-modify
 * and complete-info messages act directly on the current user and the UI, then return null.
 * Password-rule, client-update and install-guide messages are returned only for one protocolId
 * each. Welcome messages are always returned, and any other protocolType yields null. A password
 * change from another resource that differs from the stored password turns off auto login and
 * shows a quit dialog. Complete-info cells become CustomTags that are merged into the user's list,
 * which can open the completion screen.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.Interfaces.event.IClientEvent;
import com.sellelor.uc.Interfaces.event.INotificationEvent;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.CompleteUserInfoActivity;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CompleteInfoContent;
import com.sellelor.uc.thrift.InfoCell;
import com.sellelor.uc.thrift.InputType;
import com.sellelor.uc.thrift.PasswordModifyContent;
import com.sellelor.uc.thrift.PwdComplexType;
import com.sellelor.uc.thrift.PwdComplexUpdateContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgProcessor extends AbsMessageProcessor {

	private static final String TAG = SystemMsgProcessor.class.getSimpleName();
	
	private INotificationEvent mNotificationEventListener = UCService.getInstance().getNotificationEventListener();
	private IClientEvent mClientEventListener = UCService.getInstance().getClientEventListener();
	
	private static class InstanceHolder {
		private static final SystemMsgProcessor instance = new SystemMsgProcessor();
	}

	private SystemMsgProcessor() {

	}

	public static SystemMsgProcessor getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	protected Message processMsg(Message msg) {

		if (msg == null) {
			LogUtil.e(TAG, "msg is null");
			msg = null;
		} else {
			if (msg.protocolType == SystemProtoMessageType.CompleteInfoType.getValue()) {
				msg = processCompleteInfoMsg(msg);
			} else if (msg.protocolType == SystemProtoMessageType.PasswordModify.getValue()) {
				msg = processPwdModifyMsg(msg);
			} else if (msg.protocolType == SystemProtoMessageType.PwdRuleUpdate.getValue()) {
				msg = processPwdRuleUpdatedMsg(msg);
			} else if (msg.protocolType == SystemProtoMessageType.ClientUpdate.getValue()) {
				msg = processClientUpdateMsg(msg);
			} else if (msg.protocolType == SystemProtoMessageType.clientInstallGuide.getValue()) {
				msg = processClientInstallGuideMsg(msg);
			} else if (msg.protocolType == SystemProtoMessageType.SystemWelcome.getValue()) {
				msg = processSystemWelcomeMsg(msg);
			} else {
				msg = null;
			}
			
		}

		return msg;
	}

	/**
	 * Sleeps two seconds on the calling thread before reading the content; an interrupt ends the
	 * sleep early and is ignored.
	 */
	private Message processPwdModifyMsg(Message msg) {

		LogUtil.i(TAG, "processPwdModifyMsg->content = %s", msg.content);
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			//do nothing
		}
		
		PasswordModifyContent content = (PasswordModifyContent) msg.content;
		if (content == null) {
			LogUtil.w(TAG, "processPwdModifyMsg->invalid msg content null %s", msg.toString());
		} else {
			UserInfo user = MyApplication.getInstance().getCurrentUser();
			// A message sent from this user's own resource id is skipped.
			if (user.resourceId == msg.from.resID) {
				LogUtil.i(TAG, "processPwdModifyMsg->current user has modified password, method return");
			} else {
				// The stored plain password is hashed with MD5 and compared, ignoring case, with
				// the hash in the message; String.valueOf turns a null hash into the text "null",
				// so equalsIgnoreCase is still called on a non-null string.
				String currentPwdMd5 = UniqueKeyUtil.generateMD5(user.password);
				if (String.valueOf(currentPwdMd5).equalsIgnoreCase(content.password)) {
					LogUtil.i(TAG, "processPwdModifyMsg->pwd in msg same as current user pwd, content = %s", content);
				} else {
					
					Context context = MyApplication.getInstance();
					
					// Auto login is turned off in preferences before the quit dialog is shown.
					PreferenceMgr.getInstance().setBooleanConfigValue("auto_login_app", false);
					
					PromptUtil.showQuitDialog(context.getString(R.string.password_updated_afterlogin_msg));
					
					      
				}
			}
		}
		return null;
	}
	
	/**
	 * Each InfoCell becomes a CustomTag, and only tags with a positive tagId are kept; for
	 * example, cells with tagIds 5, 0 and 7 give a list of two tags.
	 */
	private Message processCompleteInfoMsg(Message msg) {
		CompleteInfoContent content = (CompleteInfoContent)msg.content;
		if (content == null || content.info_cell_list == null) {
			LogUtil.w(TAG, "processCompleteInfoMsg->completeInfo content is null", msg);
		} else {
			List<InfoCell> cellList = content.info_cell_list;
			List<CustomTag> tagList = new ArrayList<CustomTag>(cellList.size());
			for (InfoCell cell : cellList) {
				CustomTag tag = new CustomTag();
				tag.tagId = cell.tagId;
				tag.tagName = cell.label;
				tag.inputType = InputType.findByValue(cell.inputType);
				tag.tagScope = cell.scope;
				tag.tagType = cell.type;
				tag.state = cell.state;
				if (tag.tagId > 0) {
					tagList.add(tag);
				} else {
					LogUtil.w(TAG, "processCompleteInfoMsg->not invalid cell:%s", cell);
				}
			} 
			
			if (tagList.size() > 0) {
				UserInfo user = MyApplication.getInstance().getCurrentUser();
				// An existing list gains only the tags it does not already contain, judged by
				// CustomTag equality; a null list is replaced by the new list itself.
				if (user.toCompleteTagList != null) {
					for (CustomTag tag : tagList) {
						if (!user.toCompleteTagList.contains(tag)) {
							user.toCompleteTagList.add(tag);
						}
					}
				} else {
					user.toCompleteTagList = tagList;
				}
				// The completion screen is started from the current top activity, and only when
				// the merged list leaves needCompleteInfo true.
				if (user.needCompleteInfo()) {
					Context context = MyApplication.getInstance().getTopActivity();
					Intent intent = new Intent(context, CompleteUserInfoActivity.class);
					context.startActivity(intent);
				}
			} else {
				LogUtil.w(TAG, "processCompleteInfoMsg->tagList is empty");
			}
		}
		return null;
	}
	

	/**
	 * Only the OutOfDateType protocolId is passed on; other password-rule updates return null.
	 */
	private Message processPwdRuleUpdatedMsg(Message msg) {
		if (msg.protocolId != PwdRuleUpdateMessageId.OutOfDateType.getValue()) {
			return null;
		}
		return msg;
	}

	/**
	 * Checks the stored password against the complexity type in the message. If the check fails,
	 * shows a background dialog naming the required type, whose click opens the password change
	 * screen.
	 */
	private Message processPwdComplexUpdateMsg(Message msg) {

		PwdComplexUpdateContent content = (PwdComplexUpdateContent) msg.content;
		String password = MyApplication.getInstance().getCurrentUser().password;
		if (content == null) {
			LogUtil.w(TAG, "processPwdComplexMsg->content is null, msg = %s", msg);
		} else {
			if (VerifyUtil.isPasswordComplexValid(password, content.type)) {
				LogUtil.i(TAG, "processPwdComplexMsg->current pwd same as rule, content = %s", content);
			} else {
				
				Context context = MyApplication.getInstance();
				String typeDesc = null;
				// Types other than the three listed leave typeDesc null, and null is then
				// formatted into the dialog text.
				if(content.type == PwdComplexType.type_1){
					typeDesc = context.getString(R.string.password_complex_type_1);
				}else if(content.type == PwdComplexType.type_2){
					typeDesc = context.getString(R.string.password_complex_type_2);
				}else if(content.type == PwdComplexType.type_3){
					typeDesc = context.getString(R.string.password_complex_type_3);
				}
				
				PromptUtil.showBackgroundDialog(context.getString(R.string.password_complex_modify_msg,typeDesc),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogUtil.d(TAG, "pwdComplexMsg->onDialogClick");
								Intent intent = new Intent(MyApplication.getInstance(), InitialPwdModifyActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from the application context rather than from an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MyApplication.getInstance().startActivity(intent);

							}
						});

			}
		}
		return null;
	}

	private Message processClientUpdateMsg(Message msg) {

		// only Android client update messages are passed on
		if (msg.protocolId != ClientUpdateProtoMessageId.AndroidType.getValue()) {
			msg = null;
		}

		return msg;
	}

	private Message processClientInstallGuideMsg(Message msg) {

		// only PC client install guide messages are passed on
		if (msg.protocolId != ClientGuideMessageId.PCClientGuide.getValue()) {
			msg = null;
		}

		return msg;
	}
	
	/**
	 * Welcome messages are returned without any check of protocolId or content.
	 */
	private Message processSystemWelcomeMsg(Message msg){
		return msg;
	}
}
