/*
 * Shows a task's calendar events in two lists, upcoming (not started) events and ended history
 * events, both fetched asynchronously through the task SDK's update DAO. Each query returns a call
 * id that is stored in a field, and onCommonResult routes a result by comparing its id against
 * notStartCallId and historyCallId, so only the latest call of each kind is handled. The upcoming
 * list shows at most five events until the fold bar expands it. History arrives in pages of
 * pageSize and is extended by loading events before the last one shown, with duplicates dropped.
 * Opening an event's detail sets resumeRefresh so both queries rerun on return, while adding an
 * event reloads only the upcoming list.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CommonCallbacks;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.LoadMoreBar;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskCalendarListActivity extends BaseActivity implements View.OnClickListener, CommonCallbacks.CommonCallback, SlideAndDragListView.OnListItemClickListener {
    private static final String TAG = TaskCalendarListActivity.class.getSimpleName();
    private FloatingActionButton addButton;
    private ScrollView detailScrollView;
    private RelativeLayout emptyArea;
    private TextView notStartLabel;
    private SlideAndDragListView notStartList;
    private EventAdapter notStartAdapter;
    /**
     * Holds every upcoming event from the latest result. The adapter may be given a subList view
     * of its first five entries rather than a separate list.
     */
    private List<EventBean> notStartEvents = new ArrayList<EventBean>(0);
    private TextView historyLabel;
    private SlideAndDragListView historyList;
    private EventAdapter historyAdapter;
    private LoadMoreBar historyLoadMoreBar;
    private LoadMoreBar foldBar;
    private PopupWindow loadingPopup;
    /**
     * Id of the most recent upcoming query. A result carrying any other id is not treated as an
     * upcoming result.
     */
    private int notStartCallId;
    /**
     * Id of the most recent history query, whether it is the first page or a later one.
     */
    private int historyCallId;
    private Task task;
    private long[] memberIds;
    private boolean readOnly;
    /**
     * Set when an event detail is opened and cleared by the next onResume, which then reruns both
     * queries.
     */
    private boolean resumeRefresh;
    /**
     * Total reported by the query as its second data item, so it can exceed the number of events
     * actually listed.
     */
    private int notStartCount;
    private int historyCount;
    private int pageSize;
    /**
     * Number of history pages loaded, reset to 1 by a fresh load. It sets the load-more bar's
     * bottom margin in steps of 10dp.
     */
    private int historyPage;
    /**
     * 0 makes the next history result replace the list and update the count label, and 2 makes it
     * append as an older page.
     */
    private int historyLoadType;
    /**
     * Unix seconds captured at each full query. Paging through history reuses it, so the split
     * between the two lists stays fixed until the next full query.
     */
    private long queryTime;
    /**
     * Only ever set to 0 here, so every upcoming result refreshes the count label.
     */
    private int notStartQueryIndex;
    /**
     * True while the upcoming list shows all events instead of the first five.
     */
    private boolean expanded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_calendar_list);

        // Views come first because initData uses addButton and the lists. The listener is
        // registered before initData issues its queries so their callbacks reach this activity.
        initViews();
        registerEventListener();
        initData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        TextView title = (TextView) findViewById(R.id.ts_common_title_tv);
        title.setText(R.string.ts_task_cal_list_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        initToolbar();
        detailScrollView = (ScrollView) findViewById(R.id.ts_task_detail_scrollView);
        notStartList = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
        emptyArea = (RelativeLayout) findViewById(R.id.ts_common_empty_list_area);
        historyList = (SlideAndDragListView) findViewById(R.id.ts_calendar_history_list);
        notStartLabel = (TextView) findViewById(R.id.ts_calendar_notstart_label);
        historyLabel = (TextView) findViewById(R.id.ts_calendar_ended_label);
        addButton = (FloatingActionButton) findViewById(R.id.ts_common_global_add_btn);
        historyList.setCanWrapContent(true);
        notStartList.setCanWrapContent(true);
        Menu menu = new Menu(true, false, 0);
        notStartList.setMenu(menu);
        historyList.setMenu(menu);
        // Footers are attached here, before initData sets the adapters on the lists.
        initFooters();

        notStartList.setOnListItemClickListener(this);
        addButton.setOnClickListener(this);
        historyLabel.setOnClickListener(this);
        initHistoryClickListener();
    }

    private void initFooters() {
        foldBar = new LoadMoreBar(this);
        foldBar.setTitle(getString(R.string.ts_task_cal_open_btn_title));
        foldBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotStartList();
            }
        });
        // Hidden until updateNotStartList finds more than five upcoming events.
        foldBar.setVisibility(View.GONE);
        notStartList.addFooterView(foldBar);

        historyLoadMoreBar = new LoadMoreBar(this);
        historyLoadMoreBar.setTitle(getString(R.string.ts_common_load_more_label));
        historyLoadMoreBar.setTitleColor(0xff888888);
        historyLoadMoreBar.setTitleSize(getResources().getDimension(R.dimen.SmallTextSize));
        historyLoadMoreBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        historyLoadMoreBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreHistory();
            }
        });
        // Stays hidden until a history result returns a full page.
        historyLoadMoreBar.setVisibility(View.GONE);
        historyList.addFooterView(historyLoadMoreBar);
    }

    /**
     * 展开/折叠未开始的日历事件列表
     */
    private void toggleNotStartList() {
        if (expanded) {
            expanded = false;
            // Collapsing goes through updateNotStartList, which shows the first five again and
            // restores the "open" title.
            updateNotStartList();
        } else {
            expanded = true;
            showAllNotStartEvents();
        }
    }

    private void initHistoryClickListener() {
        historyList.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View v, int position) {
                // The position counts header views, so they are subtracted to index the adapter. A
                // null event, such as a tap outside the adapter's range, only logs a warning.
                EventBean event = historyAdapter.getEvent(position - historyList.getHeaderViewsCount());
                if (event != null) {
                    openEventDetail(event);
                } else {
                    AppLog.warn(TAG, "not found event item at position: %d, headerCount: %d", position, historyList.getHeaderViewsCount());
                }
            }
        });
    }

    /**
     * 注册事件监听器
     */
    private void registerEventListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    /**
     * 取消注册事件监听器
     */
    private void unregisterEventListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    private void initData() {
        // The launching intent must supply extra_task, since queryCalendarEvents reads task.uid
        // straight away.
        task = (Task) getIntent().getParcelableExtra("extra_task");
        memberIds = getIntent().getLongArrayExtra("extra_member_ids");
        readOnly = getIntent().getBooleanExtra("extra_read_only", false);
        updateAddButton(readOnly);
        // A history result holding at least this many events is taken as a sign that older ones
        // may remain.
        pageSize = 10;
        notStartAdapter = new EventAdapter(this, R.layout.ts_cal_event_item);
        historyAdapter = new EventAdapter(this, R.layout.ts_cal_event_item);
        notStartList.setAdapter(notStartAdapter);
        historyList.setAdapter(historyAdapter);

        queryCalendarEvents();

        // Deferred with post so the progress popup is anchored to notStartList once the view is
        // attached. The first result to arrive dismisses it.
        detailScrollView.post(new Runnable() {
            @Override
            public void run() {
                loadingPopup = DialogHelper.showProgressPopup(TaskCalendarListActivity.this, notStartList, getString(R.string.ts_common_loading));
            }
        });
    }

    /**
     * 查询日历列表
     */
    private void queryCalendarEvents() {
        // Reset so the coming results update both count labels and replace the history list rather
        // than append to it.
        notStartQueryIndex = 0;
        historyLoadType = 0;
        queryTime = DateTimeUtils2.currentUnixSeconds();
        notStartCallId = TaskSdkManager.getInstance().getTaskUpdateDao().loadTaskEvents(
                task.uid, queryTime, 0, 200, 0L, true, false, 0L, false);
        // Both queries share the same queryTime, which later bounds history paging too.
        historyCallId = TaskSdkManager.getInstance().getTaskUpdateDao().loadTaskEvents(
                task.uid, 0L, queryTime, pageSize, 0, false, true, queryTime, true);
    }

    /**
     * 根据操作权限，隐藏或显示添加按钮
     *
     * @param readOnly `true`表示只读，`false`表示可编辑
     */
    private void updateAddButton(boolean readOnly) {
        addButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_common_global_add_btn) {
            // A rapid second tap is dropped so the add screen does not open twice.
            if (ViewHelper.isRapidClick(1000)) {
                return;
            }
            // Request code 272 is matched again in onActivityResult.
            UCExtAPI.instance().addCalendarEvent(this, task, memberIds, 272);
        }
    }

    @Override
    public void onListItemClick(View v, int position) {
        EventBean event = notStartAdapter.getEvent(position - notStartList.getHeaderViewsCount());
        if (event != null) {
            openEventDetail(event);
        } else {
            AppLog.warn(TAG, "not found event item at position: %d, headerCount: %d", position, notStartList.getHeaderViewsCount());
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared after the requery, so only the first resume after opening a detail
        // reloads the lists.
        if (resumeRefresh) {
            queryCalendarEvents();
            resumeRefresh = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        // Removing the listener stops the SDK from delivering results to a destroyed activity.
        // Dismissing the popup avoids leaking its window.
        unregisterEventListener();
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 272) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful add, only the upcoming list is reloaded from the current
                // time. queryTime and the history list are left as they were.
                notStartCallId = TaskSdkManager.getInstance().getTaskUpdateDao().loadTaskEvents(
                        task.uid, DateTimeUtils2.currentUnixSeconds(), 0, 200, 0L, true, false, 0L, false);
            } else {
                AppLog.info(TAG, "user cancel the calendar add opertion, resultCode: %d", resultCode);
            }
        }
    }

    @Override
    public void onCommonResult(int callId, ReturnData result) {
        // Dismissed on whichever result arrives first, upcoming or history.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        if (callId == notStartCallId) {
            handleNotStartResult(result);
        } else if (callId == historyCallId) {
            handleHistoryResult(result);
        } else {
            // Reached for results of superseded calls, such as an older history page after a full
            // requery.
            AppLog.warn(TAG, "unknown calendar query callId: %d", callId);
        }
    }

    private void handleNotStartResult(ReturnData result) {
        // On failure the previously shown upcoming events stay in place.
        if (!result.isOk()) {
            AppLog.error(TAG, "query calendar event failed, callId: %d, code: %d", notStartCallId, result.getCode());
            return;
        }
        notStartEvents.clear();
        // The first data item is the event list. notStartEvents is refilled in place because the
        // adapter may hold a view of it.
        notStartEvents.addAll((List<EventBean>) result.getFirstData());
        if (notStartQueryIndex == 0) {
            notStartCount = (Integer) result.getData(1);
            notStartLabel.setText(getString(R.string.ts_task_cal_notstart_label) + " (" + notStartCount + ")");
        }

        // New results always come back collapsed, because updateNotStartList resets expanded.
        updateNotStartList();
        updateEmptyState();
        AppLog.info(TAG, "load not start item count: %d", notStartEvents.size());
    }

    /**
     * 显示所有未开始事件列表
     */
    private void showAllNotStartEvents() {
        // Expanding hands the adapter the whole list. For example, with eight events all eight
        // show and the bar switches to its fold title.
        notStartAdapter.setEvents(notStartEvents);
        foldBar.setTitle(getString(R.string.ts_task_cal_fold_btn_title));
        AppLog.info(TAG, "show all no-start event list.count: %d", notStartEvents.size());
    }

    /**
     * 更新显示的未开始事件列表
     */
    private void updateNotStartList() {
        List<EventBean> events;
        // Resetting here also covers new results that arrive while the list is expanded.
        expanded = false;
        // With five or fewer events the fold bar is removed entirely. With eight, only indexes 0
        // to 4 are shown and the bar offers to open the rest.
        if (notStartEvents.size() <= 5) {
            events = notStartEvents;
            notStartList.removeFooterView(foldBar);
        } else {
            events = notStartEvents.subList(0, 5);
            foldBar.setVisibility(View.VISIBLE);
            foldBar.setTitle(getString(R.string.ts_task_cal_open_btn_title));
            // foldBar is the only footer on this list, so a count of zero means it was removed
            // earlier and must be added back.
            if (notStartList.getFooterViewsCount() <= 0) {
                notStartList.addFooterView(foldBar);
            }
        }
        notStartAdapter.setEvents(events);
    }

    private void loadMoreHistory() {
        // Disabled until a history result re-enables it, so one tap issues one request.
        historyLoadMoreBar.setClickable(false);
        historyLoadMoreBar.setTitle(getString(R.string.ts_common_loading));
        // Pages backwards from the last shown history event.
        loadHistoryBefore(historyAdapter.getCount() - 1);
    }

    private void handleHistoryResult(ReturnData result) {
        if (!result.isOk()) {
            AppLog.error(TAG, "query history event failed, callId: %d, code: %d", historyCallId, result.getCode());
            // On failure the bar is re-enabled with its normal title so the user can retry.
            historyLoadMoreBar.setClickable(true);
            historyLoadMoreBar.setTitle(getString(R.string.ts_common_load_more_label));
            return;
        }
        List<EventBean> historyEvents = (List<EventBean>) result.getFirstData();
        // Counted before duplicates are removed. For example, 10 fetched with 3 duplicates appends
        // 7, yet the bar stays because 10 is at least pageSize.
        int fetchedCount = historyEvents.size();
        // 0：首次加载/刷新，其他：追加更早的事件
        if (historyLoadType == 0) {
            historyPage = 1;
            historyAdapter.setEvents(historyEvents);
            historyCount = (Integer) result.getData(1);
            historyLabel.setText(getString(R.string.ts_task_cal_history_label) + " (" + historyCount + ")");
        } else {
            historyPage++;
            historyEvents = removeDuplicateEvents(historyEvents);
            historyAdapter.addAll(historyEvents);
        }
        if (fetchedCount >= pageSize) {
            historyLoadMoreBar.setVisibility(View.VISIBLE);
            historyLoadMoreBar.setClickable(true);
            historyLoadMoreBar.setTitle(getString(R.string.ts_common_load_more_label));
            // The margin grows with the page count, for example 30dp after three pages.
            historyLoadMoreBar.setMargin(0, 0, 0, DensityUtil.dipToPx(this, historyPage * 10));
        } else {
            historyLoadMoreBar.setMargin(0, 0, 0, 0);
            historyLoadMoreBar.setVisibility(View.GONE);
        }
        updateEmptyState();
        AppLog.info(TAG, "load history event item count: %d, historyLoadType: %d", historyEvents.size(), historyLoadType);
    }

    /**
     * 更新列表的空状态
     */
    private void updateEmptyState() {
        // Uses adapter counts, so a collapsed upcoming list counts only its visible events. The
        // empty area shows only when both adapters are empty.
        if (notStartAdapter.getCount() == 0 && historyAdapter.getCount() == 0) {
            emptyArea.setVisibility(View.VISIBLE);
            detailScrollView.setVisibility(View.GONE);
        } else {
            emptyArea.setVisibility(View.GONE);
            detailScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 去除已在未开始或历史列表中显示的重复事件
     */
    private List<EventBean> removeDuplicateEvents(List<EventBean> historyEvents) {
        // Duplicates are removed in place through the iterator, so the list from the result is
        // itself changed and must support removal.
        if (CollectionUtils.isEmpty(historyEvents)) {
            return historyEvents;
        }
        Iterator<EventBean> iterator = historyEvents.iterator();
        while (iterator.hasNext()) {
            EventBean bean = iterator.next();
            // An event already shown in either list is dropped, checking upcoming first and then
            // history.
            if (notStartAdapter.indexOfEvent(bean) >= 0) {
                iterator.remove();
            } else if (historyAdapter.indexOfEvent(bean) >= 0) {
                iterator.remove();
            }
        }
        return historyEvents;
    }

    /**
     * 获取历史已结束的事件列表
     *
     * @param position 加载此位置前面的事件
     */
    private void loadHistoryBefore(int position) {
        EventBean event = historyAdapter.getEvent(position);
        // Null here means the history adapter has nothing at that position, so no request is sent.
        if (event == null) {
            AppLog.warn(TAG, "not found history events at position: %d", position);
            return;
        }
        // Type 2 makes handleHistoryResult append the page instead of replacing the list.
        historyLoadType = 2;
        // The last shown event's start time and id act as the cursor for the older page, and
        // queryTime keeps the same upper bound.
        historyCallId = TaskSdkManager.getInstance().getTaskUpdateDao().loadTaskEvents(
                task.uid, 0L, event.startTime, pageSize, event.eventId, false, false, queryTime, false);
    }

    /**
     * 显示非参与者提示对话框
     */
    private void showNotAttendeeDialog() {
        DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_task_cal_not_attendee_msg), getString(R.string.ts_common_got_it),
                null, R.color.ts_color_accent, 0, this, null, null, false);
    }

    /**
     * 打开日历事件的详情页面
     */
    private void openEventDetail(EventBean event) {
        // Non-attendees get only the notice dialog, and resumeRefresh stays unchanged, so no
        // requery follows.
        if (!event.isAttendee(UserSession.getInstance().getUserId())) {
            showNotAttendeeDialog();
            AppLog.info(TAG, "user not attendee for event: %s", event);
            return;
        }

        // Set before launching so that returning from the detail screen reruns both queries in
        // onResume.
        resumeRefresh = true;
        UCExtAPI.instance().showCalendarDetail(this, event.eventId, event.startTime);
    }
}
