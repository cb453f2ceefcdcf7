/*
 * Loads a conference in the background. It tries the local DAO first, then asks the server for
 * detail and reads the DAO again, and last builds a minimal Conference from the sender's
 * discussion group. A local copy older than the last connection time is first passed to the
 * listener as progress and then refreshed, so the listener can be called twice. A non-null final
 * result goes to the listener, which is then cleared.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UcacClient;

import java.util.ArrayList;

public class ConferenceLoadTask extends AsyncTask<Object, Conference, Conference> {
    private static final String TAG = "ConferenceLoadTask";

    private long confId;
    private long sourceType;
    private String confCode;
    private int senderId;
    private FinishCallback<Conference> listener;
    /**
     * Only the constructor reads it, to take the sender id and event id.
     */
    private Message message;

    /**
     * a constructor of {@code ConferenceLoadTask}
     * 
     * @param confId
     *            the identity of conference
     * @param listener
     *            a callback listener of result
     */
    public ConferenceLoadTask(long confId, long sourceType, int senderId, FinishCallback<Conference> listener) {
        this.confId = confId;
        this.sourceType = sourceType;
        this.senderId = senderId;
        this.listener = listener;
    }

    public ConferenceLoadTask(String confCode, Message message, FinishCallback<Conference> listener) {
        this.confCode = confCode;
        this.listener = listener;
        this.message = message;

        if (message != null) {
            senderId = message.from.userID;
            // In this constructor confId has not been set yet, so it is always 0 here and the
            // message's event id is always taken.
            if (confId == 0) {
                confId = message.getEventId();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        LogUtil.v(TAG, "onpreExecute");
        super.onPreExecute();
    }

    @Override
    protected Conference doInBackground(Object... params) {
        return loadConference(params);
    }

    protected Conference loadConference(Object... params) {
        LogUtil.i(TAG, "doInBackground, eventId = %d", confId);
        boolean needRemote = true;
        // An iCalendar code that parses replaces confId with its event id.
        if (!TextUtils.isEmpty(confCode)) {
            Conference conference = CalendarSyncHelper.parseIcalendar(confCode);
            if (conference != null) {
                confId = conference.eventId;
            }
        }
        if (confId > 0) {
            ReturnMessage result = AppFactory.getConferenceDAO().queryConference(confId, sourceType);
            if (result.isSuccess() && result.body != null) {
                // Once a local copy exists, the discussion fallback is skipped, even if the server
                // refresh below fails.
                needRemote = false;
                Conference conference = (Conference) result.body;
                // check whether the conference is expired or not
                if (conference.localUpdateTime < UcacClient.getConnectedTime()) {
                    LogUtil.i(TAG, "doInBackground-> conf.localUpdateTime  is smaller than LastOnlineTimestamp .");
                    // The stale copy is shown now through onProgressUpdate and then refreshed from
                    // the server below.
                    publishProgress(conference);
                } else {
                    return conference;
                }
            }

            // Requests detail for this single id; on success the conference is read back from the
            // DAO, not from the response body.
            result = ConferenceManager.getInstance().requestBatchConfDetail(0, 0, 0, String.valueOf(confId));
            if (result.isSuccess()) {
                result = AppFactory.getConferenceDAO().queryConference(confId, sourceType);
                if (result.isSuccess() && result.body != null) {
                    return (Conference) result.body;
                }
            }
        }

        // Runs only when nothing was found locally. The built conference stores sourceType in
        // startTime and uses the id as its name. It takes the discussion's owner type as host and
        // adds one part per member id.
        if (senderId > 0 && needRemote) {
            ReturnMessage result = DiscussionManager.getInstance().loadDiscussion(senderId);

            if (result.isSuccess()) {
                Discussion discussion = (Discussion) result.body;
                Conference conference = new Conference();
                conference.eventId = confId;
                conference.startTime = sourceType;
                conference.relateDiscussionId = discussion.groupId;
                conference.confName = String.valueOf(confId);
                conference.hosterId = discussion.ownerType;
                conference.partList = new ArrayList<ConferencePart>();
                if (discussion.memberIds != null) {
                    for (int integer : discussion.memberIds) {
                        conference.partList.add(ConferencePart.fromUserId(integer));
                    }
                }
                LogUtil.i(TAG, "doInBackground->build conference from group: %s", discussion);
                return conference;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Conference... values) {
        onConferenceProgress(values);
    }

    /**
     * Passes on only the first value, and only when it is not null.
     */
    protected void onConferenceProgress(Conference... values) {
        super.onProgressUpdate(values);
        if (values == null) {
            return;
        }

        Conference conference = values[0];
        if (conference != null) {
            if (this.listener != null) {
                this.listener.onFinish(conference);
            }
        }
    }

    @Override
    protected void onPostExecute(Conference result) {
        onConferenceResult(result);
    };

    /**
     * Clearing the listener here prevents any later callback from this task.
     */
    protected void onConferenceResult(Conference result) {
        LogUtil.v(TAG, "onPostExecute");
        if (result != null) {
            if (this.listener != null) {
                this.listener.onFinish(result);
            } else {
                LogUtil.d(TAG, "onPostExecute->not found listener to callBack");
            }
        } else {
            LogUtil.d(TAG, "onPostExecute->not found conference from local and server");
        }

        this.listener = null;
        super.onPostExecute(null);
    }
}
