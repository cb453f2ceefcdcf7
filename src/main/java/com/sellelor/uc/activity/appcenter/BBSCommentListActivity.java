/*
 * Shows the comments of one board post in an expandable list, lets the user post a new top-level
 * comment from the chat-style input bar, and offers reply and delete actions from a popup menu.
 * Each server call runs in a CommentTask, whose integer type selects initial load, send, delete or
 * older-page load; its result comes back on the UI thread and is turned into adapter changes.
 * Inserts and deletes set dataChanged, so leaving by back press returns RESULT_OK. Older pages
 * load when the list comes to rest at the bottom, and the visible loading footer blocks a second
 * request until the previous one has been handled.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatContentListener;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRecordPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.adapter.BBSCommentListAdapter;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for back-button clicks and for group and child clicks, so
 * all three taps are routed to the methods below.
 */
public class BBSCommentListActivity extends BaseActivity implements OnClickListener, OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    private static final String TAG = "BBSCommentListActivity";

    private Context mContext;
    private TextView titleTv;
    private ImageView backBtn;

    /**
     * Groups and children both hold BBSComment objects, and processCommentAction looks up a group
     * by a comment's rootId.
     */
    private ExpandableListView commentListView;

    private View bottomPanel;
    private ChatMediaPanel mediaPanel;
    private SmileyPanel smileyPanel;
    private ChatRecordPanel recordPanel;
    private ChatActionBar actionBar;

    private BBSCommentListAdapter adapter;
    private ChatRoomSession chatSession;

    private int totalCount;

    /**
     * Set once an older-page load returns an empty list and never reset here, so after that,
     * scrolling to the bottom no longer sends requests.
     */
    private boolean noMoreHistory = false;

    /**
     * Footer row of the list; besides showing progress, its visibility acts as the in-flight flag
     * for older-page loads.
     */
    private View loadingView;
    /**
     * Set only by inserts and deletes, not by "update"; onBackPressed reads it to choose the
     * result code.
     */
    private boolean dataChanged;

    /**
     * Both ids come from the launching intent and default to 0 when the extra is missing; bbsId is
     * the parameter of every load and of each new comment.
     */
    private long bbsId;
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_bbs_comment_list);

        this.mContext = this;
        // Order matters: bindListeners and initData both use the views found in initViews, and
        // initData starts the first load only after the adapter is attached.
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        titleTv.setText(R.string.uc_bbs_comment_title);

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        actionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);
        bottomPanel = findViewById(R.id.chat_bottom_panel);
        mediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        smileyPanel.init(false, false);
        recordPanel = (ChatRecordPanel) findViewById(R.id.chat_record_panel);

        EmojiIconEditText editMsgContent = (EmojiIconEditText) actionBar.findViewById(R.id.chat_text_tv);
        editMsgContent.setHint(R.string.uc_bbs_comment_hint);

        commentListView = (ExpandableListView) this.findViewById(R.id.uc_bbscmt_list_lv);
        // Removes the default expand/collapse arrow; groups are kept expanded by the observer set
        // in initData.
        commentListView.setGroupIndicator(null);

        // The footer is added here, before initData calls setAdapter, because older platform
        // versions reject addFooterView after an adapter has been set.
        this.addLoadingFooter();
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);

        actionBar.initListener(commentSendListener);

        commentListView.setOnGroupClickListener(this);
        commentListView.setOnChildClickListener(this);
        commentListView.setOnScrollListener(scrollListener);
    }

    private void addLoadingFooter() {
        loadingView = LayoutInflater.from(mContext).inflate(R.layout.common_loading_progress, null, false);
        loadingView.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        commentListView.addFooterView(loadingView);

        // Stays hidden until the scroll listener starts an older-page load.
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingBar() {
        loadingView.setVisibility(View.VISIBLE);
        LogUtil.v(TAG, "showLoadingBar->set loading visible");
    }

    /**
     * Read by the scroll listener as a guard against starting a second history request.
     */
    private boolean isLoadingBarVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    private void hideLoadingBar() {
        loadingView.setVisibility(View.GONE);
        LogUtil.v(TAG, "hideLoadingBar->set loading gone");
    }

    private void initData() {
        // The session is built from the launching intent and shared with the action bar, which
        // needs it together with the panels set below.
        chatSession = new ChatRoomSession(mContext, getIntent());
        actionBar.setChatSession(chatSession);
        actionBar.setSmileyPanel(smileyPanel);
        actionBar.setMediaPanel(mediaPanel);
        actionBar.setChatRecordPanel(recordPanel);
        actionBar.setBottomLayout(bottomPanel);
        actionBar.setIsBigGroupChat(true);
        actionBar.attachKeyBoardSwitchworkAround();

        bbsId = getIntent().getLongExtra("extra_bbs_id", 0L);
        groupId = getIntent().getIntExtra("group_id", 0);

        adapter = new BBSCommentListAdapter(this.mContext, groupId);
        // After every data change all groups are expanded again, so newly loaded or inserted
        // replies are visible without a tap.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.expandAll(commentListView);
            }
        });
        commentListView.setAdapter(adapter);

        // Only action 1 has an effect; any other value, including the default 0, leaves the
        // keyboard closed.
        int action = getIntent().getIntExtra("extra_bbs_comments_action", 0);

        LogUtil.i(TAG, "initData->bbsId: %d, action: %d", bbsId, action);

        handleIntentAction(action);

        // First page load, type 1, without a progress popup; bbsId is boxed to a Long, which
        // runTask checks with instanceof.
        executeTask(1, false, bbsId);
    }

    /**
     * 处理意图action
     */
    private void handleIntentAction(int action) {
        switch (action) {
            // action为1时延迟弹出软键盘
            case 1:
                // The keyboard is requested 500 ms later from a posted Runnable rather than during
                // onCreate.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInputPanel(actionBar.getChatMsgEt());
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before the activity finishes.
        this.hideInputMethodPanel();

        // 数据有更新时返回RESULT_OK
        if (dataChanged) {
            // Without this call the default result, RESULT_CANCELED, is delivered to the caller.
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by openRespondPage, so only results from the reply screen
        // are processed.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String action = data.getStringExtra("extra_action");
                BBSComment comment = (BBSComment) data.getSerializableExtra("extra_bbs_comment");
                if (comment != null) {
                    // The reply screen returns an action name plus a comment, which goes through
                    // the same dispatcher as the delete task's result.
                    processCommentAction(action, comment);
                } else {
                    LogUtil.w(TAG, "onActivityResult->unexpected respond comment null, bbsId = %d", bbsId);
                }
            } else {
                LogUtil.w(TAG, "onActivityResult->unknown resultCode = %d", resultCode);
            }
        } else {
            LogUtil.w(TAG, "onActivityResult->unknown requestCode = %d", requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Action names are matched without regard to case; a null or unknown action only logs an
     * error. "update" replaces a group without touching dataChanged, while "deleteRoot" removes
     * the group whose id equals comment.rootId and does nothing when no such group is loaded.
     */
    private void processCommentAction(String action, BBSComment comment) {
        if ("delete".equalsIgnoreCase(action)) {
            adapter.remove(comment);
            dataChanged = true;
        } else if ("insert".equalsIgnoreCase(action)) {
            adapter.insert(comment);
            dataChanged = true;
        } else if ("update".equalsIgnoreCase(action)) {
            adapter.updateGroup(comment);
        } else if ("deleteRoot".equalsIgnoreCase(action)) {
            BBSComment root = adapter.findGroupById(comment.rootId);
            if (root != null) {
                adapter.remove(root);
                dataChanged = true;
            }
        } else {
            LogUtil.e(TAG, "processCommentByAction->invalid action: %s", action);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        BBSComment comment = (BBSComment) adapter.getChild(groupPosition, childPosition);
        if (comment == null) {
            LogUtil.e(TAG, "onChildClick->Not found comment at groupPosition=%d, childPos = %d, id = %d", groupPosition,
                    childPosition, id);
            return true;
        }

        showCommentMenu(comment);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        BBSComment comment = (BBSComment) adapter.getGroup(groupPosition);
        if (comment == null) {
            LogUtil.e(TAG, "onGroupClick->Not found comment at postion:%d, id = %d", groupPosition, id);
            return true;
        }

        showCommentMenu(comment);
        return true;
    }

    private void showCommentMenu(final BBSComment comment) {
        // The keyboard is closed so the popup menu is not covered by it.
        hideInputMethodPanel();

        final MessageOptionsMenu menu = new MessageOptionsMenu(this);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the chosen action runs; the two buttons are told
                // apart by view id.
                menu.dismiss();
                if (v.getId() == R.id.common_menu_btn1) {
                    openRespondPage(comment);
                } else if (v.getId() == R.id.common_menu_btn2) {
                    deleteComment(comment);
                }
            }
        };

        // The respond button is always offered; the delete button is added only for comments the
        // app user owns.
        menu.setMenuBtn1(getString(R.string.uc_bbs_comment_menu_respond_title), listener, true);

        if (comment.isOwnedByAppUser()) {
            menu.setMenuBtn2(getString(R.string.uc_bbs_comment_menu_delete_title), listener, true);
        }

        menu.show();
    }

    private void openRespondPage(BBSComment comment) {
        Intent intent = new Intent(this.mContext, BBSCommentRespondActivity.class);
        intent.putExtra("extra_bbs_comment", comment);
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);
    }

    private void deleteComment(BBSComment comment) {
        // Delete is task type 3 and shows a blocking progress popup while it runs.
        executeTask(3, true, comment);
    }

    private ChatContentListener commentSendListener = new ChatContentListener() {

        // Text longer than 500 characters is cut: a 620-character entry is sent as its first 500
        // characters, and shorter text is sent unchanged.
        @Override
        public void onTextSelected(APITextContent content) {
            String text = content.content;

            if (text.length() > 500) { // 大于500
                text = text.substring(0, 500);
            }

            BBSComment comment = new BBSComment();
            comment.content = text;
            comment.bbsId = bbsId;
            // Comments typed in this bar are sent with parentId 0 and isEditor false; replies are
            // written in the separate respond screen.
            comment.parentId = 0L;
            comment.isEditor = false;

            // Send is task type 2 with a progress popup; the server's copy of the comment is
            // inserted when the task succeeds.
            executeTask(2, true, comment);
        }

        @Override
        public void onTextForwarded(TextContent content, List<JID> receiverList) {
            // NA
        }

        @Override
        public void onMediaSelected(MediaContent content) {
            // NA
        }

        @Override
        public void onMediaSaved(MediaContent content) {
            // NA
        }

        @Override
        public void onMediaCopied(MediaContent content) {
            // NA
        }

        @Override
        public void onEmojiSelected(EmojiContent content) {
            // NA
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {
        // Written by onScroll and read when the scroll state changes, because the state callback
        // receives no item positions.
        private boolean atBottom;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each guard returns early; a load starts only when the list is at the bottom, has
            // come to rest, more history may exist and no load is in progress.
            if (adapter == null) {
                return;
            }

            // 未滚动到底部
            if (!atBottom) {
                return;
            }

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }

            if (noMoreHistory) {
                return;
            }

            if (isLoadingBarVisible()) {
                return;
            }

            // The footer is shown before the request starts, so a second idle event arriving
            // meanwhile sees it visible and returns.
            showLoadingBar();
            BBSComment lastPA = adapter.getLastGroup();
            // With an empty list there is no last group, so the footer is hidden again and no
            // request is sent.
            if (lastPA == null) {
                hideLoadingBar();
                return;
            }
            // Type 4 receives the post id and the id of the last group shown, which becomes the
            // end bound for the next page.
            executeTask(4, false, bbsId, lastPA.id);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The footer counts as an item, so the sum equals the total only when the last row is
            // on screen; first 12 plus 6 visible with 18 items sets atBottom, while 11 plus 6
            // clears it.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                atBottom = true;
            } else {
                atBottom = false;
            }

            LogUtil.v(TAG, "onScroll->first:%d, visible: %d, total: %d", firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    };

    private void executeTask(int taskType, boolean showProgress, Object... params) {
        // Tasks run on ThreadPools.COMMON_THREAD_POOL instead of AsyncTask's default serial
        // executor, so several tasks can run at the same time.
        new CommentTask(taskType, showProgress).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    /**
     * taskType: 1 加载评论, 2 发送评论, 3 删除评论, 4 加载历史评论
     */
    class CommentTask extends AsyncTask<Object, Void, ReturnMessage> {
        private int taskType;
        private PopupWindow waitingDialog;
        private boolean showProgress;

        public CommentTask(int taskType, boolean showProgress) {
            this.taskType = taskType;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            // The task is registered through addTask before any work and removed with removeTask
            // once its result has been handled or it is cancelled.
            addTask(this);

            if (showProgress) {
                // The popup is created only when showProgress is set, and the completion and
                // cancel paths dismiss it under the same condition.
                waitingDialog = DialogHelper.showProgressPopupFromActivity((Activity) mContext, mContext
                        .getString(R.string.common_waiting_msg));
            }
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        private ReturnMessage runTask(Object... params) {
            ReturnMessage resultMsg;

            // Every task type reads params[0], so an empty array returns code 101 before the
            // switch.
            if (params == null || params.length <= 0) {
                LogUtil.e(TAG, "doInBackground->invalid params empty");
                return new ReturnMessage(101);
            }

            switch (taskType) {
                case 1: {
                    // A first argument that is not a Long gives an id of 0.
                    long id = params[0] instanceof Long ? (Long) params[0] : 0;
                    // Same call as type 4 but with an end id of 0, which fetches the first page.
                    resultMsg = BBSManager.getInstance().getCommentList(id, 0L, 0L, 8);
                    break;
                }
                case 4: {
                    // Type 4 needs both the post id and the end id; with fewer it returns 102.
                    if (params.length < 2) {
                        LogUtil.e(TAG, "doInBackground->invalid params.length less than 2");
                        return new ReturnMessage(102);
                    }
                    long bbsId = params[0] instanceof Long ? (Long) params[0] : 0;
                    long endId = params[1] instanceof Long ? (Long) params[1] : 0;
                    resultMsg = BBSManager.getInstance().getCommentList(bbsId, 0L, endId, 8);
                    break;
                }
                case 2: {
                    BBSComment comment = params[0] instanceof BBSComment ? (BBSComment) params[0] : null;
                    resultMsg = BBSManager.getInstance().sendComment(comment);
                    break;
                }
                // Runs on the worker thread and encodes the outcome for processCommentAction:
                // errorMessage carries the action name and body the comment to act on. If
                // deleteComment succeeds, a root gives "delete" with the comment itself, while a
                // reply gives "update" and body keeps whatever deleteComment returned. Error
                // 710704 is mapped the same way for a root, but for a reply the root is fetched
                // again with getCommentInfo.
                case 3: {
                    BBSComment comment = params[0] instanceof BBSComment ? (BBSComment) params[0] : null;
                    if (comment == null) {
                        resultMsg = new ReturnMessage(101);
                        break;
                    }

                    resultMsg = BBSManager.getInstance().deleteComment(comment.id);
                    if (resultMsg.isSuccess()) {
                        if (comment.isRoot()) {
                            resultMsg.body = comment;
                            resultMsg.errorMessage = "delete";
                        } else {
                            resultMsg.errorMessage = "update";
                        }
                    } else if (resultMsg.errorCode == 710704) {
                        if (comment.isRoot()) {
                            resultMsg.errorMessage = "delete";
                            resultMsg.body = comment;
                        } else {
                            // This second call also runs on the worker thread: success gives
                            // "update" with the fetched root, 710704 again gives "deleteRoot", and
                            // any other failure gives "delete" for the reply itself.
                            ReturnMessage getCommentMsg = BBSManager.getInstance().getCommentInfo(comment.rootId);
                            if (getCommentMsg.isSuccess()) {
                                resultMsg.errorMessage = "update";
                                resultMsg.body = getCommentMsg.body;
                            } else if (getCommentMsg.errorCode == 710704) {
                                resultMsg.errorMessage = "deleteRoot";
                                resultMsg.body = comment;
                            } else {
                                LogUtil.e(TAG, "doInBackground->get cmt info failed, errorCode = %d", getCommentMsg.errorCode);
                                resultMsg.errorMessage = "delete";
                                resultMsg.body = comment;
                            }
                        }
                    }
                    break;
                }
                default:
                    LogUtil.e(TAG, "doInBackground->Unknown taskType = %d", taskType);
                    resultMsg = new ReturnMessage(102);
                    break;
            }
            return resultMsg;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleTaskResult(result);
        }

        protected void handleTaskResult(ReturnMessage result) {
            super.onPostExecute(result);
            if (showProgress) {
                // The popup is dismissed before the type switch, so it goes away on success and
                // failure alike.
                waitingDialog.dismiss();
                waitingDialog = null;
            }

            if (mContext == null) {
                LogUtil.i(TAG, "onPostExecute->activity has been destroyed");
                return;
            }

            switch (taskType) {
                case 1: {
                    handleInitComments(result);
                    break;
                }
                case 4: {
                    handleHistoryComments(result);
                    // The footer is hidden whether or not the load succeeded, so a failed page can
                    // be requested again by scrolling.
                    hideLoadingBar();
                    break;
                }
                case 2: {
                    handleSendComment(result);
                    break;
                }
                case 3: {
                    handleCommentUpdateResult(result);
                    break;
                }
                default:
                    LogUtil.e(TAG, "onPostExecute->Unknown taskType = %d", taskType);
                    break;
            }

            // Removal happens after the handlers run; onCancelled removes the task instead when
            // onPostExecute is never reached.
            removeTask(this);
        }

        @Override
        protected void onCancelled() {
            // On cancel none of the result handlers run, so the adapter is left as it was.
            removeTask(this);
            if (showProgress) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            super.onCancelled();
        }

        /**
         * A successful body is a map with "data", "total_count" and "board_info"; setDataSet
         * replaces the whole list, and a failure is only logged, leaving the list as it was.
         */
        private void handleInitComments(ReturnMessage result) {
            if (result.isSuccess()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> cmtDatas = (Map<String, Object>) result.body;

                @SuppressWarnings("unchecked")
                List<BBSComment> comments = (List<BBSComment>) cmtDatas.get("data");
                totalCount = (Integer) cmtDatas.get("total_count");
                BBSBoardMsg msg = (BBSBoardMsg) cmtDatas.get("board_info");

                adapter.setBoardMsg(msg);
                adapter.setDataSet(comments);

            } else {
                LogUtil.e(TAG, "handleInitCommentsResult->load init comments failed, errorCode = %d", result.errorCode);
            }
        }

        private void handleHistoryComments(ReturnMessage result) {
            if (result.isSuccess()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> cmtDatas = (Map<String, Object>) result.body;
                @SuppressWarnings("unchecked")
                List<BBSComment> comments = (List<BBSComment>) cmtDatas.get("data");

                // An empty page marks the end of history; a non-empty one is appended. A failed
                // load leaves noMoreHistory false, so later scrolling tries again.
                if (comments.size() <= 0) {
                    noMoreHistory = true;
                } else {
                    adapter.addAll(comments);
                }
            } else {
                LogUtil.e(TAG, "handleHistoryCommentsResult->load history comments failed, errorCode = %d",
                        result.errorCode);
            }
        }

        private void handleSendComment(ReturnMessage result) {
            if (result.isSuccess()) {
                BBSComment comment = (BBSComment) result.body;
                // The comment returned in the body is inserted, not the local object that was
                // sent.
                adapter.insert(comment);
                dataChanged = true;
            } else if (710701 == result.errorCode) {
                DialogHelper.showToastWithContext(getResources().getString(R.string.uc_bbs_comment_fail),
                        BBSCommentListActivity.this, true);
            } else {
                LogUtil.e(TAG, "handleSendCommentResult->send comment failed, errorCode = %d", result.errorCode);
                ErrorHandler.showNetworkError(mContext, result.errorCode, null);
            }
        }

        private void handleCommentUpdateResult(ReturnMessage result) {
            // Error 710704 is treated like success because runTask has already filled errorMessage
            // and body for it; other failures carry no action name and only show the network
            // error.
            if (result.isSuccess() || result.errorCode == 710704) {
                BBSComment comment = (BBSComment) result.body;
                String action = result.errorMessage;
                processCommentAction(action, comment);
            } else {
                LogUtil.e(TAG, "handleSendCommentResult->send comment failed, errorCode = %d", result.errorCode);
                ErrorHandler.showNetworkError(mContext, result.errorCode, null);
            }
        }
    }

}
