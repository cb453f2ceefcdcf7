/*
 * Shows one member's tasks, taken from the intent, as an incomplete section, a header row and an
 * optional completed section. All three are held in a CategoryTaskStore and pushed to the adapter
 * after each store change. Requests go through TaskSdkManager DAOs, and results come back through
 * the callback methods here, registered in onCreate and removed in onDestroy. Clicking the header
 * shows or hides completed tasks, and onLoadMore requests further completed pages. Task changes
 * reported by callbacks either patch the store in place or trigger refreshTaskList, which clears
 * the store and re-requests the data.
 */
package com.sellelor.tasksdk.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.BaseTaskListActivity;
import com.sellelor.tasksdk.util.SnackbarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某个组织成员的待办事项列表
 */
public class TaskMemListActivity extends BaseTaskListActivity implements MfCallbacks.MfStringCallback,
        MfCallbacks.MfRelationCallback, MemberCallbacks.MemberIdCallback, CategoryCallbacks.CategoryChangeCallback {

    /**
     * Read from the extra_member intent extra. Its isTop flag is kept current by the member
     * callbacks and decides the more-menu text and action.
     */
    private Member currentMember;
    /**
     * True while a completed-task request is outstanding. It stops header clicks from issuing
     * another request until onCategoryRemove clears it.
     */
    private boolean isLoadingCompleteTasks;
    /**
     * Set by onLoadMore so the next completed-task result is appended instead of replacing the
     * loaded pages. refreshTaskList and a first-page request from the header clear it.
     */
    private boolean isLoadingMore;
    private CategoryTaskStore taskCategoryData;
    /**
     * Call id of the request made from this screen's more menu, so onMemberIdAdded and
     * onMemberIdRemoved show toasts only for that call.
     */
    private int topActionCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSortOrder(1);
        super.onCreate(savedInstanceState);
        globalAddButton.setVisibility(View.GONE);
        initViews();
        // Registers this activity for the callback methods below; onDestroy removes the
        // registration.
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    @Override
    protected void onMoreMenuClick() {
        List<String> menuList = new ArrayList<>(1);
        // The menu has one item, whose text and DAO call both depend on currentMember.isTop. The
        // returned call id is kept so its result can be matched later.
        if (currentMember.isTop) {
            menuList.add(getString(R.string.ts_task_list_undo_top_mem));
        } else {
            menuList.add(getString(R.string.ts_task_list_top_mem));
        }
        new BottomMenu(context, menuList, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position, String itemText) {
                if (position == 0) {
                    if (currentMember.isTop) {
                        topActionCallId = TaskSdkManager.getInstance().getMemberDao().removeMember(currentMember.userId);
                    } else {
                        topActionCallId = TaskSdkManager.getInstance().getMemberDao().hideMember(currentMember.userId);
                    }
                }
            }
        }).show();
    }

    private void initViews() {
        // The header row is created here and shared with the store, so setting catTitle later
        // renames the row without rebuilding the store.
        categoryHeader = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg), (byte) 4, true);
        taskCategoryData = new CategoryTaskStore(categoryHeader);
        currentMember = getIntent().getParcelableExtra("extra_member");
        if (UserSession.getInstance().getUserId() == currentMember.userId) {
            titleText.setText(R.string.ts_mf_assign_me_name);
        } else {
            titleText.setText(getString(R.string.ts_mem_task_list_title, currentMember.userName));
        }
        setCanSort(false);
        TaskSdkManager.getInstance().getMemberDao().deleteMembers(new long[]{currentMember.userId});
        // Same request that refreshTaskList sends to reload the list.
        TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterTimed(currentMember.userId, 0L, 0L, 0, 0L);
    }

    @Override
    public void onListItemClick(View view, int position) {
        Object itemObject = adapter.getItem(position);
        if (itemObject instanceof Category) {
            // Identity test: only the store's own header object toggles the completed section.
            if (itemObject == categoryHeader) {
                if (!isLoadingCompleteTasks) {
                    // hasMoreData is true while completed tasks are shown, as set by a successful
                    // onCategoryRemove. This branch hides them: load-more is turned off, the title
                    // is reset and the completed map is emptied.
                    if (hasMoreData) {
                        setLoadMoreEnabled(false);
                        hasMoreData = false;
                        categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_msg);
                        taskCategoryData.clearCompleteTasks();
                        adapter.setItems(taskCategoryData.buildDisplayList());
                    } else {
                        // Otherwise a first page is requested with zero time and a null uid.
                        // isLoadingMore is false so that the result replaces the completed map
                        // rather than appending to it.
                        isLoadingCompleteTasks = true;
                        isLoadingMore = false;
                        TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterNamed(currentMember.userId, 0L, 0L,
                                10, null);
                    }
                }
            }
        } else if (itemObject instanceof Task) {
            Intent intent = new Intent(this, TaskContentActivity.class);
            intent.putExtra("extra_task_uid", ((Task) itemObject).uid);
            startActivity(intent);
        }
    }

    @Override
    public void onDragViewStart(int beginPosition) {

    }

    @Override
    public void onDragViewPrepared() {

    }

    @Override
    public void onDragViewMoving(int position, int y) {

    }

    @Override
    protected void onLoadMore(int itemPosition) {
        // The task at itemPosition supplies the continuation values, its completeTime and uid. A
        // non-task row there ends loading by hiding the footer.
        Object itemObject = adapter.getItem(itemPosition);
        if (itemObject instanceof Task) {
            Task task = (Task) itemObject;
            isLoadingCompleteTasks = true;
            isLoadingMore = true;
            TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterNamed(currentMember.userId, 0L, task.completeTime,
                    10, task.uid);
        } else {
            hideLoadingFooter();
        }
    }

    @Override
    public void onDragViewEnd(int finalPosition, int y) {

    }

    @Override
    public Manifest getCurrentManifest() {
        return null;
    }

    /**
     * A member's task list has no manual order, so no row can be dragged.
     */
    @Override
    public boolean canDragFrom(int position) {
        return false;
    }

    @Override
    public void onTagQueryResult(int requestId, ReturnData<List<Tag>> result) {

    }

    /**
     * 接收未完成分类数据
     */
    @Override
    public void onCategoryAdd(int callId, ReturnData<Map<Category, List<Task>>> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        // Success replaces the whole incomplete section and resets the header title.
        if (result.isOk()) {
            taskCategoryData.replaceIncompleteTasks(result.getFirstData());
            categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_msg);
            adapter.setItems(taskCategoryData.buildDisplayList());
        } else {
            // Code 604 is handled like an empty result: after the toast, the list is rebuilt with
            // no incomplete tasks. Other errors leave the list as it was.
            if (result.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
                // the header stays the same object that the store shows
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_msg);
                taskCategoryData.replaceIncompleteTasks(new HashMap<Category, List<Task>>(0));
                adapter.setItems(taskCategoryData.buildDisplayList());
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
                AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            }
        }
    }

    /**
     * 接收已完成分类数据
     */
    @Override
    public void onCategoryRemove(int callId, ReturnData<Map<Category, List<Task>>> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        // Cleared before the result check, so a failed request also lets the header be clicked
        // again.
        isLoadingCompleteTasks = false;
        if (result.isOk()) {
            setLoadMoreEnabled(true);
            // A successful load, even of an empty page, marks completed tasks as shown. A failure
            // leaves hasMoreData as it was.
            hasMoreData = true;
            // Pages from onLoadMore are appended. A first page from the header or refreshTaskList
            // replaces the completed map and switches the header to its hide title.
            if (isLoadingMore) {
                hideLoadingFooter();
                taskCategoryData.addCompleteTasks(result.getFirstData());
            } else {
                taskCategoryData.replaceCompleteTasks(result.getFirstData());
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
            }
            adapter.setItems(taskCategoryData.buildDisplayList());
        } else {
            if (result.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_complete_error));
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
            }
            hideLoadingFooter();
        }
    }

    /**
     * 接收新建任务回调
     */
    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {

    }

    /**
     * 接收修改任务回调
     */
    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        final UpdateReturnValue updateReturnValue = result.getFirstData();
        // Only tasks already displayed can be patched in place.
        Task task = adapter.findTask(updateReturnValue.uid);
        if (task == null) {
            AppLog.warn(logTag, "onTaskUpdate->not found task by uid: %s", updateReturnValue.uid);
            // For an undisplayed task only action 11 is acted on: the screen reloads when the
            // update's value equals this member's userId.
            switch (updateReturnValue.action) {
                case 11: {
                    if (currentMember.userId == (Long) updateReturnValue.value) {
                        refreshTaskList();
                    }
                    break;
                }
            }
            return;
        }

        switch (updateReturnValue.action) {
            case 3: {
                task.taskName = (String) updateReturnValue.value;
                adapter.notifyDataSetChanged();
                break;
            }
            // These two actions reload the whole list instead of patching the displayed task.
            case 6:
            case 11: {
                refreshTaskList();
                break;
            }
            case 5: {
                // The deadline is changed on the stored object, then updateTask re-sorts its
                // category list with the comparator for its completion state.
                task.deadline = (Long) updateReturnValue.value;
                taskCategoryData.updateTask(task, task.isComplete);
                adapter.setItems(taskCategoryData.buildDisplayList());
                break;
            }
            case 9: {
                task.isComplete = true;
                task.completeUserId = UserSession.getInstance().getUserId();
                task.completeTime = result.getTimestamp();
                // isComplete was just set to true, so !task.isComplete is false and removeTask
                // takes the task out of the incomplete map. It is added to the completed map only
                // while that section is shown.
                taskCategoryData.removeTask(task, !task.isComplete);
                if (hasMoreData) {
                    taskCategoryData.addTask(task, task.isComplete);
                }
                adapter.setItems(taskCategoryData.buildDisplayList());
                break;
            }
            case 8: {
                // Flag-only changes mutate the displayed object and redraw without touching the
                // store's order.
                task.isStar = (Boolean) updateReturnValue.value;
                adapter.notifyDataSetChanged();
                break;
            }
            case 67: {
                task.completePercent = (Integer) updateReturnValue.value;
                adapter.notifyDataSetChanged();
                break;
            }
            case 66: {
                task.isExistComment = (Boolean) updateReturnValue.value;
                adapter.notifyDataSetChanged();
                break;
            }
            case 65: {
                task.isExistAttach = (Boolean) updateReturnValue.value;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {
        AppLog.debug(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        Task task = result.getFirstData();
        // Acts only on a task that is already displayed.
        if (adapter.findTask(task.uid) == null) {
            return;
        }
        // Moves the task into the map matching its isComplete. For example, isComplete false
        // removes it from the completed map and adds it to the incomplete one.
        taskCategoryData.removeTask(task, !task.isComplete);
        taskCategoryData.addTask(task, task.isComplete);
        adapter.setItems(taskCategoryData.buildDisplayList());
    }

    /**
     * 接收删除任务回调
     */
    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        final String taskId = result.getFirstData();
        Task task = adapter.findTask(taskId);
        if (task == null) {
            AppLog.warn(logTag, "onTaskArchive->not found task by uid: %s", result.getFirstData());
            return;
        }

        // Removes the task from the map for its current state before the list is rebuilt.
        taskCategoryData.removeTask(task, task.isComplete);
        adapter.setItems(taskCategoryData.buildDisplayList());

        // The undo snackbar is shown only for the request matched by pendingCallId. Its action
        // asks the task DAO to unarchive the task by uid.
        if (callId == pendingCallId) {
            SnackbarUtil.showDeleteSnackbar(this, getString(R.string.ts_task_detail_delete_a_task_hint),
                    getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskSdkManager.getInstance().getTaskDao().unarchiveTask(taskId);
                        }
                    });
        }
    }

    /**
     * 接收撤销归档任务结果
     */
    @Override
    public void onTaskUnarchive(int callId, ReturnData<Task> result) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        Task task = result.getFirstData();
        // Same move as in onTaskUndoDelete, except a completed task is left out while completed tasks
        // are hidden.
        taskCategoryData.removeTask(task, !task.isComplete);
        // Example: a completed task with hasMoreData false is only removed from the incomplete
        // map. It stays off screen until the completed section is loaded.
        if (task.isComplete && !hasMoreData) {
            AppLog.info(logTag, "onTaskUndoArchive->hasLoadCompleteTask is false, can't show complete task: %s", task);
        } else {
            taskCategoryData.addTask(task, task.isComplete);
        }
        adapter.setItems(taskCategoryData.buildDisplayList());
    }

    @Override
    public void onTaskDetail(int callId, ReturnData<Task> result) {

    }

    @Override
    public void onTaskCopy(int requestId, ReturnData<CopyOperateReturnValue> result) {
        // super.onTaskCopy runs first in every case; only a successful result with action 1 then
        // reloads the list.
        super.onTaskCopy(requestId, result);
        if (result.isOk()) {
            CopyOperateReturnValue copyOperateReturnValue = result.getFirstData();
            if (copyOperateReturnValue.action == 1) {
                refreshTaskList();
            }

        }
    }

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            return;
        }
        MfMemRelation mfMemRelation = result.getFirstData();
        if (mfMemRelation == null) {
            return;
        }
        // Relation changes for other members are ignored.
        if (currentMember.userId == mfMemRelation.memberId) {
            refreshTaskList();
        }
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            return;
        }
        MfMemRelation mfMemRelation = result.getFirstData();
        if (mfMemRelation == null) {
            return;
        }
        if (currentMember.userId == mfMemRelation.memberId) {
            refreshTaskList();
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> result) {

    }

    @Override
    public boolean canDragTo(int startPosition, int position, int y) {
        return false;
    }

    @Override
    public void onMfStringLoad(int callId, ReturnData<String> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            return;
        }
        // Header and category rows are skipped. The list reloads once if any displayed task's mfId
        // equals the returned string, and the break stops after the first match.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object displayObject = adapter.getItem(i);
            if (displayObject instanceof Task) {
                Task task = (Task) displayObject;
                if (task.mfId.equals(result.getFirstData())) {
                    refreshTaskList();
                    break;
                }
            }
        }
    }

    @Override
    public void onMemberIdAdded(int callId, ReturnData<Long> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            // A failure of any other call is only logged; the failure toast is shown only for this
            // screen's own request.
            if (callId != topActionCallId) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.ts_task_list_top_mem_fail));
            return;
        }
        // isTop follows any successful result for this member, whoever made the call, so the menu
        // text stays current. The success toast is shown only for topActionCallId.
        if (result.getFirstData() == currentMember.userId) {
            currentMember.isTop = true;
            if (callId != topActionCallId) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.ts_task_list_top_mem_success));
        }
    }

    @Override
    public void onMemberIdRemoved(int callId, ReturnData<Long> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            if (callId != topActionCallId) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.ts_task_list_undo_top_mem_fail));
            return;
        }
        // Mirror of onMemberIdAdded: a matching result clears isTop, and the toast is shown only
        // for this screen's own call.
        if (result.getFirstData() == currentMember.userId) {
            currentMember.isTop = false;
            if (callId != topActionCallId) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.ts_task_list_undo_top_mem_success));
        }
    }

    @Override
    public void onMemberFlagsLoad(int callId, ReturnData<Map<Long, Boolean>> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            return;
        }

        Map<Long, Boolean> flags = result.getFirstData();
        // A member missing from the map keeps its current isTop.
        if (flags.containsKey(currentMember.userId)) {
            currentMember.isTop = flags.get(currentMember.userId);
        }
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> result) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, result);
            return;
        }
        // Any successful count result reloads the whole list.
        refreshTaskList();
    }
    @Override
    public void refreshTaskList() {
        // The store is emptied, but the adapter still shows its current rows until the
        // re-requested results rebuild it.
        taskCategoryData.clearAllTasks();
        TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterTimed(currentMember.userId, 0L, 0L, 0, 0L);
        // Completed tasks are re-requested from the first page only if they were shown.
        // isLoadingMore is false so that the result replaces the completed map.
        if (hasMoreData) {
            isLoadingMore = false;
            TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterNamed(currentMember.userId, 0L, 0L,
                    10, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }
}
