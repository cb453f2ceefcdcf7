/*
 * Fills in a session row's title and avatar once the owner of that session has been loaded,
 * whatever kind it turns out to be. onFinish picks a handler by the result's runtime type,
 * contact, discussion, conference or app info, and anything else, null included, is only logged.
 * Each handler first writes into the shared SessionInfo, then touches the row's views only if the
 * ViewHolder's userId still matches the session's chat id, since a list row can be rebound to
 * another session before the load finishes.
 */
package com.sellelor.uc.activity.msgmgr;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.adapter.SessionListAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;

public class SessionLoadListener<T> implements FinishCallback<T> {

    private SessionInfo         sessionInfo;
    private SessionListAdapter.ViewHolder holder;

    public SessionLoadListener(SessionListAdapter.ViewHolder holder, SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
        this.holder = holder;
    }

    @Override
    public void onFinish(T result) {
        if (result instanceof Contacter) {
            applyContacter((Contacter) result);
        } else if(result instanceof Discussion) {
            applyDiscussion((Discussion) result);
        } else if (result instanceof Conference) {
            applyConference((Conference) result);
        } else if(result instanceof AppInfo) {
            applyAppInfo((AppInfo) result);
        } else {
            LogUtil.d("SessionLoadListener", "onFinish->invalid result type: %s", result);
        }
    }

    private void applyContacter(Contacter c) {
        // When the loaded contact is the current user, the title becomes the localized "you"
        // string instead of the contact's name.
        if (MyApplication.getInstance().getAppUserId() == c.contacterId) {
            sessionInfo.sessionTitle = MyApplication.getInstance().getString(R.string.you);
        } else {
            sessionInfo.sessionTitle = c.name;
        }
        sessionInfo.avatarUri = c.avatarUrl;

        if (sessionInfo.getChatSessionId() == holder.userId) {
            holder.titleText.setText(sessionInfo.sessionTitle);
        }
    }

    private void applyAppInfo(AppInfo info) {
        // This one app id gets a fixed localized title; every other app keeps its own name.
        if (info.appId == 10488557) {
            sessionInfo.sessionTitle = MyApplication.getInstance().getString(R.string.uc_session_bbs_title);
        } else {
            sessionInfo.sessionTitle = info.name;
        }
        sessionInfo.avatarUri = info.logoUrl;

        if (sessionInfo.getChatSessionId() == holder.userId) {
            String maintainSate = info.status;
            // 如果应用处于维护状态
            String appCloseMsg;
            // A status of "0" puts the closed-app message in front of the title and greys only
            // that prefix, from index 0 to its length; with a 4-character prefix and title "Mail",
            // characters 0 to 3 are grey and "Mail" keeps the default colour.
            if ("0".equals(maintainSate)) {
                appCloseMsg = MyApplication.getInstance().getText(R.string.app_close_msg)
                        + sessionInfo.getSessionTitle();
                int colorLength = MyApplication.getInstance().getText(R.string.app_close_msg).length();
                SpannableStringBuilder style = new SpannableStringBuilder(appCloseMsg);
                style.clearSpans();
                style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, colorLength,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.titleText.setText(style);
            } else {
                holder.titleText.setText(sessionInfo.sessionTitle);
            }
        }
    }

    private void applyDiscussion(Discussion d) {
        sessionInfo.sessionTitle = d.name;
        sessionInfo.avatarUri = d.avatarUrl;

        // Unlike the other handlers, this one also tolerates a holder whose title view is null.
        if (sessionInfo.getChatSessionId() == holder.userId && holder.titleText != null) {
            holder.titleText.setText(sessionInfo.sessionTitle);
        }
        
    }

    private void applyConference(Conference conf) {
        if (conf == null) {
            return;
        }
        sessionInfo.sessionTitle = conf.confName;
        sessionInfo.avatarUri = AvatarUtil.buildConferenceAvatarKey(conf);

        if (holder.userId == sessionInfo.getChatSessionId()) {
            // An unset tag is accepted too, so rows that never tagged their title view are still
            // updated; a tag pointing at any other object leaves the row untouched.
            Object obj = holder.titleText.getTag();
            // 判断是否还是同一条对象
            if (obj == sessionInfo || obj == null) {
                holder.titleText.setText(sessionInfo.sessionTitle);
                AvatarUtil.setConferenceAvatar(sessionInfo.avatarUri, holder.confAvatar, holder.confPhoneAvatar,
                        holder.confStartDateText, holder.titleText);
            }
        }
    }
}
