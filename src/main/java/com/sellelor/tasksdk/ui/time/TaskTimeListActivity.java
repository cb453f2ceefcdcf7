/*
 * Shows the tasks that fall between a start and end time passed in the launching intent, grouped
 * under category headers in the inherited adapter. Each page is requested through the smart-filter
 * DAO, and the result arrives in onCategoryTaskMap, which either replaces or appends adapter
 * content. The refreshing and loadingItem flags carry state between a request and its callback.
 * Write, archive and unarchive callbacks then patch single tasks in place. After most changes,
 * moveCategoryHeader rebuilds the flat item list so tasks stay sorted within each category.
 */
package com.sellelor.tasksdk.ui.time;

import com.sellelor.tasksdk.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTimeTaskComparator;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.BaseTaskListActivity;
import com.sellelor.tasksdk.util.SnackbarUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the manifest and category callback interfaces so that query results and change
 * notifications arrive on this activity; most handlers either patch the adapter directly or fall
 * back to refreshTaskList.
 */
public class TaskTimeListActivity extends BaseTaskListActivity
        implements MfCallbacks.MfStringCallback, MfCallbacks.MfLoadCallback, MfCallbacks.MfRelationCallback,
        CategoryCallbacks.CategoryTaskMapCallback {
    /**
     * Orders the tasks inside each category whenever moveCategoryHeader regroups the list.
     */
    private MFTimeTaskComparator taskComparator;
    /**
     * Start and end of the shown range, read from the intent extras, which default to 0. The
     * deadline check in onTaskWrite treats both bounds as inclusive.
     */
    private long startTime;
    private long endTime;
    /**
     * Set by refreshTaskList so that the next successful result clears the adapter instead of
     * appending. It is reset once that result or a failure arrives.
     */
    private boolean refreshing;
    /**
     * True from the moment a load-more query is sent until onCategoryTaskMap answers. It stops
     * repeated scroll events from sending the same page query twice.
     */
    private boolean loadingItem;
    private TextView timeRangeText;
    /**
     * The task most recently located by a write or undo-delete callback, looked up by uid in the
     * adapter.
     */
    private Task currentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sort order is set before super.onCreate runs.
        setSortOrder(1);
        super.onCreate(savedInstanceState);
        initViews();
        setupSwipeMenu();
    }

    private void initViews() {
        titleText.setText(R.string.ts_task_list_time_title);
        timeRangeText = (TextView) findViewById(R.id.tv_time);
        timeRangeText.setVisibility(View.VISIBLE);
        globalAddButton.setVisibility(View.GONE);
        // Both branches return true, so every toolbar item click is reported as handled and
        // nothing else happens here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.ts_tasklist_add_to_mf_title) {
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more, cancel-edit and sort items are hidden, which matches setCanSort(false) in
        // setupSwipeMenu.
        menu.findItem(R.id.ts_tasklist_more_icon).setVisible(false);
        menu.findItem(R.id.ts_tasklist_cancel_edit_btn).setVisible(false);
        menu.findItem(R.id.ts_tasklist_sort_icon).setVisible(false);
        return true;
    }

    private void setupSwipeMenu() {
        taskComparator = new MFTimeTaskComparator();
        // Range bounds come from intent extras, so the launching screen must supply them or the
        // range collapses to 0..0.
        startTime = getIntent().getLongExtra("extra_start_time", 0);
        endTime = getIntent().getLongExtra("extra_end_time", 0);
        String pattern = getString(R.string.ts_time_date_select_pattern);
        String startTimeText = DateTimeUtils2.formatDate(startTime, pattern);
        String endTimeText = DateTimeUtils2.formatDate(endTime, pattern);
        String timeRange = getString(R.string.ts_time_start_end_text, startTimeText, endTimeText);
        timeRangeText.setText(timeRange);
        // Sorting and item checkboxes are turned off before the first query is issued.
        setCanSort(false);
        adapter.setCheckable(false);
        // The first page is requested here without setting refreshing, so its result is appended
        // to the adapter. Only the last argument differs from a load-more call: it is null here,
        // while onLoadMore passes the uid of the last visible task.
        TaskSdkManager.getInstance().getSmartFilterDao()
                .insertSmartFilterFull(startTime, endTime, 20, 0L, 2, null);
    }

    @Override
    public void refreshTaskList() {
        // The flag is set before the query so that the matching onCategoryTaskMap call wipes the
        // old rows before adding the fresh ones.
        refreshing = true;
        TaskSdkManager.getInstance().getSmartFilterDao()
                .insertSmartFilterFull(startTime, endTime, 20, 0L, 2, null);
    }

    @Override
    public void onListItemClick(View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof Task) {
            Intent intent = new Intent(this, TaskContentActivity.class);
            intent.putExtra("extra_task_uid", ((Task) item).uid);
            startActivity(intent);
        }
    }

    @Override
    public void onCategoryTaskMap(int callId, ReturnData<Map<Category, List<Task>>> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        // The load-more guard and the footer are cleared even on failure, so a later scroll can
        // retry. A failed refresh also drops the refreshing flag, which means the next page result
        // appends rather than clears.
        loadingItem = false;
        hideLoadingFooter();
        if (!data.isOk()) {
            refreshing = false;
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }

        if (refreshing) {
            adapter.clear();
            refreshing = false;
        }
        // The data arrives as a map of category to tasks. It is then regrouped and sorted by
        // moveCategoryHeader, so appended pages merge into their existing categories.
        adapter.addCategoryTasks(data.getFirstData());
        moveCategoryHeader(0, 0);
    }

    @Override
    public boolean canDragFrom(int position) {
        return false;
    }

    @Override
    protected void onLoadMore(int position) {
        // Skips the request while an earlier page is still pending; onCategoryTaskMap clears the
        // flag.
        if (loadingItem) {
            return;
        }
        Object item = adapter.getItem(position);
        if (item instanceof Task) {
            Task task = (Task) item;
            // load the next page after the last shown task
            TaskSdkManager.getInstance().getSmartFilterDao()
                    .insertSmartFilterFull(startTime, endTime, 20, 0L, 2, task.uid);
            loadingItem = true;
        } else {
            // When the item at the given position is a category header rather than a task, there
            // is no uid to page from, so the footer is simply hidden.
            hideLoadingFooter();
        }
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> data) {
    }

    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> data) {
        super.onTaskWrite(callId, data);
        AppLog.info(logTag, "callId = %d, result = %s", callId, data);
        UpdateReturnValue returnValue = data.getFirstData();
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        // The task is found by uid among the rows already shown. If it is not on screen, the
        // change is ignored.
        currentTask = adapter.findTask(returnValue.uid);
        if (currentTask == null) {
            return;
        }

        // action codes of the changed task field
        switch (returnValue.action) {
            case 9:
                currentTask.isComplete = (boolean) returnValue.value;
                currentTask.completeUserId = UserSession.getInstance().getUserId();
                currentTask.completeTime = data.getTimestamp();
                adapter.notifyDataSetChanged();
                moveCategoryHeader(0, 0);
                // The undo snackbar appears only for the completion this screen started itself,
                // tracked by the inherited completeCallId. The task is copied into a final local
                // because currentTask can be replaced by later callbacks before undo is tapped.
                if (completeCallId == callId) {
                    final Task completedTask = currentTask;
                    SnackbarUtil.showCompleteSnackbar(this,
                            getString(R.string.ts_task_detail_complete_task_hint),
                            getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TaskSdkManager.getInstance().getTaskDao().reopenTask(completedTask.uid);
                                }
                            });
                }
                break;
            case 6:
                // This action code triggers a full reload instead of an in-place edit.
                refreshTaskList();
                break;
            case 3:
                currentTask.taskName = (String) returnValue.value;
                adapter.notifyDataSetChanged();
                break;
            case 8:
                currentTask.isStar = (boolean) returnValue.value;
                adapter.notifyDataSetChanged();
                break;
            case 5:
                currentTask.deadline = (long) returnValue.value;
                // The range check is inclusive at both ends. For example, with startTime 1000 and
                // endTime 2000, a new deadline of 2000 keeps the row and re-sorts it, while 2500
                // removes it.
                if (startTime <= currentTask.deadline && currentTask.deadline <= endTime) {
                    adapter.notifyDataSetChanged();
                    moveCategoryHeader(0, 0);
                }else {
                    removeTaskByUid(currentTask.uid);
                }
                break;
            case 65:
                currentTask.isExistAttach = (boolean) returnValue.value;
                adapter.notifyDataSetChanged();
                break;
            case 66:
                currentTask.isExistComment = (boolean) returnValue.value;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> data) {
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> data) {
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        // Only the completion state is copied from the restored task, and only when that task is
        // still shown.
        currentTask = adapter.findTask(data.getFirstData().uid);
        if (currentTask == null) {
            return;
        }
        currentTask.isComplete = data.getFirstData().isComplete;
        adapter.notifyDataSetChanged();
        moveCategoryHeader(0, 0);
    }

    private Task removeTaskByUid(String taskUid) {
        int pos = adapter.indexOfTask(taskUid);
        Task removed = null;
        if (pos != -1) {
            removed = (Task) adapter.getItem(pos);
            // drop the category header too when the task is the only one below it
            if (adapter.getItem(pos - 1) instanceof Category) {
                if ((adapter.getCount() - 1) != pos) {
                    if (adapter.getItem(pos + 1) instanceof Category) {
                        adapter.getItems().remove(pos - 1);
                    }
                }else {
                    adapter.getItems().remove(pos - 1);
                }
            }
            adapter.getItems().remove(removed);
            adapter.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void onTaskDetail(int callId, ReturnData<Task> data) {
    }

    @Override
    public void onTaskUnarchive(int callId, ReturnData<Task> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        // Handles only the unarchive started from the undo snackbar in onTaskArchive, whose call
        // id was stored in tempCallId.
        if (callId != tempCallId) {
            return;
        }
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        Task task = data.getFirstData();
        Category category = TaskUtil.createMfCategory(task);
        if (task == null) {
            return;
        }
        // The restored task is added under a category built from its own data, and the regroup
        // that follows places it in sorted order.
        adapter.addTask(category, task);
        moveCategoryHeader(0, 0);
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }

        final Task removed = removeTaskByUid(data.getFirstData());
        if (removed == null) {
            return;
        }

        // The undo snackbar is shown only for the archive request matching the inherited
        // pendingCallId; other archives just remove the row silently.
        if (callId == pendingCallId) {
            SnackbarUtil.showDeleteSnackbar(this, getString(R.string.ts_task_detail_delete_a_task_hint),
                    getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The call id is kept so that onTaskUnarchive can recognise the restored
                            // task and add it back.
                            tempCallId = TaskSdkManager.getInstance().getTaskDao().unarchiveTask(removed.uid);
                        }
                    });
        }
    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> data) {
    }

    @Override
    public void onMfLoad(int callId, ReturnData<Manifest> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        // Only the title of a matching header that is already shown is updated. Unknown manifests
        // are ignored.
        Category category = adapter.findCategory(data.getFirstData().uid);
        if (category == null) {
            return;
        }
        category.catTitle = data.getFirstData().mfName;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragViewMoving(int position, int y) {

    }

    @Override
    protected void moveCategoryHeader(int srcPosition, int destPosition) {
        if (adapter.getItems().isEmpty()) {
            return;
        }

        Map<Category, List<Task>> tempItems = new HashMap<>();
        List<Task> tasks = null;
        // Walks the flat list, where each Category starts a new group and every following Task
        // belongs to the most recent header. A header with no tasks keeps an empty list.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object item = adapter.getItems().get(i);
            if (item instanceof Category) {
                Category category = (Category) item;
                tasks = new ArrayList<>(3);
                tempItems.put(category, tasks);
            }else {
                tasks.add((Task) adapter.getItems().get(i));
            }
        }

        // Sorting happens per category, so tasks never move across headers here.
        for (Category category: tempItems.keySet()) {
            Collections.sort(tempItems.get(category), taskComparator);
        }

        // The adapter is cleared and refilled from the map, so any earlier item positions are no
        // longer valid after this call.
        adapter.clear();
        adapter.addCategoryTasks(tempItems);
    }

    @Override
    public Manifest getCurrentManifest() {
        return null;
    }

    @Override
    public boolean canDragTo(int srcPosition, int dropPosition, int categoryPostion) {
        return false;
    }

    @Override
    public void onDragViewEnd(int finalPosition, int y) {
    }

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        // A successful relation add, like the other manifest callbacks below, reloads the whole
        // range rather than patching single rows.
        refreshTaskList();
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        refreshTaskList();
    }

    @Override
    public void onMfStringLoad(int callId, ReturnData<String> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        refreshTaskList();
    }

    @Override
    public void onDragViewStart(int beginPosition) {

    }

    @Override
    public void onDragViewPrepared() {
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> data) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
        if (!data.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        refreshTaskList();
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> data) {
        // The base class handles the copy first. This screen reloads only when the returned action
        // is 1; other actions leave the list unchanged.
        super.onTaskCopy(callId, data);
        if (!data.isOk()) {
            return;
        }
        CopyOperateReturnValue returnValue = data.getFirstData();
        if (returnValue.action == 1) {
            refreshTaskList();
        }
    }
}
