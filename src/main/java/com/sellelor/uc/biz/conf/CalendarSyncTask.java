/*
 * Applies a batch of conferences to the phone calendar on a background thread and hands the
 * resulting ReturnMessage to a FinishCallback on the main thread. doInBackground runs
 * processRequest, which chooses deletion or update from eventType, and onPostExecute forwards the
 * result to deliverResult. In update mode each conference is either written to the calendar,
 * optionally after a server sync, or removed from it. Cancelling the task empties the conference
 * list.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarSyncTask extends AsyncTask<Void, Void, ReturnMessage> {
    private String tag = CalendarSyncTask.class.getSimpleName();

    private FinishCallback<ReturnMessage> callback;

    /**
     * The constructor stores the caller's list reference, not a copy, so the clear in onCancelled
     * also empties the list the caller passed in.
     */
    private List<Conference> conferences = new ArrayList<Conference>();
    private boolean syncNeeded = false; // 是否需要同步到服务器
    private int eventType = 0;
    /**
     * This field is never assigned, so it holds 0, the same value as the eventType default; an
     * eventType of 0 therefore takes the update path.
     */
    public static int TYPE_UPDATE;
    public static int TYPE_DELETE = 1;

    public CalendarSyncTask(List<Conference> conferences, boolean syncNeeded, int eventType, FinishCallback<ReturnMessage> callback) {
        this.conferences = conferences;
        this.callback = callback;
        this.eventType = eventType;
        this.syncNeeded = syncNeeded;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return processRequest(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage rsp) {
        deliverResult(rsp);
    }

    /**
     * 按事件类型更新或删除手机日程
     */
    protected ReturnMessage processRequest(Void... params) {
        LogUtil.info(tag, " doInBackground-> eventType=%d", eventType);

        ReturnMessage rsp = new ReturnMessage();
        // An empty or null list yields errorCode -1 and leaves the calendar untouched.
        if (ListUtil.isEmpty(conferences)) {
            rsp.errorCode = -1;
            return rsp;
        }

        // Any eventType other than TYPE_DELETE or TYPE_UPDATE falls through, returning the fresh
        // ReturnMessage created above with no calendar change.
        if (eventType == TYPE_DELETE) {
            rsp = deleteCalendarEvents();
        } else if (eventType == TYPE_UPDATE) {
            rsp = updateCalendarEvents();
        }


        return rsp;
    }

    /**
     * 更新会议内容到手机日程
     */
    private ReturnMessage updateCalendarEvents() {
        // This method returns only the result of the last server sync in the loop. If no sync
        // runs, it returns this default ReturnMessage, and calendar writes never change it.
        ReturnMessage rsp = new ReturnMessage();
        for (Conference conft : conferences) {
            if (conft == null) {
                continue;
            }

            // A conference stays in the calendar only when the current user cannot invite and
            // their part status is not 2; otherwise its event is deleted by eventId. The server
            // sync runs only when syncNeeded is set and CalendarSyncHelper reports a binding.
            if (!conft.canInvite(MyApplication.getInstance().getAppUserId()) && conft.getPartStatus(MyApplication.getInstance().getAppUserId()) != 2) {
                if (syncNeeded && CalendarSyncHelper.isBind() && conft != null) {
                    rsp = AppFactory.getSettingsManager().fetchExchangeSyncInfo(conft); // 同步会议信息到服务器
                }

                // 更新手机日程
                if (conft.eventSource == 0 || (conft.eventSource == 1 && !ListUtil.isEmpty(conft.externalId))) {
                    // Only conferences with eventSource 0, or with eventSource 1 and a non-empty
                    // externalId, are written; other sources are skipped without logging.
                    CalendarSyncHelper.modifyConferenceFromCalendar(MyApplication.getInstance(), conft);
                    LogUtil.info(tag, "updateCalendar->conference.eventSource=%d,conference.externalId=%s", conft.eventSource, conft.externalId);
                }
            } else { // 删除会议或会议被拒绝
                CalendarSyncHelper.deleteConferenceById(MyApplication.getInstance(), conft.eventId);
            }
        }
        return rsp;
    }

    /*
     * 删除手机日程
     */
    private ReturnMessage deleteCalendarEvents() {
        ReturnMessage rsp = new ReturnMessage();

        for (Conference conft : conferences) {
            if (conft == null) {
                continue;
            }

            // Deletion ignores conference state and removes the event of every non-null entry by
            // eventId; the returned message is always the fresh one.
            CalendarSyncHelper.deleteConferenceById(MyApplication.getInstance(), conft.eventId);
        }
        return rsp;
    }


    protected void deliverResult(ReturnMessage result) {
        // The base onPostExecute runs before the callback, and a null callback simply drops the
        // result.
        super.onPostExecute(result);

        if (null != callback) {
            callback.onFinish(result);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // The null check matters because after a first cancellation the list is already set to
        // null.
        if (conferences != null) {
            conferences.clear();
            conferences = null;
        }
    }
}
