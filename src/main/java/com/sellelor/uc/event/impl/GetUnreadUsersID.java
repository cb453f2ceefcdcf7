package com.sellelor.uc.event.impl;

import android.content.Intent;
import android.net.Uri;

import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.Map;

public class GetUnreadUsersID implements UserListActivity.IGetUseIdCallback {

	private Message message;
	
	public GetUnreadUsersID(Message msg) {
		message = msg;
	}

	@Override
	public long[] getUserIds() {

		ReturnMessage returnMessage = ServerApi.getInstance().fetchUnreadUsers(
				Message.getSessionCodeFromConvId(message.getSessionIdHigh()), message.getSessionIdInt(), new long[] { message.seq });
		LogUtil.info("GetUnreadUsersID", "requestMsgUnreadUsers, msg = %s, return = %s",
				new Object[] { message.toString(), String.valueOf(returnMessage) });
		if (returnMessage != null && returnMessage.isSuccess()) {
			long[] userIds = ((Map<String, long[]>) returnMessage.body).get(Long.toString(message.seq));
			if (userIds != null && message.unReadCount != userIds.length) {
				message.unReadCount = userIds.length;
				AppFactory.getMessageDAO().updateMessage(message.seq, message);
				Intent intent = new Intent("com.sellelor.uc.action.refreshChatRoomUnreadCount");
				intent.putExtra("extra_message", message);
				intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + message.getSessionIdHigh() + "/"
						+ message.getSessionIdInt()));
				BroadcastHelper.sendLocalBroadcast(intent);
			}
			return userIds;
		} else {
			return null;
		}
	}

}
