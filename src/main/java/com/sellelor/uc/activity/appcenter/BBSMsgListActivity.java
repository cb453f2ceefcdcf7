/*
 * Shows the message feed of one forum board in a list, loads older pages as the user scrolls to
 * the top, and keeps the list current from local broadcasts. onCreate builds the views and
 * adapter, registers one receiver for seven actions, reads the board extras and starts a full
 * load. Every server call runs in a DataLoadTask on a shared thread pool and returns a
 * ReturnMessage, which is applied to the adapter on the UI thread. The atTop, loading and
 * noMoreData flags, shared by the scroll callbacks and the tasks, decide when another older page
 * may be requested. Broadcasts for this board either start a full reload or change rows and the
 * title in place.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.common.BitmapDownloader;
import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.adapter.BBSBoardListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own clicks, list scrolling, image URL callbacks (shown full screen) and long
 * presses on board rows (offered as deletion).
 */
public class BBSMsgListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        StringCallback, BBSBoardListAdapter.BoardItemListener {

    private static final String TAG = "BBSMsgListActivity";

    /**
     * Read from the launching intent, 0 when the extra is missing; it scopes every server request
     * and filters every broadcast.
     */
    private int boardId;
    private String boardName;

    private Context context;
    private ImageView backButton;
    private TextView titleView, numView;
    private RelativeLayout myTaskLayout;
    private ListView listView;

    private BBSBoardListAdapter adapter;

    private UrlTouchImageView imageViewer;
    /**
     * Created on the first image request and reused for later ones.
     */
    private BitmapDownloader downloader;

    /**
     * A single instance receives all seven registered actions and tells them apart by action
     * string.
     */
    private BroadcastReceiver receiver;

    private LinearLayout bottomMenu;
    private TextView bbsTab;
    private TextView taskTab;
    private String feedType;

    // loading more msgs views
    private View loadingView;

    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to request an older
     * page.
     */
    private boolean atTop;
    /**
     * Blocks a second older-page request while one is in flight; showLoading sets it and
     * hideLoading clears it.
     */
    private boolean loading;
    /**
     * Only set true when an older-page request returns an empty list, and nothing in this class
     * clears it, so paging stops for the rest of the activity's life, even after full reloads.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_msg_list);

        context = this;

        // Order matters: initViews adds the header view before initListeners sets the adapter,
        // which ListView needs for headers on older platform versions, and loadIntentData runs
        // last so the title view exists before the first load starts.
        initViews();
        initListeners();
        registerReceivers();
        loadIntentData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.bbs_msg_listview);
        imageViewer = (UrlTouchImageView) findViewById(R.id.imageViewer);
        imageViewer.setBackgroundColor(getResources().getColor(R.color.black));
        imageViewer.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        numView = (TextView) findViewById(R.id.tv_num);
        myTaskLayout = (RelativeLayout) findViewById(R.id.rl_my_task);

        bbsTab = (TextView) findViewById(R.id.bbs_msg_list_bbs_tv);
        taskTab = (TextView) findViewById(R.id.bbs_msg_list_task_tv);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        
        bbsTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);

        addLoadingHeader();

        // The bottom menu stays visible when the user or its config is null; it is hidden only
        // when the config says the forum is disabled.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null && !user.config.isForumEnabled()) {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        myTaskLayout.setOnClickListener(this);

        // Starts with no data; rows appear when the type 1 load delivers its list.
        adapter = new BBSBoardListAdapter(context, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        adapter.setBoardItemListener(this);

        // A tap on the full-screen viewer undoes onStringResult: it hides the viewer and leaves
        // full-screen mode.
        imageViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewer.setVisibility(View.GONE);
                cancelFullScreen();
            }
        });
    }

    private void registerReceivers() {
        receiver = new BoardMsgReceiver();
        // Each of the seven actions below is registered with this same data URI.
        String dataUri = "gnet://com.sellelor.uc/message/" + Constants.apiAppId + "/10488557";

        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.newmsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsAckMsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsBoardEditMsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsDelMsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsTaskAddMsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsTaskReplyUpdateMsg", dataUri);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.bbsDestroyMsg", dataUri);
    }

    private void loadIntentData() {
        boardId = getIntent().getIntExtra("extra_bbs_board_id", 0);
        boardName = getIntent().getStringExtra("extra_bbs_board_name");
        feedType = getIntent().getStringExtra("extra_bbs_feed_type");

        titleView.setText(boardName);
        // Both known feed types hide the menu; any other value, including a missing extra, leaves
        // it as initViews set it.
        if ("bbs".equals(feedType)) {
            bottomMenu.setVisibility(View.GONE);
        } else if ("task".equals(feedType)) {
            bottomMenu.setVisibility(View.GONE);
        }

        // full reload
        loadMessages(1);
    }

    /**
     * Called from the receiver when a board-edit broadcast brings a non-empty new name.
     */
    private void setBoardName(String boardName) {
        this.boardName = boardName;
        titleView.setText(this.boardName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");

        // Drops the receiver registered in onCreate; tasks that are still running are not
        // cancelled here.
        BroadcastHelper.unregisterLocalReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.rl_my_task:
            // Each branch forwards the current board id under the same extra keys that
            // loadIntentData reads, with a fixed title and a feed type of "task" or "bbs".
            Intent intent = new Intent(BBSMsgListActivity.this, BBSMyTaskListActivity.class);
            intent.putExtra("extra_bbs_board_id", boardId);
            intent.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_task_my_task));
            intent.putExtra("extra_bbs_feed_type", "task");
            startActivity(intent);
            break;
        case R.id.bbs_msg_list_bbs_tv:
            Intent intentBbs = new Intent(BBSMsgListActivity.this, FeedListActivity.class);
            intentBbs.putExtra("extra_bbs_board_id", boardId);
            intentBbs.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_title));
            intentBbs.putExtra("extra_bbs_feed_type", "bbs");
            startActivity(intentBbs);
            break;
        case R.id.bbs_msg_list_task_tv:
            Intent intentTask = new Intent(BBSMsgListActivity.this, FeedListActivity.class);
            intentTask.putExtra("extra_bbs_board_id", boardId);
            intentTask.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_task_title));
            intentTask.putExtra("extra_bbs_feed_type", "task");
            startActivity(intentTask);
            break;
        default:
            break;
        }
    }

    /**
     * The header sits at list position 0, so adapter index equals list position minus one; it
     * stays hidden until an older page is pending.
     */
    private void addLoadingHeader() {
        loadingView = LayoutInflater.from(context).inflate(R.layout.common_loading_progress, null);
        loadingView.setVisibility(View.GONE);
        listView.addHeaderView(loadingView);
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    public void onItemLongClick(int position) {
        // The menu has one entry; DeleteConfirmListener keeps the pressed position for the
        // confirmation.
        List<Integer> menuStringList = new ArrayList<Integer>(1);
        menuStringList.add(Integer.valueOf(R.string.msg_del_menu_title));
        DialogHelper.showMsgMenu(null, menuStringList, context, new DeleteConfirmListener(position), false);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the loading header, so atTop is true whenever any part of the header row
        // is on screen.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The adapter reads the scroll state to choose how rows are drawn while moving.
        adapter.displayMode = scrollState;
        // When scrolling stops or slows from a fling, the visible rows are rebound from the
        // adapter's cached item views so web content can render.
        if (adapter.loadWebContent && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // Converts the first list position to an adapter index by skipping the header, e.g.
            // position 3 becomes row 2, and position 0 (the header) is clamped to row 0.
            first = first - 1;
            if (first < 0) {
                first = 0;
            }
            // Only clamps the end of the range, e.g. with 5 rows and last position 5 it becomes 4;
            // with an empty adapter last becomes -1 and the loop does not run.
            if (last >= adapter.getCount()) {
                last = adapter.getCount() - 1;
            }

            for (int i = first; i <= last; ++i) {
                adapter.getView(i, adapter.itemViews[i], null);
            }
        }

        // The header is shown as soon as the top is reached, but a request is sent only once
        // scrolling is idle and none is in flight.
        if (atTop && !noMoreData) {
            loadingView.setVisibility(View.VISIBLE);

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                Message firstMsg = adapter.getFirstMessage();
                long bbsId = BBSUtil.getFeedId(firstMsg);
                LogUtil.debug(TAG, "onScrollStateChanged-> first msg = %s", firstMsg);
                // The id of the current top message anchors the page request; a value of 0 or less
                // means there is no anchor, so the header is hidden again.
                if (bbsId > 0) {
                    // load older messages before bbsId
                    loadMessages(2, bbsId);
                    loading = true;

                } else {
                    LogUtil.warn(TAG, "onScrollStateChanged->not found bbsId by msg: %s", bbsId);
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStringResult(String url) {
        // The downloader is built once and passed to the viewer before each URL is set.
        if (downloader == null) {
            downloader = new FSBitmapDownloader();
            downloader.setPriority(DeviceUtil2.mbToBytes(context, 0.1f)); // BitmapDownloader.setPriority(int) gets a tenth of the app memory class, in bytes
        }
        if (downloader != null) {
            imageViewer.setDownloader(downloader);
        }
        imageViewer.setUrl(url, 1);

        imageViewer.setVisibility(View.VISIBLE);
        setFullScreen();
    }

    private void loadMessages(int taskType, Object... args) {
        // Arguments reach DataLoadTask.loadData unchanged, so their boxed types must match its
        // casts: a long for type 2 (Long) and an int for type 5 (Integer), or the cast fails on
        // the worker thread.
        new DataLoadTask(taskType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, args);
    }

    private void showItem(int position, int offsetY) {
        if (listView != null) {
            // The position is a list position that counts the header row, and offsetY is the pixel
            // distance of that row from the top of the list.
            listView.setSelectionFromTop(position, offsetY);
            LogUtil.info(TAG, "showItem->position = %d, offsetY = %d", position, offsetY);
        }
    }

    /**
     * Confirms the long-press menu and passes the stored position to a type 5 task as its
     * argument.
     */
    private class DeleteConfirmListener implements ChatDialogListener {

        int position;

        public DeleteConfirmListener(int position) {
            this.position = position;
        }

        @Override
        public void onDialogButtonClick(Dialog dialog, int btnStringId) {
            if (btnStringId == R.string.msg_del_menu_title) {
                // delete single message
                loadMessages(5, position);
            }

            if (dialog != null) {
                // The dialog is dismissed for any button, including ones that do not trigger a
                // delete.
                dialog.dismiss();
            }
        }
    }

    /**
     * Task types: 1 full load, 2 load older page, 3 batch ack read, 5 delete single message.
     */
    private class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage> {

        /**
         * Selects both the request that loadData makes and how handleResult applies the answer.
         */
        private int taskType;

        public DataLoadTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... args) {
            return loadData(args);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            onLoadResult(ret);
        }

        protected ReturnMessage loadData(Object... args) {
            ReturnMessage ret;
            switch (taskType) {
            case 1:
                // Both zero arguments ask for the newest page; 12 is the page size used for every
                // page request.
                ret = BBSManager.getInstance().getBBSPageByType(boardId, 0L, 0L, 12);
                break;

            case 2:
                long startBbsId = (Long) args[0];
                // The anchor id from onScrollStateChanged asks for the 12 items before it.
                ret = BBSManager.getInstance().getBBSPageByType(boardId, 0L, startBbsId, 12);
                break;

            case 3:
                ret = BBSManager.getInstance().getBBSPartById(boardId);
                break;

            case 5:
                int bbsId = (Integer) args[0];
                ret = BBSManager.getInstance().updateBBSStatus(bbsId, true);
                break;

            default:
                LogUtil.error(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                // A result with code -1 is returned instead of null, so onPostExecute still gets a
                // value to handle.
                ret = new ReturnMessage(-1);
                break;
            }

            return ret;
        }

        protected void onLoadResult(ReturnMessage ret) {
            // The task is taken out of the activity's task list before its result is applied.
            removeTask(this);
            handleResult(ret);
            super.onPostExecute(ret);
        }

        @Override
        protected void onPreExecute() {
            // Registers the task with the activity before it starts, and removes it again on
            // completion or cancellation.
            addTask(this);
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            removeTask(this);
            // Cancellation hides the header and clears loading, so a later idle scroll at the top
            // can try again.
            hideLoading(false);
            super.onCancelled();
        }

        private void handleResult(ReturnMessage ret) {
            // Results that arrive after the views are torn down are dropped.
            if (adapter == null) {
                LogUtil.warn(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }

            if (ret.isSuccess()) {
                switch (taskType) {
                case 1:
                    List<Message> list = (List<Message>) ret.data;
                    setMessages(list);
                    // Each successful full load starts a type 3 task for the same board right
                    // after the rows are set.
                    loadMessages(3);
                    break;

                case 2:
                    List<Message> preloadList = (List<Message>) ret.data;
                    prependMessages(preloadList);
                    break;
                case 3:
                    LogUtil.info(TAG, "hanldeResult->batch ack read success, boardId = %d", boardId);
                    break;

                case 5:
                    // The server result holds the id, and the row is found by it and removed from
                    // the adapter.
                    int bbsId = (Integer) ret.data;
                    Message delMsg = adapter.findMessageByBbsId(bbsId);
                    adapter.removeMessage(delMsg);
                    break;

                default:
                    hideLoading(false);
                    break;
                }
            } else {
                // On any failure the error is shown and the header is hidden, which also clears
                // loading so paging can retry.
                LogUtil.error(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", ret.errorCode);
                ErrorHandler.showBbsMessageError(context, ret.errorCode, null);
                hideLoading(false);
            }
        }

        private void setMessages(List<Message> list) {
            // An empty or null page leaves the current rows untouched and only shows a toast.
            if (list != null && !list.isEmpty()) {
                adapter.setDataSet(list);
                hideLoading(false);
                int lastPos = adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
                // Scrolls only when there are at least two rows; with one row lastPos is 0 and
                // nothing is scheduled.
                if (lastPos > 0) {
                    for (int i = 1; i <= 3; i++) {
                        // Jumps to the last row three times, at 500, 1000 and 1500 ms, so the list
                        // ends at the bottom even if row heights change after the first layout.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Adds the header count because setSelection takes list positions,
                                // e.g. 12 rows with one header selects position 12.
                                listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
                            }
                        }, i * 500);
                    }
                }
            } else {
                DialogHelper.showToast(getResources().getString(R.string.uc_no_more_bbs_msg), false);
            }
        }

        private void prependMessages(List<Message> list) {
            // The top row and the scroll offset are read before the insert, while the old rows are
            // still laid out.
            Message firstMessage = adapter.getFirstMessage();
            // Pages come newest first, so element 0 ends up just above the current top row.
            Message lastMessage = list.size() > 0 ? list.get(0) : null;

            // After inserting n older items at index 0, the former top row sits at adapter index
            // n.
            int posInBound = list.size();
            int headerViewsCount = listView.getHeaderViewsCount();
            int firstVisible = listView.getFirstVisiblePosition();
            int offsetY = computeScrollOffset(firstVisible, firstMessage, lastMessage);
            hideLoading(false);
            adapter.insertAll(list, 0);
            // Selects the former top row at its old pixel offset, e.g. 12 new items with one
            // header gives position 13, so the view does not jump.
            showItem(posInBound + headerViewsCount, offsetY);
            if (list.isEmpty()) {
                // An empty page ends paging for good, because noMoreData is never reset here.
                noMoreData = true;
            }
        }

        /**
         * Returns the pixel top of the first visible message row, so the same row can be put back
         * after a prepend.
         */
        private int computeScrollOffset(int firstVisible, Message firstMessage, Message lastMessage) {
            View visibleView = null;
            if (firstVisible == 0) {
                // When the header is the first child, the first message row is child 1.
                visibleView = listView.getChildAt(1);
            } else {
                visibleView = listView.getChildAt(0);
            }

            if (visibleView == null) {
                return 0;
            }

            int top = visibleView.getTop();

            View timelineView = visibleView.findViewById(R.id.common_time_line_view);
            // If the row's date divider is showing and the prepended message falls on the same
            // day, the divider height plus its vertical margins is added, e.g. top 20, height 30
            // and margins 8 and 8 give 66.
            if (timelineView != null && timelineView.getVisibility() == View.VISIBLE) {
                if (firstMessage != null && lastMessage != null
                        && TimeUtil.isSameDay(firstMessage.timestamp, lastMessage.timestamp)) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) timelineView.getLayoutParams();
                    top += timelineView.getHeight() + lp.topMargin + lp.bottomMargin;
                }
            }

            return top;
        }

        private void showLoading() {
            // Only older-page tasks show the header, so full loads, acks and deletes run without
            // it.
            if (taskType == 2) {
                loadingView.setVisibility(View.VISIBLE);
                loading = true;
            }
        }

        private void hideLoading(boolean animate) {
            // Also clears loading, which lets the next idle scroll at the top send another
            // request.
            loadingView.setVisibility(View.GONE);
            loading = false;
        }
    }

    private class BoardMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(TAG, "onReceive->action = %s", intent.getAction());
            Message msg;
            // Each branch handles only messages whose board id matches this board; actions are
            // compared ignoring case.
            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction())) {
                msg = (Message) intent.getSerializableExtra("extra_message");
                if (BBSUtil.getBBSBoardId(msg) == boardId && msg.protocolId == APIMessageId.OA.getValue()
                        && msg.content instanceof APIOAContent) {
                    // A new message is not inserted directly; the whole newest page is loaded
                    // again.
                    loadMessages(1);
                    LogUtil.info(TAG, "onReceive->add new msg to bbs ui: %s", msg);
                }

            } else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction())) {
                msg = (Message) intent.getSerializableExtra("extra_message");

                if (BBSUtil.getBBSBoardId(msg) == boardId && msg.protocolId == APIMessageId.Customized.getValue()) {
                    long bbsId = BBSUtil.getFeedId(msg);
                    // Finds the row by the feed id carried in the ack and sets its state, then
                    // refreshes the list.
                    Message ackMessage = adapter.findMessageByItemId(bbsId);
                    if (ackMessage != null) {
                        // mark as read
                        ackMessage.state = 4;
                        adapter.notifyDataSetChanged();
                        LogUtil.info(TAG, "onReceive->update msg state read: %s", ackMessage);
                    } else {
                        LogUtil.info(TAG, "onReceive->not found msg by bbsID = %d", bbsId);
                    }
                }
            } else if ("com.sellelor.uc.action.bbsTaskReplyUpdateMsg".equalsIgnoreCase(intent.getAction())) {
                // nothing to update here
            } else if ("com.sellelor.uc.action.bbsBoardEditMsg".equalsIgnoreCase(intent.getAction())) {
                msg = (Message) intent.getSerializableExtra("extra_message");
                if (BBSUtil.getBBSBoardId(msg) == boardId && msg.protocolId == APIMessageId.Customized.getValue()) {

                    String boardName = BBSUtil.getProperty(msg, "board_name");
                    if (!TextUtils.isEmpty(boardName)) {
                        setBoardName(boardName);
                        LogUtil.info(TAG, "onReceive->update boardname: %s", boardName);
                    } else {
                        LogUtil.warn(TAG, "onReceive->Invalid boardname empty");
                    }
                }
            } else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction())) {
                msg = (Message) intent.getSerializableExtra("extra_message");
                // Any destroy message for this board triggers a full reload, whatever its
                // protocol.
                if (BBSUtil.getBBSBoardId(msg) == boardId) {
                    loadMessages(1);
                }
            } else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction())) {
                // nothing to update here
            } else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction())) {
                msg = (Message) intent.getSerializableExtra("extra_message");
                if (BBSUtil.getBBSBoardId(msg) == boardId && msg.content instanceof APICustomizedContent) {
                    APICustomizedContent bbsContent = (APICustomizedContent) msg.content;
                    // Messages without task data in data3 are ignored.
                    if (TextUtils.isEmpty(bbsContent.data3)) {
                        return;
                    }

                    try {
                        JSONObject jsonObj = new JSONObject(bbsContent.data3);
                        BBSInfo newBbs = new BBSInfo();
                        // The opt getters return 0 or an empty string for missing keys, so a
                        // partial payload still builds a message.
                        newBbs.boardId = jsonObj.optInt("board_id");
                        newBbs.bbsId = jsonObj.optLong("bbs_id");
                        newBbs.feedId = jsonObj.optLong("feed_id");
                        // The item id mirrors the feed id.
                        newBbs.id = newBbs.feedId;
                        newBbs.feedType = jsonObj.optString("feed_type");
                        newBbs.elements = jsonObj.optString("elements");
                        if (!TextUtils.isEmpty(newBbs.elements)) {
                            // 添加切换语言支持
                            String currentLang = DeviceUtil2.getLanguage(BBSMsgListActivity.this);
                            if ("en".equals(currentLang)) {
                                String[] stateListZh = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_zh);
                                String[] stateListEn = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_en);
                                if (stateListZh != null && stateListEn != null) {
                                    // The two arrays are used as parallel lists: each
                                    // marker-wrapped state at index i in the first is replaced by
                                    // the entry at index i in the second.
                                    for (int i = 0; i < stateListZh.length; i++) {
                                        if (newBbs.elements.contains("<!--{{-->" + stateListZh[i] + "<!--}}-->")) {
                                            newBbs.elements = newBbs.elements.replace("<!--{{-->" + stateListZh[i] + "<!--}}-->", "<!--{{-->" + stateListEn[i] + "<!--}}-->");
                                        }
                                    }
                                }
                            }

                            // Wraps the fragment in a full HTML page with zero body margin.
                            newBbs.elements = "<html><body style='margin:0;'>" + newBbs.elements + "</body></html>";
                        }
                        newBbs.detailAuth = jsonObj.optInt("detailAuth");
                        newBbs.detailURL = jsonObj.optString("detailURL");
                        newBbs.customizedData = jsonObj.optString("customizedData");

                        BBSUtil.appendCommentEnable(newBbs);
                        Message bbsMsg = BBSUtil.buildBBSMessage(newBbs);
                        adapter.addMessage(bbsMsg);
                        // The new task is appended at the bottom, shown, and followed by a type 3
                        // request; any parsing error goes to the catch below, which only logs it.
                        listView.setSelection(adapter.getCount() - 1);
                        loadMessages(3);

                    } catch (Exception e) {
                        // malformed task data is ignored
                        LogUtil.error(TAG, "onReceive->invalid task add msg: %s", e.toString());
                    }
                }
            }
        }
    }
}
