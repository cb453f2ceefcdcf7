/*
 * Queries the current room admin id in the background and, on the main thread, stores it on the
 * current user's meeting manager, sending a local room-manager broadcast only when the id changed.
 */
package com.sellelor.uc.activity.chat.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.RoomAdminMessageId;

public class AdminRoleTask extends AsyncTask<Void, Void, ReturnMessage>
{
    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return requestAdminState();
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleResult(result);
    }

    protected ReturnMessage requestAdminState(Void... params)
    {
        return ConferenceManager.getInstance().queryRoomAdmin();
    }

    protected void handleResult(ReturnMessage result)
    {
        // Failed queries, or bodies that are not an Integer, are ignored and leave the stored id
        // untouched.
        if (!result.isSuccess() || !(result.body instanceof Integer)) {
            return;
        }

        int adminId = (Integer) result.body;

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        boolean change = false;
        if (user != null && user.meetingManager != null) {
            int oldAdminId = user.meetingManager.adminId;
            // An unchanged id, or a missing user or meeting manager, leaves change false, so no
            // broadcast is sent.
            if (adminId != oldAdminId) {
                user.meetingManager.adminId = adminId;
                change = true;
            }
        }
        // AdminCancel is the default and a changed id other than -1 turns it into AdminAppoint:
        // going from 5 to -1 broadcasts AdminCancel, and going from -1 to 7 broadcasts
        // AdminAppoint.
        short messageId = (short) RoomAdminMessageId.AdminCancel.getValue();
        if (change && user != null && user.meetingManager != null) {
            if (user.meetingManager.adminId != -1) {
                messageId = (short) RoomAdminMessageId.AdminAppoint.getValue();
            }
            Intent intent = new Intent("com.sellelor.uc.action.roommanager.msg");
            intent.putExtra("extra_data", messageId);
            BroadcastHelper.sendLocalBroadcast(intent);
        }
    }
}
