package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.List;

public class ConfSummaryWidget extends LinearLayout implements View.OnClickListener
{

    public static final String TAG = "ConfSummaryWidget";

    private Conference conf;

    private TextView lastMsgContentTV;

    private TextView newMsgTV;

    private TextView msgTimeTV;

    private SessionInfo sInfo;

    public ConfSummaryWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ConfSummaryWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LogUtil.info(TAG, "ConfSummaryWidget structure");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the layout's views become children of this widget
        // and findViewById works on it.
        inflater.inflate(R.layout.conf_detail_conf_summary, this, true);
        initView();
    }

    public ConfSummaryWidget(Context context)
    {
        this(context, null);
    }

    private void initView()
    {
        newMsgTV = (TextView)findViewById(R.id.conf_msg_summary_unread);
        lastMsgContentTV = (TextView)findViewById(R.id.conf_msg_summary_content);
        msgTimeTV = (TextView)findViewById(R.id.conf_msg_summary_time);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks do nothing until initContent has been given a non-null conference.
        if (conf == null)
        {
            return;
        }

        // The unread count and the stored status of summary messages are reset before the list
        // screen opens.
        sInfo.newMsgNum = 0;
        AppFactory.getMessageDAO().updateState(sInfo.getChatSessionId(), Constants.CONF_SUMMARY_TYPE, 4);

        Intent intent = new Intent(v.getContext(), ConfSummaryListActivity.class);
        intent.putExtra("extra_conference", conf);
        v.getContext().startActivity(intent);
    }

    public void initContent(Conference conf)
    {
        if (conf != null)
        {
            // 会议消息
            this.conf = conf;
            // The session id is built from the meeting app id and the event id narrowed to int.
            long sessionId = Message.makeKey(Constants.meetingAppId, (int)conf.eventId);
            new LoadMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, sessionId);
        }
    }

    private void initContent(Message lastMsg, int newMsgCount)
    {
        if (lastMsg != null)
        {
            // One SessionInfo is created on the first message and reused afterwards, keeping its
            // unread count.
            if (sInfo == null)
            {
                sInfo = new SessionInfo(lastMsg);
            }
            else
            {
                sInfo.lastMsg = lastMsg;
            }

            sInfo.newMsgNum = newMsgCount;

            lastMsgContentTV.setText(sInfo.getLastMsgDescWithSender());
            ChatMsgItemFactory.setUnreadBadge(newMsgTV, newMsgCount, true);
            msgTimeTV.setText(TimeUtil.formatMsgTime(getContext(), lastMsg.timestamp));
            setVisibility(View.VISIBLE);
        }
        else
        {
            // With no last message the whole widget is hidden.
            setVisibility(View.GONE);
            LogUtil.warn(TAG, "initContent->lastMsg is null");
        }
    }

    public void updateContent(Message lastMsg)
    {
        if (lastMsg == null)
        {
            LogUtil.info(TAG, "updateContent->invalid param lastMsg null");
            return;
        }

        // Only messages from others add to the unread count, e.g. 2 unread plus one incoming
        // message gives 3; own messages keep the count.
        int newMsgCount = sInfo != null ? sInfo.newMsgNum : 0;

        if (!lastMsg.isFromSelf())
        {
            newMsgCount++;
        }

        initContent(lastMsg, newMsgCount);
    }

    class LoadMessagesTask extends AsyncTask<Long, ReturnMessage, ReturnMessage>
    {
        protected ReturnMessage queryMessages(Long... params)
        {
            // With no session id an error result is returned without publishing progress, so the
            // widget is not updated.
            if (params == null || params.length <= 0)
            {
                LogUtil.error(TAG, "doInBackground->invalid param null");
                return new ReturnMessage(101);
            }
            long sessionId = params[0];
            ReturnMessage result = SessionMgr.getInstance().getMsgListFromLocal(sessionId, Constants.CONF_SUMMARY_TYPE, 0, 0, 0, 1);
            int[] msgTypes = new int[] {3};
            ReturnMessage cntResult = SessionMgr.getInstance().getMsgCount(sessionId, Constants.CONF_SUMMARY_TYPE, 0, 0, msgTypes);
            // Both results go to the main thread through progress, since onPostExecute is not
            // overridden.
            this.publishProgress(result, cntResult);
            return result;
        }

        @Override
        protected ReturnMessage doInBackground(Long... params)
        {
            return queryMessages(params);
        }

        @SuppressWarnings("unchecked")
        protected void updateProgress(ReturnMessage... result)
        {
            Message lastMsg = null;
            int newMsgCount = 0;
            if (result != null && result.length >= 2)
            {

                if (result[0].isSuccess())
                {
                    List<Message> sessionMessages = (List<Message>)result[0].body;
                    // The first entry of the list is taken as the last message; an empty list
                    // leaves the widget hidden.
                    if (sessionMessages.size() > 0)
                    {
                        lastMsg = sessionMessages.get(0);
                    }

                }

                // The count is used only when the body is an Integer; otherwise it stays 0.
                if (result[1].isSuccess() && result[1].body instanceof Integer)
                {
                    newMsgCount = ((Integer)result[1].body).intValue();

                }
            }

            initContent(lastMsg, newMsgCount);
            super.onProgressUpdate(result);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            updateProgress(values);
        }

    }

}
