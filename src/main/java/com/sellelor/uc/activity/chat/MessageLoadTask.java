/*
 * Runs AtMessageManager.deleteAtMessages on a background thread for a session, message type and
 * count fixed at construction, and hands its ReturnMessage to an optional listener on the UI
 * thread. The message list is passed as the first execute argument.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.msgmgr.AtMessageManager;

import java.util.List;

public class MessageLoadTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private int msgType;

    private int count;

    private OnTaskFinishListener<ReturnMessage> listener;

    private long sessionId;

    public MessageLoadTask(int msgType, long sessionId, int count, OnTaskFinishListener<ReturnMessage> listener) {
        this.msgType = msgType;
        this.count = count;
        this.listener = listener;
        this.sessionId = sessionId;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return loadMessages(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage message) {
        notifyFinish(message);
    }

    protected ReturnMessage loadMessages(Object... params) {
        List messages = (List) params[0];
        // A null or empty list skips the manager call and reports an empty ReturnMessage.
        if (ListUtil.isEmpty(messages)) {
            return new ReturnMessage();
        }
        return AtMessageManager.getInstance().deleteAtMessages(sessionId, msgType, count, messages);
    }

    protected void notifyFinish(ReturnMessage message) {
        // The listener may be null, in which case the result is dropped.
        if (listener != null) {
            listener.onFinish(message);
        }
    }
}
