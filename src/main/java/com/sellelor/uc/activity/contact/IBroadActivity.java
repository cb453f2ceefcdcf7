/*
 * Shows a pull-to-refresh list of BBS boards with an A–Z side index and a type filter, and opens a
 * tapped board in a task list or a message list screen. Every load goes through loadData, which
 * runs a DataLoadTask on a shared thread pool to fetch all boards from BBSManager. The task's
 * onPostExecute then normalizes each board's index letter, sorts the list and hands it to the
 * adapter on the UI thread. The first load, broadcast-triggered reloads and pull refreshes all
 * fetch the same page, and only a pull refresh updates the refresh header. The filter popup
 * changes only the adapter's display mode and the filter label, and never fetches data again.
 */
package com.sellelor.uc.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.adapter.BbsBoardAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.BoardFilterPopWindow;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IBroadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener, OnTouchingLetterChangedListener
{
    /**
     * Filter codes held in filterType, passed to the adapter as its display mode and turned into a
     * label by updateFilterText.
     */
    public static int FILTER_ALL = 0;
    public static int FILTER_TASK = 1;
    public static int FILTER_BBS = 2;
    private static final String TAG = IBroadActivity.class.getSimpleName();
    private Context context;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private BbsBoardAdapter adapter;
    private View backButton;
    private TextView titleText;

    private BroadcastReceiver receiver;
    private SideBar sideBar;
    private TextView letterText;
    private BoardFilterPopWindow filterPopWindow;
    private View filterButton;
    private TextView filterText;
    /**
     * The current filter, starting at FILTER_ALL; each new filter popup gets it as its initial
     * selection.
     */
    private int filterType = FILTER_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bbs_boardlist);

        context = this;

        // Order matters: initListeners uses the views found by initViews and creates the adapter,
        // and the load started by initData fills that adapter when it finishes.
        initViews();
        initListeners();
        initData();
        registerReceivers();
    }

    private void initViews()
    {
        findViewById(R.id.common_option_btn).setVisibility(View.INVISIBLE);
        pullListView = (PullToRefreshListView) findViewById(R.id.bbs_board_listview);
        // Only pulling down from the top triggers onRefresh; there is no pull-up to load more.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        filterButton = findViewById(R.id.ll_filter);
        filterText = (TextView)findViewById(R.id.tv_filter);
        filterButton.setVisibility(View.VISIBLE);

        listView = pullListView.getRefreshableView();

        backButton = findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.common_title_tv);
        letterText = (TextView)findViewById(R.id.tv_letter);
        sideBar = (SideBar)findViewById(R.id.sideBar);
        // The side bar shows the touched letter in letterText and reports touches to
        // onTouchingLetterChanged.
        sideBar.setTextView(letterText);
    }

    private void initListeners()
    {
        pullListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        adapter = new BbsBoardAdapter(context);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void initData()
    {
        titleText.setText(R.string.uc_session_bbs_title);
        // The first load uses task type 0, which fetches the same data as a pull refresh.
        loadData(0);
    }

    private void registerReceivers(){
        // One receiver serves all four actions registered below, and any of them triggers a full
        // reload of the board list.
        receiver =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogUtil.info(TAG, "onReceive->action = %s", intent.getAction());
                    loadData(0);
                }
            };
        String reveiveTo = "gnet://com.sellelor.uc/message/" + Constants.apiAppId + "/10488557";
        // All four registrations pair their action with the same data string built above.
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.newmsg",
            reveiveTo);
        BroadcastHelper.registerActionDataReceiver(context, receiver,
            "com.sellelor.uc.action.bbsBoardDelMsg", reveiveTo);
        BroadcastHelper.registerActionDataReceiver(context, receiver,
            "com.sellelor.uc.action.bbsBoardEditMsg", reveiveTo);
        BroadcastHelper.registerActionDataReceiver(context, receiver,
            "com.sellelor.uc.action.bbsTaskAddMsg", reveiveTo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.debug(TAG, "onItemClick->position = %d, id = %d", position, id);

        // ListView positions count header views, and the pull-to-refresh layout can add some, so
        // they are subtracted to get the adapter index; with one header, tapping position 3 opens
        // adapter item 2.
        position = position - listView.getHeaderViewsCount();

        BBSBoardMsg boardMsg = adapter.getMessage(position);
        openBoard(boardMsg);
    }

    /**
     * 打开针对不同类型的圈子
     */
    private void openBoard(BBSBoardMsg boardMsg) {
        Intent intent;
        // Any category other than "task", including null, opens the message list.
        if ("task".equals(boardMsg.category)) {
            intent =
                new Intent(IBroadActivity.this, BBSMyTaskListActivity.class);
        } else {
            intent = new Intent(IBroadActivity.this, BBSMsgListActivity.class);
        }
        // The board's category is passed on as the feed type, so the opened screen gets the same
        // value that chose it.
        intent.putExtra("extra_bbs_board_id", boardMsg.boardId);
        intent.putExtra("extra_bbs_board_name", boardMsg.boardName);
        intent.putExtra("extra_bbs_feed_type", boardMsg.category);
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        LogUtil.debug(TAG, "onClick->v.id = %d", v.getId());

        switch (viewId)
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.ll_filter:
                // Any earlier popup is dismissed first, so repeated taps on this button never
                // stack popups.
                if (filterPopWindow != null)
                {
                    filterPopWindow.dismissPopup();
                }
                filterPopWindow = new BoardFilterPopWindow(this, filterType, new FinishCallback()
                {
                    @Override
                    public void onFinish(Object object)
                    {
                        applyFilter((Integer)object);
                    }

                    // Applying a filter only changes how the adapter shows the list it already
                    // holds, plus the label; nothing is reloaded.
                    public void applyFilter(Integer type)
                    {
                        // Skips the update if the activity has already been destroyed by the time
                        // the popup reports a choice.
                        if (ActivityUtil.isActivityDestroyed((Context) IBroadActivity.this))
                        {
                            LogUtil.warn(TAG, "IBroadPopWindow -> filter return, activity destroyed");
                            return;
                        }
                        filterType = type;
                        adapter.setDisplayMode(filterType);
                        updateFilterText();
                    }
                });

                filterPopWindow.showPopup(filterButton);
                break;
            default:
                break;
        }
    }

    /**
     * Any filter value other than the three constants leaves the label unchanged.
     */
    private void updateFilterText(){
        if (filterType == FILTER_ALL)
        {
            filterText.setText(R.string.uc_common_filter);
        }
        else if (filterType == FILTER_TASK)
        {
            filterText.setText(R.string.uc_bbs_type_task);
        }
        else if (filterType == FILTER_BBS)
        {
            filterText.setText(R.string.uc_bbs_type_bbs);
        }
    }

    /**
     * Each call starts a new task, and params are passed through to doInBackground, which does not
     * use them.
     */
    private void loadData(int taskType, Object... params)
    {
        DataLoadTask task = new DataLoadTask(taskType);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        LogUtil.info(TAG, "onRefresh");
        loadData(1);
    }

    @Override
    public void onTouchingLetterChanged(String s)
    {
        if (s.length() > 0)
        {
            // A result of -1 is taken as no match and the list is not moved; otherwise the header
            // count is added back to turn the adapter index into a ListView position.
            int position = adapter.getPositionForSection(s.charAt(0));

            if (position != -1)
            {
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        else
        {
            // An empty letter scrolls to the very top.
            listView.setSelection(0);
        }
    }

    /**
     * Loads the full board list off the UI thread. taskType 0 serves the first load and broadcast
     * reloads, and 1 serves pull refresh; any other value yields a failing ReturnMessage(-1).
     */
    class DataLoadTask extends AsyncTask<Object, Integer, ReturnMessage>
    {
        private int taskType;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute()
        {
            // Paired with removeTask in onPostExecute and in onCancelled, so the task is removed
            // on both ways it can end.
            addTask(this);
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params)
        {
            ReturnMessage msg = null;
            switch (taskType)
            {
                case 0:
                case 1:
                    // Both types send the same request with the largest possible count, so every
                    // board comes back in one call.
                    msg = BBSManager.getInstance().getBBSPage(0L, 0L, Integer.MAX_VALUE);
                    break;
                default:
                    LogUtil.error(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    msg = new ReturnMessage(-1);
                    break;
            }

            return msg;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            removeTask(this);
            handleResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            removeTask(this);
            // A cancelled load still ends a running pull refresh, but without updating the
            // last-updated label.
            showRefreshState(false);
            super.onCancelled();
        }

        private void handleResult(ReturnMessage result)
        {
            // Returns before touching any view when adapter is null.
            if (adapter == null)
            {
                LogUtil.warn(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }

            // On failure an error is shown for the result's code and any running pull refresh is
            // ended, while the list already shown stays as it was.
            if (!result.isSuccess())
            {
                LogUtil.error(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
                ErrorHandler.showNetworkError(context, result.errorCode, null);
                showRefreshState(false);
                return;
            }

            switch (taskType)
            {
                case 0:
                case 1:
                    List<BBSBoardMsg> boardMsgList = (List<BBSBoardMsg>)result.body;

                    // 对索引关键词 进行修改
                    if(boardMsgList != null){
                        // Normalizes the index letter: null or empty becomes "#", and a single
                        // ASCII letter is upper-cased. Anything else becomes "#", because matches
                        // needs the whole string to be one letter; so "b" gives "B", while "bo"
                        // and "3" give "#". After this loop no firstPinyin is null, which
                        // BoardComparator relies on.
                        for(BBSBoardMsg msg : boardMsgList){
                            if(TextUtils.isEmpty(msg.firstPinyin)){
                                msg.firstPinyin = "#";
                            }else{
                                if(msg.firstPinyin.matches("[A-Za-z]")){
                                    msg.firstPinyin = msg.firstPinyin.toUpperCase();
                                }else{
                                    msg.firstPinyin = "#";
                                }
                            }
                        }
                        // 根据名称重新排序(名称拥有首字母A-Z，首字符为#的排在最后)
                        Collections.sort(boardMsgList, new BoardComparator());
                    }

                    // The list reaches the adapter already sorted; Collections.sort is stable, so
                    // boards with the same letter keep the order the server returned them in.
                    adapter.setDataSet(boardMsgList);
                    // The side index is hidden when the adapter has no rows to index.
                    sideBar.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    showRefreshState(true);
                    break;
                default:
                    break;
            }
        }

        private void showRefreshState(boolean loadSuccess)
        {
            // Acts only while a pull refresh is in progress, so loads started from onCreate or by
            // a broadcast never touch the header.
            if (pullListView.isRefreshing())
            {
                if (loadSuccess)
                {
                    // On success the header's last-updated label is set to the current time before
                    // the refresh is completed.
                    String label =
                        getString(R.string.pulltorefresh_last_update_time, TimeUtil.formatCurrentTime());
                    pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    pullListView.onRefreshComplete();
                }
                else
                {
                    pullListView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Orders boards by their normalized index letter and puts "#" after every letter; "B" against
     * "#" returns -1, and two "#" entries compare equal. Board names within one letter are not
     * compared.
     */
    public static class BoardComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByLetter((BBSBoardMsg)o1, (BBSBoardMsg)o2);
        }

        public int compareByLetter(BBSBoardMsg m1, BBSBoardMsg m2) {
            // 根据名称重新排序(名称拥有首字母A-Z，首字符为#的排在最后)
            if (m1.firstPinyin.equals("#") && m2.firstPinyin.equals("#")) {
                return 0;
            } else if (m2.firstPinyin.equals("#")) {
                return -1;
            } else if (m1.firstPinyin.equals("#")) {
                return 1;
            } else {
                // Both values are single upper-case letters at this point, so compareTo gives
                // alphabetical order.
                return m1.firstPinyin.compareTo(m2.firstPinyin);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // receiver is null only if registerReceivers never ran.
        if(receiver != null){
            BroadcastHelper.unregisterLocalReceiver(receiver);
        }
        super.onDestroy();
    }
}
