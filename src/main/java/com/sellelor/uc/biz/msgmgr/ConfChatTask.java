/*
 * Loads the discussion linked to a conference off the main thread, wraps it in a ChatSession keyed
 * by the meeting app id and the conference event id, and opens the conference chat through
 * ChatSessionHelper.startChatWithConf once back on the main thread.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.thrift.JID;

/**
 * 加载会议关联的讨论组并进入聊天界面的异步任务
 */
public class ConfChatTask extends AsyncTask<Void, Void, ReturnMessage>
{

    private Conference conference;

    /**
     * Forwarded into the ChatSession; set by the caller from whether the user can invite.
     */
    private boolean autoJoin;

    private Context context;

    /**
     * 构造函数
     */
    public ConfChatTask(Context context, Conference conference, boolean autoJoin)
    {
        this.context = context;
        this.conference = conference;
        this.autoJoin = autoJoin;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        // The ReturnMessage is reused: on success its body is replaced by the built ChatSession.
        ReturnMessage returnMsg = DiscussionManager.getInstance().loadDiscussion(conference.relateDiscussionId);
        if (returnMsg.isSuccess())
        {
            Discussion discussion = (Discussion) returnMsg.body;

            // The event id is cast to int, so only its low 32 bits enter the key.
            long sessionId = Message.makeKey(Constants.meetingAppId, (int) conference.eventId);
            String title = conference.confName;
            // The unread count comes from the stored session.
            int unReadCount = AppFactory.getSessionInfoDAO().getNewMsgNum(sessionId);
            ChatSession chatSession = new ChatSession(sessionId, title, unReadCount, new JID(discussion.groupId, discussion.siteId, 0), autoJoin);
            chatSession.confId = conference.confId;
            returnMsg.body = chatSession;
        }

        return returnMsg;
    }

    @Override
    protected void onPostExecute(ReturnMessage returnMsg)
    {
        showResult(returnMsg);
    }

    protected void showResult(ReturnMessage returnMsg)
    {
        // Failures are only logged, and no screen opens.
        if (returnMsg.isSuccess())
        {
            ChatSession chatSession = (ChatSession) returnMsg.body;
            ChatSessionHelper.startChatWithConf(context, chatSession.sessionId, chatSession.title, chatSession.conversation, chatSession.toJid, chatSession.noSendMsg, chatSession.confId);
        }
        else
        {
            LogUtil.e(ConfChatTask.class.getSimpleName(), "onPostExecute->invalid result code %d when get discussion(id = %d) info", returnMsg.errorCode,
                    conference.relateDiscussionId);
        }

        // Dropping the references lets the context and conference be collected after the task
        // finishes.
        conference = null;
        context = null;
        super.onPostExecute(returnMsg);
    }
}
