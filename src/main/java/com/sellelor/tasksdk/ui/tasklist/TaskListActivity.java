package com.sellelor.tasksdk.ui.tasklist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.ui.manifest.FolderSelectActivity;
import com.sellelor.tasksdk.ui.manifest.MFCreateActivity;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreatePopUI;
import com.sellelor.tasksdk.util.ManifestHelper;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个清单界面
 */
@SuppressWarnings("deprecation")
public class TaskListActivity extends BaseTaskListActivity implements MfCallbacks.MfIdCallback,
    MfCallbacks.MfMembersCallback, MfCallbacks.MfUpdateCallback,
    MfCallbacks.MfStringCallback, MfCallbacks.MfLoadCallback, MfCallbacks.MfRelationCallback,
    MfCallbacks.MfKeyCallback, NotifyCallbacks.NotifyFetchCallback,
    NotifyCallbacks.NotifyTagCallback, NotifyCallbacks.NotifyCountMapCallback, IntCallbacks.IntFlagCallback,
    IntCallbacks.IntRawErrorCallback, CategoryCallbacks.CategoryTaskCallback,
    CategoryCallbacks.CategoryTaskListCallback {
    /**
     * The manifest shown on screen. onNewIntent replaces it, and applyManifestUpdate updates it in
     * place.
     */
    private Manifest manifest;
    private boolean isFromConf = false;

    /**
     * Call ids of pending requests. The shared callbacks use them to handle only the replies to
     * their own requests.
     */
    private int calendarMembersCallId;
    private int thirdManagerCallId;
    private int createMfMembersCallId;
    private boolean hasCalendarPermission = false;
    private boolean isMyTaskView = false;

    /**
     * isLoadingTasks makes header taps ignored while a completed-task query is pending.
     * isLoadingCompletedTasks tells a paged append (true) from the first expansion of the section
     * (false).
     */
    private boolean isLoadingTasks;
    private boolean isLoadingCompletedTasks;
    private int manifestLoadCallId;

    /**
     * 拖拽起始位置
     */
    int dragFromPos;
    /**
     * 拖拽目标位置
     */
    int dragToPos;
    /**
     * True only between onDragViewPrepared and onDragViewEnd.
     */
    boolean isDragging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manifest = getIntent().getParcelableExtra("extra_manifest");
        if (manifest == null) {
            finish();
        }
        isFromConf = getIntent().getBooleanExtra("task_list_from_conf", false);
        isMyTaskView = getIntent().getBooleanExtra("mf_view_type_is_my_task", false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSwipeMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the manifest and isFromConf are re-read here. The header and the task query are
        // rebuilt by onResume, which runs after onNewIntent.
        setIntent(intent);

        manifest = getIntent().getParcelableExtra("extra_manifest");
        if (manifest == null) {
            finish();
        }
        isFromConf = getIntent().getBooleanExtra("task_list_from_conf", false);
    }

    @Override
    protected void registerCallbacks() {
        // The notification and sync listeners are added before the base class registers its own,
        // and removed in the same order.
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        super.registerCallbacks();
    }

    @Override
    protected void unregisterCallbacks() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        super.unregisterCallbacks();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.ts_tasklist_sort_icon) {
                    onSortClick();

                } else if (item.getItemId() == R.id.ts_tasklist_more_icon) {
                    onMoreMenuClick();

                } else if (item.getItemId() == R.id.ts_tasklist_cancel_edit_btn) {
                    exitEditMode();
                }

                return true;
            }
        });
    }

    private void initViews() {

    }

    /**
     * Runs on every resume. It rebuilds the title and subtitle, creates a new completed header and
     * starts a fresh open-task query. mfType 3 manifests show the conference host as subtitle and
     * have no settings entry.
     */
    private void setupSwipeMenu() {
        if (manifest == null) {
            return;
        }
        if (manifest.isSystemDefault) {
            titleSettingIcon.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);

        } else {
            if (manifest.mfType != 3) { // 关联会议自建的清单不可编辑
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            return;
                        }

                        Intent intent = new Intent(context, MFSettingActivity.class);
                        intent.putExtra("extra_manifest", getCurrentManifest());
                        startActivityForResult(intent, 0);
                    }
                });

                titleSettingIcon.setVisibility(View.VISIBLE);

            } else {
                titleSettingIcon.setVisibility(View.GONE);
            }

            subtitleText.setVisibility(View.VISIBLE);
            if (manifest.mfType == 3) {
                MemberDisplayUtil.showMemberNameMarkingMeFormatted(subtitleText, manifest.thirdManagerId, false,
                    R.string.ts_mf_conf_host);
                if (manifest.thirdManagerId == UserSession.getInstance().getUserId()) {
                    subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_me));
                }
                subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_end));

                // The reply arrives in onMfIdLoad, where a positive value sets
                // hasCalendarPermission.
                thirdManagerCallId = TaskSdkManager.getInstance().getManifestDao().queryConfMember(manifest.thirdId);

            } else if (manifest.managerId == 0L) { // 清单可能没有负责人
                subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_no_manager));
            } else {
                MemberDisplayUtil.showMemberName(subtitleText, manifest.managerId);
                if (manifest.managerId == UserSession.getInstance().getUserId()) {
                    subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_me));
                }
                subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_end));
            }
            if (manifest.isArchived) {
                subtitleText.append(subtitleText.getContext().getString(R.string.ts_mf_archived_end));
            }
        }

        if (manifest.isNewFlag) {// 清除掉新关注标记
            TaskSdkManager.getInstance().getManifestDao().updateManifestFlag(manifest.uid, false);
        }
        // A new header object is made on each resume. Collapse and split lookups search the list
        // for this object.
        categoryHeader = new Category(String.valueOf(0), getCompleteDividerText(),
            (byte) 4, true);
        adapter.setShowCompleted(true);
        addButtonEnabled = true;

        updateHeaderInfo();
        // The sync spinner starts only when sync is enabled. onIntCountResult or onIntRawError
        // stops it.
        if (SyncScheduler.isSyncEnabled() && titleLoadingAnimation != null && !titleLoadingAnimation.isRunning()) {
            titleLoadingIcon.setVisibility(View.VISIBLE);
            titleLoadingAnimation.start();
        }

        TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTimeFlag(manifest.uid, 0L, 0L, 0,
            isMyTaskView);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.ts_tasklist_sort_icon);
        // In edit mode only the cancel button is visible. enterMultiSelectMode calls
        // invalidateOptionsMenu so this runs again.
        item.setVisible(!editMode);
        item = menu.findItem(R.id.ts_tasklist_more_icon);
        item.setVisible(!editMode);
        item = menu.findItem(R.id.ts_tasklist_cancel_edit_btn);
        item.setVisible(editMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onMoreMenuClick() { // 更多菜单
        boolean hasCalendarApp = false;
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            hasCalendarApp = user.hasCalendarPermission();
        }
        // Copy-members-to-new-manifest and move-to-folder are hidden for sortable and mfType 3
        // manifests. Multiselect is hidden in drag mode, that is, for archived manifests.
        List<Integer> menuList = new ArrayList<>(3);
        if (!canSort && hasCalendarApp && !dragMode && manifest.mfType != 3) {
            menuList.add(R.string.ts_task_list_add_calendar);
        }
        if (!canSort && manifest.mfType != 3) {
            menuList.add(R.string.ts_task_list_copy_mem_create_mf);
        }
        menuList.add(R.string.ts_task_recycle_title);
        if (!dragMode) {
            menuList.add(R.string.ts_common_multiselect);
        }
        if (manifest != null && manifest.mfType == 3 && hasCalendarApp && hasCalendarPermission) {
            menuList.add(R.string.ts_mf_conf_show_title);
        }
        if (!dragMode && !canSort && manifest.mfType != 3) {
            menuList.add(R.string.ts_common_move_to);
        }
        // 弹出菜单
        DialogHelper.showMenu(null, menuList, this, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                if (menuId == R.string.ts_task_list_copy_mem_create_mf) {
                    requestCreateMfMembers();

                } else if (menuId == R.string.ts_task_list_add_calendar) {
                    requestCalendarMembers();

                } else if (menuId == R.string.ts_task_list_sort_by_star) {
                    sortType = 4;
                    moveCategoryHeader(0, 4);

                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 3);

                } else if (menuId == R.string.ts_task_list_sort_by_deadline) {
                    sortType = 1;
                    moveCategoryHeader(0, 1);

                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 2);

                } else if (menuId == R.string.ts_common_multiselect) {
                    enterMultiSelectMode();

                } else if (menuId == R.string.ts_task_recycle_title) {
                    openRecycleBin();

                } else if (menuId == R.string.ts_mf_conf_show_title) {
                    showCalendarDetail3();

                } else if (menuId == R.string.ts_common_move_to) {
                    moveToFolder();

                } else {
                    AppLog.warn(logTag, "unknown menuId: %d", menuId);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onSortClick() {// 排序
        List<Integer> menuList = new ArrayList<>(3);
        menuList.add(R.string.ts_task_list_sort_by_deadline);
        menuList.add(R.string.ts_task_list_sort_by_star);
        if (!canSort) {
            menuList.add(R.string.ts_task_list_sort_by_executor);
        }
        if (!canSort) {
            menuList.add(R.string.ts_task_list_filter_by_all);
            menuList.add(R.string.ts_task_list_filter_by_only_me);
        }
        DialogHelper.showMenu(null, menuList, this, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                // The local sortType and the value stored by updateSortType are different codes
                // for the same order: deadline 1/2, star 4/3, executor 2/1. Change them in pairs,
                // here and in onMoreMenuClick.
                if (menuId == R.string.ts_task_list_sort_by_executor) {
                    sortType = 2;
                    moveCategoryHeader(0, 2);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 1);

                } else if (menuId == R.string.ts_task_list_sort_by_star) {
                    sortType = 4;
                    moveCategoryHeader(0, 4);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 3);

                } else if (menuId == R.string.ts_task_list_sort_by_deadline) {
                    sortType = 1;
                    moveCategoryHeader(0, 1);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 2);

                } else if (menuId == R.string.ts_task_list_filter_by_all) {
                    updateBottomBarState(false);

                } else if (menuId == R.string.ts_task_list_filter_by_only_me) {
                    updateBottomBarState(true);

                } else {
                    AppLog.warn(logTag, "unknown menuId: %d", menuId);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Switches between all tasks and only my tasks by relaunching the screen. onCreate is the only
     * place that reads mf_view_type_is_my_task, so the flag takes effect only in a new instance.
     */
    private void updateBottomBarState(boolean onlyMy) {

        Intent intent = new Intent(this, TaskListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("mf_view_type_is_my_task", onlyMy);
        finish();
        startActivity(intent);
    }

    @Override
    protected void exitEditMode() {
        super.exitEditMode();

        if (manifest != null && !manifest.isSystemDefault && manifest.mfType != 3) {
            titleSettingIcon.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            // Restores the subtitle text saved by enterMultiSelectMode.
            subtitleText.setText(String.valueOf(subtitleText.getTag(R.id.ts_common_old_value_tag)));
        }
    }

    /**
     * 获取第三方清单信息回来
     */
    @Override
    public void onMfIdLoad(int callId, ReturnData<Long> rs) {
        if (callId != thirdManagerCallId) {
            return;
        }
        if (!rs.isAcceptable()) {
            return;
        }
        hasCalendarPermission = rs.getFirstData() > 0;
    }

    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
        super.onCheckChanged(buttonView, isChecked, position);
        // Tasks opened from a conference cannot be moved or copied. The buttons are disabled again
        // after each check change, on top of what the base class set.
        if (isFromConf) {
            moveIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
            moveLabel.setAlpha(0.5f);
            moveButton.setEnabled(false);
            copyIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
            copyLabel.setAlpha(0.5f);
            copyButton.setEnabled(false);
        }
    }

    /**
     * 创建清单 - 请求成员列表
     */
    private void requestCreateMfMembers() {
        if (manifest == null) {
            AppLog.warn(logTag, "add calendar failed, invalid var of mf null");
            return;
        }
        createMfMembersCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);
    }


    /**
     * 请求成员列表
     */
    private void requestCalendarMembers() {
        if (manifest == null) {
            AppLog.warn(logTag, "add calendar failed, invalid var of mf null");
            return;
        }

        calendarMembersCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);
    }

    private void enterMultiSelectMode() { // 从更多菜单进入编辑模式
        // The adapter and the activity each keep an editMode flag; both are set together.
        adapter.editMode = editMode = true;

        // The current title and subtitle are stored under ts_common_old_value_tag so exitEditMode
        // can restore the subtitle.
        titleText.setTag(R.id.ts_common_old_value_tag, titleText.getText().toString());
        titleText.setText(R.string.ts_common_multiselect);

        if (manifest != null && !manifest.isSystemDefault) {
            titleSettingIcon.setVisibility(View.GONE);

            subtitleText.setTag(R.id.ts_common_old_value_tag, subtitleText.getText().toString());
            subtitleText.setVisibility(View.GONE);
        }

        bottomBar.setVisibility(View.VISIBLE);
        globalAddButton.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();

        invalidateOptionsMenu();
    }

    private void openRecycleBin() {
        Intent intent = new Intent(this, TaskArchiveListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        // Archived manifests open the recycle bin read-only.
        intent.putExtra("extra_read_only", dragMode);
        startActivity(intent);
    }

    private void showCalendarDetail3() {
        if (manifest != null && manifest.mfType == 3) {
            if (manifest.thirdId != 0L) {
                UCExtAPI.instance().showCalendarDetail(this, manifest.thirdId, 0L);

            } else {
                AppLog.error(logTag, "mf third id error, %d", manifest.thirdId);
            }
        }
    }

    private void moveToFolder() {
        if (manifest == null) {
            return;
        }
        Intent intent = new Intent(context, FolderSelectActivity.class);
        intent.putExtra("extra_select_support_create", true);
        startActivityForResult(intent, 291);
    }

    @Override
    public void onListItemClick(View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof Category) {
            // A tap on the completed header toggles the section. While a query is pending the tap
            // is ignored.
            if (!isLoadingTasks) {
                if (hasMoreData) { // 之前加载过completed
                    collapseCompletedTasks();
                } else { // 准备加载completed

                    isLoadingTasks = true;
                    isLoadingCompletedTasks = false;

                    // First page of completed tasks: cursor 0 and page size 10. Because
                    // isLoadingCompletedTasks is false, onCategoryTaskQuery treats the reply as
                    // opening the section, not as appending a page.
                    TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0L, 0L,
                        10);
                }
            }

        } else if (item instanceof Task) {
            if (editMode) {
                // In edit mode a tap toggles the row's checkbox instead of opening the task.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                Intent intent = new Intent(this, TaskContentActivity.class);
                // canSort manifests (mfType 2, see updateHeaderInfo) open tasks with attention
                // editing off and the only-me option on.
                if (canSort) {
                    intent.putExtra("task_attention_edit_config", false);
                    intent.putExtra("task_attention_only_me_config", true);
                }
                intent.putExtra("task_list_from_conf", isFromConf);
                intent.putExtra("extra_task_uid", ((Task) item).uid);
                startActivity(intent);
            }
        }
    }

    /**
     * Removes the completed tasks from the list and turns off paging. Items up to the header are
     * kept, plus the header itself when completeCount > 0. For example, with the header at index
     * 5, items 0 to 5 stay, or 0 to 4 when there are no completed tasks.
     */
    private void collapseCompletedTasks() {

        setLoadMoreEnabled(false);

        int index = adapter.getItems().indexOf(categoryHeader);
        // If no header is in the list, paging stays off but hasMoreData keeps its value.
        if (index == -1) {
            return;
        }
        hasMoreData = false;
        int endIndex = index;

        if (shouldShowHeader()) {
            endIndex++;
        }

        categoryHeader.catTitle = getCompleteDividerText();
        adapter.setItems(adapter.getItems().subList(0, endIndex));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadMore(int position) {
        Object item = adapter.getItem(position);
        if (item instanceof Task) {

            Task task = (Task) item;

            // 加载完成任务
            isLoadingTasks = true;
            isLoadingCompletedTasks = true;

            // Pages by the completion time of the last visible task, 10 per page. The reply is
            // appended, and the load-more state is ended.
            TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0L,
                task.completeTime, 10);

        } else {
            finishLoadMore();
        }
    }

    @Override
    public void onCategoryTaskQuery(int callId, ReturnData<List<Task>> rs) {
        AppLog.info(logTag, "on complete list load: callId = %d, errorCode: %d", callId, rs.getCode());
        isLoadingTasks = false;

        if (rs.isOk()) {
            setLoadMoreEnabled(true);
            // From here on, hasMoreData true marks the completed section as expanded. Collapse,
            // refresh, completion toggles and manifest updates all branch on it.
            hasMoreData = true;

            // A page added by onLoadMore ends the load-more spinner. A first expansion instead
            // switches the header title to the hide text.
            if (isLoadingCompletedTasks) {
                finishLoadMore();
            } else {
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
                adapter.notifyDataSetChanged();
            }

            adapter.addItems(rs.getFirstData());

            onItemsLoaded();
        } else {
            // Code 604 gets its own message. In both branches the load-more state is ended.
            if (rs.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_complete_error));
                finishLoadMore();
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
                finishLoadMore();
                AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            }
        }
    }

    @Override
    protected String getCompleteDividerText() {
        // With completed tasks, the divider shows their count; otherwise it uses the base text.
        if (manifest.completeCount > 0) {
            return getString(R.string.ts_task_list_show_complete_text, manifest.completeCount);
        } else {
            return super.getCompleteDividerText();
        }
    }

    @Override
    protected boolean shouldShowHeader() {
        // The completed header exists only when completeCount > 0.
        return manifest.completeCount > 0;
    }

    /**
     * Appends the completed header after the open tasks when completeCount > 0. Its title is the
     * hide text while the section is expanded, otherwise the completed count.
     */
    /**
     * Asks for the unread counts of the tasks now in the list (data type 5, tasks). The counts
     * arrive in onNotifyCountMapResult.
     */
    private void onItemsLoaded() {
        List<String> uids = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            if (item instanceof Task) {
                uids.add(((Task) item).uid);
            }
        }
        if (uids.isEmpty()) {
            return;
        }
        TaskSdkManager.getInstance().getTaskContentDao().updateContentsStateByKeys(uids.toArray(new String[0]), 5);
    }

    private void refreshCompletedEntry() {

        if (shouldShowHeader()) {

            if (hasMoreData) {
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
            } else {
                categoryHeader.catTitle = getString(R.string.ts_task_list_show_complete_text,
                    manifest.completeCount);
            }
            adapter.addItem(categoryHeader);
        }
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<Task> rs) {
        if (!rs.isOk()) {
            return;
        }
        Task task = rs.getFirstData();
        // Updates for tasks that are not in the list are ignored.
        if (adapter.findTask(task.uid) == null) {
            return;
        }

        // A task still in this manifest stays in the list; an update that moved it elsewhere
        // removes it. String.valueOf makes the comparison work whatever type mfId holds.
        if (String.valueOf(task.mfId).equals(manifest.uid)) {
            return;
        }

        boolean ok = adapter.removeTask(task.uid) != null;

        refreshTaskList();

        AppLog.info(logTag, "remove task by uid: %s result: %b", task.uid, ok);
    }

    @Override
    public void onCategoryTaskListQuery(int callId, ReturnData<List<Task>> rs) {
        AppLog.info(logTag, "on task list load\uff0c callId: %d, rs.code: %d",
            callId, rs.getCode());

        // The list is rebuilt from scratch: open tasks first, then the header. Expanded completed
        // tasks come from the separate query started in refreshTaskList.
        adapter.clear();
        if (rs.isOk()) {
            if (rs.getFirstData().isEmpty() && manifest.completeCount == 0) { // 清单项数为 0
                emptyListArea.setVisibility(View.VISIBLE);
                emptyListTitle.setText(getString(R.string.ts_task_list_empty_to_add));

            } else if (rs.getFirstData().isEmpty() && manifest.completeCount > 0) { // 全部完成
                emptyListArea.setVisibility(View.VISIBLE);
                emptyListTitle.setText(getString(R.string.ts_task_list_empty_all_complete));

            } else {
                emptyListArea.setVisibility(View.GONE);
            }
            adapter.addItems(rs.getFirstData());

            refreshCompletedEntry();

            onItemsLoaded();
        } else {
            if (rs.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
                refreshCompletedEntry();
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
                AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            }
        }
    }

    /**
     * 更新列表头部信息
     */
    private void updateHeaderInfo() {
        AppLog.info(logTag, "mf.isDeleted " + manifest.isDeleted);
        if (manifest.isDeleted) {
            showMfDeletedDialog();

        } else {
            titleText.setText(ManifestHelper.getManifestDisplayName(manifest, titleText.getContext()));

            setCanSort(manifest.mfType == 2);
            setDragMode(manifest.isArchived);
        }
    }

    /**
     * 页面message处理
     */
    @Override
    public void onNotifyFetch(int callId, ReturnData<Notify> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        if (rs.isOk()) { // 刷新未读数
            Notify notify = rs.getFirstData();
            Task task = adapter.findTask(notify.taskUid);
            if (task == null) {
                AppLog.info(logTag, "notify task uid = %s not in list", notify.taskUid);
                return;
            }
            if (notify.isFromMe()) { // 来自我自己的通知要忽略掉
                AppLog.info(logTag, "ignore notify from myself in other client");
                return;
            }
            // Unread counts are keyed by the task's local id. Each fetched notification from
            // someone else raises the count by one.
            int unread = task.getUnread() + 1;
            Map<String, Integer> mapping = new HashMap<>(0);
            mapping.put(task.getLocalID(), unread);

            AppLog.info(logTag, "id = %s, unread = %d", notify.getLocalID(), unread);
            adapter.updateUnread(mapping);
        }
    }

    @Override
    public void onNotifyTagLoad(int callId, ReturnData<String> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, rs);
            return;
        }
        String tag = rs.getFirstData();

        Map<String, Integer> mapping = new HashMap<>(0);
        // The returned tag is the key whose unread count is reset to 0.
        mapping.put(tag, 0);
        adapter.updateUnread(mapping);
    }

    @Override
    public void onNotifyCountMapResult(int callId, ReturnData<Map<String, Integer>> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        adapter.updateUnread(rs.getFirstData());
    }

    @Override
    public void onNotifyTagCountLoad(int callId, ReturnData<Map<String, Integer>> rs) {
    }

    @Override
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> rs) {
        super.onTaskWrite(callId, rs);

        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);

        UpdateReturnValue value = rs.getFirstData();
        // A failed write may come without data.
        if (value == null) {
            return;
        }
        // value.action selects which field changed, and value.value is cast to that field's type.
        // A mismatched type throws at the cast.
        switch (value.action) {
            case 3: {
                if (!rs.isOk()) {
                    break;
                }

                Task task = adapter.findTask(value.uid);
                if (task != null) {
                    task.taskName = (String) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case 4: {
                if (!rs.isOk()) {
                    break;
                }

                Task task = adapter.findTask(value.uid);
                if (task != null) {
                    task.taskDesc = (String) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case 5: {
                if (!rs.isOk()) {
                    break;
                }

                Task task = adapter.findTask(value.uid);
                if (task != null) {
                    task.deadline = (long) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            // Action 6: value.value holds the destination manifest uid. A task moved out of this
            // manifest is removed from the list.
            case 6:
                if (rs.isOk() && !manifest.uid.equals(value.value)) {
                    int index = adapter.indexOfTask(value.uid);
                    if (index != -1) {
                        adapter.getItems().remove(index);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Action 9 toggles completion, and completeTime is taken from the reply's timestamp.
            // With the completed section expanded, the task stays and is re-sorted into place.
            // With the section collapsed it is removed, because completed tasks are not shown
            // then.
            case 9:
                if (!rs.isOk()) {
                    ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
                    break;
                }
                setLoadMoreEnabled(true);

                Task task = adapter.findTask(value.uid);
                if (task != null) {
                    task.isComplete = (boolean) value.value;
                    task.completeUserId = UserSession.getInstance().getUserId();
                    task.completeTime = rs.getTimestamp();

                    if (hasMoreData) {
                        if (!adapter.getItems().isEmpty()) {
                            resetSort();
                        }

                    } else {
                        if (adapter.getItems().remove(task)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (callId == completeCallId) {
                    }
                }
                refreshTaskList();
                break;

            case 8:
                if (!rs.isOk()) {
                    break;
                }

                task = adapter.findTask(value.uid);
                if (task != null) {
                    task.isStar = (boolean) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;

            case 65:
                if (!rs.isOk()) {
                    break;
                }

                task = adapter.findTask(value.uid);
                if (task != null) {
                    task.isExistAttach = (boolean) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;

            case 66:
                if (!rs.isOk()) {
                    break;
                }

                task = adapter.findTask(value.uid);
                if (task != null) {
                    task.isExistComment = (boolean) value.value;
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
        }
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> rs) {
        if (!rs.isOk()) {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
            return;
        }

        Task task = rs.getFirstData();
        // Saves for other manifests are ignored. An existing task is replaced in place; a new one
        // is inserted at the top before resetSort orders the list.
        if (!manifest.uid.equals(task.mfId)) {
            return;
        }

        int index = adapter.indexOfTask(task.uid);
        if (index >= 0) {
            adapter.getItems().set(index, task);
        } else {
            adapter.getItems().add(0, task);
        }
        setLoadMoreEnabled(true);
        resetSort();
        adapter.notifyDataSetChanged();

        if (callId == uncompleteCallId) {
        }

        refreshTaskList();
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> rs) {
        // Tasks created in another manifest are not shown here.
        if (!rs.isOk() || !manifest.uid.equals(rs.getFirstData().mfId)) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d, mf.uid: %s, task.mfId: %s",
                callId, rs.getCode(), manifest.uid, rs.isOk() ? rs.getFirstData().mfId : null);
            return;
        }

        adapter.getItems().add(0, rs.getFirstData());
        resetSort();
        adapter.notifyDataSetChanged();

        refreshTaskList();
    }

    @Override
    public void onMfNameUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (rs.isOk()) {
            UpdateReturnValue value = rs.getFirstData();
            if (manifest.uid.equals(value.uid)) {
                manifest.folderUid = (String) value.value;
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    @Override
    public void onDragViewStart(int position) {
        AppLog.debug(logTag, "onDragViewStart: %d", position);
        dragFromPos = position;
    }

    @Override
    public void onDragViewPrepared() {
        // While dragging, the add button is hidden, the move bar is shown and paging is paused.
        // onDragViewEnd reverses all three, and shows the add button again only when
        // addButtonEnabled is set.
        isDragging = true;

        globalAddButton.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);

        adapter.setHighlightedPosition(dragFromPos);

        setLoadMoreEnabled(false);
    }

    @Override
    public void onDragViewMoving(int position, int y) {
        AppLog.debug(logTag, "onDragViewMoving, pos: %d, y: %d, top: %d", position, y, moveLayout.getTop());
        adapter.setHighlightedPosition(position);
    }

    @Override
    public void onDragViewEnd(int toPosition, int y) {
        AppLog.debug(logTag, "onDragViewEnd: %d", toPosition);
        dragToPos = toPosition;
        setLoadMoreEnabled(true);
        isDragging = false;

        adapter.setHighlightedPosition(-1);

        if (addButtonEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }
        moveLayout.setVisibility(View.GONE);
        moveTargetButton.setBackgroundResource(R.drawable.ts_task_move_bg_normal);

        // A drop within 40 dp of the move bar's top edge counts as a drop on the move target, not
        // a reorder. canDragTo uses the same 40 dp test, so the drag can reach the bar over any
        // row.
        if (DensityUtil.pxToDp(TaskListActivity.this,
            Math.abs(moveLayout.getTop() - y)) < 40) {

            // The picked manifest comes back in onActivityResult under request code 0, where the
            // task at dragToPos is moved. That is why dragToPos is stored above before this
            // launch.
            Intent intent = new Intent(TaskListActivity.this, MFSelectActivity.class);
            intent.putExtra("extra_select_support_create", true);
            intent.putExtra("extra_manifest", getCurrentManifest());
            intent.putExtra("extra_task_id_array", new String[]{"0"});
            intent.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
            startActivityForResult(intent, 0);

        } else { // 仅操作列表
            // Dropping a task back where the drag started changes nothing.
            if (dragFromPos == toPosition) {
                return;
            }
            long orderNum;

            // orderNum keeps the value from before the drop. The task read at the drop position is
            // the one renumbered.
            Task task = (Task) adapter.getItem(toPosition);
            orderNum = task.orderNum;

            // Dropped at the top: the order number becomes the next item's value plus 100000, so
            // the list runs in descending order number. For example, a next task at 500000 gives
            // 600000. If the item below is not a task, the value stays and nothing is sent.
            if (toPosition <= 0) { // 拖到首位
                Object beforeItem = adapter.getItem(1);
                if (beforeItem instanceof Task) {
                    task.orderNum = ((Task) beforeItem).orderNum + 100000L;
                }
            } else {
                if (toPosition > 0) {
                    int prev = toPosition - 1;
                    int next = toPosition + 1;
                    // Last open slot, where the next position is the completed header or past the
                    // end: the task takes half of the value above it, e.g. 200000 gives 100000,
                    // which stays below its neighbour and above zero.
                    if (next >= findCompletedSplitIndex()) {
                        Object beforeItem = adapter.getItem(prev);
                        if (beforeItem != null && beforeItem instanceof Task) {
                            task.orderNum = ((Task) beforeItem).orderNum / 2;
                        }
                    } else {
                        Object beforeItem = adapter.getItem(prev);
                        Object afterItem = adapter.getItem(next);
                        // Between two tasks the new value is the mean of both neighbours, e.g.
                        // 400000 and 200000 give 300000. Integer division truncates, so neighbours
                        // 5 and 4 give 4, equal to the lower one.
                        if (beforeItem instanceof Task && afterItem instanceof Task) {
                            task.orderNum = (((Task) beforeItem).orderNum + ((Task) afterItem).orderNum) / 2;
                        }
                    }
                }
            }
            // Only a changed order number is written back, so a drop whose neighbours are not
            // tasks sends no update.
            if (orderNum != task.orderNum) {
                TaskSdkManager.getInstance().getTaskDao().updateTaskSort(task.uid, task.orderNum);
            }
        }
    }

    /**
     * Marks the boundary between open tasks and the completed section. It returns the header's
     * index, or the item count when no header is in the list.
     */
    private int findCompletedSplitIndex() {
        int index = adapter.getItems().indexOf(categoryHeader);
        if (index >= 0) {
            return index;
        }
        return adapter.getCount();
    }

    @Override
    public boolean canDragTo(int fromPosition, int toPosition, int y) {
        AppLog.debug(logTag, "canDragTo->fromPos: %d, toPos: %d, y: %d",
            fromPosition, toPosition, y);
        refreshMoveTarget(y);

        if (isDragging && DensityUtil.pxToDp(TaskListActivity.this,
            Math.abs(moveLayout.getTop() - y)) < 40) {
            return true;
        }

        // Only an open task is a valid drop target; the header and completed tasks are refused.
        Object item = adapter.getItem(toPosition);
        if (!(item instanceof Task)) {
            return false;
        }
        return !((Task) item).isComplete;
    }

    @Override
    public boolean canDragFrom(int fromPosition) {
        // A drag already under way is never refused here; the mode checks below apply only when a
        // drag starts.
        if (isDragging) {
            return true;
        }
        // dragMode follows manifest.isArchived (see updateHeaderInfo and onMfKeyUpdate), so
        // archived manifests cannot be reordered.
        if (dragMode) {
            return false;
        }
        if (editMode) {
            return false;
        }
        Object item = adapter.getItem(fromPosition);
        if (!(item instanceof Task)) {
            return false;
        }
        return !((Task) item).isComplete;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by the settings screen and the manifest picker. A result code
        // of 1 from either one closes this list before any other handling.
        if (requestCode == 0 && resultCode == 1) {
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) { // 切换清单根目录文件夹
            // Result from the folder picker opened by moveToFolder.
            case 291:
                Folder folder = data.getParcelableExtra("extra_folder");
                if (folder == null) {
                    AppLog.warn(logTag, "folder null");
                    return;
                }
                if (manifest == null) {
                    return;
                }
                TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(manifest.uid, folder.uid);
                break;

            case 0:
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                if (manifest != null) {
                    // The moved task is found by the index saved in onDragViewEnd, not by uid, so
                    // it is whatever sits at that position when the result arrives.
                    Object item = adapter.getItem(dragToPos);
                    if (item instanceof Task) {
                        TaskSdkManager.getInstance().getTaskDao().moveTask(((Task) item).uid, manifest.uid);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ts_common_global_add_btn) {

            Intent intent = new Intent(this, TaskCreatePopUI.class);
            intent.putExtra("extra_task_create_type", 2);
            if (canSort) {
                intent.putExtra("task_attention_only_me_config", true);
            }
            intent.putExtra("extra_manifest", manifest);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        }
    }

    @Override
    public Manifest getCurrentManifest() {
        return manifest;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handled the same way as a removal: if the current user is the member, the screen closes.
     * Otherwise every task executed by that member gets executorId 0.
     */
    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (rs.isOk()) {
            boolean isChanged = false;
            MfMemRelation mfMemRelation = rs.getFirstData();
            if (mfMemRelation == null) {
                return;
            }
            if (!manifest.uid.equals(mfMemRelation.mfUid)) {
                return;
            }
            long memberId = mfMemRelation.memberId;
            // If the affected member is the current user, the screen closes. Otherwise that
            // member's tasks lose their executor.
            if (UserSession.getInstance().getUserId() == memberId) {
                finish();
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item != null && item instanceof Task) {
                        Task task = (Task) item;
                        if (memberId == task.executorId) {
                            task.executorId = 0L;
                            isChanged = true;
                        }
                    }
                }
                if (isChanged) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> rs) {

    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (rs.isOk()) {
            boolean isChanged = false;
            MfMemRelation mfMemRelation = rs.getFirstData();
            if (mfMemRelation == null) {
                return;
            }
            if (!manifest.uid.equals(mfMemRelation.mfUid)) {
                return;
            }
            long memberId = mfMemRelation.memberId;
            if (UserSession.getInstance().getUserId() == memberId) {
                finish();
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item != null && item instanceof Task) {
                        Task task = (Task) item;
                        if (memberId == task.executorId) {
                            task.executorId = 0L;
                            isChanged = true;
                        }
                    }
                }
                if (isChanged) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    @Override
    public void onMfLoad(int callId, ReturnData<Manifest> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());

        // Only the reply to the latest loadManifest from refreshTaskList is applied; other
        // manifest loads are dropped.
        if (callId != manifestLoadCallId) {
            return;
        }
        if (!rs.isOk()) {
            // 606 is handled as the manifest being gone, which shows the deleted dialog.
            if (rs.getCode() == 606) {
                showMfDeletedDialog();
            } else {
                AppLog.error(logTag, "manifest load failed, callId = %d, code = %d", callId, rs.getCode());
            }
            return;
        }

        Manifest record = rs.getFirstData();
        applyManifestUpdate(record);
    }

    /**
     * Copies the loaded record into the held manifest and refreshes the header. While the
     * completed section is expanded, the header title is left alone. With no completed tasks the
     * section is collapsed, which also drops the header.
     */
    private void applyManifestUpdate(Manifest record) {
        manifest.update(record);

        updateHeaderInfo();

        if (shouldShowHeader()) {
            if (hasMoreData) {
                return;
            }
            int index = adapter.getItems().indexOf(categoryHeader);
            categoryHeader.catTitle = getCompleteDividerText();
            if (index < 0) {
                adapter.addItem(categoryHeader);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            collapseCompletedTasks();
        }
    }

    @Override
    public void onMfKeyLoad(int callId, ReturnData<Manifest> rs) {
        AppLog.info(logTag, "callId = %d, result: %s", callId, rs);
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        Manifest record = rs.getFirstData();
        // Key loads for other manifests are ignored.
        if (!String.valueOf(manifest.uid).equals(record.uid)) {
            return;
        }

        applyManifestUpdate(record);
    }

    @Override
    public void onMfDescUpdate(int callId, ReturnData<UpdateReturnValue> rs) {

    }

    @Override
    public void onMfStatusUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
    }

    @Override
    public void onMfKeyUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());

        if (!rs.isOk()) {
            return;
        }

        UpdateReturnValue value = rs.getFirstData();
        if (!String.valueOf(manifest.uid).equals(value.uid)) {
            return;
        }

        // Action 3 renames the manifest, 20 sets archived (which also toggles drag mode) and 22
        // sets the manager. Action 22 is skipped unless the value is a Long, because the unboxing
        // cast would throw.
        switch (value.action) {
            case 3:
                manifest.mfName = (String) value.value;
                titleText.setText(manifest.mfName);
                break;

            case 20:
                manifest.isArchived = (boolean) value.value;
                setDragMode(manifest.isArchived);
                break;

            case 22:
                if (!(value.value instanceof Long)) {
                    AppLog.warn(logTag, "invalid return value for action: %d, val: %s", value.action, value.value);
                    break;
                }
                manifest.managerId = (long) value.value;
                break;

            default:
        }
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> rs) {
        super.onTaskArchive(callId, rs);
        refreshTaskList();
    }

    @Override
    public void onMfStringLoad(int callId, ReturnData<String> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (rs.isOk()) {
            // A returned uid equal to this manifest's uid means the manifest was deleted.
            if (manifest.uid.equals(rs.getFirstData())) {
                showMfDeletedDialog();
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    /**
     * Confirming the alert leaves the screen through onBackPressed.
     */
    private void showMfDeletedDialog() {
        DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_mf_deleted_hint),
            getString(R.string.ts_common_got_it), null, R.color.ts_color_accent, 0, context,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }, null, false);
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> rs) {
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }
        // Both member requests use loadMembers. The stored call ids tell which flow asked for the
        // list.
        if (callId == calendarMembersCallId) {
            long[] memberIds = new long[rs.getFirstData().size()];
            for (int i = 0; i < memberIds.length; i++) {
                memberIds[i] = rs.getFirstData().get(i).userId;
            }
            Manifest mf = getCurrentManifest();
            if (mf == null) {
                return;
            }
            // Member ids are converted from long to int for the calendar call.
            UCExtAPI.instance().addCalendarEvent(context, mf, LongArrayUtils.longArrayToIntArray(memberIds));

        } else if (callId == createMfMembersCallId) {
            Intent intent = new Intent(context, MFCreateActivity.class);
            intent.putExtra("extra_action_after_create", 2);
            // The reply list must be an ArrayList for this cast to succeed.
            intent.putParcelableArrayListExtra("extra_member_list", (ArrayList<? extends Parcelable>) rs.getFirstData());
            startActivity(intent);
        }
    }

    @Override
    public void onBatchOperate(int callId, ReturnData<BatchReturnValue> rs) {
        super.onBatchOperate(callId, rs);

        if (rs.isOk()) {
            BatchReturnValue value = rs.getFirstData();
            // Actions 6 and 9, the codes onTaskWrite uses for moves and completion, reload the
            // list.
            switch (value.action) {
                case 6:
                    refreshTaskList();
                    break;

                case 9:
                    refreshTaskList();
                    break;

                default:
            }
        }
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> rs) {
        super.onTaskCopy(callId, rs);

        if (rs.isOk()) {
            CopyOperateReturnValue value = rs.getFirstData();
            switch (value.action) {
                case 1:
                    refreshTaskList();
                    break;

                default:
            }
        }
    }

    @Override
    public void onIntFlagResult(int callId, boolean rs) { // 开启同步
        // Starting a sync shows the spinner unless it is already running.
        if (titleLoadingAnimation != null && !titleLoadingAnimation.isRunning()) {
            titleLoadingIcon.setVisibility(View.VISIBLE);
            titleLoadingAnimation.start();
        }
        AppLog.debug(logTag, "callId = %d, start syncing down", callId);
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> rs) {
        AppLog.debug(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }
        if (rs.getFirstData() <= 0) { // 同步到数据为空
            return;
        }

        refreshTaskList();

        // The spinner stops only after a non-empty sync; an empty result leaves it running.
        if (titleLoadingAnimation != null && titleLoadingAnimation.isRunning()) {
            titleLoadingAnimation.stop();
            titleLoadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIntRawError(int callId, ReturnData rs) {
        AppLog.debug(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        if (titleLoadingAnimation != null && titleLoadingAnimation.isRunning()) {
            titleLoadingAnimation.stop();
            titleLoadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the open tasks and the manifest; onMfLoad applies only the reply matching
     * manifestLoadCallId. If the completed section is expanded, its first page is loaded too.
     * Clearing isLoadingCompletedTasks makes that reply count as a fresh expansion.
     */
    @Override
    public void refreshTaskList() {
        TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTimeFlag(manifest.uid, 0L, 0L, 0,
            isMyTaskView);

        manifestLoadCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(manifest.uid);

        if (hasMoreData) {
            isLoadingCompletedTasks = false;
            TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0L, 0L,
                10);
        }
        AppLog.debug(logTag, "begin refresh data...");
    }
}
