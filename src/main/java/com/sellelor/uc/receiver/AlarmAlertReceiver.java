package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the remind alarm. It acts only if the current user is in the group and the alarm URI
 * names that user.
 */
public class AlarmAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("AlarmAlertReceiver", "onReceive->action = %s", intent.getAction());
        if ("com.sellelor.uc.action.remind".equalsIgnoreCase(intent.getAction())) {
            final int userId = MyApplication.getInstance().getAppUserId();
            // The group id is the last path segment of the data URI. A non-numeric last segment
            // throws NumberFormatException.
            final int groupId = (int) ContentUris.parseId(intent.getData());
            if (!isMemberOf(groupId, userId)) {
                LogUtil.d("AlarmAlertReceiver", "current login user not in the group(id = %s) ! ", groupId);
                return;
            }
            // data has the form gnet://com.sellelor.uc/remind/<userId>/<groupId>
            String data = intent.getDataString();
            int start = data.lastIndexOf("/");
            String substring = data.substring(data.lastIndexOf("gnet://com.sellelor.uc/remind/") + 30, start);
            if (userId != Integer.valueOf(substring)) {
                LogUtil.d("AlarmAlertReceiver", "the notify from (%s) isn't belong to current login user", substring);
                return;
            }
            // The DAO read and message processing run off the broadcast thread.
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    sendRemindMessage(groupId);
                }
            });
        }
    }

    /** Whether the stored group has the user among its members (false when it is not stored). */
    private static boolean isMemberOf(int groupId, int userId) {
        ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(groupId);
        if (!rm.isSuccess() || !(rm.body instanceof Discussion)) {
            return false;
        }
        int[] memberIds = ((Discussion) rm.body).memberIds;
        if (memberIds != null) {
            for (int id : memberIds) {
                if (id == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendRemindMessage(int groupId) {
        long conversation = Message.makeKey(Constants.chatDiscussionType, groupId);
        ReturnMessage lastMsgResult = AppFactory.getMessageDAO().queryLastMsg(conversation);
        // Uses the last message's conversation as the session id, or 0 when the lookup fails or
        // the group has no message yet.
        int sessionJid = lastMsgResult.isSuccess() && lastMsgResult.body != null ? ((Message) lastMsgResult.body).conversation : 0;
        List<Integer> uidList = new ArrayList<Integer>(1);
        uidList.add(groupId);
        Message message = MessageSender.buildGroupRemindMessage(sessionJid, uidList);
        SessionMgr.getInstance().processPushMsg(message);
    }

}
