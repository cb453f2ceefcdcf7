package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.UCClient;

import java.lang.ref.WeakReference;

/**
 * 会话置顶: pins the chat with a contact (type 0) or a group (type 1) to the top of the chat list.
 * A group's pin is stored on the server; the local session is marked after it. The callback gets
 * the result (errorCode 13002: too many pinned chats) and the extra data given.
 */
public class GroupSetTopTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "GroupSetTopTask";

    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_GROUP = 1;

    private static final int[] GROUP_CHAT_TYPES = {Constants.chatDiscussionType, Constants.chatGroupType,
            Constants.chatCloudFileType};

    protected WeakReference<Context> contextRef;
    protected int targetId;
    protected int type;
    protected Object extraData;
    protected ResultCallback<ReturnMessage> callback;
    /** 1 pins, 0 unpins. */
    protected int isTop = 1;

    public GroupSetTopTask(Context context, int targetId, int type, Object extraData, ResultCallback<ReturnMessage> callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.targetId = targetId;
        this.type = type;
        this.extraData = extraData;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        if (type == TYPE_GROUP) {
            ReturnMessage result = UCClient.getInstance().requestSetDiscussionTop(targetId, isTop);
            if (result == null || !result.isSuccess()) {
                LogUtil.w(TAG, "doInBackground -> set top %d of group %d failed: %s", isTop, targetId, result);
                return result == null ? new ReturnMessage(-1) : result;
            }
        }
        SessionInfo info = findSession();
        if (info == null) {
            // Nothing to mark locally; the chat list shows the pin when the session is created.
            return new ReturnMessage(0);
        }
        info.topped = isTop == 1;
        info.topTime = isTop == 1 ? System.currentTimeMillis() : 0;
        // kept as the session's top_time, which the chat list reads back as its pin; the list reloads
        ReturnMessage result = AppFactory.getSessionInfoDAO().updateTopTime(info.getChatSessionId(), info.topTime);
        BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.topsession"));
        return result;
    }

    private SessionInfo findSession() {
        if (type == TYPE_CONTACT) {
            return SessionMgr.getInstance().getSessionInfoFromLocal(Message.makeKey(Constants.chatNormalType, targetId));
        }
        for (int chatType : GROUP_CHAT_TYPES) {
            SessionInfo info = SessionMgr.getInstance().getSessionInfoFromLocal(Message.makeKey(chatType, targetId));
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null && contextRef.get() != null) {
            callback.onResult(result, extraData);
        }
    }
}
