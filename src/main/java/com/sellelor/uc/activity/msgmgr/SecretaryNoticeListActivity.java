/*
 * Shows one session row per group ID passed in the intent, each row with its last message, avatar
 * and title. onCreate calls initView, processExtraData and initData in that order. This order is
 * needed because initData's task iterates the group list that processExtraData reads from the
 * extras, and binds the list view that initView looks up. DataLoadTask queries each group's last
 * message and discussion record on a shared pool and hands the finished list to the adapter on the
 * UI thread. Tapping a row opens that session's chat, and the back button cancels a load still in
 * progress.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组小秘书的通知消息列表页面
 */
public class SecretaryNoticeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "SecretaryNoticeListActivity";

    private ImageView backBtn;
    private TextView titleTV;
    private ListView notifyLV;
    private SessionMsgAdapter notifyAdapter;
    private Context instance;

    private List<Integer> grpIdList;
    /**
     * Filled by DataLoadTask on a worker thread, then handed to the adapter in onPostExecute.
     */
    private List<SessionInfo> sessionInfos;

    private DataLoadTask curLoadTask; //当前数据加载任务
    /**
     * Read from the extra_session_id extra, defaulting to 0; here it is only used to clear that
     * session's new-message count.
     */
    private long chatSessionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_secretary_notice_list);
        this.instance = this;

        initView();
        processExtraData();
        initData();
    }


    public void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        notifyLV = (ListView) findViewById(R.id.msg_secretary_notice_list_list_view);

        titleTV.setText(R.string.project_team_secretary_notice);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    private void processExtraData() {
        chatSessionID = getIntent().getLongExtra("extra_session_id", 0);
        SessionMgr.getInstance().clearNewMsgNum(chatSessionID);

        // getIntegerArrayListExtra yields null when the extra is absent, so callers must supply
        // extra_group_id before size() is called on it.
        grpIdList = getIntent().getIntegerArrayListExtra("extra_group_id");
        sessionInfos = new ArrayList<>(grpIdList.size());
    }

    private void initData() {
        // 设置适配器并异步加载各群组会话
        notifyAdapter = new SessionMsgAdapter(instance, R.layout.msg_session_item, notifyLV);
        notifyLV.setAdapter(notifyAdapter);
        notifyLV.setOnItemClickListener(this);

        // executeOnExecutor calls onPreExecute on this thread before it returns, so curLoadTask is
        // set by the time the back button can be pressed.
        new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * New intents are ignored and setIntent is not called, so an already open page keeps its
     * original group list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();

        // 清空内存数据内存
        if (notifyAdapter != null) {
            notifyAdapter.clear();
            notifyAdapter = null;
        }

        notifyLV = null;
        instance = null;
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick-->v.id=%s", v.getId());
        switch (v.getId()) {
            case R.id.common_back_btn:
                LogUtil.d(TAG, "cancelCurLoadTask");
                if (null != curLoadTask) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // results reach the adapter.
                    curLoadTask.cancel(true);
                }
                super.onBackPressed();
                break;

            default:
                break;
        }
    }

    private void notifyAdapterToRefresh() {
        notifyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        LogUtil.d(TAG, "onItemClick->session item clicked, position = %d, id = %d", position, id);

        // Header rows take the first list positions, so subtracting their count gives the adapter
        // index; with one header, position 3 maps to item 2.
        int i = position - notifyLV.getHeaderViewsCount();
        SessionInfo sInfo = notifyAdapter.getItem(i);
        if (sInfo == null) {
            LogUtil.d(TAG, "onItemClick->not found sessioninfo at position %d", i);
            return;
        }
        // The row's session ID, conversation, title and chat JID are passed together, so rows
        // missing a title or ID still open a chat with whatever the SessionInfo holds.
        ChatSessionHelper.startChatWithJid(instance, sInfo.getChatSessionId(), sInfo.getConversation(), sInfo.sessionTitle, sInfo.getChatJid(), null, false, null);
    }

    // 获取会话详情
    class DataLoadTask extends AsyncTask<Void, Void, List<SessionInfo>> {
        Dialog pDialog;

        @Override
        protected List<SessionInfo> doInBackground(Void... params) {
            // 遍历群组ID列表
            for (int id : grpIdList) {
                SessionInfo s = new SessionInfo();
                // Each group ID becomes a session key through Message.makeKey with the group chat
                // type, and the message query uses that key.
                long sessionId = Message.makeKey(Constants.chatGroupType, id);
                ReturnMessage msgRm = AppFactory.getMessageDAO().queryLastMsg(sessionId);
                if (msgRm.isSuccess()) {
                    // A failed last-message query still keeps the row, just with lastMsg unset.
                    s.lastMsg = (Message) msgRm.body;
                }

                ReturnMessage grpRm = AppFactory.getDiscussionDAO().queryDiscussion(id);
                // A row is added only when the discussion record loads, so groups without a stored
                // record are skipped.
                if (grpRm.isSuccess()) {
                    Discussion d = (Discussion) grpRm.body;
                    s.avatarUri = d.avatarUrl;
                    s.sessionTitle = d.name;
                    s.setChatSessionId(sessionId);

                    sessionInfos.add(s);
                }
            }

            // The activity's own list object is returned and then passed to addAll.
            return sessionInfos;
        }

        @Override
        protected void onPostExecute(List<SessionInfo> result) {
            super.onPostExecute(result);
            // 取消进度条
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            // 页面已销毁时适配器为空
            if (notifyAdapter != null) {
                notifyAdapter.addAll(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored here so that onClick can cancel this task when the user goes back.
            curLoadTask = this;
        }

    }
}
