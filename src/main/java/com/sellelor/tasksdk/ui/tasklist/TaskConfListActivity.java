package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.sellelor.tasksdk.core.callback.CategoryCallbacks.CategoryTaskCallback;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks.CategoryTaskListCallback;
import com.sellelor.tasksdk.core.callback.IntCallbacks.IntFlagCallback;
import com.sellelor.tasksdk.core.callback.IntCallbacks.IntRawErrorCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfIdCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfKeyCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfLoadCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfMembersCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfRelationCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfStringCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfUpdateCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyCountMapCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyFetchCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyTagCallback;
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
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task list for the single manifest passed in "extra_manifest". Open tasks come first; completed
 * tasks sit behind a divider header (categoryHeader) and are loaded on demand in pages of 10.
 * Replies to SDK requests arrive through the callback interfaces listed here, routed by the
 * managers registered in registerCallbacks.
 */
public class TaskConfListActivity extends BaseTaskListActivity
        implements MfIdCallback, MfMembersCallback, MfUpdateCallback, MfStringCallback, MfLoadCallback, MfRelationCallback,
        MfKeyCallback, NotifyFetchCallback, NotifyTagCallback, NotifyCountMapCallback, IntFlagCallback, IntRawErrorCallback,
        CategoryTaskCallback, CategoryTaskListCallback {
    
    /**
     * Read from the "mf_disable_menu" extra. onPrepareOptionsMenu turns it into extraFlag through
     * updateMenuState, and extraFlag swallows every toolbar action.
     */
    private boolean menuDisabled = false;
    /**
     * True while the toolbar actions are disabled; set by updateMenuState.
     */
    private boolean extraFlag = false;
    private int starCheckCallId;
    /**
     * Set only by refreshTaskList, so onMfLoad reacts to that load and ignores manifest loads
     * issued elsewhere.
     */
    private int manifestLoadCallId;
    private boolean hasEvent = false;
    private Manifest manifest;
    
    private boolean fromConf = false;
    private int calendarMembersCallId;
    private int createMfMembersCallId;
    /**
     * One-shot: the create-task help popup is shown at most once per instance.
     */
    private boolean showCreateHelp = true;
    /**
     * True while a completed-tasks page request is in flight; it blocks repeat taps on the divider
     * until onCategoryTaskListQuery clears it.
     */
    private boolean loadingCompleteTasks;
    /**
     * False for the first page of completed tasks, so the reply switches the divider text to the
     * "hide" message. True for later pages from onLoadMore, where the divider text stays as it is.
     */
    private boolean completeToggleRefresh;
    /**
     * Read only in onCreate. Switching the filter therefore starts a new instance (see
     * updateBottomBarState).
     */
    private boolean myTaskView = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a manifest there is nothing to show. finish() only schedules closing and
		// execution continues, which is why setupSwipeMenu checks manifest for null again.
		manifest = getIntent().getParcelableExtra("extra_manifest");
        if(null == manifest) {
            finish();
        }

        menuDisabled = getIntent().getBooleanExtra("mf_disable_menu", false);
        fromConf = getIntent().getBooleanExtra("task_list_from_conf", false);
        myTaskView = getIntent().getBooleanExtra("mf_view_type_is_my_task", false);
        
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
        // setIntent makes later getIntent() calls see the new extras. Only manifest and fromConf
        // are re-read here; menuDisabled and myTaskView keep their onCreate values.
        setIntent(intent);

        manifest = getIntent().getParcelableExtra("extra_manifest");
        if(null == manifest) {
            finish();
        }
        
        fromConf = getIntent().getBooleanExtra("task_list_from_conf", false);
    }
    
	@Override
    protected void registerCallbacks() {
	    // This instance receives both notify and sync callbacks. unregisterCallbacks must mirror
	    // these registrations.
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
                // extraFlag is set by updateMenuState; while it is true, every toolbar item is
                // consumed without acting.
                if (extraFlag) {
                    return true; // disabled action
                }

                if(item.getItemId() == R.id.ts_tasklist_sort_icon) {
                    onSortClick();
                } else if(item.getItemId() == R.id.ts_tasklist_more_icon){
                    onMoreMenuClick();
                } else if(item.getItemId() == R.id.ts_tasklist_cancel_edit_btn) {
                    exitEditMode();
                }
                return true;
            }
        });
	}

    /**
     * Runs on every resume. It rebuilds the divider header, re-binds the title, and re-queries
     * open tasks; the result arrives in onCategoryTaskQuery.
     */
    private void setupSwipeMenu() {
        if(null == manifest) {
            return;
        }

	    titleSettingIcon.setVisibility(View.GONE);
	    // From a conference the host line is hidden. Otherwise the subtitle reads host name, plus
	    // the "me" marker when the host is the current user, plus the closing text.
	    if(fromConf) {
	        subtitleText.setVisibility(View.GONE);
	    } else {
	        subtitleText.setVisibility(View.VISIBLE);
	        MemberDisplayUtil.showMemberNameMarkingMeFormatted(subtitleText, manifest.thirdManagerId, false, R.string.ts_mf_conf_host);
	        if (manifest.thirdManagerId == UserSession.getInstance().getUserId()) {
	            subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_me));
	        }
	        subtitleText.append(subtitleText.getContext().getString(R.string.ts_common_mf_end));
	    }
	    
	    // Clears the new flag through the manager; the local manifest field is not changed here.
	    if(manifest.isNewFlag) {
	        TaskSdkManager.getInstance().getManifestDao().updateManifestFlag(manifest.uid, false);
	    }

	    // Recreated with the current completed count each time. Lookups elsewhere use
	    // indexOf(categoryHeader), so the object in the adapter must be this instance.
	    categoryHeader = new Category(String.valueOf(0), getCompleteDividerText(), (byte) 4, true);
	    adapter.setShowCompleted(true);
	    addButtonEnabled = true;
	    
	    bindManifestInfo();
	    // The title spinner starts only when sync is enabled; the sync callbacks near the end of
	    // the class stop it.
	    if (SyncScheduler.isSyncEnabled()) {
            if (null != titleLoadingAnimation && !titleLoadingAnimation.isRunning()) {
                titleLoadingIcon.setVisibility(View.VISIBLE);
                titleLoadingAnimation.start();
            }
        }
        
        TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTimeFlag(manifest.uid, 0l, 0l, 0, myTaskView);
        if(hasMoreData) {
            completeToggleRefresh = false;
            TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0, 0, 10);
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // When sorting is off, the sort item is shown with the disabled icon. The more item always
	    // gets the disabled icon here, and updateMenuState then swaps in the final icons.
	    if (!canSort) {
	        menu.findItem(R.id.ts_tasklist_sort_icon).setVisible(!editMode);
	        menu.findItem(R.id.ts_tasklist_sort_icon).setIcon(R.drawable.ts_mf_sort_disable_icon);
        }
        menu.findItem(R.id.ts_tasklist_more_icon).setVisible(!editMode);
        menu.findItem(R.id.ts_tasklist_more_icon).setIcon(R.drawable.ts_common_menu_more_disable);
        menu.findItem(R.id.ts_tasklist_cancel_edit_btn).setVisible(editMode);
        updateMenuState(!menuDisabled);
        return super.onPrepareOptionsMenu(menu);
    }

	private void initViews() {

	}

    @Override
    protected void onMoreMenuClick() {
        // The permission result is not used; the menu below does not depend on it.
        User user = UserSession.getInstance().getUser();
        if(null != user) {
            user.hasCalendarPermission();
        }

        // Only the recycle entry and, outside drag mode, multiselect are offered. The other
        // branches of the handler match entries this list does not add.
        final List<Integer> menuList = new ArrayList<>(3);
        menuList.add(R.string.ts_task_recycle_title);

        if(!dragMode)
            menuList.add(R.string.ts_common_multiselect);
        
        DialogHelper.showMenu(null, menuList, this, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                if(menuId == R.string.ts_task_list_copy_mem_create_mf){
                    requestMembersForCreateMf();
                } else if(menuId == R.string.ts_task_list_add_calendar){
                    requestMembersForCalendar();
                } else if(menuId == R.string.ts_task_list_sort_by_star){
                    // The local sortType and the value stored through updateSortType are different
                    // numbers for the same choice (4/3 here, 1/2 for deadline, 2/1 for executor).
                    // Keep each pair together when changing either side.
                    sortType = 4;
                    moveCategoryHeader(0, 4);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 3);
                } else if(menuId == R.string.ts_task_list_sort_by_deadline){
                    sortType = 1;
                    moveCategoryHeader(0, 1);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 2);
                } else if(menuId == R.string.ts_common_multiselect){
                    enterMultiSelectMode();
                } else if(menuId == R.string.ts_task_recycle_title) {
                    openArchiveList();
                } else if(menuId == R.string.ts_mf_conf_show_title) {
                    showCalendarDetail2();
                } else if(menuId == R.string.ts_common_move_to) {
                    openFolderSelect();
                } else {
                    AppLog.warn(logTag, "unknown menuId: %d", menuId);
                }
                if(null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onSortClick() {
        final List<Integer> menuList = new ArrayList<>(3);
        menuList.add(R.string.ts_task_list_sort_by_deadline);
        menuList.add(R.string.ts_task_list_sort_by_star);
        // Sorting by executor and the only-me/all filters are offered only when canSort is false.
        // canSort is true only for manifests of mfType 2.
        if(!canSort) {
            menuList.add(R.string.ts_task_list_sort_by_executor);
        }
        if(!canSort) {
            menuList.add(R.string.ts_task_list_filter_by_only_me);
            menuList.add(R.string.ts_task_list_filter_by_all);
        }
        
        DialogHelper.showMenu(null, menuList, this, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                if(menuId == R.string.ts_task_list_sort_by_executor){
                    sortType = 2;
                    moveCategoryHeader(0, 2);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 1);
                } else if(menuId == R.string.ts_task_list_sort_by_star){
                    sortType = 4;
                    moveCategoryHeader(0, 4);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 3);
                } else if(menuId == R.string.ts_task_list_sort_by_deadline){
                    sortType = 1;
                    moveCategoryHeader(0, 1);
                    TaskSdkManager.getInstance().getManifestDao().updateManifestTaskOrder(manifest.uid, 2);
                }else if(menuId == R.string.ts_task_list_filter_by_all){
                    updateBottomBarState(false);
                }else if(menuId == R.string.ts_task_list_filter_by_only_me){
                    updateBottomBarState(true);
                } else {
                    AppLog.warn(logTag, "unknown menuId: %d", menuId);
                }
                if(null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }
    
    /**
     * The view flag is read only in onCreate, so the filter change relaunches this screen with the
     * same manifest and the new flag, then closes the current one.
     */
    private void updateBottomBarState(boolean flag) {
        Intent intent = new Intent(TaskConfListActivity.this, TaskConfListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("mf_view_type_is_my_task", flag);
        intent.putExtra("mf_disable_menu", menuDisabled);
        intent.putExtra("task_list_from_conf", fromConf);
        startActivity(intent);
        finish();
    }

    @Override
    protected void exitEditMode() {
        super.exitEditMode();
        if(null != manifest && !manifest.isSystemDefault) {
            titleText.setText(String.valueOf(titleText.getTag(R.id.ts_common_old_value_tag)));
        }
    }

    @Override
    public void onMfIdLoad(int callId, ReturnData<Long> rs) {
        if(callId != starCheckCallId) {
            return;
        }
        if(!rs.isOk() || rs.getFirstData() == null) {
            return;
        }
        hasEvent = rs.getFirstData() > 0;
    }

    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
        super.onCheckChanged(buttonView, isChecked, position);
        if (fromConf) {
            moveIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
            moveLabel.setAlpha(0.5f);
            moveButton.setEnabled(false);
            copyIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
            copyLabel.setAlpha(0.5f);
            copyButton.setEnabled(false);
        }
    }

    /**
     * This and requestMembersForCalendar issue the same query. The stored call id decides which
     * branch of onMFMembersLoad handles the reply.
     */
    private void requestMembersForCreateMf() {
        if (null == manifest) {
            AppLog.warn(logTag, "add calendar failed, invalid var of mf null");
            return;
        }
        createMfMembersCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);
    }

    private void requestMembersForCalendar() {
        if (null == manifest) {
            AppLog.warn(logTag, "add calendar failed, invalid var of mf null");
            return;
        }
        calendarMembersCallId = TaskSdkManager.getInstance().getManifestDao().loadManifestMembers(manifest.uid);
    }

    private void enterMultiSelectMode() {
        // The activity and the adapter both track edit mode; they are set together here.
        editMode = adapter.editMode = true;
        // The current title is saved in a view tag so exitEditMode can restore it.
        titleText.setTag(R.id.ts_common_old_value_tag, titleText.getText().toString());
        titleText.setText(R.string.ts_common_multiselect);
        if(null != manifest && !manifest.isSystemDefault) {
            titleSettingIcon.setVisibility(View.GONE);
            subtitleText.setTag(R.id.ts_common_old_value_tag, subtitleText.getText().toString());
            subtitleText.setVisibility(View.GONE);
        }

        bottomBar.setVisibility(View.VISIBLE);
        globalAddButton.setVisibility(View.GONE);
        
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }
    
    private void openArchiveList() {
        Intent intent = new Intent(this, TaskArchiveListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        // The archive list opens read-only while in drag mode.
        intent.putExtra("extra_read_only", dragMode);
        startActivity(intent);
    }

    private void showCalendarDetail2() {
        if(null == manifest) {
            return;
        }

        // Only manifests of mfType 3 with a non-zero third-party id open the calendar detail. A
        // zero id is logged as an error.
        if(manifest.mfType == 3) {
            if(manifest.thirdId != 0) {
                UCExtAPI.instance().showCalendarDetail(this, manifest.thirdId, 0L);
            } else {
                AppLog.error(logTag, "mf third id error, %d", manifest.thirdId);
            }
        }
    }

    private void openFolderSelect() {
        if(null != manifest) {
            Intent intent = new Intent(context, FolderSelectActivity.class);
            intent.putExtra("extra_select_support_create", true);
            // Request code 291 is matched in onActivityResult, which moves the manifest into the
            // chosen folder.
            startActivityForResult(intent, 291);
        }
    }

    @Override
    public void onListItemClick(View itemview, int position) {
        Object obj = adapter.getItem(position);
        // A tap on the divider toggles completed tasks. When they are shown (hasMoreData), it
        // hides them; otherwise it requests the first page of 10, newest first. Taps are ignored
        // while a page load is pending.
        if(obj instanceof Category) {
            if(!loadingCompleteTasks) {
                if (hasMoreData) {
                    hideCompleteTasks();
                } else {
                    loadingCompleteTasks = true;
                    completeToggleRefresh = false;
                    TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0, 0, 10);
                }
            }
        } else if(obj instanceof Task) {
            // In edit mode, a tap toggles the row's checkbox instead of opening the task.
            if(editMode) {
                CheckBox checkBox = (CheckBox) itemview.findViewById(R.id.ts_task_item_complete_box);
                checkBox.setChecked(!checkBox.isChecked());
                return;
            }

            Intent intent = new Intent(this, TaskContentActivity.class);
            if(canSort) {
                intent.putExtra("task_attention_edit_config", false);
                intent.putExtra("task_attention_only_me_config", true);
            }
            intent.putExtra("task_list_from_conf", fromConf);
            intent.putExtra("extra_task_uid", ((Task) obj).uid);
            startActivity(intent);
        }
    }

    /**
     * Cuts the list back to the open tasks, keeping the divider only when completed tasks exist.
     * Example: divider at index 5 keeps items 0..5, or 0..4 when the count is 0. If the divider is
     * not in the list, nothing changes.
     */
    private void hideCompleteTasks() {
        showLoadingFooter(false);
        int categoryPos = adapter.getItems().indexOf(categoryHeader);
        if(categoryPos == -1) {
            return;
        }

        hasMoreData = false;
        int endIndex = categoryPos;
        if(shouldShowHeader()) {
            endIndex += 1;
        }
        categoryHeader.catTitle = getCompleteDividerText();
        adapter.setItems(adapter.getItems().subList(0, endIndex));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadMore(int position) {
        Object obj = adapter.getItem(position);
        if(obj instanceof Task) {
            Task task = (Task) obj;
            loadingCompleteTasks = true;
            completeToggleRefresh = true;
            TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0, task.completeTime, 10);
        } else {
            hideLoadingFooter();
        }
    }

    @Override
    public void onCategoryTaskQuery(int callId, ReturnData<List<Task>> rs) {
        AppLog.info(logTag, "on complete list load: callId = %d, errorCode: %d", callId, rs.getCode());

        // Cleared before the result check so that a failed load never leaves the divider blocked.
        loadingCompleteTasks = false;
        if (rs.isOk()) {
            showLoadingFooter(true);
            // hasMoreData here marks the completed section as expanded; hideCompleteTasks and
            // refreshTaskList read it that way.
            hasMoreData = true;

            if (completeToggleRefresh) {
                hideLoadingFooter();
            } else {
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
                adapter.notifyDataSetChanged();
            }
            adapter.addItems(rs.getFirstData());
            saveTaskOrder();
        } else {
            // Code 604 gets its own message; every other failure shows the generic query-failure
            // toast and is logged.
            if(rs.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_complete_error));
                hideLoadingFooter();
            } else {
                ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
                hideLoadingFooter();
                AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            }
        }
    }
    
	@Override
	protected String getCompleteDividerText() {
        // With completed tasks, the text includes the count; with zero, it falls back to the base
        // text.
        int completeCount = manifest.completeCount;
        if (completeCount > 0) {
            return getString(R.string.ts_task_list_show_complete_text, completeCount);
        } else {
            return super.getCompleteDividerText();
        }
    }

    @Override
    protected boolean shouldShowHeader() {
        return manifest.completeCount > 0;
    }

    /**
     * Appends the divider after the open tasks only when completed tasks exist. Its text depends
     * on whether the section is expanded.
     */
    private void updateCompleteCategory() {
        if (shouldShowHeader()) {
            if (hasMoreData) {
                categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
            } else {
                categoryHeader.catTitle = getString(R.string.ts_task_list_show_complete_text, manifest.completeCount);
            }
            adapter.addItem(categoryHeader);
        }
    }
    
    @Override
    public void onTaskUpdate(int callId, ReturnData<Task> rs) {
        if(!rs.isOk()) {
            return;
        }

        Task task = rs.getFirstData();
        Task localTask = adapter.findTask(task.uid);
        if(null == localTask) {
            return;
        }
        // A task still in this manifest stays. A task now belonging to another manifest is
        // removed, and the list is re-queried.
        if(String.valueOf(task.mfId).equals(manifest.uid)) {
            return;
        }

        Task removeTask = adapter.removeTask(task.uid);
        refreshTaskList();
        AppLog.info(logTag, "remove task by uid: %s result: %b", task.uid, (null != removeTask));
    }
    
    @Override
    public void onCategoryTaskListQuery(int callId, ReturnData<List<Task>> rs) {
        AppLog.info(logTag, "on task list load， callId: %d, rs.code: %d", callId, rs.getCode());
        if(rs.isOk()) {
            // The list is rebuilt from scratch, so expanded completed tasks are dropped here;
            // refreshTaskList re-requests them when hasMoreData is set.
            adapter.clear();
            // No open and no completed tasks shows the "add" hint. No open tasks but some
            // completed shows the "all complete" hint.
            if(rs.getFirstData().isEmpty() && manifest.completeCount == 0){
                emptyListArea.setVisibility(View.VISIBLE);
                emptyListTitle.setText(getString(R.string.ts_task_list_empty_to_add));
            } else if(rs.getFirstData().isEmpty() && manifest.completeCount > 0) {
                emptyListArea.setVisibility(View.VISIBLE);
                emptyListTitle.setText(getString(R.string.ts_task_list_empty_all_complete));
            } else {
                emptyListArea.setVisibility(View.GONE);
            }
            adapter.addItems(rs.getFirstData());
            updateCompleteCategory();
            saveTaskOrder();
        } else {
            if(rs.getCode() == 604) {
                ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
                updateCompleteCategory();
            } else {
                emptyListArea.setVisibility(View.VISIBLE);
                emptyListTitle.setText(getString(R.string.ts_task_list_empty_to_add));
            }
        }
    }


    private void bindManifestInfo() {

        AppLog.info(logTag, "mf.isDeleted " + manifest.isDeleted);

        // A deleted manifest only shows the dialog, and none of the fields below are bound.
        if (manifest.isDeleted) {
            showMfDeletedDialog();
        } else {
            if (fromConf) {
                titleText.setText(R.string.ts_smartmf_type_calendar_name);
            } else {
                titleText.setText(manifest.mfName);
            }
            // Sorting is allowed only for mfType 2. setDragMode receives the archived flag.
            setCanSort(manifest.mfType == 2);
            setDragMode(manifest.isArchived);
        }
    }

    @Override
    public void onMfDescUpdate(int callId, ReturnData<UpdateReturnValue> rs) {

    }

    @Override
    public void onMfStatusUpdate(int callId, ReturnData<UpdateReturnValue> rs) {

    }

    /**
     * Despite its name, true enables the toolbar actions (extraFlag false) and false disables
     * them. getItem(0) and getItem(1) assume the sort item precedes the more item in the menu.
     */
    private void updateMenuState(boolean isManifestExpired) {
        if (isManifestExpired) {
            extraFlag = false;
            if(null != optionsMenu) {
                optionsMenu.getItem(0).setIcon(R.drawable.ts_mf_sort_icon);
                optionsMenu.getItem(1).setIcon(R.drawable.ts_common_menu_more);
            }
        } else {
            extraFlag = true;
            if(null != optionsMenu) {
                optionsMenu.getItem(0).setIcon(R.drawable.ts_mf_sort_disable_icon);
                optionsMenu.getItem(1).setIcon(R.drawable.ts_common_menu_more_disable);
            }

            // The help popup anchors to the add button and is shown only the first time the
            // actions are disabled.
            if(showCreateHelp) {
                DialogHelper.showCreateTaskPopup(this, globalAddButton, getString(R.string.ts_common_create_task_help_title),
                        getString(R.string.ts_common_create_task_help), 5);
                showCreateHelp = false;
            }
        }
    }

    @Override
    public void onNotifyFetch(int callId, ReturnData<Notify> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);

        if (!rs.isOk()) {
            return;
        }

        Notify notify = rs.getFirstData();
        Task task = adapter.findTask(notify.taskUid);
        if (null == task) {
            AppLog.info(logTag, "notify task uid = %s not in list", notify.taskUid);
            return;
        }

        // The notice comes from the current user on another client, so it does not raise the
        // unread count.
        if (notify.isFromMe()) {
            AppLog.info(logTag, "ignore notify from myself in other client");
            return;
        }

        // The unread count is the row's current count plus one, keyed by the task's local id.
        int unread = task.getUnread() + 1;

        Map<String, Integer> unreadMap = new HashMap<>(0);
        unreadMap.put(task.getLocalID(), unread);

        AppLog.info(logTag, "id = %s, unread = %d", notify.getLocalID(), unread);

        adapter.updateUnread(unreadMap);
    }

    @Override
    public void onNotifyTagCountLoad(int callId, ReturnData<Map<String, Integer>> rs) {
        //---ignored
    }

    @Override
    public void onNotifyTagLoad(int callId, ReturnData<String> rs) {
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);

        if (!rs.isOk()) {
            AppLog.error(logTag, "failed callId = %d, result = %s", callId, rs);
            return;
        }

        // The returned id has its unread count reset to 0.
        String id = rs.getFirstData();
        Map<String, Integer> unreadMap = new HashMap<>(0);
        unreadMap.put(id, 0);

        adapter.updateUnread(unreadMap);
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
    public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> rs) {
        super.onTaskWrite(callId, rs);
        AppLog.info(logTag, "callId = %d, result = %s", callId, rs);
        // Each branch patches the cached row from ret.value and redraws. A row that is no longer
        // in the list is skipped.
        UpdateReturnValue ret = rs.getFirstData();
        // A failed write may come without data.
        if (ret == null) {
            return;
        }
        switch (ret.action){
            case 3:
                if(rs.isOk()) {
                    Task item2 = adapter.findTask(ret.uid);
                    if (null == item2) {
                        break;
                    }
                    item2.taskName = (String) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if(rs.isOk()) {
                    Task item3 = adapter.findTask(ret.uid);
                    if (null == item3) {
                        break;
                    }
                    item3.taskDesc = (String) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 8:
                if(rs.isOk()) {
                    Task item4 = adapter.findTask(ret.uid);
                    if (null == item4) {
                        break;
                    }
                    item4.isStar = (Boolean) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if(rs.isOk()) {
                    Task item5 = adapter.findTask(ret.uid);
                    if (null == item5) {
                        break;
                    }
                    item5.deadline = (Long) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 9:
                // The completion branch records the current user and the response timestamp as
                // completer and time. With completed tasks expanded, the list is re-sorted;
                // otherwise the row is removed. A full re-query follows in both cases. It is the
                // only branch that shows a toast on failure.
                if(rs.isOk()) {
                    showLoadingFooter(true);
                    Task item6 = adapter.findTask(ret.uid);
                    if (null != item6) {
                        item6.isComplete = (Boolean) ret.value;
                        item6.completeUserId = UserSession.getInstance().getUserId();
                        item6.completeTime = rs.getTimestamp();
                        if (hasMoreData) {
                            if (!adapter.getItems().isEmpty()) {
                                resetSort();
                            }
                        } else {
                            if (adapter.getItems().remove(item6)) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    refreshTaskList();
                } else {
                    ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
                }
                break;
            case 6:
                if(rs.isOk()) {
                    // The row is removed only when ret.value differs from this manifest's uid.
                    if(!manifest.uid.equals(ret.value)) {
                        int deletePos = adapter.indexOfTask(ret.uid);
                        if(deletePos != -1) {
                            adapter.getItems().remove(deletePos);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 65:
                if(rs.isOk()) {
                    Task item7 = adapter.findTask(ret.uid);
                    if (null == item7) {
                        break;
                    }
                    item7.isExistAttach = (Boolean) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 66:
                if(rs.isOk()) {
                    Task item8 = adapter.findTask(ret.uid);
                    if (null == item8) {
                        break;
                    }
                    item8.isExistComment = (Boolean) ret.value;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
    
    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> rs) {
        if(!rs.isOk()) {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
            return;
        }

        Task task = rs.getFirstData();
        // Saves for other manifests are ignored. An existing row is replaced in place; a new one
        // is inserted at the top before re-sorting.
        if(!manifest.uid.equals(task.mfId)) {
            return;
        }

        int pos = adapter.indexOfTask(task.uid);
        if(pos >= 0) {
            adapter.getItems().set(pos, task);
        } else {
            adapter.getItems().add(0, task);
        }
        showLoadingFooter(true);
        resetSort();
        adapter.notifyDataSetChanged();

        refreshTaskList();
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> rs) {
        // A creation for another manifest is logged the same way as a failure.
        if(rs.isOk() && manifest.uid.equals(rs.getFirstData().mfId)) {
            adapter.getItems().add(0, rs.getFirstData());
            resetSort();
            adapter.notifyDataSetChanged();
            refreshTaskList();
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d, mf.uid: %s", callId, rs.getCode(), manifest.uid);
        }
    }

    @Override
    public void onMfNameUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if(rs.isOk()) {
            UpdateReturnValue update = rs.getFirstData();
            if(manifest.uid.equals(update.uid)) {
                manifest.folderUid = (String) update.value;
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    // ================================ Drag Section ===================================== :begin

    int dragStartPos;
    /**
     * Adapter positions captured at drag start and drop. onActivityResult reads dragEndPos to find
     * the task chosen for moving.
     */
    int dragEndPos;
    boolean dragging;
    
    @Override
    public void onDragViewStart(int position) {
        AppLog.debug(logTag, "onDragViewStart: %d", position);
        dragStartPos = position;
    }

    @Override
    public void onDragViewPrepared() {
        dragging = true;
        globalAddButton.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);
        adapter.setHighlightedPosition(dragStartPos);
        showLoadingFooter(false);
    }

    @Override
    public void onDragViewMoving(int position, int y) {
        AppLog.debug(logTag, "onDragViewMoving, pos: %d, y: %d, top: %d", position, y, moveLayout.getTop());
        adapter.setHighlightedPosition(position);
    }

    @Override
    public void onDragViewEnd(int position, int y) {
        AppLog.debug(logTag, "onDragViewEnd: %d", position);
        dragEndPos = position;
        showLoadingFooter(true);
        dragging = false;
        adapter.setHighlightedPosition(-1);
        // The add button returns only if it was enabled in setupSwipeMenu.
        if(addButtonEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }
        moveLayout.setVisibility(View.GONE);
        moveTargetButton.setBackgroundResource(R.drawable.ts_task_move_bg_normal);
        // A release within 40dp of the move target's top counts as a drop on it and opens manifest
        // selection with request code 0. Otherwise the drop reorders the list.
        if(DensityUtil.pxToDp(this, Math.abs(moveLayout.getTop() - y)) < 40) {
            Intent intent = new Intent(this, MFSelectActivity.class);
            intent.putExtra("extra_select_support_create", true);
            intent.putExtra("extra_manifest", getCurrentManifest());
            intent.putExtra("extra_task_id_array", new String[]{"0"});
            intent.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
            startActivityForResult(intent, 0);
        } else if(dragStartPos != position) {
            // place the dropped task's order number between its new neighbours
            Task task = (Task) adapter.getItem(position);
            long oldOrder = task.orderNum;
            // orderNum sorts descending, and the dropped task takes a value between its
            // neighbours. At the top: next + 100000, e.g. next 500000 gives 600000. Just above the
            // divider or list end: prev / 2, e.g. 300000 gives 150000. Otherwise the midpoint,
            // e.g. 400000 and 200000 give 300000.
            if(position <= 0) {
                Object nextItem = adapter.getItem(1);
                if(nextItem instanceof Task) {
                    task.orderNum = ((Task) nextItem).orderNum + 100000;
                }
            } else if(position > 0){
                int prevPos = position - 1;
                int nextPos = position + 1;
                if(nextPos >= getCompleteCategoryIndex()) {
                    Object prevObj = adapter.getItem(prevPos);
                    if(prevObj instanceof Task){
                        task.orderNum = ((Task) prevObj).orderNum / 2;
                    }
                } else {
                    Object prevItem = adapter.getItem(prevPos);
                    Object nextItem = adapter.getItem(nextPos);
                    if(prevItem instanceof Task && nextItem instanceof Task) {
                        task.orderNum = (((Task) prevItem).orderNum + ((Task) nextItem).orderNum) / 2;
                    }
                }
            }
            // If a neighbour is not a task the order is left unchanged, and then no update is
            // sent.
            if(oldOrder != task.orderNum) {
                TaskSdkManager.getInstance().getTaskDao().updateTaskSort(task.uid, task.orderNum);
            }
        }

    }

    /**
     * Position of the divider, or the item count when it is absent, so the last open slot is
     * handled the same way in both cases.
     */
    private int getCompleteCategoryIndex() {
        int categoryPos = adapter.getItems().indexOf(categoryHeader);
        if(categoryPos >= 0) {
            return categoryPos;
        }
        return adapter.getCount();
    }

    @Override
    public boolean canDragTo(int startPos, int pos, int y) {
        AppLog.debug(logTag, "canDragTo->fromPos: %d, toPos: %d, y: %d", startPos, pos, y);

        refreshMoveTarget(y);
        // While dragging, hovering over the move target is always allowed. Otherwise only open
        // task rows accept a drop, never the divider or completed tasks.
        if(dragging && DensityUtil.pxToDp(this, Math.abs(moveLayout.getTop() - y)) < 40) {
            return true;
        }

        Object obj = adapter.getItem(pos);
        if(!(obj instanceof Task)) {
            return false;
        }

        return !((Task) obj).isComplete;
    }

    @Override
    public boolean canDragFrom(int pos) {
        // Once a drag has started it is not interrupted. Drag mode, edit mode, non-task rows and
        // completed tasks cannot start a drag.
        if(dragging) {
            return true;
        }
        if(dragMode) {
            return false;
        }

        if(editMode) {
            return false;
        }
        Object obj = adapter.getItem(pos);
        if(!(obj instanceof Task)) {
            return false;
        }

        return !((Task) obj).isComplete;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from manifest selection closes this screen.
        if (requestCode == 0 && resultCode == Activity.RESULT_FIRST_USER) {
            finish();
            return;
        }

        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 0) {
            // The task at dragEndPos is moved into the manifest that was picked.
            Manifest manifest = data.getParcelableExtra("extra_manifest");
            if(null != manifest) {
                Object item = adapter.getItem(dragEndPos);
                if(item instanceof Task) {
                    TaskSdkManager.getInstance().getTaskDao().moveTask(((Task) item).uid, manifest.uid);
                }
            }
        } else if(requestCode == 291) {
            Folder folder = data.getParcelableExtra("extra_folder");
            if(null == folder) {
                AppLog.warn(logTag, "folder null");
                return;
            }
            if(null == manifest) {
                return;
            }
            TaskSdkManager.getInstance().getManifestDao().moveManifestToFolder(manifest.uid, folder.uid);
        }
    }
    
    // ================================ Drag Section ===================================== :end
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.ts_common_global_add_btn) {
            Intent createIntent = new Intent(this, TaskCreatePopUI.class);
            // Request code 2, with the manifest passed along. Manifests that allow sorting
            // restrict the new task to "only me".
            createIntent.putExtra("extra_task_create_type", 2);
            if(canSort) {
                createIntent.putExtra("task_attention_only_me_config", true);
            }
            createIntent.putExtra("extra_manifest", manifest);
            startActivityForResult(createIntent, 2);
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

    @Override
    public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());

        if(rs.isOk()) {
            MfMemRelation relation = rs.getFirstData();
            if(null != relation && manifest.uid.equals(relation.mfUid)) {
                long userId = relation.memberId;
                // When the current user is the member concerned, the screen closes. Otherwise
                // tasks executed by that member have their executor cleared to 0.
                if(UserSession.getInstance().getUserId() == userId) {
                    finish();
                    return;
                }

                boolean refresh = false;
                for(int i = 0; i < adapter.getCount();i ++) {
                    Object obj = adapter.getItem(i);
                    if(null == obj || !(obj instanceof Task)){
                        continue;
                    }
                    Task task = (Task) obj;
                    if(userId == task.executorId) {
                        task.executorId = 0;
                        refresh = true;
                    }
                }
                if(refresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AppLog.error(logTag,"failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    @Override
    public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());

        if(rs.isOk()) {
            MfMemRelation relation = rs.getFirstData();
            if(null != relation && manifest.uid.equals(relation.mfUid)) {
                long userId = relation.memberId;
                // Same handling as onMfRelationAdd: the current user leaves the screen, and other
                // members' tasks lose their executor.
                if(UserSession.getInstance().getUserId() == userId) {
                    finish();
                    return;
                }

                boolean refresh = false;
                for(int i = 0; i < adapter.getCount();i ++) {
                    Object obj = adapter.getItem(i);
                    if(null == obj || !(obj instanceof Task)){
                        continue;
                    }
                    Task task = (Task) obj;
                    if(userId == task.executorId) {
                        task.executorId = 0;
                        refresh = true;
                    }
                }
                if(refresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AppLog.error(logTag,"failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    @Override
    public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> rs) {

    }

    @Override
    public void onMfLoad(int callId, ReturnData<Manifest> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());

        if(callId != manifestLoadCallId) {
            return;
        }

        if(!rs.isOk()) {
            // Code 606 shows the deleted-manifest dialog; other failures are only logged.
            if (rs.getCode() == 606) {
                showMfDeletedDialog();
            } else {
                AppLog.error(logTag, "manifest load failed, callId = %d, code = %d", callId, rs.getCode());
            }
            return;
        }

        applyManifest(rs.getFirstData());
    }

    /**
     * Merges the loaded data into the existing manifest object and re-binds it.
     * updateMenuState applies the menuDisabled state again.
     */
    private void applyManifest(Manifest newManifest) {
        manifest.update(newManifest);
        bindManifestInfo();
        updateMenuState(!menuDisabled);

        // With completed tasks expanded, the divider is left alone. Otherwise it is added if
        // missing or has its count text refreshed. With no completed tasks, the section is
        // collapsed.
        if (shouldShowHeader()) {
            if (hasMoreData) {
                return;
            }

            int categoryPos = adapter.getItems().indexOf(categoryHeader);
            categoryHeader.catTitle = getCompleteDividerText();
            if (categoryPos < 0) {
                adapter.addItem(categoryHeader);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            hideCompleteTasks();
        }
    }

    @Override
    public void onMfKeyLoad(int callId, ReturnData<Manifest> rs) {
        AppLog.info(logTag, "callId = %d, result: %s", callId, rs);

        if(!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        Manifest newManifest = rs.getFirstData();
        // Loads for other manifests are ignored.
        if(!String.valueOf(manifest.uid).equals(newManifest.uid)) {
            return;
        }

        applyManifest(newManifest);
    }

    @Override
    public void onMfKeyUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if(!rs.isOk()) {
            return;
        }

        UpdateReturnValue update = rs.getFirstData();
        if(!String.valueOf(manifest.uid).equals(update.uid)) {
            return;
        }

        // The three branches update, in turn, the name, the archived flag (which also drives drag
        // mode), and the manager id. The manager id is accepted only when the value is a Long.
        if(update.action == 3) {
            manifest.mfName = (String) update.value;
            if (fromConf) {
                titleText.setText(R.string.ts_smartmf_type_calendar_name);
            } else {
                titleText.setText(manifest.mfName);
            }
        } else if(update.action == 20) {
            manifest.isArchived = (Boolean) update.value;
            setDragMode(manifest.isArchived);
        } else if(update.action == 22) {
            if(!(update.value instanceof Long)) {
                AppLog.warn(logTag, "invalid return value for action: %d, val: %s", update.action, update.value);
                return;
            }
            manifest.managerId = (Long) update.value;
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
        if(rs.isOk()) {
            // A returned uid equal to this manifest's uid shows the deleted dialog.
            if (manifest.uid.equals(rs.getFirstData())) {
                showMfDeletedDialog();
            }
        } else {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
        }
    }

    private void showMfDeletedDialog() {
        DialogHelper.showAlertWithButtonStyle(null, getString(R.string.ts_mf_deleted_hint), getString(R.string.ts_common_got_it),
                null, R.color.ts_color_accent, 0, context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button leaves the screen.
                        onBackPressed();
                    }
                }, null, false);
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> rs) {
        if(!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        // The two member queries share this callback; the call id chooses the branch. Member user
        // ids are passed to the calendar as an int array.
        if(callId == calendarMembersCallId) {
            long[] userArray = new long[rs.getFirstData().size()];
            for (int i = 0; i < userArray.length; i++) {
                Member member = rs.getFirstData().get(i);
                userArray[i] = member.userId;
            }
            
            Manifest current = getCurrentManifest();
            if (null == current) {
                return;
            }
            UCExtAPI.instance().addCalendarEvent(context, current, LongArrayUtils.longArrayToIntArray(userArray));
        } else if(callId == createMfMembersCallId) {
            Intent intent = new Intent(context, MFCreateActivity.class);
            intent.putExtra("extra_action_after_create", 2);
            intent.putParcelableArrayListExtra("extra_member_list", (ArrayList)rs.getFirstData());
            startActivity(intent);
        }
    }

    @Override
    public void onBatchOperate(int callId, ReturnData<BatchReturnValue> rs) {
        super.onBatchOperate(callId, rs);
        if(rs.isOk()) {
            switch (rs.getFirstData().action) {
                // Batch results of these two actions change which tasks are in the list, so it is
                // re-queried.
                case 9:
                    refreshTaskList();
                    break;
                case 6:
                    refreshTaskList();
                    break;
            }
        }
    }

    @Override
    public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> rs) {
        super.onTaskCopy(callId, rs);
        if(rs.isOk()) {
            if(rs.getFirstData().action == 1) {
                refreshTaskList();
            }
        }
    }

    @Override
    public void onIntFlagResult(int callId, boolean result) {
        // Starts the title spinner when a sync begins, unless it is already running.
        if(null != titleLoadingAnimation && !titleLoadingAnimation.isRunning()) {
            titleLoadingIcon.setVisibility(View.VISIBLE);
            titleLoadingAnimation.start();
        }
        AppLog.debug(logTag, "callId = %d, start syncing down", callId);
    }

    @Override
    public void onIntCountResult(int callId, ReturnData<Integer> rs) {
        AppLog.debug(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        if(!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        // A count of zero or less returns early, leaving the spinner as it is. A positive count
        // re-queries the list and stops it.
        if(rs.getFirstData() <= 0) {
            return;
        }
        refreshTaskList();
        if(null != titleLoadingAnimation && titleLoadingAnimation.isRunning()) {
            titleLoadingAnimation.stop();
            titleLoadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIntRawError(int callId, ReturnData rs) {
        AppLog.debug(logTag, "callId = %d, errorCode: %d", callId, rs.getCode());
        // A failed result returns early without stopping the spinner.
        if(!rs.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            return;
        }

        if(null != titleLoadingAnimation && titleLoadingAnimation.isRunning()) {
            titleLoadingAnimation.stop();
            titleLoadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshTaskList() {
        TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTimeFlag(manifest.uid, 0L, 0L, 0, myTaskView);
        manifestLoadCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(manifest.uid);
        if(hasMoreData) {
            completeToggleRefresh = false;
            TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterTime(manifest.uid, 0, 0, 10);
        }
        AppLog.debug(logTag, "begin refresh data...");
    }
}
