/*
 * Shows a list of messages fetched for a forwarded-message record. initView reads the session and
 * the forward message from the intent and sets up the list, adapter and a select-mode
 * ChatOperation. initData then works out a fetch type and a target id and runs LoadMessagesTask on
 * the common pool. The task shows progress, fetches by sequence number, then fills the adapter or
 * shows a toast. While scrolling, the date line follows the first visible message, and earphone
 * mode callbacks toggle the earphone indicator. initView must run before initData because initData
 * uses the message and views it sets.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessageForwardContent;

import java.util.List;

/**
 * 聊天记录展示页面
 * 
 */
public class ChatMultiMessageActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, EarphoneModeListener
{
    protected TextView titleView;
    protected ListView listView;
    protected View progressView;
    protected View loadingView;
    protected TextView countView;
    protected CommonDateLineText timeLineView;

    protected ChatRoomSession chatSession;
    protected ChatRoomAdapter messageAdapter;
    protected ChatOperation selectController;

    /**
     * Starts at 0; the date line is rewritten only when the first visible message falls on a
     * different day.
     */
    private long lastItemTime;
    private Message message;
    //听筒/外放模式控制
    private View earphoneView;
    private VoiceModeBar earphoneBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_multi_message);
        initView();
        initData();
    }

    protected void initView()
    {
        listView = (ListView) findViewById(R.id.chat_room_list_view);
        // When the message extra is missing, initData does nothing and the list stays empty.
        chatSession = (ChatRoomSession) getIntent().getSerializableExtra("extra_data");
        message = (Message) getIntent().getSerializableExtra("extra_msg_content");

        titleView = (TextView) this.findViewById(R.id.common_chat_title_tv);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressView = findViewById(R.id.progress);
        loadingView = mInflater.inflate(R.layout.common_loading_progress, null, false);
        timeLineView = (CommonDateLineText) this.findViewById(R.id.common_time_line_view);

        countView = (TextView) this.findViewById(R.id.common_chat_count_tv);

        this.findViewById(R.id.common_back_btn).setOnClickListener(this);

        // The footer is added before setAdapter because older ListView versions reject footers
        // added after an adapter is set.
        listView.addFooterView(loadingView);
        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        messageAdapter = new ChatRoomAdapter(this, null);
        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(this);
        // The activity itself is passed as the EarphoneModeListener, so ChatOperation reports mode
        // changes back here.
        selectController = new ChatOperation(this, chatSession, null, messageAdapter, this);
        selectController.setSelectMode(true);
        selectController.setAnchorView(listView);
        messageAdapter.setCallback(selectController);
        //听筒/外放模式控制
        earphoneBar = (VoiceModeBar)findViewById(R.id.common_earphone_bar);
        earphoneView = findViewById(R.id.common_earphone_iv);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Runs on every scroll callback; updateFirstItemTime skips redundant text updates.
        updateFirstItemTime(firstVisibleItem);
    }

    /**
     * 更新列表第一个成员的时间
     *
     * @param firstVisibleItemIndex 列表第一个成员索引
     */
    private void updateFirstItemTime(int firstVisibleItemIndex)
    {
        // Null for an index with no message, for example the footer or an empty list, and the
        // method then logs and returns.
        Message message = messageAdapter.getItem(firstVisibleItemIndex);
        if (message == null) {
            LogUtil.d("ChatMultiMessageActivity", "updateFirstItemTime->not found item at %d", firstVisibleItemIndex);
            return;
        }

        // Example: scrolling through messages from the same day leaves the text unchanged; the
        // first message from a new day replaces it.
        if (!TimeUtil.isSameDay(lastItemTime, message.timestamp)) {
            lastItemTime = message.timestamp;
            timeLineView.setText(TimeUtil.formatDateLine(this, message.timestamp));
        }
    }

    protected void initData()
    {
        if (message != null) {
            // Assumes the message content is a MessageForwardContent; its title becomes the page
            // title.
            MessageForwardContent mfc = (MessageForwardContent) message.getContent();
            titleView.setText(mfc.getTitle());

            // Single chats map to 0, group and discussion chats to 1, meeting chats to 2; any
            // other kind stays 0.
            long fetchType = 0;
            if (message.isSingleChat()) {
                fetchType = 0;
            } else {
                if (message.isGroupChat() || message.isDiscussionChat()) {
                    fetchType = 1;
                } else  if (message.isMeetingChat()) {
                    fetchType = 2;
                }
            }

            // The target is the sender, except for a one-to-one message sent by the current user,
            // where it is the recipient.
            long targetId = message.from.userID;
            // 单聊中自己发出的消息以接收方作为目标
            if (message.isSingleChat() && (targetId == MyApplication.getInstance().getAppUserId())) {
                targetId = message.to.userID;
            }
            // The order seq, target, type matches params[0..2] in queryMessages.
            Long[] obj = {message.seq, targetId, fetchType};
            new LoadMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, obj);
        }
    }

    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        timeLineView.setVisibility(View.GONE);
    }

    protected void hideProgress() {
        progressView.setVisibility(View.GONE);
        timeLineView.setVisibility(View.VISIBLE);
    }

    class LoadMessagesTask extends AsyncTask<Object, Void, Object>
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            // The cast works because initData passes an array created as Long[].
            return queryMessages((Long[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showResult((ReturnMessage) result);
        }

        @Override
        protected void onPreExecute()
        {
            showProgress();
        }

        protected ReturnMessage queryMessages(Long... params) {
            return ServerApi.getInstance().fetchMessagesBySeq(params[0], params[1], params[2]);
        }

        protected void showResult(ReturnMessage result) {
            // Progress is hidden before the result is checked, so the date line comes back on both
            // success and failure.
            hideProgress();
            if (result.isSuccess()) {
                // On success the adapter's data set is replaced with the fetched list.
                messageAdapter.setDataSet((List<Message>) result.body);
            } else {
                DialogHelper.showToast(getString(R.string.common_query_fail), false);
            }
        }
    }

    /**
     * 听筒/外放模式变化后更新界面
     * @param manual 是否手动切换
     */
    @Override
    public void onEarphoneModeChanged(boolean manual) {
        // The shown mode follows the global Constants.EARPHONE_SWITCH flag. A toast appears only
        // when the user switched modes by hand.
        if(Constants.EARPHONE_SWITCH) {
            earphoneView.setVisibility(View.VISIBLE);
            if(manual) {
                DialogHelper.showToastWithContext(getString(R.string.chat_voice_switch_earphone_msg),
                    ChatMultiMessageActivity.this, false);
            }
        }else {
            earphoneView.setVisibility(View.GONE);
            if(manual) {
                DialogHelper.showToastWithContext(getString(R.string.chat_voice_switch_speaker_msg),
                    ChatMultiMessageActivity.this, false);
            }
        }
    }

    @Override
    public VoiceModeBar getEarphoneBar() {
        return earphoneBar;
    }
}
