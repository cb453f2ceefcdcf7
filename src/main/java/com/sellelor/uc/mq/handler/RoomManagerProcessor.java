/*
 * Handles room-management messages. Apply requests are broadcast as they are. Admin appoint sets
 * the current user's meeting-manager role to 0 and admin cancel sets it to -1; both then
 * broadcast. Any other protocol id returns null and sends nothing.
 */
package com.sellelor.uc.mq.handler;

import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.RoomAdminMessageId;
import com.sellelor.uc.thrift.RoomApplyContent;

public class RoomManagerProcessor extends AbstractMessageHandler {
    private static RoomManagerProcessor instance = null;

    private RoomManagerProcessor() {
    }

    public static RoomManagerProcessor getInstance() {
        if (instance == null) {
            instance = new RoomManagerProcessor();
        }

        return instance;
    }

    @Override
    protected Message process(Message msg) {
        // The content type is checked before the protocol id, so apply content is broadcast
        // whatever protocol id it carries.
        if (msg.content instanceof RoomApplyContent) {
            broadcastRoomAdminMessage(msg);
            return msg;
        }

        if (msg.protocolId == RoomAdminMessageId.AdminAppoint.getValue()) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // With no current user or no meeting manager, the role change is skipped but the
            // broadcast still goes out.
            if (user != null && user.meetingManager != null) {
                user.meetingManager.role = 0;
            }

            broadcastRoomAdminMessage(msg);

        } else if (msg.protocolId == RoomAdminMessageId.AdminCancel.getValue()) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            if (user != null && user.meetingManager != null) {
                user.meetingManager.role = -1;
            }

            broadcastRoomAdminMessage(msg);

        } else {
            return null;
        }

        return msg;
    }

    private void broadcastRoomAdminMessage(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.roommanager.msg");
        // Only the protocol id travels in the intent; receivers tell apply, appoint and cancel
        // apart by this value.
        intent.putExtra("extra_data", msg.protocolId);
        BroadcastHelper.sendLocalBroadcast(intent);
    }
}
