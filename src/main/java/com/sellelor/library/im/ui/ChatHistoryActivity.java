/*
 * Abstract screen that shows a read-only range of chat history in a ListView backed by
 * ChatBaseAdapter. Loading bars sit in the list header and footer, and a floating date bar follows
 * the topmost visible message. onCreate sets the layout, then findViews builds the views, the
 * adapter and the listeners, then initData reads the time range and keyword extras and calls
 * loadMessages. That order matters because initData uses the adapter that findViews creates.
 * Scrolling to either end while idle asks for older or newer messages, and isDataLoading
 * suppresses these requests.
 */
package com.sellelor.library.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.listener.DurationCalculator;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.widget.ChatDateLineText;
import com.sellelor.library.im.widget.VoicePlayer;

public abstract class ChatHistoryActivity extends SlidingBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        MsgEventListener, DurationCalculator, ChatMsgCallback
{
    protected static final String TAG = "ChatHistoryActivity";

    /** 上下文 */
    protected Context instance;

    /** 列表控件 */
    protected ListView msgListView;
    protected ChatBaseAdapter adapter;

    protected TextView chatTitleTV;
    protected TextView memberCountTV;

    protected View headLoadingBarView;
    protected View bottomLoadingBarView;

    protected ChatDateLineText dateLineBar;
    protected VoicePlayer voicePlayer;

    /**
     * While true, reaching either end of the list starts no new load.
     */
    protected boolean isDataLoading;
    protected boolean isFirstRow;
    protected boolean isLastRow;

    /**
     * Day currently shown in dateLineBar. It starts at 0, so the first call to updateTopDate
     * always sets the text.
     */
    private long topDateTime;
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.layout.im_chat_history_room);

        instance = this;

        findViews();
        initData();
    }

    protected void findViews()
    {
        msgListView = (ListView) findViewById(ImResources.id.chat_room_list_view);
        chatTitleTV = (TextView) findViewById(ImResources.id.common_chat_title_tv);
        chatTitleTV.setText(getString(ImResources.string.setting_chat_record));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Two separate inflations are needed because one View can be attached to the list only
        // once.
        headLoadingBarView = inflater.inflate(ImResources.layout.im_common_loading_progress, null, false);
        bottomLoadingBarView = inflater.inflate(ImResources.layout.im_common_loading_progress, null, false);

        dateLineBar = (ChatDateLineText) findViewById(ImResources.id.chat_date_line_tv);
        memberCountTV = (TextView) findViewById(ImResources.id.common_chat_count_tv);

        View backView = findViewById(ImResources.id.common_back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        // 给ListView添加加载进度条
        msgListView.addHeaderView(headLoadingBarView);
        // Header and footer are added before setAdapter, which older Android versions require.
        msgListView.addFooterView(bottomLoadingBarView);
        headLoadingBarView.setVisibility(View.GONE);
        bottomLoadingBarView.setVisibility(View.GONE);

        adapter = new ChatBaseAdapter(this);
        // The activity itself receives message events and show callbacks, including the deleteMsgs
        // calls made by the adapter.
        adapter.setMessageEventListener(this);
        adapter.setShowListener(this);

        msgListView.setAdapter(adapter);
        msgListView.setOnScrollListener(this);

        ChatUIConfig uiConfig = new ChatUIConfig();
        uiConfig.setShowFrom(true);
        uiConfig.setShowUnread(false);
        uiConfig.setSingleSession(false);
        adapter.setUiConfig(uiConfig);

        // A 2 dp spacer added as a second footer, after the loading bar.
        View footer = new View(getApplicationContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 2));
        footer.setLayoutParams(params);
        msgListView.addFooterView(footer);

        voicePlayer = new VoicePlayer(this, adapter, null);
    }

    protected void initData()
    {
        Intent intent = getIntent();
        // Missing extras fall back to 0 for both times and to null for the keyword.
        long startTime = intent.getLongExtra("extra_start_time", 0);
        long endTime = intent.getLongExtra("extra_end_time", 0);
        keyWord = intent.getStringExtra("extra_keyword");
        adapter.setSearchKeyWord(keyWord);

        loadMessages(startTime, endTime);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == ImResources.id.common_back_btn)
        {
            onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (adapter == null)
        {
            return;
        }

        // Loads start only once scrolling has stopped and no load is already running.
        if (scrollState == SCROLL_STATE_IDLE && !isDataLoading)
        {
            if (isFirstRow)
            {
                // Adapter positions exclude the header, so item 0 is the oldest message shown. An
                // empty list passes time 0.
                BaseData firstItem = adapter.getItem(0);
                long time = firstItem != null ? firstItem.timestamp : 0;
                loadMessagesBefore(time);
            }
            else if (isLastRow)
            {
                BaseData lastItem = adapter.getLastItem();
                long time = lastItem != null ? lastItem.timestamp : 0;
                loadMessagesAfter(time);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        isFirstRow = firstVisibleItem == 0;
        // totalItemCount includes the loading header and both footers. With 10 messages it is 13,
        // so this is true only when the spacer footer is in view.
        isLastRow = (visibleItemCount + firstVisibleItem) == totalItemCount;

        // 更新最顶上一行时间
        updateTopDate(Math.max(0, firstVisibleItem - msgListView.getHeaderViewsCount()));
    }

    /**
     * Takes an adapter index, already shifted past the header: firstVisibleItem 3 with one header
     * gives 2. The bar text changes only when the day changes.
     */
    protected void updateTopDate(int position)
    {
        if (adapter.isEmpty())
        {
            return;
        }

        BaseData item = adapter.getItem(position);
        if (item == null)
        {
            AppLog.warn(TAG, "updateFirstItemTime->not found item at %d", position);
            return;
        }

        if (!DateTimeUtils2.isSameDay(topDateTime, item.timestamp))
        {
            topDateTime = item.timestamp;
            dateLineBar.setText(DateTimeUtils2.formatRelativeDate(this, item.timestamp));
        }
    }

    protected void showLatestItem()
    {
        // Passing the full count selects past the last row, which moves the list to its end.
        msgListView.setSelection(msgListView.getCount());
    }

    protected void showHeadLoadingBar()
    {
        headLoadingBarView.setVisibility(View.VISIBLE);
        // The date bar is hidden while the top loading bar is visible.
        dateLineBar.setVisibility(View.GONE);
    }

    protected void hideHeadLoadingBar()
    {
        headLoadingBarView.setVisibility(View.GONE);
        // The date bar comes back only when there are messages for it to date.
        if (adapter.getCount() > 0)
        {
            dateLineBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showBottomLoadingBar()
    {
        bottomLoadingBarView.setVisibility(View.VISIBLE);
    }

    protected void hideBottomLoadingBar()
    {
        bottomLoadingBarView.setVisibility(View.GONE);
    }

    /**
     * Returns the top pixel offset of the first visible message row. At position 0 the header is
     * child 0, so child 1 is measured instead.
     */
    protected int getOffsetY(int position, BaseData item, BaseData prevItem)
    {
        View child;
        if (position == 0)
        {
            // 位于顶部时第一个子View是加载进度Header，跳过它
            child = msgListView.getChildAt(1);
        }
        else
        {
            child = msgListView.getChildAt(0);
        }

        if (child == null)
        {
            return 0;
        }

        int top = child.getTop();
        View dateLineView = child.findViewById(ImResources.id.chat_date_line_tv);

        // When a visible date line sits between two same-day messages, rebinding will hide it, so
        // its height plus margins is added. Example: top -20, height 30 and margins 5 + 5 give 20.
        // The date line's parent must be a LinearLayout for this cast.
        if (dateLineView != null && dateLineView.getVisibility() == View.VISIBLE && item != null && prevItem != null
                && DateTimeUtils2.isSameDay(prevItem.timestamp, item.timestamp))
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dateLineView.getLayoutParams();
            top += dateLineView.getHeight() + params.topMargin + params.bottomMargin;
        }

        return top;
    }

    /** loads the messages between the two times (the first page); a screen that pages by time overrides it */
    protected void loadMessages(long startTime, long endTime)
    {
    }

    /** loads the messages older than time */
    protected void loadMessagesBefore(long time)
    {
    }

    /** loads the messages newer than time */
    protected void loadMessagesAfter(long time)
    {
    }
}
