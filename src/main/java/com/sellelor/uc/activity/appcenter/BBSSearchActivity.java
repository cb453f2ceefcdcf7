/*
 * Searches the feeds of one board (tasks or discussions) and pages the results into a list 12 at a
 * time. The IME search action starts a SearchTask of type INIT at offset 0; reaching the list
 * bottom and going idle starts a HISTORY task whose offset is the adapter's current message count.
 * Both run BBSClient on a shared thread pool, and handleResult on the UI thread replaces or
 * appends the adapter data. hasMore, isLoadingMore and isAtBottom are shared between the scroll
 * callbacks and the task: a page of exactly 12 enables the next load, isLoadingMore blocks
 * overlapping loads, and onScroll tracks the bottom. onDestroy clears context so late results stop
 * early.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.BBSBoardSimpleAdapter;
import com.sellelor.uc.bbs.BBSClient;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.List;

/**
 * 任务、讨论搜索界面
 */
public class BBSSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "BBSSearchActivity";

    private Context context;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private BBSBoardSimpleAdapter adapter;
    private int groupId;
    private int boardId;
    private String feedType;
    private LinearLayout searchBar;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private View loadingFooter;

    private boolean isAtBottom; // 是否列表滚动到底部
    private boolean hasMore; // 分页列表是否还有更多数据
    private boolean isLoadingMore; // 是否正在加载下一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_search);
        // Portrait is requested on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LogUtil.info(TAG, "onCreate");
        context = this;
        // initViews must come first: initData sets the adapter on listView and bindListeners
        // attaches to the buttons found there.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        listView = findViewById(R.id.addressbook_contacter_search_list_view);
        // A 6dp top gap, converted to pixels for the current screen density.
        listView.setPadding(0, DeviceUtil2.dipToPixel(context, 6.0F), 0, 0);
        loadingFooter = View.inflate(context, R.layout.common_loading_progress, null);
        loadingFooter.setVisibility(View.GONE);
        // The footer is added hidden and not selectable, before setAdapter in initData, which
        // older platform releases require for footer views; it is shown only while a page loads.
        listView.addFooterView(loadingFooter, null, false);
        listView.setFooterDividersEnabled(false);

        emptyLayout = findViewById(R.id.no_search_layout);
        emptyLayout.setVisibility(View.GONE);

        searchBar = findViewById(R.id.search_bar);
        searchEdit = searchBar.findViewById(R.id.layer_search_et);
        clearButton = searchBar.findViewById(R.id.common_search_clear_btn);
        cancelButton = searchBar.findViewById(R.id.layer_search_cancel);
        searchEdit.setHint(R.string.uc_bbs_search_tasks_hint);
        // A search starts only on the IME search action with non-blank trimmed text; returning
        // false leaves the default editor handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        executeSearchTask(SearchTask.TASK_TYPE_INIT, key);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit stops paging, so scrolling cannot fetch more pages for text that no
                // longer matches the shown results until a new search sets hasMore again.
                hasMore = false;
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A touch below the search bar's height while the field is blank leaves the screen;
        // returning false keeps normal list scrolling and clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String key = searchEdit.getText().toString().trim();
                int barHeight = searchBar.getMeasuredHeight();
                int offset = (int) event.getY();
                if (offset > barHeight && TextUtils.isEmpty(key)) {
                    onBackPressed();
                }
                return false;
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras give ids of 0 and a null feedType; only the exact value "task" hides the
        // adapter's date lines.
        groupId = intent.getIntExtra("extra_group_id", 0);
        boardId = intent.getIntExtra("extra_bbs_board_id", 0);
        feedType = intent.getStringExtra("extra_bbs_feed_type");

        adapter = new BBSBoardSimpleAdapter(this, null);
        if ("task".equals(feedType)) {
            adapter.setShowDateLine(false);
        }
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_search_clear_btn:
                // setText("") also fires afterTextChanged, which resets hasMore.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                hideEmptyState();
                adapter.clearMessages();
                listView.setBackgroundDrawable(null);
                break;
            case R.id.layer_search_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * INIT expects the search key as its only parameter; HISTORY expects the key followed by an
     * Integer offset.
     */
    private void executeSearchTask(int taskType, Object... params) {
        SearchTask task = new SearchTask(taskType);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    /**
     * 滚动状态改变时，主要是用来判断，拉到最底部的时候要做什么
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 12 results shown, hasMore true, list at the bottom; any state change shows the
        // footer, and on idle isLoadingMore is set and a HISTORY load starts at offset 12. With no
        // messages the footer is hidden again and nothing loads.
        if (isAtBottom && hasMore && !isLoadingMore) {
            loadingFooter.setVisibility(View.VISIBLE);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int startCount = adapter.getMessages().size();
                if (startCount > 0) {
                    isLoadingMore = true;
                    executeSearchTask(SearchTask.TASK_TYPE_HISTORY, searchEdit.getText().toString().trim(), startCount);
                } else {
                    loadingFooter.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last item is visible; an empty list also counts as at the bottom because 0
        // + 0 == 0.
        isAtBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Each instance carries its taskType, so one object runs one INIT or one HISTORY request and
     * handles its own result.
     */
    private class SearchTask extends AsyncTask<Object, Void, Object> {
        private int taskType;
        public static final int TASK_TYPE_INIT = 1;
        public static final int TASK_TYPE_HISTORY = 2;

        public SearchTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSearchResults(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            ReturnMessage retMsg = (ReturnMessage) obj;
            postResult(retMsg);
        }

        /**
         * Both types ask for 12 items, matching the page-size test in showInitResults and
         * appendResults; an unknown type hands a ReturnMessage built with -1 to handleResult.
         */
        protected ReturnMessage fetchSearchResults(Object... params) {
            String key = (String) params[0];
            ReturnMessage retMsg = null;
            switch (taskType) {
                case TASK_TYPE_INIT:
                    retMsg = BBSClient.getInstance().requestFeedListsPaged(boardId, groupId, feedType, key, 0, 12);
                    break;
                case TASK_TYPE_HISTORY:
                    int offset = (Integer) params[1];
                    LogUtil.info(TAG, "TASK_TYPE_HISTORY->start count: %d", offset);
                    retMsg = BBSClient.getInstance().requestFeedListsPaged(boardId, groupId, feedType, key, offset, 12);
                    break;
                default:
                    LogUtil.error(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    retMsg = new ReturnMessage(-1);
                    break;
            }
            return retMsg;
        }

        protected void postResult(ReturnMessage retMsg) {
            handleResult(retMsg);
            super.onPostExecute(retMsg);
        }

        @SuppressWarnings("unchecked")
        private void handleResult(ReturnMessage retMsg) {
            // The footer and isLoadingMore are reset before the early returns, so a result
            // arriving after onDestroy still releases the paging guard.
            loadingFooter.setVisibility(View.GONE);
            if (taskType == TASK_TYPE_HISTORY) {
                isLoadingMore = false;
            }
            if (context == null) {
                LogUtil.warn(TAG, "handleResult->context null, maybe activity has been destroyed");
                return;
            }
            // The keyboard is hidden after every result so the list is not covered.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            if (adapter == null) {
                LogUtil.warn(TAG, "handleResult->invalid adapter null, maybe activity has been destroyed");
                return;
            }

            if (retMsg.isSuccess()) {
                // The body is cast unchecked to a list of Message.
                List<Message> dataList = (List<Message>) retMsg.body;
                switch (taskType) {
                    case TASK_TYPE_INIT:
                        showInitResults(dataList);
                        break;
                    case TASK_TYPE_HISTORY:
                        appendResults(dataList);
                        break;
                }
            } else {
                LogUtil.error(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", retMsg.errorCode);
                ErrorHandler.showNetworkError(context, retMsg.errorCode, null);
            }
        }

        private void showInitResults(List<Message> dataList) {
            // An empty first page shows the empty layout, which also sets hasMore false; otherwise
            // the adapter data is replaced. A full page of 12 enables paging, a page of 7 ends it.
            if (dataList == null || dataList.isEmpty()) {
                showEmptyState();
            } else {
                hideEmptyState();
                adapter.setDataSet(dataList);
                hasMore = (dataList.size() == 12);
                LogUtil.info(TAG, "handleInitResult->dataList size = " + dataList.size());
            }
        }

        private void appendResults(List<Message> dataList) {
            // An empty later page only logs; hasMore keeps its value and the shown list is left as
            // is.
            if (dataList == null || dataList.isEmpty()) {
                LogUtil.info(TAG, "handleInitResult->dataList size = 0");
            } else {
                hideEmptyState();
                adapter.appendAll(dataList);
                hasMore = (dataList.size() == 12);
                LogUtil.info(TAG, "handleInitResult->dataList size = " + dataList.size());
            }
        }
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        // Only this path sets hasMore false besides text edits.
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey));
        listView.setVisibility(View.GONE);
        hasMore = false;
    }

    private void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Reaches setListBackground with false, giving the list the session background colour.
        setListBackground(false);
    }

    private void setListBackground(boolean isEmpty) {
        if (isEmpty) {
            listView.setBackgroundDrawable(null);
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.session_bg));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(TAG, "onPause");
        // Once an item is selected (selectedBbsId not -1), leaving this screen also finishes it.
        if (adapter.selectedBbsId != -1L) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");
        // A null context makes any SearchTask that completes after this return early in
        // handleResult.
        context = null;
    }
}
