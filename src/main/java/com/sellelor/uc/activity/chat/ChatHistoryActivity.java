/*
 * Shows a paged history of messages with one contact, fetched from ServerApi on a shared thread
 * pool by MsgLoadTask. onCreate must run initViews before loadFromIntent, because the latter reads
 * session and adapter. When scrolling comes to rest at the top, an older page is fetched and
 * inserted above the current rows while the on-screen position is kept. At the bottom, a newer
 * page is appended instead. The loading flag stops a new fetch from starting while one is running,
 * and a date line tracks the day of the first visible message.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.Collections;
import java.util.List;

public class ChatHistoryActivity extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener
{
    private static final String TAG = "ChatHistoryActivity";
    protected Context context;
    protected int userId;
    protected int toUserId;
    protected int msgType;
    protected ChatRoomSession session;
    protected ChatRoomAdapter adapter;
    /**
     * Set true just before a task is started and cleared in onLoadResult, or immediately when
     * loadMessages rejects its arguments.
     */
    protected boolean loading;
    protected ListView listView;
    protected View loadingView;
    protected TextView titleView;
    protected TextView countView;
    protected View progressView;
    protected CommonDateLineText dateLineView;
    /**
     * atBottom and atTop are recomputed on every onScroll and read only when scrolling stops.
     */
    protected boolean atBottom;
    protected boolean atTop;
    /**
     * Timestamp of the day currently shown in the date line. It starts at 0, so the first real
     * item always sets the text.
     */
    private long firstItemTime;
    private String keyword;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_history_room);
        context = this;
        initViews();
        loadFromIntent();
    }

    protected void initViews()
    {
        userId = MyApplication.getInstance().getAppUserId();
        listView = ((ListView) findViewById(R.id.chat_room_list_view));

        Intent intent = getIntent();
        // The session is built from the launching intent; loadFromIntent later takes toUserId from
        // its toJid rather than from the "to_user_id" extra.
        session = new ChatRoomSession(this, intent);

        titleView = ((TextView) findViewById(R.id.common_chat_title_tv));
        titleView.setText(getString(R.string.setting_chat_record));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        progressView = findViewById(R.id.progress);
        loadingView = inflater.inflate(R.layout.common_loading_progress, null, false);
        dateLineView = ((CommonDateLineText) findViewById(R.id.common_time_line_view));

        countView = ((TextView) findViewById(R.id.common_chat_count_tv));
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        // The footer is added before setAdapter, which older platform versions require for header
        // and footer views.
        listView.addFooterView(loadingView);

        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        adapter = new ChatRoomAdapter(this, null);
        // A ChatOperation in select mode acts as the adapter's callback for row actions.
        ChatOperation op = new ChatOperation(this, session, null, adapter, null);
        op.setSelectMode(true);
        adapter.setCallback(op);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
    }

    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Fetches start only when the list is idle (state 0) and no load is pending. atTop is
        // checked first, so when a short list is both at the top and the bottom, the older page
        // wins.
        if ((adapter != null) && (scrollState == 0) && (!loading))
            if (atTop)
            {
                // Older page: endTime is the first message's timestamp and startTime is 0. An
                // empty adapter sends 0 for both.
                Message m = adapter.getItem(0);
                long time = m != null ? m.timestamp : 0L;
                loadMessages(2, toUserId, msgType, 0L, time);
            }
            else if (atBottom)
            {
                Message m = adapter.getLastMessage();
                long time = m != null ? m.timestamp : 0L;
                // Newer page: startTime is one past the last timestamp, so the last message is not
                // fetched again. For example, a last message at 1000 gives startTime 1001.
                loadMessages(1, toUserId, msgType, time + 1L, 0L);
            }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        atTop = (firstVisibleItem == 0);
        // Counts the footer row, so with first 5, visible 7 and total 12, the list counts as at
        // the bottom.
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        updateFirstItemTime(firstVisibleItem);
    }

    /**
     * The date line is rewritten only when the first visible message falls on a different day from
     * firstItemTime, not on every scroll. A position with no item is logged and leaves the date
     * line as it was.
     */
    private void updateFirstItemTime(int firstVisibleItem)
    {
        Message firstItem = adapter.getItem(firstVisibleItem);
        if (firstItem == null)
        {
            LogUtil.error(TAG, "updateFirstItemTime->not found item at %d", Integer.valueOf(firstVisibleItem));
            return;
        }

        if (!TimeUtil.isSameDay(firstItemTime, firstItem.timestamp))
        {
            firstItemTime = firstItem.timestamp;
            dateLineView.setText(TimeUtil.formatDateLine(this, firstItem.timestamp));
        }
    }

    /**
     * A missing "type" extra yields -1, which makes loadMessages refuse to load. The first fetch
     * uses load type 1 with the intent's start and end times, so its result is appended to the
     * empty adapter.
     */
    protected void loadFromIntent()
    {
        Intent intent = getIntent();
        toUserId = session.toJid.userID;
        msgType = intent.getIntExtra("type", -1);
        long startTime = intent.getLongExtra("start_time", 0L);
        long endTime = intent.getLongExtra("end_time", 0L);
        int revers = intent.getIntExtra("reverse", 1);
        keyword = intent.getStringExtra("extra_keyword");
        adapter.setKeyword(keyword);
        loadMessages(1, toUserId, msgType, startTime, endTime);
    }

    protected void loadMessages(int actionType, int toUserId, int msgType, long startTime, long endTime)
    {
        // Precondition: a positive contact id and a real message type. Otherwise nothing is
        // fetched and loading is reset.
        if ((toUserId <= 0) || (msgType == -1))
        {
            LogUtil.error(TAG, "err param ,to_user_id = %d ,type = %d", Integer.valueOf(toUserId), Integer.valueOf(msgType));
            loading = false;
            return;
        }
        loading = true;
        // The arguments are boxed into a Long array in the order queryMessages unpacks them:
        // contact, type, start, end.
        new MsgLoadTask(actionType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Long[]{Long.valueOf(toUserId), Long.valueOf(msgType), Long.valueOf(startTime), Long.valueOf(endTime)});
    }

    protected void showProgress()
    {
        progressView.setVisibility(View.VISIBLE);
        dateLineView.setVisibility(View.GONE);
    }

    protected void hideProgress()
    {
        progressView.setVisibility(View.GONE);
        // The date line reappears only when there is at least one row to date.
        if (adapter.getCount() > 0)
            dateLineView.setVisibility(View.VISIBLE);
    }

    protected void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading()
    {
        loadingView.setVisibility(View.GONE);
    }

    // Top offset used to keep the current first item in place after older messages are inserted above it
    protected int computeTopOffset(int firstVisibleItemPos, Message firstItem, Message lastItem)
    {
        // At list position 0 the second child is measured rather than the first. A missing child
        // yields 0, which makes onLoadResult skip repositioning.
        View firstVisibleChild = null;
        if (firstVisibleItemPos == 0)
            firstVisibleChild = listView.getChildAt(1);
        else
            firstVisibleChild = listView.getChildAt(0);

        if (firstVisibleChild == null)
            return 0;

        int topOffset = firstVisibleChild.getTop();
        View timeLine = firstVisibleChild.findViewById(R.id.common_time_line_view);
        // When the child's time line is visible and the fetched page's item at index 0 shares a
        // time section with the old first item, the time line's height and vertical margins are
        // added. For example, a top of -20, a height of 30 and margins of 5 and 5 give 20.
        if ((timeLine != null) && (timeLine.getVisibility() == View.VISIBLE) && (firstItem != null) && (lastItem != null) && (TimeUtil.isSameTimeSection(lastItem.timestamp, firstItem.timestamp)))
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeLine.getLayoutParams();
            topOffset += timeLine.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        return topOffset;
    }

    /**
     * Launches the history for one session, starting from its last message's timestamp with end
     * time 0. sessionInfo.lastMsg and its recipient are dereferenced, so they must be set. A null
     * sessionInfo is only logged.
     */
    public static void startSelf(Context context, SessionInfo sessionInfo, int msgType, String keyword)
    {
        if (sessionInfo != null)
        {
            Intent intent = new Intent(context, ChatHistoryActivity.class);
            intent.putExtra("extra_session_id", sessionInfo.getSessionId());
            intent.putExtra("extra_session_title", sessionInfo.sessionTitle);
            intent.putExtra("extra_chat_tojid", sessionInfo.getChatJid());
            intent.putExtra("to_user_id", sessionInfo.lastMsg.to.userID);
            intent.putExtra("type", msgType);
            intent.putExtra("start_time", sessionInfo.lastMsg.timestamp);
            intent.putExtra("end_time", 0L);
            intent.putExtra("reverse", 1);
            intent.putExtra("extra_keyword", keyword);
            context.startActivity(intent);
        }
        else
        {
            LogUtil.error("ChatHistoryActivity", "startSelf -> info is null");
        }
    }

    /**
     * loadType selects the behaviour: 0 replaces the list, 1 appends newer messages, and 2 inserts
     * older messages at the top. Types 0 and 1 show the footer spinner, while type 2 shows the top
     * progress view and hides the date line.
     */
    class MsgLoadTask extends AsyncTask<Long, Void, ReturnMessage>
    {
        private int loadType;

        public MsgLoadTask(int type)
        {
            loadType = type;
        }

        protected void onPreExecute()
        {
            switch (loadType)
            {
                case 0:
                case 1:
                    showLoading();
                    break;
                case 2:
                    showProgress();
            }
        }

        protected ReturnMessage doInBackground(Long... params)
        {
            return queryMessages(params);
        }

        // params: toUserId, msgType, startTime, endTime
        protected ReturnMessage queryMessages(Long... params)
        {
            // Fewer than four arguments produce an error ReturnMessage instead of a server call.
            if ((params == null) || (params.length < 4))
            {
                LogUtil.error(TAG, "MsgLoadTask -> invalid params");
                return new ReturnMessage(101);
            }
            int toUserId = params[0].intValue();
            int type = params[1].intValue();
            long startTime = params[2].longValue();
            long endTime = params[3].longValue();
            ReturnMessage ret = null;
            // The two server calls differ only in the final argument: 1 for types 0 and 1, and
            // loadType (2) for type 2.
            switch (loadType)
            {
                case 0:
                case 1:
                    ret = ServerApi.getInstance().fetchMessagesById(userId, toUserId, type, startTime, endTime, 1, 12, 1);
                    break;
                case 2:
                    ret = ServerApi.getInstance().fetchMessagesById(userId, toUserId, type, startTime, endTime, 1, 12, loadType);
            }
            return ret;
        }

        protected void onPostExecute(ReturnMessage result)
        {
            onLoadResult(result);
        }

        protected void onLoadResult(ReturnMessage result)
        {
            // Cleared first so that the next idle scroll can start another fetch.
            loading = false;
            List localList = null;
            switch (loadType)
            {
                case 2:
                    hideProgress();
                    if (result.isSuccess())
                    {
                        if ((result.body instanceof List))
                            localList = (List) result.body;
                        if (localList != null)
                        {
                            // The old first message, the list position and the top offset are
                            // captured before the insert changes the rows.
                            Message oldFirstItem = adapter.getFirstMessage();
                            int newCount = localList != null ? localList.size() : 0;
                            Message newLastItem = newCount > 0 ? (Message) localList.get(0) : null;
                            int headerCount = listView.getHeaderViewsCount();
                            int firstMsgPos = listView.getFirstVisiblePosition();
                            // The item at index 0 of the fetched page is passed as lastItem, since
                            // it is the one compared with the old first message.
                            int firstOffset = computeTopOffset(firstMsgPos, oldFirstItem, newLastItem);

                            // The page is inserted as returned, without sorting, unlike types 0
                            // and 1.
                            adapter.insert(localList, 0);
                            // An empty page still reaches insert and then shows a "no more
                            // messages" toast.
                            if ((localList == null) || (localList.size() <= 0))
                                DialogHelper.showToast(context.getString(R.string.chat_no_more_msg), false);
                            // After inserting 12 messages with no header views, the old first row
                            // moves to position 12 and is placed back at its earlier offset. An
                            // offset of 0 or less leaves the selection unchanged.
                            if (firstOffset > 0)
                                listView.setSelectionFromTop(newCount + headerCount, firstOffset);
                        }
                    }
                    break;
                case 0:
                case 1:

                    hideLoading();
                    if (result.isSuccess())
                    {
                        if ((result.body instanceof List))
                            localList = (List) result.body;
                        if ((localList != null) && (!localList.isEmpty()))
                        {
                            // The page is sorted with the messages' natural ordering. Type 0
                            // replaces the data set and type 1 appends to it, and both then show
                            // the date line and refresh it from position 0.
                            Collections.sort(localList);
                            if (loadType == 0)
                            {
                                adapter.setDataSet(localList);
                                dateLineView.setVisibility(View.VISIBLE);
                                updateFirstItemTime(0);
                            }
                            else
                            {
                                adapter.addAll(localList);
                                dateLineView.setVisibility(View.VISIBLE);
                                updateFirstItemTime(0);
                            }
                        }
                        else
                        {
                            // Reached when the body is not a List or the list is empty. A failed
                            // result only hides the footer.
                            DialogHelper.showToast(getString(R.string.common_load_empty_msg), false);
                        }
                    }
                    break;

            }
        }
    }
}
