/*
 * Shows the archived tasks of one manifest in a swipeable list and lets the user restore, delete
 * or clear them. Each request goes through a TaskSdkManager DAO that returns a call id, and the
 * activity keeps the latest id of each kind so callbacks can pick out their own results. The first
 * page loads from initData. Later pages load when scrolling settles at the bottom, using the last
 * item's actionTime as the new end time. The loading flag makes loadArchives drop any list request
 * issued while another is in flight.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

/**
 * 任务归档列表
 */
public class TaskArchiveListActivity extends BaseActivity implements IntCallbacks.IntCountCallback,
        CategoryCallbacks.CategoryActionCallback,
        TaskCallbacks.TaskRenameCallback, TaskCallbacks.TaskNameCallback,
        SlideAndDragListView.OnListScrollListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener {
    private static final String TAG = "TaskArchiveListActivity";

    private SlideAndDragListView<TaskAction> listView;
    private TaskListAdapter2 adapter;
    protected RelativeLayout emptyListArea;
    protected TextView emptyListTitle;
    private TextView clearButton;
    private View loadingFooter;
    /**
     * Set by loadArchives and cleared only by the onTaskActionList call whose id matches
     * loadCallId, success or failure.
     */
    private boolean loading;

    private Manifest manifest;
    private Dialog cleanDialog;
    /**
     * From the intent. When true, rows cannot be swiped and the clear button stays hidden.
     */
    private boolean readOnly;
    /**
     * Latest request ids returned by the DAO calls. Each one is overwritten by the next request of
     * the same kind.
     */
    private int undoCallId;
    private int loadCallId;
    private int cleanCallId;
    private int deleteCallId;
    /**
     * Kept so onTaskActionList knows whether to replace the rows or append to them.
     */
    private int loadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_archive_list);
        // Views are built first because registerListeners and initData use the adapter and list.
        // Listeners are added before initData issues the first load, so its callback has a
        // receiver.
        initViews();
        registerListeners();
        initData();

        AppLog.info(TAG, "onCreate");
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.common_title_tv);
        title.setText(R.string.ts_task_archive_list_title);

        View backButton = findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reuses the title bar's complete button. The VISIBLE set here is recomputed by
        // refreshViews in initData, which hides it while the list is empty.
        clearButton = (TextView) findViewById(R.id.common_complete_btn);
        clearButton.setText(R.string.ts_common_clear);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleanDialog();
            }
        });
    }

    private void initViews() {
        initTitleBar();

        emptyListArea = (RelativeLayout) findViewById(R.id.ts_common_empty_list_area);
        emptyListTitle = (TextView) findViewById(R.id.ts_common_empty_list_title);

        listView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
        initSlideMenu();
        listView.setOnMenuItemClickListener(this);
        listView.setOnListScrollListener(this);
        listView.setOnSlideListener(this);

        // footer view
        loadingFooter = getLayoutInflater().inflate(R.layout.ts_list_bottom_loading, null);
        loadingFooter.setVisibility(View.GONE);
        listView.addFooterView(loadingFooter);
        adapter = new TaskListAdapter2(this);
        listView.setAdapter(adapter);
    }

    private void initSlideMenu() {
        // The same recoverItem instance is placed in both menus.
        com.yydcdut.sdlv.MenuItem recoverItem = new com.yydcdut.sdlv.MenuItem.Builder()
                .setDirection(-1)
                .setWidth(DensityUtil.dp2px(this, 80))
                .setBackground(getResources().getDrawable(R.color.ts_item_menu_common_bg))
                .setIcon(getResources().getDrawable(R.drawable.ts_task_recover_icon))
                .setText(getString(R.string.ts_common_recover))
                .setTextColor(-1).setTextSize(11)
                .build();

        com.yydcdut.sdlv.MenuItem deleteItem = new com.yydcdut.sdlv.MenuItem.Builder()
                .setWidth(DensityUtil.dp2px(this, 80))
                .setBackground(getResources().getDrawable(R.color.ts_item_menu_delete_bg))
                .setIcon(getResources().getDrawable(R.drawable.ts_common_delete_icon))
                .setText(getString(R.string.ts_common_delete)).setTextColor(-1).setTextSize(11)
                .setDirection(-1)
                .build();
        // Items are added in the order delete, recover. In compact mode onMenuItemClick maps
        // buttonPosition 0 to delete and 1 to unarchive.
        com.yydcdut.sdlv.Menu leftMenu = new com.yydcdut.sdlv.Menu(true, false, 1);
        leftMenu.addItem(deleteItem);
        leftMenu.addItem(recoverItem);

        com.yydcdut.sdlv.Menu rightMenu = new com.yydcdut.sdlv.Menu(true, false, 0);
        rightMenu.addItem(recoverItem);

        listView.setMenu(leftMenu, rightMenu);
    }

    private void initData() {
        // The intent must carry a Manifest under extra_manifest, because it is dereferenced at
        // once. Compact mode is on only when the current user is the manifest's manager.
        manifest = (Manifest) getIntent().getParcelableExtra("extra_manifest");
        adapter.setCompact(manifest.getManagerId() == UserSession.getInstance().getUserId());

        readOnly = getIntent().getBooleanExtra("extra_read_only", false);

        // Runs while the adapter is still empty, so the clear button starts hidden.
        refreshViews();
        // First load: an open time range and load type 0.
        loadArchives(0L, 0L, 0);
    }

    /**
     * 加载归档列表
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param type 加载类型：0 首次加载；1 重新加载；2 底部加载更多
     */
    private void loadArchives(long startTime, long endTime, int type) {
        if (loading) {
            AppLog.info(TAG, "data is already loading, cancel: startTime: %d, endTime: %d, loadType: %s", startTime, endTime, type);
            return;
        }

        // The new id replaces loadCallId, so only this request's reply is handled by
        // onTaskActionList.
        loadCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterWindow(manifest.uid, startTime, endTime, 20);
        loadType = type;
        loading = true;
    }

    private void registerListeners() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    private void refreshViews() {
        updateClearButton();
    }

    private void updateClearButton() {
        // All three must hold. For example, deleting the last row empties the adapter and hides
        // the button even for a manager.
        boolean visible = adapter.isCompact() && !readOnly && !adapter.isEmpty();
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int onMenuItemClick(View clickView, int position, int buttonPosition, int direction) {
        // The menu position counts header rows, so it is shifted to an adapter index. A null item
        // is logged and nothing is sent.
        int pos = position - listView.getHeaderViewsCount();
        TaskAction item = adapter.getAction(pos);
        if (item == null) {
            AppLog.error(TAG, "unexpected item null at position: %d", position);
            return 1;
        }

        // Only compact mode tells the two buttons apart. Otherwise every button unarchives.
        if (adapter.isCompact()) {
            if (buttonPosition == 1) {
                undoCallId = TaskSdkManager.getInstance().getTaskDao().unarchiveTask(item.uid);
            } else if (buttonPosition == 0) {
                deleteCallId = TaskSdkManager.getInstance().getTaskDao().deleteTask(item.uid);
            }
        } else {
            undoCallId = TaskSdkManager.getInstance().getTaskDao().unarchiveTask(item.uid);
        }

        return 1;
    }

    @Override
    public boolean canSlide(View v, View slideView, int position, int direction) {
        // Blocks every swipe in read-only mode, so the menus can never open.
        return !readOnly;
    }

    private void showCleanDialog() {
        // Closes any dialog that is still open, so two clean prompts never stack.
        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
        }

        cleanDialog = DialogHelper.showAlertWithButtonStyle(null,
                getString(R.string.ts_task_archive_clean_hint),
                getString(R.string.ts_common_clear),
                getString(R.string.ts_common_cancel),
                R.color.red,
                R.color.base_text_color_greyish,
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sends the request. The rows are cleared later in onActionName, when
                        // a successful result carrying this manifest's uid arrives.
                        cleanCallId = TaskSdkManager.getInstance().getSmartFilterDao().deleteSmartFilter(manifest.uid);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is AbsListView's idle state. The last visible position equal to getCount() - 1 means
        // the footer row is on screen.
        if (scrollState == 0) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 判断是否已经显示了'加载更多'
                if (loadingFooter.getVisibility() != View.VISIBLE) {
                    // getCount() - 1 is the last loaded task. For example, with 20 rows it is
                    // index 19, and its actionTime bounds the next page.
                    TaskAction lastItem = adapter.getAction(adapter.getCount() - 1);
                    if (lastItem == null) {
                        AppLog.warn(TAG, "unexpected lastItem null, count: %d", adapter.getCount());
                        return;
                    }
                    // Shown before the request and hidden by onTaskActionList. If loadArchives
                    // drops the call because a load is running, the footer stays until that
                    // running load's reply hides it.
                    loadingFooter.setVisibility(View.VISIBLE);
                    loadArchives(0L, lastItem.actionTime, 2);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the manager from calling back into this activity, and dismisses the dialog so it
        // does not outlive the activity's window.
        unregisterListeners();

        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
        }

        AppLog.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onTaskReopen(int callId, ReturnData<Task> retData) {

    }

    @Override
    public void onTaskActionList(int callId, ReturnData<List<TaskAction>> retData) {
        // Replies to any other request, including superseded loads, are ignored.
        if (callId != loadCallId) {
            return;
        }

        // Cleared before the success check, so after a failed page the footer is hidden and
        // scrolling to the bottom again can retry.
        loading = false;
        loadingFooter.setVisibility(View.GONE);

        if (!retData.isOk()) {
            AppLog.warn(TAG, "load archive list failed: %d", retData.getCode());
            return;
        }

        // Types 0 and 1 replace the rows and recompute the clear button and empty state. Type 2
        // only appends, because a loaded page was already non-empty.
        if (loadType == 0 || loadType == 1) {
            adapter.setActions(retData.getFirstData());
            refreshViews();
            showEmptyState(retData.getFirstData().isEmpty());
        } else if (loadType == 2) {
            adapter.addAll(retData.getFirstData());
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            emptyListArea.setVisibility(View.VISIBLE);
            emptyListTitle.setText(getString(R.string.ts_task_list_empty_archive));
        } else {
            emptyListArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> retData) {
    }

    @Override
    public void onTaskDelete(int callId, ReturnData<String> retData) {
        if (callId != deleteCallId) {
            return;
        }

        if (!retData.isOk()) {
            return;
        }

        String taskUid = retData.getFirstData();
        // Removes by the uid in the reply rather than by position, so rows that shift while the
        // request is pending don't matter. An unknown uid is only logged.
        TaskAction action = adapter.removeActionByUid(taskUid);
        if (action == null) {
            AppLog.warn(TAG, "onTaskDelete->not found item by taskUid: %s", taskUid);
        } else {
            refreshViews();
            showEmptyState(adapter.isEmpty());
        }
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> retData) {
        // Handles every count result whatever its call id. A successful count above zero reloads
        // from an open range with type 1, and zero or less does nothing.
        if (!retData.isOk()) {
            AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, retData.getCode());
            return;
        }

        if (retData.getFirstData() <= 0) {
            return;
        }

        loadArchives(0L, 0L, 1);
    }

    @Override
    public void onTaskUnarchive(int callId, ReturnData<Task> retData) {
        if (callId != undoCallId) {
            return;
        }

        if (!retData.isOk()) {
            return;
        }

        Task task = retData.getFirstData();
        // Same removal path as onTaskDelete, keyed by the returned task's uid.
        TaskAction action = adapter.removeActionByUid(task.uid);
        if (action == null) {
            AppLog.warn(TAG, "onTaskUndoArchive->not found item by taskUid: %s", task.uid);
        } else {
            refreshViews();
            showEmptyState(adapter.isEmpty());
        }
    }

    @Override
    public void onActionName(int callId, ReturnData<String> retData) {
        AppLog.info(TAG, "clean archive list,callId: %d, code: %d, data: %s", callId, retData.getCode(), retData.getFirstData());

        if (!retData.isOk()) {
            return;
        }

        // The reply counts only if its data equals this manifest's uid as text.
        if (!(String.valueOf(manifest.uid)).equals(retData.getFirstData())) {
            return;
        }

        // Clears every row, lets refreshViews hide the clear button, and always shows the empty
        // state.
        adapter.clear();
        refreshViews();

        showEmptyState(true);
    }

    @Override
    public void onSlideOpen(View parentView, View menuView, int position, int direction) {
    }

    @Override
    public void onSlideClose(View parentView, View menuView, int position, int direction) {
    }
}
