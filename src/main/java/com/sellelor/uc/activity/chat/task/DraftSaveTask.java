package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * 保存草稿: executed with (String draft, Long sessionId, String atUserIds). An empty draft clears
 * the session's draft; the @-mentioned users are kept with the draft.
 */
public class DraftSaveTask extends AsyncTask<Object, Void, ReturnMessage> {
    private static final String TAG = "DraftSaveTask";

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        if (params == null || params.length < 2 || !(params[1] instanceof Long)) {
            LogUtil.d(TAG, "doInBackground -> invalid params");
            return new ReturnMessage(101);
        }
        String draft = params[0] == null ? "" : (String) params[0];
        long sessionId = (Long) params[1];
        String atUserIds = params.length > 2 ? (String) params[2] : null;

        ReturnMessage result = SessionMgr.getInstance().updateLastDraft(sessionId, draft);
        if (result == null || !result.isSuccess()) {
            return result;
        }
        SessionInfo info = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
        if (info != null && !TextUtils.equals(info.atUserIds, TextUtils.isEmpty(draft) ? null : atUserIds)) {
            info.atUserIds = TextUtils.isEmpty(draft) ? null : atUserIds;
            result = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(info);
        }
        return result;
    }
}
