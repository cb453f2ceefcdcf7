/*
 * Shows one board's feed messages in a list that loads the newest page first and pages backwards
 * when the user reaches the top and stops scrolling. Every network call runs through the inner
 * DataLoadTask, whose type constant chooses the request made in the background and how its result
 * is merged into the shared adapter on the main thread. A successful first-page load always chains
 * a batch read acknowledgement. The inner FeedReceiver reacts to message broadcasts for the same
 * board by reloading, adding a message, marking one read or fetching a single feed. The loading,
 * atTop and noMoreData flags are shared between the scroll callbacks and the tasks to avoid
 * duplicate previous-page requests and to stop paging once a page comes back empty.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.BBSBoardListAdapter;
import com.sellelor.uc.bbs.BBSClient;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;

import java.util.List;

import org.json.JSONObject;

public class FeedListActivity extends BaseActivity implements OnClickListener, OnScrollListener {
    private static final String TAG = "FeedListActivity";
    private TextView titleView; // 界面标题
    private View backButton;
    private View optionButton;  // 用于添加应用按钮
    private ListView listView;
    private BBSBoardListAdapter adapter;
    private BroadcastReceiver receiver;
    private View loadingView;
    private ViewGroup searchBar;
    private EditText searchEdit;
    
    /**
     * True while a previous-page request is outstanding; set by the scroll handler and
     * showLoading, cleared by toggleLoading, so repeated idle callbacks at the top do not start a
     * second request.
     */
    private boolean loading;
    /**
     * Set by onScroll when the first visible list position is 0, which is the loading header,
     * meaning the user has reached the top.
     */
    private boolean atTop;
    int visibleItemCount;
    /**
     * Becomes true once a previous-page load returns an empty list; from then on reaching the top
     * neither shows the header nor requests more.
     */
    private boolean noMoreData;
    
    /**
     * Read from the launching intent in loadIntentData and sent with every request this screen
     * makes.
     */
    private int boardId, groupId;
    /**
     * A feedType of "task" turns on the search bar, hides date lines and enables refetching the
     * selected item in onResume.
     */
    private String boardName, feedType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_feed_list);
        // Order matters: bindListeners and loadIntentData use the views found here, and
        // loadIntentData needs the adapter that bindListeners creates before it starts the first
        // load.
        initViews();
        bindListeners();
        registerReceivers();
        loadIntentData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.bbs_msg_listview);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = findViewById(R.id.common_back_btn);
        optionButton = findViewById(R.id.common_option_btn);
        
        backButton.setVisibility(View.VISIBLE);
        optionButton.setVisibility(View.INVISIBLE);
        
        searchBar = (ViewGroup) findViewById(R.id.common_search_bar);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);
        searchEdit.setHint(R.string.uc_bbs_search_tasks_hint);
        // TYPE_NULL keeps the soft keyboard from opening, so the bar behaves as a button that
        // onClick turns into a jump to the search screen.
        searchEdit.setInputType(InputType.TYPE_NULL);
        // The header is added here, before bindListeners sets the adapter, so it always occupies
        // list position 0 and adapter item i sits at list position i + 1.
        addLoadingHeader();
    }
    
    private void bindListeners() {
        backButton.setOnClickListener(this);
        adapter = new BBSBoardListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        searchBar.setOnClickListener(this);
    }
    
    private void registerReceivers() {
        receiver = new FeedReceiver();
        // All six actions below share this data filter, so only broadcasts whose data matches this
        // app-id based message path reach the receiver.
        String successDataScheme = "gnet://com.sellelor.uc/message/" + Constants.apiAppId + "/10488557";
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.newmsg", successDataScheme);
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsAckMsg", successDataScheme);
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsBoardEditMsg", successDataScheme);
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsDelMsg", successDataScheme);
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsTaskAddMsg", successDataScheme);
        BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsDestroyMsg", successDataScheme);
    }
    
    private void loadIntentData() {
        // Missing extras default to board 0 and group 0; with group 0 the title falls back to the
        // board name.
        boardId = getIntent().getIntExtra("extra_bbs_board_id", 0);
        boardName = getIntent().getStringExtra("extra_bbs_board_name");
        feedType = getIntent().getStringExtra("extra_bbs_feed_type");
        groupId = getIntent().getIntExtra("group_id", 0);
        
        if (groupId > 0) {
            titleView.setText(getString(R.string.uc_chat_bbs_bbs_title));
        } else {
            titleView.setText(boardName);
        }
        
        // Only task feeds show the search bar and drop date lines between items.
        if ("task".equals(feedType)) {
            searchBar.setVisibility(View.VISIBLE);
            adapter.setShowDateLine(false);
        }
        // 启动加载任务
        startLoadTask(DataLoadTask.LOAD_FIRST_PAGE);
    }
    
    // 启动加载任务
    private void startLoadTask(int taskType, Object... params) {
        // Each load gets a new task because an AsyncTask instance can run only once; params are
        // handed unchanged to loadInBackground.
        DataLoadTask dataLoadTask = new DataLoadTask(taskType);
        // Uses the shared ThreadPools.COMMON_THREAD_POOL instead of AsyncTask's default executor.
        dataLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
        // 解注册广播
        BroadcastHelper.unregisterLocalReceiver(receiver);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_search_bar:
                // Hidden while the search screen is open; onResume shows it again for task feeds.
                searchBar.setVisibility(View.GONE);
                Intent intent = new Intent(this, BBSSearchActivity.class);
                intent.putExtra("extra_group_id", groupId);
                intent.putExtra("extra_bbs_feed_type", feedType);
                intent.putExtra("extra_bbs_board_id", boardId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * 添加加载上一页的header
     */
    private void addLoadingHeader() {
        // Inflated without a parent and left hidden until the scroll handler or showLoading
        // reveals it.
        loadingView = LayoutInflater.from(this).inflate(R.layout.common_loading_progress, null);
        loadingView.setVisibility(View.GONE);
        listView.addHeaderView(loadingView);
        listView.setHeaderDividersEnabled(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if ("task".equals(feedType)) {
            // 更新选中的item
            if (adapter.selectedBbsId != -1L) {
                startLoadTask(DataLoadTask.LOAD_SPECIFIED_PAGE_CONTENT);
            }
            searchBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Position 0 is the loading header, so atTop means the header row is on screen.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The previous state is read from the adapter's displayMode before the new state is stored
        // there, so a fling that has just ended can be detected.
        int previousScrollState = adapter.displayMode;
        adapter.displayMode = scrollState;
        if (adapter.loadWebContent && previousScrollState == OnScrollListener.SCROLL_STATE_FLING && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            // 界面停止滑动后加载可见的item
            int top = listView.getFirstVisiblePosition();
            int bottom = listView.getLastVisiblePosition();
            // The first visible position minus one gives the adapter index because of the header,
            // and bottom is clamped to the last adapter index; for example first 3 and last 9 with
            // 8 items rebind indices 2 through 7.
            top = top - 1 >= 0 ? top - 1 : 0;
            bottom = bottom < adapter.getCount() ? bottom : adapter.getCount() - 1;
            for (int i = top; i <= bottom; i++) {
                // Each visible row is rebound into its stored view now that the fling has ended
                // and web content loading is on.
                adapter.getView(i, adapter.itemViews[i], null);
            }
        }
        
        // The header appears as soon as the top is reached in any scroll state, but a request only
        // starts once scrolling is idle and no load is running.
        if (atTop && !noMoreData) {
            loadingView.setVisibility(View.VISIBLE);
            // 加载上一页数据
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                Message firstMessage = adapter.getFirstMessage();
                // The oldest shown message's feed id anchors the previous page; a value of 0 or
                // less leaves nothing to page from, so the header is hidden again.
                long firstBbsId = BBSUtil.getFeedId(firstMessage);
                LogUtil.debug(TAG, "onScrollStateChanged-> first msg = %s", firstMessage);
                if (firstBbsId > 0) {
                    startLoadTask(DataLoadTask.LOAD_PREV_PAGE, firstBbsId);
                    // Set right after starting; showLoading in onPreExecute has already set it
                    // too, so further idle callbacks at the top do nothing.
                    loading = true;
                } else {
                    LogUtil.d(TAG, "onScrollStateChanged->not found bbsId by msg: %s", firstBbsId);
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Each handled branch reads the message from the extra_message extra and acts only when its
     * board id equals this screen's board; the edit and delete actions are received but change
     * nothing.
     */
    private class FeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG, "onReceive->action = %s", intent.getAction());
            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction())) {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                int msgBoardId = BBSUtil.getBBSBoardId(msg);
                if(msgBoardId == boardId && msg.protocolId == APIMessageId.OA.getValue() 
                        && msg.content instanceof APIOAContent) {
                    // Task feeds reload the whole first page, while other feeds add the message to
                    // the adapter directly and then acknowledge reads for the board.
                    if ("task".equals(feedType)) {
                        startLoadTask(DataLoadTask.LOAD_FIRST_PAGE);
                    } else {
                        BBSUtil.appendCommentEnable((APIOAContent)msg.content);
                        adapter.addMessage(msg);
                        // 发送已读
                        startLoadTask(DataLoadTask.LOAD_ACK_READ_BATCH);
                    }
                    LogUtil.debug(TAG, "onReceive->add new msg to bbs ui: %s", msg);
                }
            } else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction())) {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                int msgBoardId = BBSUtil.getBBSBoardId(msg);
                if (msgBoardId == boardId && msg.protocolId == APIMessageId.Customized.getValue()) {
                    long bbsId = BBSUtil.getFeedId(msg);
                    // The acknowledgement names the feed by id; if the adapter does not hold that
                    // feed, only a log line results.
                    Message oriMessage = adapter.findMessageByItemId(bbsId);
                    if (oriMessage != null) {
                        oriMessage.state = 4;
                        adapter.notifyDataSetChanged();
                        LogUtil.debug(TAG, "onReceive->update msg state read: %s", oriMessage);
                    } else {
                        LogUtil.debug(TAG, "onReceive->not found msg by bbsID = %d", bbsId);
                    }
                }
            } else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction())) {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                int msgBoardId = BBSUtil.getBBSBoardId(msg);
                // 刷新消息列表
                if (msgBoardId == boardId) {
                    startLoadTask(DataLoadTask.LOAD_FIRST_PAGE);
                }
            } else if ("com.sellelor.uc.action.bbsBoardEditMsg".equalsIgnoreCase(intent.getAction())) {
                // nothing to do
            } else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction())) {
                // nothing to do
            } else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction())) {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                int msgBoardId = BBSUtil.getBBSBoardId(msg);
                // 获取新建任务id，并更新
                if (msgBoardId != boardId || !(msg.content instanceof APICustomizedContent)) {
                    return;
                }
                APICustomizedContent customizedContent = (APICustomizedContent)msg.content;
                if(!TextUtils.isEmpty(customizedContent.data3)) {
                    try {
                        // data3 is parsed as JSON; missing keys give 0 or an empty string through
                        // the opt getters, only feed_id is passed to the reload, and a parse error
                        // lands in the empty catch so nothing is reloaded.
                        JSONObject dataObj = new JSONObject(customizedContent.data3);
                        BBSInfo info = new BBSInfo();
                        info.boardId = dataObj.optInt("board_id");
                        info.bbsId = dataObj.optLong("bbs_id");
                        info.feedId = dataObj.optLong("feed_id");
                        info.id = info.feedId;
                        info.feedType = dataObj.optString("feed_type");
                        // 更新消息数据
                        startLoadTask(DataLoadTask.UPDATE_BBS_BY_ID, info.feedId);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /** 数据加载任务 */
    private class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage> {
        /**
         * Fixed at construction, it selects both the background request and how handleResult
         * merges the result.
         */
        private int taskType; // 任务类型
        static final int LOAD_FIRST_PAGE = 0x1; // 加载第一页
        static final int LOAD_PREV_PAGE = 0x2; // 加载上一页
        static final int LOAD_ACK_READ_BATCH = 0x3; // 批量发送已读
        /**
         * Refetches the single feed the adapter marks as selected so it can be replaced in place.
         */
        static final int LOAD_SPECIFIED_PAGE_CONTENT = 0x4;
        /**
         * Fetches one feed by the id announced in a task-add broadcast and adds it to the list.
         */
        static final int UPDATE_BBS_BY_ID = 0x5;
        
        DataLoadTask(int taskType) {
            this.taskType = taskType;
        }
        
        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return loadInBackground(params);
        }
        
        /**
         * Runs on a pool thread and only issues the request; all adapter changes wait for
         * handleResult on the main thread. Page requests ask for 8 items, with the fifth argument
         * as the anchor id, 0 for the newest page.
         */
        protected ReturnMessage loadInBackground(Object... params) {
            ReturnMessage rm;
            switch (taskType) {
                case LOAD_FIRST_PAGE:
                    rm = BBSClient.getInstance().requestFeedLists(boardId, groupId, feedType, 0L, 
                                                                  0L, 8);
                    break;
                case LOAD_PREV_PAGE:
                    // params[0] is the long feed id the scroll handler passed, boxed as a Long.
                    long firstBbsId = (Long) params[0];
                    rm = BBSClient.getInstance().requestFeedLists(boardId, groupId, feedType, 0L,
                                                                  firstBbsId, 8);
                    break;
                case LOAD_ACK_READ_BATCH:
                    // A batch read acknowledgement for the whole board rather than a page fetch;
                    // its result only produces a log line.
                    rm = BBSManager.getInstance().getBBSPartById(boardId);
                    break;
                case LOAD_SPECIFIED_PAGE_CONTENT:
                    // With no selection no server call is made and a ReturnMessage built from -1
                    // is returned; otherwise the selected id is narrowed to int for this call.
                    rm = (adapter.selectedBbsId != -1L) ? 
                            BBSClient.getInstance().requestFeedListsByType(boardId, groupId, feedType, (int)adapter.selectedBbsId) :
                                new ReturnMessage(-1);
                    break;
                case UPDATE_BBS_BY_ID:
                    int feedId = (Integer)params[0];
                    rm = BBSClient.getInstance().requestFeedListsByType(boardId, groupId, feedType, feedId);
                    break;
                default:
                    LogUtil.e(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    rm = new ReturnMessage(-1);
                    break;
            }
            return rm;
        }
        
        protected void onLoadResult(ReturnMessage result){
            handleResult(result);
            super.onPostExecute(result);
        }
        
        @Override
        protected void onPostExecute(ReturnMessage result) {
            onLoadResult(result);
        }
        
        @SuppressWarnings("unchecked")
        private void handleResult(ReturnMessage result) {
            if (adapter == null) { // adapter may be null,  
                LogUtil.d(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            } else if (result.isSuccess()) {
                // The body is cast to a message list for every task type, though only the page and
                // single-feed results read it.
                List<Message> dataList = (List<Message>) result.body;
                switch (taskType) {
                    case LOAD_FIRST_PAGE:
                        appendMessages(dataList);
                        // Every successful first-page load is followed by a batch read
                        // acknowledgement for the board.
                        startLoadTask(LOAD_ACK_READ_BATCH);
                        break;
                    case LOAD_PREV_PAGE:
                        insertMessages(dataList);
                        break;
                    case LOAD_ACK_READ_BATCH:
                        LogUtil.debug(TAG, "hanldeResult->batch ack read success, boardId = %d", boardId);
                        break;
                    case LOAD_SPECIFIED_PAGE_CONTENT:
                        updateSpecifiedMessage(dataList);
                        break;
                    case UPDATE_BBS_BY_ID:
                        prependMessage(dataList);
                        break;
                    default:
                        toggleLoading(false);
                        break;
                }
            } else {
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
                // Any failure shows a network error and clears the loading state so a later idle
                // scroll at the top can try again.
                ErrorHandler.showNetworkError(FeedListActivity.this, result.errorCode, null);
                toggleLoading(false);
            }
        }
        
        /**
         * Replaces the selected item only when the first returned message has the same feed id and
         * is still in the adapter's list; the selection is reset to -1 in every case, so onResume
         * does not refetch until something is chosen again.
         */
        private void updateSpecifiedMessage(List<Message> dataList) {
            if (dataList != null && !dataList.isEmpty()) {
                Message dataMsg = dataList.get(0);
                LogUtil.debug(TAG, "handleSpecifiedResult-> msg = " + dataMsg.toString());
                long bbsId = BBSUtil.getFeedId(dataMsg);
                if (adapter.selectedBbsId == bbsId) {
                    Message oldMsg = adapter.findMessageByItemId(adapter.selectedBbsId);
                    int index = adapter.getMessages().indexOf(oldMsg);
                    if (index >= 0) {
                        adapter.replaceMessage(index, dataMsg);
                    }
                } else {
                    LogUtil.debug(TAG, "handleSpecifiedResult->not the same bbsId");
                }
            } else {
                LogUtil.debug(TAG, "handleSpecifiedResult->dataList isEmpty or null");
            }
            adapter.selectedBbsId = -1L;
        }
        
        /**
         * Adds only the first returned message, through the same adapter.addMessage path that
         * new-message broadcasts use, then acknowledges reads for the board.
         */
        private void prependMessage(List<Message> newList) {
            if (newList != null && !newList.isEmpty()) {
                Message newMsg = newList.get(0);
                adapter.addMessage(newMsg);
                // 发送已读
                startLoadTask(LOAD_ACK_READ_BATCH);
            }
        }

        /**
         * Replaces the whole data set with the first page rather than adding to it, then after 800
         * ms scrolls to list position getCount() - 1, e.g. 8 items select position 7; an empty
         * page keeps the old data and shows a no-more-messages toast.
         */
        private void appendMessages(List<Message> newList) {
            if (newList != null && !newList.isEmpty()) {
                adapter.setDataSet(newList);
                toggleLoading(false);
                int targetPos = adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
                // A single item gives target 0, so no scroll is scheduled.
                if (targetPos > 0) {
                    final int selection = targetPos;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selection);
                        }
                    }, 800);
                }
            } else {
                DialogHelper.showToast(getResources().getString(R.string.uc_no_more_bbs_msg), false);
            }
        }
        
        /**
         * Keeps the row the user was looking at in place while older messages go above it: the
         * offset is measured before the insert, then the list jumps to that row's new position.
         * For example with one header and 8 new messages, the row that was at list position 1 is
         * restored at position 9 with its old top offset.
         */
        private void insertMessages(List<Message> newList) {
            Message oldFirst = adapter.getFirstMessage();
            int newCount = newList.size();
            Message newFirst = null;
            if (newCount > 0){
                newFirst = newList.get(0);
            }
            
            int headerCount = listView.getHeaderViewsCount();
            int top = listView.getFirstVisiblePosition();
            int offset = computeOffset(top, oldFirst, newFirst);
            // 隐藏loading header
            toggleLoading(false);
            
            adapter.insertAll(newList, 0);
            
            // 滚动到更新后的指定行
            showItem(headerCount + newCount, offset); // position 距离顶部偏移量
            
            // An empty page means the start of the board has been reached; later scrolls to the
            // top stop requesting.
            if (newList.isEmpty()) {
                noMoreData = true;
            }
        }
        
        /**
         * 计算显示的item相对顶部的偏移量
         * @param top 第一Item的index
         * @param oldFirst 原列表第一个Message对象
         * @param newFirst 新加载数据第一个Message对象
         * @return item view距离顶部偏移量
         */
        private int computeOffset(int top, Message oldFirst, Message newFirst) {
            // When list position 0, the header, is visible, child 1 is the first message row and
            // its top edge is the offset to restore.
            View firstChild = null;
            if (top == 0) {// 如果第一个item是header，则取第二个
                firstChild = listView.getChildAt(1);
            } else {
                firstChild = listView.getChildAt(0);
            }
            if (firstChild == null) {
                return 0;
            } else {
                int offset = firstChild.getTop();
                // 累加时间分隔线的高度
                View timeView = firstChild.findViewById(R.id.common_time_line_view);
                // If that row shows a visible date line and the new first message falls on the
                // same day as the old one, the line's height and vertical margins are added to the
                // offset.
                if (timeView != null && timeView.getVisibility() == View.VISIBLE && oldFirst != null && newFirst != null 
                        && TimeUtil.isSameDay(oldFirst.timestamp, newFirst.timestamp)) {
                    MarginLayoutParams lp = (MarginLayoutParams) timeView.getLayoutParams();
                    offset += timeView.getHeight() + lp.topMargin + lp.bottomMargin;
                }
                return offset;
            }
        }
        
        // 显示加载中header
        private void showLoading() {
            // Only previous-page loads show the header; other task types leave the header and the
            // loading flag untouched.
            if (taskType == LOAD_PREV_PAGE) {
                loadingView.setVisibility(View.VISIBLE);
                loading = true;
            }
        }
        
        // 隐藏加载中header
        private void toggleLoading(boolean show) {
            // Hiding the header and clearing loading lets the next idle scroll at the top request
            // another page.
            loadingView.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still clears the loading state so paging is not left blocked.
            toggleLoading(false);
            super.onCancelled();
        }
    }
    
    /**
     * 显示指定位置item
     * 
     * @param position item 索引
     * @param offsetY 显示位置距离顶部偏移量
     */
    private void showItem(int position, int offsetY) {
        if (listView != null) {
            // Position counts the header, and offsetY is in pixels below the list's top edge.
            listView.setSelectionFromTop(position, offsetY);
            LogUtil.debug(TAG, "showItem->position = %d, offsetY = %d", position, offsetY);
        }
    }
}
