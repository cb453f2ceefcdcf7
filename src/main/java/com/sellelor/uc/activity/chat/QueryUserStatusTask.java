/*
 * Fetches presence for a set of users off the UI thread and feeds the result into the shared
 * PresenceManager. doInBackground makes the blocking server query, and onPostExecute passes the
 * ReturnMessage to handleResult on the UI thread. handleResult first notifies the optional
 * callback. On success it then updates the whole presence list and re-applies presence for each id
 * in notifyUserIds.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;

import java.util.List;

public class QueryUserStatusTask extends AsyncTask<Void, Void, ReturnMessage> {

    int[] userIds;
    int[] notifyUserIds;
    int[] groupIds;
    boolean forceRefresh;
    private FinishCallback listener;

    public QueryUserStatusTask(int[] userIds, int[] notifyUserIds, int[] groupIds, boolean forceRefresh) {
        this.userIds = userIds;
        this.notifyUserIds = notifyUserIds;
        this.groupIds = groupIds;
        this.forceRefresh = forceRefresh;
    }

    /**
     * The callback form queries only userIds, with no notify or group ids, and does not force a
     * refresh.
     */
    public QueryUserStatusTask(int[] userIds, FinishCallback listener) {
        this(userIds, null, null, false);
        this.listener = listener;
    }

    protected ReturnMessage doInBackground(Void... params) {
        return ServerApi.getInstance().queryUserStatus(userIds, notifyUserIds, groupIds, forceRefresh);
    }

    protected void onPostExecute(ReturnMessage returnMessage) {
        handleResult(returnMessage);
    }

    protected void handleResult(ReturnMessage returnMessage) {
        if (listener != null) {
            listener.onFinish(returnMessage);
        }
        // Clearing the listener after the call makes the callback fire at most once, even if
        // handleResult runs again.
        listener = null;

        if (returnMessage.isSuccess()) {

            // On success the body is cast unchecked to the list of PresenceInfo, so the server
            // result must carry that list type.
            List<PresenceManager.PresenceInfo> presenceInfos = (List<PresenceManager.PresenceInfo>) returnMessage.body;

            PresenceManager.getInstance().updatePresenceList(false, presenceInfos);
            if (notifyUserIds == null) {
                return;
            }

            // For each id to notify, only the first matching entry is applied through setPresence;
            // ids absent from the result are skipped.
            for (int userId : notifyUserIds) {
                for (PresenceManager.PresenceInfo info : presenceInfos) {
                    if (userId == info.userId) {
                        PresenceManager.getInstance().setPresence(info.userId, info.presence);
                        break;
                    }
                }
            }
        } else {
            LogUtil.d("QueryUserStatusTask", "onPostExecute -》returnMessage error" + returnMessage);
        }
    }
}
