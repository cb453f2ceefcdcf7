/*
 * Shows the message list of one session, which is picked by the extras of the launching intent. On
 * create, and again on refresh broadcasts, DataLoadTask reads the newest page from local storage.
 * When the user scrolls to the top it pulls older messages from the server and then reads them
 * back locally. Live messages come in through a broadcast receiver and are appended with a read
 * acknowledgement. The scroll listener and DataLoadTask share the atTop, noMore, refreshing and
 * loadingMore flags, which decide when an older-page load may start. Long click deletes a message,
 * the popup menu clears the whole session, and tapping an API message opens its detail page.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.adapter.MessageListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AppId;

import java.util.List;

public class CommonMsgListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final String tag = CommonMsgListActivity.class.getSimpleName();

    Context context;
    ListView listView;
    private ImageView moreButton;
    ImageView backButton;

    /**
     * Registered twice in registerReceivers: once for new messages matched by action and data
     * scheme, once as a local receiver for the two refresh actions.
     */
    BroadcastReceiver receiver;
    TextView titleView;
    /**
     * Non-null only while a popup created by showMenu may be showing; it is cleared whenever the
     * more button or the first menu button dismisses it.
     */
    MessageOptionsMenu popupMenu;
    // 系统消息数据适配器
    MessageListAdapter adapter;
    /** 会话的标题 */
    String sessionTitle;
    /** 会话类型，取自会话ID的高32位 */
    int sessionType;
    /**
     * Read from the launching intent; its high 32 bits give sessionType, and its low 32 bits go
     * into the broadcast scheme for API sessions.
     */
    long sessionId;
    /** 会话的请求类型 */
    int conversationType;
    /** 缺省起始消息ID = 0 */
    long startMsgId;
    /** 缺省结束消息ID = 0 */
    long endMsgId = 0;
    /** 分页页码 */
    int pageIndex = 1;
    // 是否已滚动到顶部
    boolean atTop;
    /** 顶部加载视图 */
    View loadingHeader;
    /** 顶部加载进度条 */
    ProgressBar loadingProgress;
    /** 是否已获取全部的消息 */
    boolean noMore;
    /**
     * Set by a newest-page load on the worker thread; onLoadProgress reads it when error code 158
     * comes back to decide whether noMore is set.
     */
    boolean refreshing;
    /**
     * Stops a second older-page load from starting while one is in flight; set by
     * onScrollStateChanged and onPreExecute, cleared in updateList after the insert.
     */
    boolean loadingMore = false;

    /**
     * Type 1 loads the newest page, type 2 an older page before a given bound. Both loaders
     * publish their result as progress, so the list changes on the UI thread in onProgressUpdate;
     * onPostExecute only tidies up the loading views.
     */
    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {
        private int loadType;
        private Dialog progressDialog;

        public DataLoadTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected ReturnMessage doInBackground(Long... params) {
            return loadData(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            onLoadProgress(values);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onLoadFinished(result);
        }

        /**
         * Runs on the worker thread; an unknown loadType leaves rm null.
         */
        protected ReturnMessage loadData(Long... params) {
            ReturnMessage rm = null;
            switch (loadType) {
                case 1:
                    refreshing = true;
                    rm = loadLatest(params);
                    break;
                case 2:
                    rm = loadOlder(params);
                    break;
            }

            // A ReturnMessage built with code 173 replaces null, so onLoadFinished can always read
            // result.errorCode.
            return (null == rm) ? new ReturnMessage(173) : rm;
        }

        protected void onLoadProgress(ReturnMessage... values) {
            LogUtil.debug(tag, "DataLoadTask->onProgressUpdate");
            // Only the first value is read; each loader publishes exactly one ReturnMessage.
            ReturnMessage rm = values[0];
            List<Message> pl = null;
            // pl stays null when the call fails or the body is not a list; in type 1 updateList
            // then leaves the adapter cleared and empty.
            if (rm.isSuccess()) {
                if (rm.body instanceof List<?>) {
                    pl = (List<Message>) rm.body;
                }
            } else if (rm.errorCode == 158) {
                if (refreshing) {
                    noMore = false;
                    refreshing = false;
                } else {
                    noMore = true;
                }
            }

            updateList(pl);

            super.onProgressUpdate(values);
        }

        private void updateList(List<Message> list) {
            // onDestroy nulls adapter and listView while a task may still be running, so a late
            // result is dropped here.
            if (null == adapter || listView == null) {
                LogUtil.warn(tag, "DataLoadTask->processProgressUpdate->activity has been destroyed");
                return;
            }
            switch (loadType) {
                case 1:
                    // A newest-page load replaces the whole content and then jumps to the end.
                    adapter.clear();
                    if (!ListUtil.isEmpty(list)) {
                        adapter.addAll(list);
                    }
                    scrollToBottom();
                    break;
                case 2:
                    // The first message and the scroll position are captured before the insert,
                    // because the insert shifts every position.
                    Message firstMsg = adapter.getFirstMessage();
                    Message lastMsg = null;
                    int count = (null != list) ? list.size() : 0;
                    if (count > 0) {
                        // The last (newest) element of the loaded page is the one compared against
                        // the current first message.
                        lastMsg = list.get(count - 1);
                    }
                    int headerCounts = listView.getHeaderViewsCount();
                    int pos = listView.getFirstVisiblePosition();
                    int offsetTop = computeOffsetTop(pos, firstMsg, lastMsg);
                    adapter.insertMessages(list, 0);
                    loadingHeader.setVisibility(View.GONE);
                    loadingMore = false;

                    // Keeps the previously first row in place: with 1 header and 12 inserted
                    // messages the selection goes to position 13, at the pixel offset measured
                    // before the insert.
                    listView.setSelectionFromTop(headerCounts + count, offsetTop);
                    break;
            }
        }

        /**
         * Also runs after the activity is destroyed, so it checks context and adapter first; for
         * older loads it hides the progress bar too, since updateList hides only the header.
         */
        protected void onLoadFinished(ReturnMessage result) {
            super.onPostExecute(result);
            LogUtil.debug(tag, "onPostExecute, rm.errorCode = %d", result.errorCode);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (null == context || null == adapter) {
                LogUtil.warn(tag, "onPostExecute->instance already been destoryed");
                return;
            }
            if (2 == loadType) {
                loadingHeader.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on the UI thread before the worker starts; older loads show the header spinner and
         * set loadingMore right away.
         */
        @Override
        protected void onPreExecute() {
            if (2 == loadType) {
                loadingHeader.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                loadingMore = true;
            }
            super.onPreExecute();
        }

        /**
         * Reads page pageIndex, at most 12 messages, from local storage for sessionId; the start
         * and end IDs passed in params are not read.
         */
        private ReturnMessage loadLatest(Long... params) {
            ReturnMessage rm = SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, 0L, 0L, pageIndex, 12);
            publishProgress(rm);

            return rm;
        }

        /**
         * params[0] is the bound that onScrollStateChanged passes (the first message's timestamp).
         * It first pulls from the cloud for the current user and then reads up to 12 local
         * messages bounded by that value. The body stays null if either step fails.
         */
        private ReturnMessage loadOlder(Long... params) {
            long msgId = params[0];
            int[] sessionTypes = {conversationType};
            UserInfo myInfo = MyApplication.getInstance().getCurrentUser();
            ReturnMessage rmCloud = SessionMgr.getInstance().pullUpdateMsgById(myInfo.contacterId, myInfo.siteId,
                    2, 0L, msgId, 1, 12);
            ReturnMessage rmResult = new ReturnMessage();
            if (rmCloud.isSuccess()) {
                ReturnMessage rmLocal = SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, 0L, msgId, 1, 12);
                if (rmLocal.isSuccess()) {
                    rmResult.body = (List<Message>) rmLocal.body;
                }
            }

            publishProgress(rmResult);

            return rmResult;
        }
    }

    /**
     * initViews must come before registerReceivers, because initViews calls onNewIntent, which
     * sets the sessionType and sessionId used to build the receiver scheme; loadMessages runs
     * last, once the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_system_list);
        this.context = this;
        initViews();
        bindListeners();
        registerReceivers();
        loadMessages();
    }

    /**
     * Overridden with an empty body, so nothing is done for the status bar here.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    /**
     * The loading header is added before setAdapter, which older Android versions require for
     * ListView headers.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.msg_system_list_list_view);

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.common_title_tv);

        moreButton = (ImageView) findViewById(R.id.common_more_btn);
        moreButton.setVisibility(View.VISIBLE);

        addLoadingHeader();

        adapter = new MessageListAdapter(context);
        listView.setAdapter(adapter);

        // Called directly so the launching intent's extras are read; titleView must already be
        // found.
        onNewIntent(getIntent());
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Passes startMsgId and endMsgId, both 0 here, which loadLatest ignores.
     */
    private void loadMessages() {
        new DataLoadTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, startMsgId, endMsgId);
    }

    /**
     * The header takes ListView position 0, so every click and scroll position is offset by
     * getHeaderViewsCount; it stays hidden until the user reaches the top.
     */
    private void addLoadingHeader() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingHeader = inflater.inflate(R.layout.common_loading_progress, null);
        loadingProgress = (ProgressBar) loadingHeader.findViewById(R.id.common_loading_pbar);
        loadingHeader.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        listView.addHeaderView(loadingHeader);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * Example: sessionId 0x0000000500000007 gives sessionType 5, and the low part 7 is what
     * registerReceivers uses for API sessions. It also clears the session's new-message count.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        conversationType = intent.getIntExtra("extra_conversation", 0);
        sessionId = intent.getLongExtra("extra_session_id", 0L);
        sessionType = (int) (sessionId >> 32);
        sessionTitle = intent.getStringExtra("extra_session_title");
        titleView.setText(String.valueOf(sessionTitle));
        startMsgId = 0;
        SessionMgr.getInstance().clearNewMsgNum(sessionId);
        LogUtil.debug(tag, "chatSessionID = %d", sessionId);
    }

    /**
     * Marks this session as the current chat in SessionMgr while the screen is visible; onStop
     * resets it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SessionMgr.getInstance().setCurChatSessionID(sessionId);
    }

    @Override
    protected void onStop() {
        LogUtil.debug(tag, "onStop");
        SessionMgr.getInstance().resetCurChatSessionID(sessionId);
        super.onStop();
    }

    /**
     * Returns to MainActivity, clearing activities above it, with target tab -1, and then finishes
     * through super.
     */
    @Override
    public void onBackPressed() {
        LogUtil.debug(tag, "onBackPressed");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_target_tab", -1);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Only the local receiver is unregistered here; the fields are nulled so that DataLoadTask
     * callbacks can detect destruction.
     */
    @Override
    protected void onDestroy() {
        LogUtil.info(tag, "onDestroy");
        BroadcastHelper.unregisterLocalReceiver(receiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listView = null;
        receiver = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts header rows, so the header count is subtracted to get the adapter index.
        // Dialog item 0 deletes the message and item 1 cancels.
        int headerCounts = listView.getHeaderViewsCount();
        LogUtil.debug(tag, "onItemLongClick-> position = %d, headerViewCounts = %d", position, headerCounts);
        int pos = position - headerCounts;
        final Message msg = adapter.getMessage(pos);
        DialogHelper.showItemsDialog(sessionTitle,
                new String[]{getString(R.string.msg_del_menu_title), getString(R.string.msg_cancel_menu_title)},
                context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteMessage(msg);
                                break;
                            case 1:
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCounts = listView.getHeaderViewsCount();
        LogUtil.debug(tag, "onItemClick-> position = %d, headerViewCounts = %d", position, headerCounts);
        int pos = position - headerCounts;
        Message selMsg = adapter.getMessage(pos);
        // Only messages whose appId equals the AppAPI value and that have a non-empty
        // detailContent open WebViewUi; the cast assumes such messages carry APITextContent.
        if (selMsg != null && selMsg.appId == AppId.AppAPI.getValue()) {
            APITextContent content = (APITextContent) selMsg.content;
            if (content != null && !TextUtils.isEmpty(content.detailContent)) {
                Intent intent = new Intent(this, WebViewUi.class);
                intent.putExtra("extra_start_from", true);
                intent.putExtra("extra_detail_type", content.detailType);
                intent.putExtra("extra_detail_content", content.detailContent);
                intent.putExtra("extra_detail_auth", content.detailAuth);
                startActivity(intent);
            } else {
                LogUtil.error(tag, "onItemClick-> detail content of app msg is empty");
            }
        }
    }

    /**
     * Shows the custom popup instead of adding items to the system menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        LogUtil.debug(tag, "onClick->v.getID = %d", v.getId());
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            // The more button toggles the popup: it dismisses a showing menu, otherwise it opens a
            // new one.
            case R.id.common_more_btn: {
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    popupMenu = null;
                } else {
                    showMenu();
                }
                break;
            }
            case R.id.common_menu_btn1:
                if (null != popupMenu) {
                    popupMenu.dismiss();
                    popupMenu = null;
                }
                // dialogContent stays null when sessionType matches none of the listed constants.
                String dialogContent = null;
                if (sessionType == Constants.notifyAppId) {
                    dialogContent = getString(R.string.msg_clear_system_msg);
                } else if (sessionType == Constants.organizationAppId) {
                    dialogContent = getString(R.string.msg_clear_organize_msg);
                } else if (sessionType == Constants.apiAppId) {
                    dialogContent = getString(R.string.msg_clear_apply_msg);
                } else if (sessionType == Constants.meetingAppId) {
                    dialogContent = getString(R.string.msg_clear_conf_msg);
                } else if (sessionType == Constants.calendarShareType) {
                    dialogContent = getString(R.string.msg_clear_confshare_msg);
                }
                DialogHelper.showShortCustomAlertMessage(getString(R.string.msg_clear_dialog_title),
                        dialogContent, context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button clears storage and the adapter; the
                                // negative listener does nothing.
                                SessionMgr.getInstance().clearSessionMsg(sessionId);
                                adapter.clear();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, false);
                break;
        }
    }

    /**
     * Appends the message, sends a read acknowledgement, and stores state value 4 for the
     * message's seq; null messages are ignored.
     */
    public void addMessage(Message msg) {
        if (null != msg) {
            adapter.appendMessage(msg);
            MessageSender.sendAckMessage(msg, AckMessageID.AckRead);
            AppFactory.getMessageDAO().updateState(msg.seq, 4);
        }
    }

    /**
     * A new popup is built on each call, with this activity as the click listener for button 1,
     * handled in onClick.
     */
    private void showMenu() {
        popupMenu = new MessageOptionsMenu(this);
        popupMenu.setCancelVisible(true);
        popupMenu.setMenuBtn1(getString(R.string.msg_clear_menu_title), this);
        popupMenu.show();
    }

    /**
     * 删除指定消息
     */
    public void deleteMessage(Message msg) {
        // The row is removed from the adapter only if the store delete succeeds; otherwise a toast
        // is shown.
        if (msg != null) {
            ReturnMessage rm = SessionMgr.getInstance().delMsg(msg);
            if (rm.isSuccess()) {
                adapter.removeMessage(msg);
            } else {
                LogUtil.warn(tag, "delMessage->msg: %s", msg);
                DialogHelper.showToastWithContext(getString(R.string.msg_delete_failure_msg), context, false);
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // New-message broadcasts append and scroll down; refresh broadcasts reset pageIndex to 1
        // and reload the newest page.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                LogUtil.debug(tag, "onReceive, action = %s", data.getAction());
                if ("com.sellelor.uc.action.newmsg".equals(data.getAction())) {
                    Message msg = (Message) data.getSerializableExtra("extra_message");
                    addMessage(msg);
                    scrollToBottom();
                } else if ("com.sellelor.uc.action.refreshMsgList".equals(data.getAction())
                        || "com.sellelor.uc.action.refreshChatRoom".equals(data.getAction())) {
                    pageIndex = 1;
                    new DataLoadTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, startMsgId, endMsgId);
                }
            }
        };
        // API sessions append the low 32 bits of sessionId, as in ".../message/<apiAppId>/7";
        // other sessions append only sessionType.
        String scheme = "gnet://com.sellelor.uc/message/"
                + (sessionType == Constants.apiAppId ? (sessionType + "/" + (int) sessionId) : sessionType);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.newmsg", scheme);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.refreshChatRoom");
        filter.addAction("com.sellelor.uc.action.refreshMsgList");
        BroadcastHelper.registerLocalReceiver(receiver, filter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the loading header, so atTop means the header row is at least partly
        // visible.
        if (0 == firstVisibleItem) {
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The header is shown whenever the list is at the top and more may exist. A load starts
        // only once scrolling goes idle and no load is running. An empty adapter gives no first
        // message, so no load starts.
        if (atTop && !noMore) {
            loadingHeader.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore) {
                Message msg = adapter.getMessage(0);
                LogUtil.debug(tag, "onScrollStateChanged-> first msg = %s", msg);
                if (msg != null) {
                    new DataLoadTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, msg.timestamp);
                    loadingMore = true;
                }
            }
        }
    }

    /**
     * 重新计算列表View的顶部位置
     */
    private int computeOffsetTop(int firstVisibleItem, Message firstMsg, Message lastMsg) {
        int offsetTop = 0;
        View firstChild;
        if (firstVisibleItem == 0) {
            firstChild = listView.getChildAt(1);
        } else {
            firstChild = listView.getChildAt(0);
        }
        offsetTop = firstChild.getTop();

        View timeView = firstChild.findViewById(R.id.common_msg_time_tv);
        // 第一个列表项的时间显示
        if (null != timeView) {
            if (timeView.getVisibility() == View.VISIBLE && firstMsg != null && lastMsg != null) {
                if (Math.abs(firstMsg.timestamp - lastMsg.timestamp) < 5 * 60 * 1000) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeView.getLayoutParams();
                    int timeHeight = timeView.getHeight() + params.topMargin + params.bottomMargin;
                    offsetTop = offsetTop + timeHeight;
                }
            }
        }
        return offsetTop;
    }

    private void scrollToBottom() {
        // Posted so the selection is applied after the list has laid out the new adapter data.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }
}
