/*
 * Loads a Conference in the background and hands it to a FinishCallback on the UI thread.
 * doInBackground tries its sources in a fixed order and returns the first hit: the conference
 * named by a cancel message, the first event parsed from an iCalendar string, a lookup by confId,
 * and finally a conference built from a discussion group. The constructor used decides which
 * fields are set, and so which of those sources can apply. The callback runs only when a
 * conference was found and is released after completion.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议信息加载AsyncTask
 */
public class ConferenceInfoTask extends AsyncTask<Object, Integer, Conference> {
    private static final String TAG = ConferenceInfoTask.class.getSimpleName();

    /**
     * A field a constructor does not set stays 0 or null, which turns off the matching lookup in
     * doInBackground.
     */
    private int confId;
    private long startTime;
    private int groupId;
    private String icalendar;
    private Message lastMsg;
    private FinishCallback<Conference> listener;

    /**
     * Enables the confId lookup and the group fallback; icalendar stays null.
     */
    public ConferenceInfoTask(int confId, long startTime, int groupId, FinishCallback<Conference> listener) {
        this.confId = confId;
        this.startTime = startTime;
        this.groupId = groupId;
        this.listener = listener;
    }

    /**
     * Enables only the cancel-message and iCalendar paths; confId and groupId stay 0.
     */
    public ConferenceInfoTask(String icalendar, Message lastMsg, FinishCallback<Conference> listener) {
        this.icalendar = icalendar;
        this.listener = listener;
        this.lastMsg = lastMsg;
    }

    /**
     * Enables the iCalendar and confId paths; groupId stays 0, so there is no group fallback.
     */
    public ConferenceInfoTask(int confId, long startTime, String icalendar, FinishCallback<Conference> listener) {
        this.confId = confId;
        this.startTime = startTime;
        this.icalendar = icalendar;
        this.listener = listener;
    }

    @Override
    protected Conference doInBackground(Object... params) {
        // The params passed to execute are ignored; all inputs come from the constructor.
        LogUtil.d(TAG, "doInBackground, confId = %d", confId);
        // Only a cancel message with the default protocol id is resolved here, using the
        // conference id from its content. On failure, or for any other message, the later sources
        // are tried.
        if (lastMsg != null && lastMsg.protocolType == ConfMessageType.ConfCancelMsg.getValue()) {
            ConfCancelContent content = (ConfCancelContent) lastMsg.content;
            if (lastMsg.protocolId == ConfCancelMessageId.DefaultId.getValue()) {
                ReturnMessage rm = ConferenceMgrImpl.getInstance().getConf(content.confId, 0, null, null);
                if (rm.isSuccess()) {
                    return (Conference) rm.body;
                }
            }
        }
        // 从icalendar解析会议信息
        if (!TextUtils.isEmpty(icalendar)) {
            try {
                // Only the first parsed conference is used. A parse exception is logged and the
                // remaining sources are still tried.
                List<Conference> confList = CalendarUtil.parseICalendar(icalendar);
                if (confList != null && confList.size() > 0) {
                    return confList.get(0);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "doInBackground->exception: %s", e.getMessage());
            }
        }

        // 根据会议ID查询会议信息
        if (confId > 0) {
            // Reached only when the earlier sources gave nothing; a failed result falls through to
            // the group fallback.
            ReturnMessage rm = ConferenceMgrImpl.getInstance().getConf(confId, 0, null, null);
            if (rm.isSuccess()) {
                return (Conference) rm.body;
            }
        }

        if (groupId > 0) {
            ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionGroup(groupId);
            if (rm.isSuccess()) {
                Discussion group = (Discussion) rm.body;
                Conference conf = new Conference();
                conf.confId = confId;
                conf.startTime = startTime;
                conf.relateDiscussionId = group.groupId;
                // The name is the id as text, so confId 42 gives the name "42".
                conf.confName = String.valueOf(confId);
                conf.hosterId = group.ownerType;
                conf.partList = new ArrayList<ConferencePart>();
                // A group with a null member list yields an empty, non-null partList.
                if (group.memberIds != null) {
                    for (int memId : group.memberIds) {
                        conf.partList.add(ConferencePart.fromUserId(memId));
                    }
                }
                LogUtil.i(TAG, "doInBackground->build conference from group: %s", group);
                return conf;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Conference conf) {
        LogUtil.d(TAG, "onPostExecute");
        // A null result only logs, so the callback never receives null.
        if (conf != null) {
            if (listener != null) {
                listener.onFinish(conf);
            } else {
                LogUtil.w(TAG, "onPostExecute->not found listener to callBack");
            }
        } else {
            LogUtil.w(TAG, "onPostExecute->not found conference from local and server");
        }
        // Released after completion, so the task no longer references the caller's callback.
        listener = null;

        super.onPostExecute(null);
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onpreExecute");
        super.onPreExecute();
    }
}
