/*
 * Runs one calendar-sync action on a background thread and hands its ReturnMessage to an optional
 * listener on the main thread. The action is the first string passed to execute. It covers
 * binding, unbinding, sync-state changes, syncing from a time, checking bind state, and creating,
 * updating or cancelling a conference that mirrors an external calendar event. The constructor
 * used decides the input the action reads: confId for unbind, syncTime for the timed sync,
 * conference for the conference actions. A progress dialog is shown only while showDialog is set,
 * and it and context are dropped when the task finishes or is cancelled.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.conf.ConfApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.conf.json.ConferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarSyncTask extends AsyncTask<String, Void, ReturnMessage> {
    /**
     * Action keys compared against params[0] in runAction; any other string does nothing and
     * yields a null result.
     */
    public static String     ON_BIND_ACTION                = "on_bind_action";

    public static String     ON_UNBIND_ACTION              = "on_unbind_action";

    public static String     CREATE_CONF_BY_SYNC_ACTION    = "create_conf_by_sync_action";

    public static String     UPDATE_CONF_BY_SYNC_ACTION    = "update_conf_by_sync_action";

    public static String     CANCEL_CREATE_CONF_BY_SYNC_ACTION  = "cancel_create_conf_by_sync_action";

    public static String     GET_CONF_SYNC_INFO   = "get_conf_sync_info";

    public static String     ON_SYNC_STATE_CHANGED   = "on_sync_state_changed";

    public static String     TRIGGER_GNET_CONF_SYNC   = "trigger_gnet_conf_sync";

    public static String     CHECK_BIND_STATE     = "check_bind_state";

    /**
     * Set from params[0] at the start of each run.
     */
    private String              action;

    Conference                  conference;

    private Dialog              progressDialog;

    private ResultListener        listener;

    private Context             context;

    private boolean             showDialog;

    /**
     * Read only by ON_UNBIND_ACTION, which passes it to CalendarSyncHelper.onSyncTimeChanged.
     */
    private long confId = 0;

    /**
     * Read only by TRIGGER_GNET_CONF_SYNC, which passes it to CalendarSyncHelper.syncWithExchange.
     */
    private long syncTime = 0;

    public CalendarSyncTask(){

    }

    public CalendarSyncTask(long confId){
        this.confId = confId;
    }

    /**
     * Only time is kept; the boolean argument is not stored.
     */
    public CalendarSyncTask(long time, boolean show){
        this.syncTime = time;
    }

    public CalendarSyncTask(Conference conference) {
        this.conference = conference;
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        return runAction(params);
    }

    /**
     * Dispatches on params[0], so at least one parameter is required. Only the create, cancel,
     * update and get-sync-info branches can give a non-null result; every other branch returns
     * null.
     */
    protected ReturnMessage runAction(String... params) {
        ReturnMessage rm = null;
        // The current user becomes the host recorded after a conference is created.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        action = params[0];
        LogUtil.info("CalendarSyncTask", " doInBackground-> action=%s", action);

        if (ON_BIND_ACTION.equals(action)) {
            CalendarSyncHelper.requestSyncNow();
        } else if (ON_UNBIND_ACTION.equals(action)) {
            CalendarSyncHelper.onSyncTimeChanged(confId);
        } else if (CREATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.info("CalendarSyncTask", "doInBackground-> conference = " + conference.toShortString());
            // An externalId that already has sync info is already mapped to a conference, so the
            // sync for it just ends and the task returns null.
            if (CalendarSyncHelper.getSyncInfo(conference.externalId) != null) {
                CalendarSyncHelper.removeConference(conference.externalId);
                return rm;
            }

            JSONArray data = null;
            // Only events with an external id are looked up on the server, and a failed lookup
            // ends the sync without creating anything.
            if (!conference.hasNoExternalId()) {
                ReturnMessage request = ConfApi.getInstance().requestConfByExternalIds(new String[] { conference.externalId });
                if (!request.isSuccess()) {
                    CalendarSyncHelper.removeConference(conference.externalId);
                    return rm;
                }
                data = (JSONArray) request.body;
            }
            if (data != null && data.length() > 0) {
                LogUtil.info("CalendarSyncTask", " doInBackground-> already exist in server.getConfDetail");

                // eventId stays 0 when the first entry is null or its "eventId" cannot be parsed
                // as a long; the check below then aborts the create.
                long eventId = 0L;
                try {
                    JSONObject confObj = (JSONObject) data.get(0);
                    eventId = confObj != null ? Long.valueOf(confObj.getString("eventId")) : 0L;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.error("CalendarSyncTask", " doInBackground->jsonException!");
                }
                if (eventId <= 0L) {
                    CalendarSyncHelper.removeConference(conference.externalId);
                    return rm;
                }

                // A conference is created only when this fetch fails, has no body, or reports
                // confState 5. For example, a fetched state of 2 ends the sync and returns null
                // without creating.
                ReturnMessage netRm = ConferenceManager2.getInstance().getConf(eventId, 0L, null);
                if (netRm.isSuccess() && netRm.body != null && 5 != ((Conference) netRm.body).confState) {
                    CalendarSyncHelper.removeConference(conference.externalId);
                    return rm;
                }
            }
            // The clone keeps the external event's eventSource, eventId and externalId for
            // building the EventSyncInfo after createConference has run on the original object.
            Conference syncConf = (Conference) conference.clone();
            rm = ConferenceManager.getInstance().createConference(0, conference);
            if (rm.isSuccess() && rm.body != null) {
                final Conference newConf = (Conference) rm.body;
                // The host fields are written to the input conference, not to newConf.
                conference.hosterId = user.contacterId;
                conference.hosterName = user.name;

                // The server is told to link the new eventId to the external id. The local mapping
                // is stored, stamped with the current time, only if that link succeeds, and rm
                // then holds the link result.
                rm = ConfApi.getInstance().requestSetExchangeSyncInfo(newConf.eventId, syncConf.externalId);
                if (rm.isSuccess()) {
                    final EventSyncInfo eventSyncInfo = new EventSyncInfo(syncConf.eventSource, System.currentTimeMillis(), syncConf.externalId, newConf.eventId,
                            syncConf.eventId);
                    CalendarSyncHelper.putSyncInfo(syncConf.externalId, eventSyncInfo);
                }
                newConf.externalId = syncConf.externalId;
            }
            // Every path out of the create action ends the sync of this externalId (drops it from
            // the syncing conferences), whether creation succeeded or failed.
            CalendarSyncHelper.removeConference(syncConf.externalId);
        } else if (ON_SYNC_STATE_CHANGED.equals(action)) {
            CalendarSyncHelper.syncOnSyncStateChanged();
        } else if (GET_CONF_SYNC_INFO.equals(action)) {
            // Sync info is requested only when an account is bound and a conference was given;
            // otherwise the result stays null.
            if (CalendarSyncHelper.isBind() && conference != null) {
                rm = ConfApi.getInstance().requestGetExchangeSyncInfo(new long[] { conference.eventId });
            }
        } else if (CANCEL_CREATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.info("CalendarSyncTask", " doInBackground-> conference = " + conference.toShortString());
            rm = ConferenceManager.getInstance().cancelConference(0, conference.confMode, conference.confMode, conference.startTime, conference.eventId);
            // After a successful cancel, the local sync mapping for the external id and the stored
            // conference row are both removed.
            if (rm.isSuccess()) {
                CalendarSyncHelper.removeSyncInfo(conference.externalId);
                AppFactory.getConferenceDAO().deleteConference(conference.eventId);
            }
        } else if (UPDATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.info("CalendarSyncTask", "doInBackground-> conference = " + conference.toShortString());
            rm = ConferenceManager.getInstance().updateConference(0, conference, 0);
        } else if (TRIGGER_GNET_CONF_SYNC.equals(action)) {
            LogUtil.info("CalendarSyncTask", "doInBackground-> time = " + syncTime  + "And timenow = " + System.currentTimeMillis());
            CalendarSyncHelper.syncWithExchange(syncTime);
        } else if (CHECK_BIND_STATE.equals(action)){
            AppFactory.getSettingsManager().loadBindInfo();
        }

        return rm;
    }

    /**
     * With showDialog set, context must be non-null here. The cancel listener dismisses the dialog
     * and clears the field, so notifyResult later finds nothing to dismiss.
     */
    @Override
    protected void onPreExecute() {
        if (showDialog) {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyResult(result);

    }

    /**
     * Dismisses the dialog, then calls the listener with a result that may be null. It then drops
     * the dialog and context so the finished task keeps no reference to them.
     */
    protected void notifyResult(ReturnMessage result) {
        super.onPostExecute(result);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(listener != null) {
            listener.onResult(result);
        }

        progressDialog = null;
        context = null;
    }

    /**
     * Does the same cleanup as notifyResult but never calls the listener, so a cancelled run
     * reports nothing.
     */
    @Override
    protected void onCancelled() {
        LogUtil.info("CalendarSyncTask", "onCancelled->user has cancelled the upgrade task");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        context = null;

        super.onCancelled();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(ReturnMessage result);
    }
}
