package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.List;

public class ConfChatWidget extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ConfChatWidget";
    private Conference conf;
    private SessionInfo sInfo;

    private TextView lastMsgContentTV;
    private TextView msgTimeTV;
    private TextView newMsgTV;

    public ConfChatWidget(Context context) {
        this(context, null);
    }

    public ConfChatWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConfChatWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conf_detail_group, this, true);
        init();
    }

    private void init() {
        newMsgTV = (TextView) findViewById(R.id.conf_detail_group_unread);
        lastMsgContentTV = (TextView) findViewById(R.id.conf_detail_group_content);
        msgTimeTV = (TextView) findViewById(R.id.conf_detail_group_time);
        setOnClickListener(this);
    }

    public void initContent(Conference conf) {
        if (conf != null) {
            this.conf = conf;
            long chatSessionID = Message.makeKey(Constants.meetingAppId, conf.confId);
            new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, chatSessionID);
        }
    }

    private void initContent(Message lastMsg, int newMsgNum) {
        if (lastMsg != null) {
            if (sInfo == null) {
                sInfo = new SessionInfo(lastMsg);
            } else {
                sInfo.lastMsg = lastMsg;
            }
            sInfo.newMsgNum = newMsgNum;
            lastMsgContentTV.setText(sInfo.getLastMsgDescWithSender());
            MsgHolder.setContentForNewNumTV(newMsgTV, newMsgNum, true);
            msgTimeTV.setText(DateUtil.formatMsgTime(getContext(), lastMsg.timestamp));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            LogUtil.w(TAG, "initContent->lastMsg is null");
        }
    }

    public void updateContent(Message lastMsg) {
        int newMsgNum = 0;
        if (lastMsg == null) {
            LogUtil.i(TAG, "updateContent->invalid param lastMsg null");
        } else {
            if (sInfo != null) {
                newMsgNum = sInfo.newMsgNum;
            }
            if (!lastMsg.isFromSelf()) {
                newMsgNum++;
            }
            initContent(lastMsg, newMsgNum);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick->v.id = %d", v.getId());
        switch (v.getId()) {
        case R.id.conf_detail_group:
            if (conf == null || conf.relateDiscussionId <= 0) {
                LogUtil.w(TAG, "msgBtnClick->invalid mConference: %s", conf);
            } else {
                sInfo.newMsgNum = 0;
                // mark the chat messages of this session as read
                AppFactory.getMessageDAO().updateState(sInfo.getChatSessionId(), Constants.CONF_CHAT_TYPE, 4);
            }
            break;
        default:
            break;
        }
    }

    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Long... params) {
            ReturnMessage rm = null;
            if (params != null && params.length > 0) {
                long chatSessionID = params[0];
                rm = SessionMgr.getInstance().getMsgListFromLocal(chatSessionID, Constants.CONF_CHAT_TYPE, 0, 0, 0, 1);
                // count only unread messages
                int[] msgStateCondition = new int[] { 3 };
                ReturnMessage countRm = SessionMgr.getInstance().getMsgCount(chatSessionID, Constants.CONF_CHAT_TYPE,
                    0, 0, msgStateCondition);
                publishProgress(rm, countRm);
            } else {
                LogUtil.e(TAG, "doInBackground->invalid param null");
                rm = new ReturnMessage(101);
            }
            return rm;
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            Message lastMsg = null;
            int newMsgNum = 0;
            if (values != null && values.length >= 2) {
                if (values[0].isSuccess()) {
                    @SuppressWarnings("unchecked")
                    List<Message> msgList = (List<Message>) values[0].body;
                    if (msgList.size() > 0) {
                        lastMsg = msgList.get(0);
                    }
                }
                if (values[1].isSuccess() && values[1].body instanceof Integer) {
                    newMsgNum = (Integer) values[1].body;
                }
            }
            initContent(lastMsg, newMsgNum);
            super.onProgressUpdate(values);
        }
    }
}
