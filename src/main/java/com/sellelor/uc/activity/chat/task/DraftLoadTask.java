package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.lang.ref.WeakReference;

/**
 * 加载草稿: reads the stored draft of a session and puts it, with its @-mentioned users, into the
 * chat's input bar.
 */
public class DraftLoadTask extends AsyncTask<Void, Void, SessionInfo> {
    private final long sessionId;
    private final WeakReference<ChatActionBar> actionBarRef;

    public DraftLoadTask(long sessionId, ChatActionBar actionBar) {
        this.sessionId = sessionId;
        this.actionBarRef = new WeakReference<ChatActionBar>(actionBar);
    }

    @Override
    protected SessionInfo doInBackground(Void... params) {
        ReturnMessage result = AppFactory.getSessionInfoDAO().querySessionInfo(sessionId);
        if (result == null || !result.isSuccess() || !(result.body instanceof SessionInfo)) {
            return null;
        }
        return (SessionInfo) result.body;
    }

    @Override
    protected void onPostExecute(SessionInfo info) {
        ChatActionBar actionBar = actionBarRef.get();
        if (info == null || actionBar == null || !info.hasLastDraft()) {
            return;
        }
        actionBar.setChatMsgTVText(info.lastDraft, info.getAtUserIds());
    }
}
