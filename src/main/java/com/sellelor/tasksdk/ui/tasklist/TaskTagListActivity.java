/*
 * Shows the tasks whose names carry one tag, gathered across manifests, and keeps that list
 * current by patching the adapter's item list in place from SDK callbacks instead of reloading it.
 * Query and sync results fill the list, with a category header row placed after the open tasks;
 * completed tasks may follow that header. Write, create, undo, manifest and relation callbacks
 * find rows by uid or manifest id, then update, insert, re-sort or remove them. Dragging a row
 * either reorders it by computing a new orderNum from its neighbours or, when dropped on the move
 * zone, opens a manifest picker whose result moves the task. The flags loading, pendingReload and
 * hasMoreData, together with categoryHeader, link the header taps, load-more events and sync
 * results.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.util.SnackbarUtil;
import com.sellelor.tasksdk.util.TagUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务标签列表界面
 */
public class TaskTagListActivity extends BaseTaskListActivity implements MfCallbacks.MfStringCallback, MfCallbacks.MfRelationCallback, CategoryCallbacks.CategoryMapCallback {
    //显示标签名称
    private String tagName;
    /**
     * Set by onLoadMore and cleared by refreshTaskList while hasMoreData is true.
     * onCategoryMapSync reads it to choose between hiding the loading footer and changing the
     * header title.
     */
    private boolean pendingReload;
    /**
     * Set by a header tap or by onLoadMore, and cleared in every branch of onCategoryMapSync.
     * While it is true, header taps do nothing.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and setupSwipeMenu use the inherited globalAddButton, titleText and adapter,
        // so they run after super.onCreate.
        initViews();
        setupSwipeMenu();
    }

    private void initViews() {
        // The add button starts hidden here; onDragViewEnd shows it again only when
        // addButtonEnabled is set.
        globalAddButton.setVisibility(View.GONE);
    }

    private void setupSwipeMenu() {
        // The tag from the "tag" extra sets the title and is the filter for every containsTag
        // check that decides whether a task belongs in this list.
        tagName = getIntent().getStringExtra("tag");
        titleText.setText(tagName);
        // The tasks of a tag come from every manifest, so rows use item mode 2, whose subtitle
        // names the task's manifest.
        adapter.itemMode = 2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false tells Android not to show an options menu for this screen.
        return false;
    }

    @Override
    public void onListItemClick(View v, int position) {
        Object itemObject = adapter.getItem(position);

        // The only Category row is the header. When completed tasks are showing (hasMoreData), a
        // tap collapses them; otherwise it marks loading.
        if (itemObject instanceof Category) {
            if (!loading) {
                if (hasMoreData) {
                    setLoadMoreEnabled(false);
                    // Example: with items [T1, T2, header, C1, C2] the index is 2, subList(3, 5)
                    // is cleared, and the list becomes [T1, T2, header].
                    int index = adapter.getItems().indexOf(categoryHeader);
                    if (index != -1) {
                        // The rows after the header are cut from the adapter's own list, which
                        // the drag listener holds too, so both keep working on the same list.
                        List<Object> dataList = adapter.getItems();
                        dataList.subList(index + 1, dataList.size()).clear();
                        categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_msg);
                        hasMoreData = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    loading = true;
                }
            }
        } else if (itemObject instanceof Task) {
            if (editMode) {
                // In edit mode a tap toggles the row's checkbox instead of opening the task.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.ts_task_item_complete_box);
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                Intent intent = new Intent(TaskTagListActivity.this, TaskContentActivity.class);
                Task task = (Task) itemObject;
                intent.putExtra("extra_task_uid", task.uid);
                // Tasks marked isOnlyMe open their detail screen with the attention edit setting
                // off and the only-me setting on.
                if (task.isOnlyMe) {
                    intent.putExtra("task_attention_edit_config", false);
                    intent.putExtra("task_attention_only_me_config", true);
                }
                TaskTagListActivity.this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onLoadMore(int position) {
        // Load-more only sets flags when the row at the given position is a task; any other row
        // just hides the footer.
        Object object = adapter.getItem(position);
        if (object instanceof Task) {
            Task lastTask = (Task) object;
            loading = true;
            pendingReload = true;
        } else {
            hideLoadingFooter();
        }
    }

    @Override
    public void onCategoryMapQuery(int callId, ReturnData<Map<Category, List<Task>>> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        adapter.clear();
        if (result.isOk()) {
            adapter.addCategoryTasks(result.getFirstData());
            // A new header is built on each query and added after the tasks, so
            // indexOf(categoryHeader) in clicks and drags marks the boundary between open tasks
            // and what follows.
            categoryHeader = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg), (byte) 4, true);
            adapter.addItem(categoryHeader);
        } else if (result.getCode() == 604) {
            ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
            categoryHeader = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg), (byte) 4, true);
            adapter.addItem(categoryHeader);
        } else {
            ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onCategoryMapSync(int callId, ReturnData<Map<Category, List<Task>>> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // loading is cleared before the result is checked, so a failed sync also lets the header
        // be tapped again.
        loading = false;
        if (result.isOk()) {
            setLoadMoreEnabled(true);
            hasMoreData = true;
            // A sync that load-more started (pendingReload) only hides the footer. A sync started
            // any other way switches the header to its hide text, so that the next tap collapses
            // the rows.
            if (pendingReload) {
                hideLoadingFooter();
            } else {
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
                adapter.notifyDataSetChanged();
            }
            // Completed tasks are added after the header's state changes, and hasMoreData is now
            // true, so a later header tap removes them again.
            adapter.addCategoryTasks(result.getFirstData());
        } else if (result.getCode() == 604) {
            ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_complete_error));
            hideLoadingFooter();
        } else {
            ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
            hideLoadingFooter();
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> result) {
        // The base class handles the write first; this override then only adjusts the rows that a
        // tag-filtered list must change.
        super.onTaskWrite(callId, result);
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);

        final UpdateReturnValue ret = result.getFirstData();
        // A failed write may come without data.
        if (ret == null) {
            return;
        }
        final Task task;
        // Each case updates the field its action carries, and ret.value must have that field's
        // type: String for 3 and 4, Long for 5, Boolean for 8 and 9. Any other type makes the cast
        // throw ClassCastException.
        switch (ret.action) {
            case 3:
                if (result.isOk()) {
                    task = adapter.findTask(ret.uid);
                    if (task != null) {
                        task.taskName = (String) ret.value;
                        // A rename that drops the tag takes the task out of this list, while the
                        // view is still refreshed.
                        if (!TagUtil.containsTag(task.taskName, tagName)) {
                            adapter.getItems().remove(task);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                if (result.isOk()) {
                    task = adapter.findTask(ret.uid);
                    if (task != null) {
                        task.taskDesc = (String) ret.value;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 5:
                if (result.isOk()) {
                    task = adapter.findTask(ret.uid);
                    if (task != null) {
                        task.deadline = (Long) ret.value;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 6:
                break;
            case 8:
                if (result.isOk()) {
                    Task starTask = adapter.findTask(ret.uid);
                    if (starTask != null) {
                        starTask.isStar = (Boolean) ret.value;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 9:
                if (result.isOk()) {
                    // When the completed section is open, the completed task stays and is
                    // re-sorted. This only happens if the list is non-empty.
                    setLoadMoreEnabled(true);
                    Task completedTask = adapter.findTask(ret.uid);
                    if (completedTask != null) {
                        completedTask.isComplete = (Boolean) ret.value;
                        completedTask.completeUserId = UserSession.getInstance().getUserId();
                        completedTask.completeTime = result.getTimestamp();
                        if (hasMoreData) {
                            if (!adapter.getItems().isEmpty()) {
                                sortTasks(3);
                            }
                            // 若没有更多数据，直接从列表删除
                        } else if (adapter.getItems().remove(completedTask)) {
                            adapter.notifyDataSetChanged();
                        }

                        // The undo snackbar appears only for the completion whose call id this
                        // screen recorded; its action reopens the same task by uid.
                        if (completeCallId == callId) {
                            SnackbarUtil.showCompleteSnackbar(this,
                                    getString(R.string.ts_task_detail_complete_task_hint),
                                    getString(R.string.ts_common_action_undo_title),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaskSdkManager.getInstance().getTaskDao().reopenTask(completedTask.uid);
                                        }
                                    });
                        }
                    }
                } else {
                    // A failed completion shows a toast and leaves the rows unchanged.
                    ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {
        if (!result.isOk()) {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
            return;
        }

        final Task saved = result.getFirstData();
        // A restored task without the tag is ignored, so the list keeps only tagged tasks.
        if (!TagUtil.containsTag(saved.taskName, tagName)) {
            return;
        }

        // A task already present by uid is replaced in place; otherwise it is put at the top and
        // sortTasks(3) moves it to its place.
        int index = adapter.indexOfTask(saved.uid);
        if (index >= 0) {
            // 更新任务
            adapter.getItems().set(index, saved);
        } else {
            // 添加任务
            adapter.getItems().add(0, saved);
        }
        setLoadMoreEnabled(true);
        sortTasks(3);
        adapter.notifyDataSetChanged();

        // As with completion, the snackbar appears only for this screen's own uncomplete call, and
        // its undo action completes the task again.
        if (uncompleteCallId == callId) {
            SnackbarUtil.showUndoCompleteSnackbar(TaskTagListActivity.this,
                    getString(R.string.ts_task_list_uncomplete_task_hint),
                    getString(R.string.ts_common_action_undo_title),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskSdkManager.getInstance().getTaskDao().completeTask(saved.uid);
                        }
                    });
        }
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // A created task enters the list only if its name contains the tag. It is inserted at
        // index 0 and then placed by sortTasks(3).
        if (result.isOk() && TagUtil.containsTag(result.getFirstData().taskName, tagName)) {
            adapter.getItems().add(0, result.getFirstData());
            sortTasks(3);
            adapter.notifyDataSetChanged();
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }


    @Override
    public void onMfStringLoad(int callId, ReturnData<String> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOk()) {
            boolean modified = false;
            // Iterator.remove lets the loop delete rows while it walks the list without a
            // ConcurrentModificationException.
            Iterator<Object> iter = adapter.getItems().iterator();
            while (iter.hasNext()) {
                Object itemObj = iter.next();
                if (itemObj instanceof Task) {
                    Task task = (Task) itemObj;
                    if (task.mfId.equals(result.getFirstData())) {
                        iter.remove();
                        modified = true;
                    }
                }
            }

            if (modified) {
                adapter.notifyDataSetChanged();
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }


    /**
     * Position where the drag began. onActivityResult uses it later to find the task to move, so
     * it must still point at that task when the picker returns.
     */
    int dragFromPosition;
    /**
     * True from onDragViewPrepared until onDragViewEnd; canDragTo only accepts the move zone as a
     * target while it is set.
     */
    boolean dragging;

    @Override
    public void onDragViewStart(int beginPosition) {
        AppLog.debug(logTag, "onDragViewStart: %d", beginPosition);
        adapter.setHighlightedPosition(beginPosition);

        dragFromPosition = beginPosition;
    }

    @Override
    public void onDragViewPrepared() {
        dragging = true;
        // While a row is being dragged, the move zone replaces the add button and load-more is
        // turned off so the list does not grow.
        globalAddButton.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);
        setLoadMoreEnabled(false);
    }

    @Override
    public void onDragViewMoving(int position, int y) {
        AppLog.debug(logTag, "onDragViewMoving: %d", position);
        adapter.setHighlightedPosition(position);
    }

    @Override
    public void onDragViewEnd(int position, int y) {
        AppLog.debug(logTag, "onDragViewEnd: %d", position);
        adapter.setHighlightedPosition(-1);

        dragging = false;
        setLoadMoreEnabled(true);

        adapter.setHighlightedPosition(-1);
        // The add button comes back only when addButtonEnabled allows it, even though initViews
        // hid it.
        if (addButtonEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }
        moveLayout.setVisibility(View.GONE);
        moveLayout.setBackgroundResource(R.mipmap.ts_task_move_bg_normal);
        // 拖到移动区域时选择目标清单，否则调整排序
        if (DensityUtil.pxToDp(this, Math.abs(moveLayout.getTop() - y)) < 40) {
            Intent intent = new Intent(TaskTagListActivity.this, MFSelectActivity.class);
            intent.putExtra("extra_select_support_create", true);
            intent.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
            startActivityForResult(intent, 0);
        } else if (dragFromPosition != position) {
            // The task read for sorting is the row now at the drop position, and the cast requires
            // that row to be a Task.
            Task fromTask = (Task) adapter.getItem(position);
            long oldOrderNum = fromTask.orderNum;
            // At the top of the list the new orderNum is item 0's orderNum plus 100000; for
            // example, 500000 becomes 600000.
            if (position <= 0) {
                Object toItemObj = adapter.getItem(0);
                if (toItemObj instanceof Task) {
                    Task toTask = (Task) toItemObj;
                    fromTask.orderNum = toTask.orderNum + 10 * 10000;
                }
            } else if (position > 0) {
                int lastPos = position - 1;
                int nextPos = position + 1;
                int categoryPos = adapter.getItems().indexOf(categoryHeader);
                // When the next row is the header or comes after it, the task takes half the
                // orderNum of the row two places before the header. For [A, B, C, header] with a
                // drop at 2, categoryPos is 3, so B's 400 gives 200.
                if (nextPos >= categoryPos) {
                    Object lastItemObj = adapter.getItem(categoryPos - 1 - 1);
                    if (lastItemObj instanceof Task) {
                        Task lastTask = (Task) lastItemObj;
                        fromTask.orderNum = lastTask.orderNum / 2;
                    }
                } else {
                    Object lastItemObj = adapter.getItem(lastPos);
                    Object nextItemObj = adapter.getItem(nextPos);
                    if (lastItemObj instanceof Task && nextItemObj instanceof Task) {
                        // In the middle of the list the new orderNum is the truncated mean of its
                        // neighbours; for example, 600 and 401 give 500.
                        fromTask.orderNum = (((Task) lastItemObj).orderNum + ((Task) nextItemObj).orderNum) / 2;
                    }
                }
            }
            // The new order is saved through updateTaskSort only when the value changed; a
            // neighbour that is not a task leaves it unchanged.
            if (oldOrderNum != fromTask.orderNum) {
                TaskSdkManager.getInstance().getTaskDao().updateTaskSort(fromTask.uid, fromTask.orderNum);
            }
        }
    }

    @Override
    public boolean canDragTo(int fromPsn, int toPos, int y) {
        AppLog.debug(logTag, "canDragTo->fromPos: %d, toPos: %d", fromPsn, toPos);
        // Each move updates the move zone, and while dragging, a pointer within 40 dp of it is
        // always accepted.
        refreshMoveTarget(y);
        if (dragging && DensityUtil.pxToDp(this, Math.abs(moveLayout.getTop() - y)) < 40) {
            return true;
        }

        // Otherwise only incomplete task rows can be targets; the header and completed rows refuse
        // the drop.
        Object itemObj = adapter.getItem(toPos);
        if (itemObj instanceof Task) {
            return !((Task) itemObj).isComplete;
        } else {
            return false;
        }
    }

    @Override
    public boolean canDragFrom(int position) {
        // Refuses every start position.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or creation screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // 选择项目
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                if (manifest != null) {
                    Object itemObj = adapter.getItem(dragFromPosition);
                    if (itemObj instanceof Task) {
                        Task task = (Task) itemObj;
                        TaskSdkManager.getInstance().getTaskDao().moveTask(task.uid, manifest.uid);
                    }
                }
        }
    }

    @Override
    public Manifest getCurrentManifest() {
        // The list spans many manifests, so it reports no current manifest.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first. The add button opens task creation with type 2 and
        // request code 2.
        super.onClick(v);
        if (v.getId() == R.id.ts_common_global_add_btn) {
            Intent intent = new Intent(this, TaskCreateActivity.class);
            intent.putExtra("extra_task_create_type", 2);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOk()) {
            MfMemRelation mfMemRelation = result.getFirstData();
            if (mfMemRelation != null) {
                Iterator<Object> iter = adapter.getItems().iterator();
                while (iter.hasNext()) {
                    Object itemObj = iter.next();
                    if (itemObj instanceof Task) {
                        Task task = (Task) itemObj;
                        if (task.mfId.equals(mfMemRelation.mfUid)) {
                            if (UserSession.getInstance().getUserId() == mfMemRelation.memberId) {
                                iter.remove();
                            } else {
                                task.executorId = 0;
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOk()) {
            MfMemRelation mfMemRelation = result.getFirstData();
            if (mfMemRelation != null) {
                Iterator<Object> iter = adapter.getItems().iterator();
                while (iter.hasNext()) {
                    Object itemObj = iter.next();
                    if (itemObj instanceof Task) {
                        Task task = (Task) itemObj;
                        if (task.mfId.equals(mfMemRelation.mfUid)) {
                            if (UserSession.getInstance().getUserId() == mfMemRelation.memberId) {
                                iter.remove();
                            } else {
                                task.executorId = 0;
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> result) {

    }

    @Override
    public void onBatchOperate(int callId, ReturnData<BatchReturnValue> result) {
        super.onBatchOperate(callId, result);
        if (result.isOk()) {
            BatchReturnValue value = result.getFirstData();
            // Only a successful batch with action 9 triggers refreshTaskList; value must not be
            // null here.
            if (value.action == 9) {
                refreshTaskList();
            }
        }
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> result) {
        super.onTaskCopy(callId, result);
        if (result.isOk()) {
            CopyOperateReturnValue value = result.getFirstData();
            // A successful copy with action 1 triggers refreshTaskList.
            if (value.action == 1) {
                refreshTaskList();
            }
        }
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // Only a positive count triggers a refresh; a success with zero goes to the error log path
        // as well.
        if (result.isOk() && result.getFirstData() > 0) {
            refreshTaskList();
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void refreshTaskList() {
        // Here refreshing only clears pendingReload while the completed section is open, so the
        // next successful sync switches the header title instead of just hiding the footer.
        if (hasMoreData) {
            pendingReload = false;
        }
    }
}
