/*
 * Shows the tasks of a smart manifest, a rule-based view passed in the intent, grouped under
 * category headers and sorted by settings derived from the manifest's orderByType and viewType.
 * onCreate turns orderByType into a comparator sort type, a rule groupBy and a sort order, and
 * refreshTaskList then asks the SDK for the filtered tasks. Replies arrive through the callback
 * methods, which rebuild or patch the adapter's flat list of headers, each followed by its tasks,
 * often ending in a fresh refreshTaskList. Stored call ids tie replies to the requests made here.
 * Dragging a task reorders it inside its group by rewriting orderNum, or, when dropped on the move
 * bar, opens a manifest picker whose result moves the task.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TopCategory;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.comparator.MFTaskComparator;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements many SDK callback interfaces, so once registered it receives each matching SDK reply,
 * including replies to requests made elsewhere; the call-id checks below filter those where it
 * matters.
 */
public class TaskSmartListActivity extends BaseTaskListActivity implements MfCallbacks.MfIdCallback, MfCallbacks.MfStringCallback, MfCallbacks.MfLoadCallback, MfCallbacks.MfRelationCallback
					, NotifyCallbacks.NotifyFetchCallback, NotifyCallbacks.NotifyTagCallback, NotifyCallbacks.NotifyCountMapCallback, CategoryCallbacks.CategoryTaskSyncCallback
					, CategoryCallbacks.TopCategoryCallback, CategoryCallbacks.CategoryGroupCallback, UserSettingCallbacks.UserSettingUpdateCallback {
	/**
	 * Read from the intent in onCreate and dereferenced at once, so the extra must be present. Its
	 * orderByType, viewType and smart rule are changed in place and the object is passed again
	 * when the screen restarts or a task is created.
	 */
	private SmartManifest smartManifest;
	/**
	 * Manifest picked after a drop on the move bar; onTaskWrite action 6 uses it to name the moved
	 * task and reinsert it under that manifest.
	 */
	private Manifest targetManifest;
	/**
	 * Set by onLoadMore and by refreshTaskList for viewType 1; onCategoryGroup reads it to either
	 * hide the loading footer or retitle the header, and a 604 reply clears it.
	 */
	private boolean needRefresh;
	/**
	 * Only a reply to onMfIdLoad carrying this call id is acted on; any other id is ignored.
	 */
	private int calendarCallId;
	/**
	 * Set when a header with catType 5 is tapped; onMfLoad opens the conference list when its
	 * reply carries this id.
	 */
	private int confCallId;
	/**
	 * Set when a header with catType 1 is tapped; onMfLoad opens the plain task list for a reply
	 * with this id.
	 */
	private int listCallId;
	/**
	 * Mode handed to MFTaskComparator. onCreate derives it, moveCategoryHeader and
	 * sortGroupedTasks overwrite it, and a value of 2 dims the list in onCategoryTaskSync.
	 */
	private int sortType = 0;
	/**
	 * Uid of the task at the load-more position for mfType 9, passed to deleteSmartFilterByType;
	 * refreshTaskList and initViews reset it to null.
	 */
	private String selectedTaskUid;

	/**
	 * Sort settings are chosen before super.onCreate; initViews runs after it, touches inherited
	 * views and the adapter, and issues the first query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		smartManifest = getIntent().getParcelableExtra("extra_smart_manifest");
		SmartFilterRule smartRule = smartManifest.getSmartRule();
		// An orderByType of 0 means no choice yet: mfType 9 defaults to 6 and every other type to
		// 2.
		if(smartManifest.orderByType == 0) {
			if(smartManifest.mfType == 9) {
				smartManifest.orderByType = 6;
			} else {
				smartManifest.orderByType = 2;
			}
		}
		// Maps orderByType to sortType, groupBy and sort order: 2 gives 1, 2 and 2 (order 1 when
		// viewType is 1); 1 gives 2, 3, 3; 3 gives 4, 1, 1; 6 gives 1, 5, 5.
		switch (smartManifest.orderByType) {
			case 2:
				sortType = 1;
				smartRule.groupBy = 2;
				if(smartManifest.viewType == 1) {
					setSortOrder(1);
				} else {
					setSortOrder(2);
				}
				break;
			case 1:
				sortType = 2;
				smartRule.groupBy = 3;
				setSortOrder(3);
				break;
			case 3:
				sortType = 4;
				smartRule.groupBy = 1;
				setSortOrder(1);
				break;
			case 6:
				sortType = 1;
				smartRule.groupBy = 5;
				setSortOrder(5);
				break;
			// Only 4 is handled here, giving 1, 1, 1; any other value, such as 5, leaves sortType
			// 0 and the rule unchanged.
			default:
				if(smartManifest.orderByType == 4) {
					sortType = 1;
					smartRule.groupBy = 1;
					setSortOrder(1);
				}
				break;
		}
		// Writes the rule back so the groupBy chosen above is the one the later queries read.
		smartManifest.setSmartRule(smartRule);
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * The add calls here and the remove calls in unregisterCallbacks are equal in number; keep
	 * them matched when either side changes.
	 */
	@Override
	protected void registerCallbacks() {
		TaskSdkManager.getInstance().addCallbackListener(this);
		TaskSdkManager.getInstance().addCallbackListener(this);
		TaskSdkManager.getInstance().addCallbackListener(this);
		super.registerCallbacks();
	}

	@Override
	protected void unregisterCallbacks() {
		TaskSdkManager.getInstance().removeCallbackListener(this);
		TaskSdkManager.getInstance().removeCallbackListener(this);
		TaskSdkManager.getInstance().removeCallbackListener(this);
		super.unregisterCallbacks();
	}

	/**
	 * Add button appears only when the manifest allows task creation and the inherited
	 * addButtonEnabled flag is set. Load-more stays off until onCategoryGroup turns it on, and
	 * drag sorting is offered only for mfType 2.
	 */
	private void initViews() {
		titleText.setText(smartManifest.getMfNameI18n(this));

		setCanSort(smartManifest.mfType == 2);
		globalAddButton.setVisibility(smartManifest.canCreateTask && addButtonEnabled? View.VISIBLE: View.GONE);
		setLoadMoreEnabled(false);

		adapter.setCheckable(false);
		selectedTaskUid = null;
		refreshTaskList();
	}

	/**
	 * Hides the sort icon in multiselect; setupSwipeMenu calls invalidateOptionsMenu so this runs
	 * again after edit mode starts.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.findItem(R.id.ts_tasklist_sort_icon).setVisible(!editMode);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Type-9 manifests get three view filters ahead of multiselect. A filter sets viewType (1 all,
	 * 0 uncompleted, 2 my uncompleted) and restarts the screen, so onCreate derives the sorting
	 * again from the changed manifest.
	 */
	@Override
	protected void onMoreMenuClick() {
		List<Integer> intList = new ArrayList<Integer>();
		if(TaskUtil.isType9Manifest(smartManifest)) {
			intList.add(R.string.ts_task_list_filter_by_all);
			intList.add(R.string.ts_task_list_filter_by_uncomplete);
			intList.add(R.string.ts_task_list_filter_by_my_uncomplete);
		}
		intList.add(R.string.ts_common_multiselect);
		int viewTypeName = TaskUtil.getFilterNameRes(smartManifest);
		DialogHelper.showMenu(null, intList, viewTypeName, 0, this, new DialogMenuAdapter.OnMenuClickListener() {
			@Override
			public void onClick(final Dialog dialog, final int menuId) {
				if (menuId == R.string.ts_common_multiselect) {
					setupSwipeMenu();
				} else if (menuId == R.string.ts_task_list_filter_by_all) {
					smartManifest.viewType = 1;
					restartWithManifest(smartManifest);
				} else if (menuId == R.string.ts_task_list_filter_by_uncomplete) {
					smartManifest.viewType = 0;
					restartWithManifest(smartManifest);
				} else if (menuId == R.string.ts_task_list_filter_by_my_uncomplete) {
					smartManifest.viewType = 2;
					restartWithManifest(smartManifest);
				} else {
					AppLog.warn(logTag, "unknown menuId: %d", menuId);
				}
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Finishes this instance before starting a new one with the changed manifest, so only one copy
	 * of the screen stays on the stack.
	 */
	private void restartWithManifest(SmartManifest manifest) {
		Intent intent = new Intent(this, TaskSmartListActivity.class);
		intent.putExtra("extra_smart_manifest", manifest);
		finish();
		startActivity(intent);
	}

	/**
	 * Each sort entry is added only when its TaskUtil check accepts the manifest. viewType 1 uses
	 * the three-argument showMenu with no click listener passed from here; viewType 2 also passes
	 * the executor entry to DialogHelper.
	 */
	@Override
	protected void onSortClick() {
		List<Integer> intList = new ArrayList<Integer>();
		if(TaskUtil.isSpecialGroupType(smartManifest)) {
			intList.add(R.string.ts_task_list_sort_by_conf);
		}
		if(TaskUtil.isTypeSixToEight(smartManifest)) {
			intList.add(R.string.ts_task_list_sort_by_manifest);
		}
		if(TaskUtil.isNotExcludedType(smartManifest)) {
			intList.add(R.string.ts_task_list_sort_by_deadline);
		}
		if(TaskUtil.isTypeSixToNine(smartManifest)) {
			intList.add(R.string.ts_task_list_sort_by_star);
		}
		if(TaskUtil.isTypeSevenToNine(smartManifest)) {
			intList.add(R.string.ts_task_list_sort_by_executor);
		}
		final int sortNameRes = TaskUtil.getSortNameRes(smartManifest);
		if(smartManifest.viewType == 1) {
			DialogHelper.showMenu(null, intList, this);
		} else if(smartManifest.viewType == 2) {
			DialogHelper.showMenu(null, intList, sortNameRes, R.string.ts_task_list_sort_by_executor, this, new DialogMenuAdapter.OnMenuClickListener() {
				@Override
				public void onClick(final Dialog dialog, final int menuId) {
					onSortMenuClick(dialog, menuId, sortNameRes);
				}
			});
		} else {
			DialogHelper.showMenu(null, intList, sortNameRes, 0, this, new DialogMenuAdapter.OnMenuClickListener() {
				@Override
				public void onClick(final Dialog dialog, final int menuId) {
					onSortMenuClick(dialog, menuId, sortNameRes);
				}
			});
		}
	}

	/**
	 * Picking the current sort returns before the dismiss at the end, leaving the dialog open.
	 * Each other choice sets groupBy in memory and stores an orderByType code under mfType: star
	 * stores 3, deadline 2, manifest 4, executor 1, conference 6. These codes match onCreate, so
	 * stored 3 maps back to groupBy 1 and stored 6 to groupBy 5. The list itself is not queried
	 * here; it changes when onUserSettingUpdate restarts the screen.
	 */
	public void onSortMenuClick(final Dialog dialog, final int menuId, final int sortNameRes) {
		if(menuId == sortNameRes) {
			return;
		} else if (menuId == R.string.ts_task_list_sort_by_star) {
			SmartFilterRule smartRule = smartManifest.getSmartRule();
			smartRule.groupBy = 1;
			smartManifest.setSmartRule(smartRule);
			//按星标排序
			TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_task_order_by", String.valueOf(smartManifest.mfType), String.valueOf(3));
		} else if (menuId == R.string.ts_task_list_sort_by_deadline) {
			SmartFilterRule smartRule = smartManifest.getSmartRule();
			smartRule.groupBy = 2;
			smartManifest.setSmartRule(smartRule);
			//按截止时间排序
			TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_task_order_by", String.valueOf(smartManifest.mfType), String.valueOf(2));
		} else if (menuId == R.string.ts_task_list_sort_by_manifest) {
			SmartFilterRule smartRule = smartManifest.getSmartRule();
			smartRule.groupBy = 1;
			smartManifest.setSmartRule(smartRule);
			//按清单排序
			TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_task_order_by", String.valueOf(smartManifest.mfType), String.valueOf(4));
		} else if (menuId == R.string.ts_task_list_sort_by_executor) {
			SmartFilterRule smartRule = smartManifest.getSmartRule();
			smartRule.groupBy = 3;
			smartManifest.setSmartRule(smartRule);
			//按执行者排序
			TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_task_order_by", String.valueOf(smartManifest.mfType), String.valueOf(1));
		} else if (menuId == R.string.ts_task_list_sort_by_conf) {
			SmartFilterRule smartRule = smartManifest.getSmartRule();
			smartRule.groupBy = 5;
			smartManifest.setSmartRule(smartRule);
			//按会议排序
			TaskSdkManager.getInstance().getUserDao().updateUserProfile("smart_mf_task_order_by", String.valueOf(smartManifest.mfType), String.valueOf(6));
		} else {
			AppLog.warn(logTag, "unknown menuId: %d", menuId);
		}
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Enters multiselect: the old title is kept in a view tag under ts_common_old_value_tag before
	 * being replaced, the bottom bar replaces the add button, and onListItemClick toggles check
	 * boxes instead of opening tasks.
	 */
	private void setupSwipeMenu() {
		adapter.editMode = true;
		editMode = true;
		titleText.setTag(R.id.ts_common_old_value_tag, titleText.getText().toString());
		titleText.setText(R.string.ts_common_multiselect);
		bottomBar.setVisibility(View.VISIBLE);
		globalAddButton.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	/**
	 * Reports no position as a drag source through this hook.
	 */
	@Override
	public boolean canDragFrom(int position) {
		return false;
	}

	/**
	 * Tapping a header with catType 5 or 1 asks for manifest detail, and onMfLoad opens the
	 * matching list when the reply arrives; headers of other types do nothing. A task tap toggles
	 * its box in edit mode, or else opens its content, with attention editing turned off for
	 * only-me tasks.
	 */
	@Override
	public void onListItemClick(View view, int position) {
		Object obj = adapter.getItem(position);
		if (obj instanceof Category) {
			if(smartManifest != null) {
				Category category = (Category) obj;
				if(category.catType == 5) {
					confCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(category.catId);
				}else if(category.catType == 1){
					listCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(category.catId);
				}
			}
		} else if (obj instanceof Task) {
			if(editMode){
				CheckBox cb = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
				cb.setChecked(!cb.isChecked());
			} else {
				Intent intent = new Intent(TaskSmartListActivity.this, TaskContentActivity.class);
				Task task = (Task) obj;
				intent.putExtra("extra_task_uid", task.uid);
				if(task.isOnlyMe) {
					intent.putExtra("task_attention_edit_config", false);
					intent.putExtra("task_attention_only_me_config", true);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * A positive manifest id opens the calendar detail; zero or a negative id shows the
	 * not-allowed toast.
	 */
	@Override
	public void onMfIdLoad(int callId, ReturnData<Long> data) {
		if (callId != calendarCallId) {
			return;
		}
		if (!data.isAcceptable()) {
			return;
		}
		if (data.getFirstData() > 0) {
			UCExtAPI.instance().showCalendarDetail(this, data.getFirstData(), 0L);
		} else {
			ToastUtils.showResultToast(context, context.getString(R.string.ts_conf_not_allow_show), false);
		}
	}

	/**
	 * visibleItems is used as an adapter position. When a task is there, needRefresh is set so
	 * onCategoryGroup only hides the footer, and for mfType 9 that task's uid is passed to
	 * deleteSmartFilterByType with type 20. Any other item just hides the footer.
	 */
	@Override
	protected void onLoadMore(int visibleItems) {
		Object obj = adapter.getItem(visibleItems);
		if(obj instanceof Task) {
			Task task = (Task) obj;
			needRefresh = true;
			if(smartManifest.mfType == 9) {
				selectedTaskUid = task.uid;
				TaskSdkManager.getInstance().getSmartFilterDao().deleteSmartFilterByType(20, selectedTaskUid);
			}
		} else {
			hideLoadingFooter();
		}

	}

	/**
	 * keyName and keyValue are parsed with Integer.valueOf, which throws NumberFormatException on
	 * non-numeric text. Keys 6 to 9 store the value as orderByType and restart the screen so
	 * onCreate re-derives the sorting; other keys are ignored.
	 */
	@Override
	public void onUserSettingUpdate(int callId, ReturnData<UserSetting> data) {
		AppLog.info(logTag, "callId = %d, result = %s", callId, data);
		if (!data.isOk()) {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
			return;
		}
		UserSetting setting = data.getFirstData();
		if(setting == null){
			AppLog.error(logTag, "setting empty");
			return;
		}
		int keyName = Integer.valueOf(setting.keyName).intValue();
		int keyValue = Integer.valueOf(setting.keyValue).intValue();
		switch(keyName){
			case 6:
			case 7:
			case 8:
			case 9:
				smartManifest.orderByType = keyValue;
				Intent intent = new Intent(this, TaskSmartListActivity.class);
				intent.putExtra("extra_smart_manifest", smartManifest);
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * The adapter is cleared before the result is checked, so a failed query leaves an empty list.
	 * On success each group is re-sorted by moveCategoryHeader with the current sortType before
	 * the order is saved; code 604 gets its own toast.
	 */
	@Override
	public void onCategoryTaskSync(int callId, ReturnData<Map<Category, List<Task>>> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		adapter.clear();
		if (data.isOk()) {
			if (data.getFirstData().isEmpty()) {
				emptyListArea.setVisibility(View.VISIBLE);
				emptyListTitle.setText(getString(R.string.ts_task_list_empty));
			} else {
				emptyListArea.setVisibility(View.GONE);
			}
			adapter.setDimmed(sortType == 2);
			adapter.addCategoryTasks(data.getFirstData());
			moveCategoryHeader(0, sortType);
			saveTaskOrder();
		} else if (data.getCode() == 604) {
			ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
		} else {
			ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * Two-level variant of onCategoryTaskSync for the query used with orderByType 6; the list is
	 * dimmed when orderByType is 2 or 1, and sortGroupedTasks sorts tasks inside every
	 * second-level group.
	 */
	@Override
	public void onTopCategoryMap(int callId, ReturnData<Map<TopCategory, Map<Category, List<Task>>>> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		adapter.clear();
		if (data.isOk()) {
			if (data.getFirstData().isEmpty()) {
				emptyListArea.setVisibility(View.VISIBLE);
				emptyListTitle.setText(getString(R.string.ts_task_list_empty));
			} else {
				emptyListArea.setVisibility(View.GONE);
			}
			adapter.setDimmed(smartManifest.orderByType == 2
				|| smartManifest.orderByType == 1);
			adapter.addTopCategories(data.getFirstData());
			sortGroupedTasks(sortType);
			saveTaskOrder();
		} else if (data.getCode() == 604) {
			ToastUtils.showToast(this, getString(R.string.ts_task_list_toto_no_error));
		} else {
			ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * Appends rather than clears, so earlier pages stay on screen, and turns load-more on. A 604
	 * reply is handled as the end of the data: needRefresh is cleared and the footer hidden, with
	 * no error toast.
	 */
	@Override
	public void onCategoryGroup(int callId, ReturnData<Map<Category, List<Task>>> data) {
		AppLog.info(logTag, "on complete list load: callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			setLoadMoreEnabled(true);
			hasMoreData = true;
			if(needRefresh){
				hideLoadingFooter();
			} else {
				categoryHeader.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
				adapter.notifyDataSetChanged();
			}
			adapter.setDimmed(false);
			adapter.appendCategoryTasks(data.getFirstData());
			saveTaskOrder();
		} else if (data.getCode() == 604) {
			needRefresh = false;
			hideLoadingFooter();
		} else {
			ToastUtils.showToast(this, getString(R.string.ts_common_query_fail_msg));
			hideLoadingFooter();
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * The meaning of value depends on action and is cast to match it, so a mismatched value throws
	 * ClassCastException.
	 */
	@Override
	public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> data) {
		AppLog.info(logTag, "callId = %d, result = %s", callId, data);
		UpdateReturnValue updateReturnData = data.getFirstData();
		// A failed write may come without data.
		if (updateReturnData == null) {
			return;
		}
		switch (updateReturnData.action) {
			// Action 11 carries the new executor id. In mfType 2 any change on a listed task
			// triggers a full refresh; otherwise only a changed executor is written back. A task
			// not on screen triggers a refresh in mfType 2 only when it was assigned to the
			// current user.
			case 11: {
				long userId = (Long) updateReturnData.value;
				Task task2 = adapter.findTask(updateReturnData.uid);
				if(task2 != null) {
					if(smartManifest.mfType == 2) {
						refreshTaskList();
						break;
					}
					if(task2.executorId == userId) {
						break;
					}
					task2.executorId = userId;
					adapter.notifyDataSetChanged();
				} else {
					if(smartManifest.mfType == 2) {
						if(userId != UserSession.getInstance().getUserId()) {
							break;
						}
						refreshTaskList();
					}
				}
				break;
			}
			// Completion change. Views other than viewType 1 drop the task, since they list open
			// tasks; viewType 1 keeps it in place. Either way its fields are updated and the list
			// is queried again.
			case 9: {
				if (!data.isOk()) {
					ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
					break;
				}
				Task task = null;
				if(smartManifest != null && smartManifest.viewType != 1) {
					task = removeTask(updateReturnData.uid);
				} else {
					task = findTask(updateReturnData.uid);
				}

				if(task != null) {
					task.isComplete = (Boolean) updateReturnData.value;
					task.completeUserId = UserSession.getInstance().getUserId();
					task.completeTime = data.getTimestamp();
				}
				refreshTaskList();
				break;
			}
			// Star change: the task is removed when it no longer matches the smart rule; otherwise
			// only the row is redrawn.
			case 8: {
				if (!data.isOk()) {
					break;
				}
				Task task = adapter.findTask(updateReturnData.uid);
				if(task != null) {
					task.isStar = (Boolean) updateReturnData.value;
					if (!TaskUtil.matchesSmartRule(task, smartManifest)) {
						removeTask(task.uid);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (!TaskUtil.matchesSmartRule(task, smartManifest)) {
						refreshTaskList();
					}
				}
				break;
			}
			// Deadline change. A task that still matches is removed and reinserted, so insertTask
			// walks its group again with the comparator and places it by the new deadline.
			case 5: {
				if (!data.isOk()) {
					break;
				}
				Task task = adapter.findTask(updateReturnData.uid);
				if(task != null) {
					task.deadline = (Long) updateReturnData.value;
					if (!TaskUtil.matchesSmartRule(task, smartManifest)) {
						removeTask(task.uid);
						adapter.notifyDataSetChanged();
					} else {
						//截止时间变化后重新插入以保持排序
						removeTask(task.uid);
						insertTask(task, task.getCategoryId(smartManifest.getSmartRule()));
					}
				}
				break;
			}
			// Manifest move: the task is taken out first and reinserted only under the picked
			// target manifest or when it still matches the rule; otherwise it stays removed.
			case 6: {
				if (!data.isOk()) {
					break;
				}
				Task task = removeTask(updateReturnData.uid);
				if(task != null) {
					task.mfId = (String) updateReturnData.value;
					if(targetManifest != null && targetManifest.uid.equals(task.mfId)) {
						task.mfName = targetManifest.mfName;
						insertTask(task, task.mfId);
					} else if (TaskUtil.matchesSmartRule(task, smartManifest)) {
						insertTask(task, task.mfId);
					}
				}
				break;
			}
			case 4: {
				if (!data.isOk()) {
					break;
				}
				Task task = adapter.findTask(updateReturnData.uid);
				if(task != null) {
					task.taskDesc = (String) updateReturnData.value;
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 3: {
				if (!data.isOk()) {
					break;
				}
				Task task = adapter.findTask(updateReturnData.uid);
				if(task != null) {
					task.taskName = (String) updateReturnData.value;
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 65:
				if (data.isOk()) {
					Task task = adapter.findTask(updateReturnData.uid);
					if(task != null) {
						task.isExistAttach = (Boolean) updateReturnData.value;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 66:
				if (data.isOk()) {
					Task task = adapter.findTask(updateReturnData.uid);
					if(task != null) {
						task.isExistComment = (Boolean) updateReturnData.value;
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * The restored task is inserted only when viewType is not 1 and it matches the rule; the list
	 * is queried again in every successful case.
	 */
	@Override
	public void onTaskUndoDelete(int callId, ReturnData<Task> data) {
		if(!data.isOk()) {
			return;
		}
		boolean tokenVild = false;
		if(smartManifest != null && smartManifest.viewType != 1) {
			tokenVild = true;
		}
		if(tokenVild) {
			Task task = data.getFirstData();
			if(TaskUtil.matchesSmartRule(task, smartManifest)) {
				insertTask(task, task.getCategoryId(smartManifest.getSmartRule()));
			}
		}
		refreshTaskList();
	}

	/**
	 * Actions 6 and 20 remove every listed uid present on screen; action 9 removes them only when
	 * viewType is not 1. A null uidArr only skips that loop; edit mode still ends and the list is
	 * still queried.
	 */
	@Override
	public void onBatchOperate(int callId, ReturnData<BatchReturnValue> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			switch (data.getFirstData().action) {
				case 6: {
						if(data.getFirstData().uidArr == null) {
							break;
						}
						for(String uid: data.getFirstData().uidArr) {
							Task task = adapter.findTask(uid);
							if(task != null) {
								removeTask(task.uid);
							}
						}
						adapter.selectedPositions.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				case 9:
						if(data.getFirstData().uidArr == null) {
							break;
						}
						for(String uid: data.getFirstData().uidArr) {
							Task task = adapter.findTask(uid);
							if(task != null) {
								if(smartManifest != null && smartManifest.viewType != 1) {
									removeTask(task.uid);
								} else {
									findTask(task.uid);
								}
							}
						}
						adapter.selectedPositions.clear();
						adapter.notifyDataSetChanged();
					break;
				case 20:
						if(data.getFirstData().uidArr == null) {
							break;
						}
						for(String uid: data.getFirstData().uidArr) {
							Task task = adapter.findTask(uid);
							if(task != null) {
								removeTask(task.uid);
							}
						}
						adapter.selectedPositions.clear();
						adapter.notifyDataSetChanged();
					break;
			}
			exitEditMode();
			refreshTaskList();
		}
	}

	/**
	 * tagCallId is reset so a repeated reply for the same call is ignored. A positive count
	 * reports tasks whose tag could not be added, with 100 passed as the first format argument.
	 */
	@Override
	public void onTaskTag(int callId, ReturnData<Integer> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		// 忽略非本界面发起的标签操作回调
		if (tagCallId != callId) {
			return;
		}
		tagCallId = 0;
		if (!data.isOk()) {
			return;
		}
		exitEditMode();
		Integer count = data.getFirstData();
		if(count > 0) {
			ToastUtils.showResultToast(context, context.getString(R.string.ts_add_task_tag_failed, Integer.valueOf(100), count), false);
		}
		adapter.clear();
		refreshTaskList();
	}

	/**
	 * The base class handles the copy reply first; only action 1 causes a re-query here.
	 */
	@Override
	public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> data) {
		super.onTaskCopy(callId, data);
		if (data.isOk()) {
			if(data.getFirstData().action == 1) {
				refreshTaskList();
			}
		}
	}

	/**
	 * Drops the header too when the task was the only one in its group. With [A, T1, B, T2],
	 * removing T2 at 3 finds B before it and T2 last, so B at 2 is removed and the list becomes
	 * [A, T1]; removing T1 at 1 sees B after it, so A goes. The task is then removed by object,
	 * because removing the header shifts its index down by one.
	 */
	private Task removeTask(String uid) {
		int index = adapter.indexOfTask(uid);
		if (index != -1) {
			Task task = (Task) adapter.getItem(index);
			Object obj = adapter.getItem(index - 1);
			// 移除后分组为空时一并移除分组标题
			if(obj instanceof Category) {
				if(adapter.getCount() - 1 == index) {
					adapter.getItems().remove(index - 1);
				} else if (adapter.getItem(index + 1) instanceof Category) {
					adapter.getItems().remove(index - 1);
				}
			}
			adapter.getItems().remove(task);
			adapter.notifyDataSetChanged();
			return task;
		}
		return null;
	}

	/**
	 * Same lookup as removeTask, but the list is left unchanged.
	 */
	private Task findTask(String uid) {
		int index = adapter.indexOfTask(uid);
		if (index != -1) {
			Task task = (Task) adapter.getItem(index);
			return task;
		}
		return null;
	}

	/**
	 * Only a new task that matches the smart rule is shown at once; a re-query follows it.
	 */
	@Override
	public void onTaskCreate(int callId, ReturnData<Task> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			if(TaskUtil.matchesSmartRule(data.getFirstData(), smartManifest)) {
				insertTask(data.getFirstData(), data.getFirstData().getCategoryId(smartManifest.getSmartRule()));
				refreshTaskList();
			}
		}
	}

	/**
	 * Re-queries only when the archived task was on screen.
	 */
	@Override
	public void onTaskArchive(int callId, ReturnData<String> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			if(removeTask(data.getFirstData()) != null) {
				refreshTaskList();
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
    }

	/**
	 * Replies with a stored header-tap id open a list. Other ids, such as the detail query
	 * insertTask makes for an untitled header, update titles: sort order 1 copies the manifest
	 * name onto the header whose catId is the manifest uid, and sort order 2 re-queries.
	 */
	@Override
	public void onMfLoad(int callId, final ReturnData<Manifest> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			if(confCallId == callId) {
				startListActivity(data.getFirstData(), true);
			} else if(listCallId == callId){
				startListActivity(data.getFirstData(), false);
			} else {
				if(sortOrder == 1) {
					Category category = adapter.findCategory(data.getFirstData().uid);
					if(category != null) {
						category.catTitle = data.getFirstData().mfName;
						adapter.notifyDataSetChanged();
					}
				} else if(sortOrder == 2) {
					refreshTaskList();
				}
			}
		} else {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * Headers of conference type open TaskConfListActivity, the rest TaskListActivity, each given
	 * the loaded manifest.
	 */
	private void startListActivity(Manifest manifest, boolean isConf) {
		Class activityClass = null;
		if(isConf) {
			activityClass = TaskConfListActivity.class;
		} else {
			activityClass = TaskListActivity.class;
		}
		Intent intent = new Intent(TaskSmartListActivity.this, activityClass);
		intent.putExtra("extra_manifest", manifest);
		startActivity(intent);
	}

	/**
	 * Scans for the header with catId, then moves past tasks that the comparator ranks before the
	 * new task. It inserts before the first task not ranked before it, or before the next header.
	 * In [X, a, b, Y] with the new task after a and b, the scan reaches Y at index 3 and inserts
	 * there, ending group X.
	 */
	protected void insertTask(Task newTask, String catId) {
		if (newTask == null) {
			return;
		}

		MFTaskComparator comparator = new MFTaskComparator(sortType);
		boolean bInserted = false;
		boolean bFound = false;

		for (int i = 0; i < adapter.getCount(); ++i) {
			if (adapter.getItems().get(i) instanceof Category) {
				if (((Category) adapter.getItems().get(i)).catId.equals(catId)) {
					bFound = true;
					continue;
				}
			}
			if(!bFound) {
				continue;
			}
			if (((adapter.getItems().get(i)) instanceof Task)) {
				if (comparator.compare(newTask, (Task)adapter.getItems().get(i)) > 0) {
					continue;
				}
			}
			adapter.getItems().add(i, newTask);
			bInserted = true;
			break;
		}

		// No header with that id: a new one is built from the task; an empty title triggers a
		// detail query whose reply fills it in onMfLoad. It goes before the first header it
		// compares lower than, or at the end.
		if (!bFound) {
			Category newCategory = TaskUtil.createCategory(newTask, smartManifest.getSmartRule());
			if (TextUtils.isEmpty(newCategory.catTitle)) {
				TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(newCategory.catId);
			}
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.getItems().get(i) instanceof Category) {
					if (newCategory.compareTo((Category) adapter.getItems().get(i)) < 0) {
						adapter.getItems().add(i, newCategory);
						adapter.getItems().add(i + 1, newTask);
						bInserted = true;
						break;
					}
				}
			}

			if (!bInserted) {
				adapter.getItems().add(newCategory);
				adapter.getItems().add(newTask);
			}
		} else if (!bInserted){
			adapter.getItems().add(newTask);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds header-to-tasks groups from the flat list, sorts each group with the comparator and
	 * reloads the adapter. The list must start with a header; a leading task would be added to a
	 * null list.
	 */
	@Override
	protected void moveCategoryHeader(int field, int sortType) {
		if (adapter.getItems().isEmpty()) {
			return;
		}

		this.sortType = sortType;
		Map<Category, List<Task>> categoryListMap = new HashMap<Category, List<Task>>();
		List<Task> tasks = null;
		for (int i = 0; i < adapter.getItems().size(); i++) {
			Object obj = adapter.getItems().get(i);
			if(obj instanceof Category) {
				tasks = new ArrayList<Task>(3);
				categoryListMap.put((Category)obj, tasks);
			}else{
				tasks.add((Task) adapter.getItems().get(i));
			}
		}
		for(Category category: categoryListMap.keySet()) {
			Collections.sort(categoryListMap.get(category), new MFTaskComparator(sortType));
		}
		adapter.clear();
		adapter.addCategoryTasks(categoryListMap);
	}

	/**
	 * Same as moveCategoryHeader with one more level: the list must open with a TopCategory, and
	 * every Category must follow one, before their tasks.
	 */
	protected void sortGroupedTasks(int sortType) {
		if (adapter.getItems().isEmpty()) {
			return;
		}

		this.sortType = sortType;
		Map<TopCategory, Map<Category, List<Task>>> topMap = new HashMap<TopCategory, Map<Category, List<Task>>>();
		Map<Category, List<Task>> secondMap = null;
		List<Task> tasks = null;
		for (int i = 0; i < adapter.getItems().size(); i++) {
			Object obj = adapter.getItems().get(i);
			if(obj instanceof TopCategory) {
				secondMap = new HashMap<Category, List<Task>>();
				topMap.put((TopCategory) obj, secondMap);
			} else if (obj instanceof Category) {
				tasks = new ArrayList<Task>(3);
				secondMap.put((Category)obj, tasks);
			} else if (obj instanceof Task){
				tasks.add((Task) adapter.getItems().get(i));
			}
		}
		for(TopCategory topCategory: topMap.keySet()) {
			Map<Category, List<Task>> categorysTask = topMap.get(topCategory);
			for(Category category: categorysTask.keySet()) {
				Collections.sort(categorysTask.get(category), new MFTaskComparator(sortType));
			}
		}
		adapter.clear();
		adapter.addTopCategories(topMap);
	}

	/**
	 * Limits the drag to the dragged task's group, both ends inclusive. With [A, T1, T2, T3, B,
	 * T4] and a drag from 2, the range is 1 to 3; with no later header it ends at the last item.
	 */
	@Override
	public void onDragViewStart(int beginPosition) {
		AppLog.debug(logTag, "onDragViewStart: %d", beginPosition);
		dragFromPosition = beginPosition;
		dropPosition = -1;
		// 拖动范围限定在当前分组内
		for(int i = dragFromPosition - 1; i >= 0; i--) {
			if(adapter.getItems().get(i) instanceof Category) {
				dragRange[0] = i + 1;
				break;
			}
		}
		dragRange[1] = adapter.getCount() - 1;
		for(int i = dragFromPosition + 1; i < adapter.getCount(); i++) {
			if(adapter.getItems().get(i) instanceof Category) {
				dragRange[1] = i - 1;
				break;
			}
		}
	}

	/**
	 * Swaps the add button for the move bar while dragging and highlights the starting row.
	 */
	@Override
	public void onDragViewPrepared() {
		isDragging = true;

		globalAddButton.setVisibility(View.GONE);
		moveLayout.setVisibility(View.VISIBLE);

		adapter.setHighlightedPosition(dragFromPosition);
	}

	@Override
	public void onDragViewMoving(int position, int itemTopCenterY) {
		AppLog.debug(logTag, "onDragViewMoving: %d", position);
		adapter.setHighlightedPosition(position);
	}

	/**
	 * A drop within 40 dp of the move bar opens the manifest picker and leaves the order alone.
	 * Otherwise the task now at newPosition gets an orderNum from its neighbors, larger values
	 * standing nearer the top. At the top it becomes the next task's value plus 100000 (500000
	 * gives 600000); at the bottom, half the previous one (300000 gives 150000); in between, the
	 * mean (400000 and 200000 give 300000). Only a changed value is saved.
	 */
	@Override
	public void onDragViewEnd(int newPosition, int y) {
		isDragging = false;

		adapter.setHighlightedPosition(-1);
		dropPosition = newPosition;

		if (addButtonEnabled) {
			globalAddButton.setVisibility(View.VISIBLE);
		}
		moveLayout.setVisibility(View.GONE);
		moveTargetButton.setBackgroundResource(R.mipmap.ts_task_move_bg_normal);
		if(DensityUtil.pxToDp(this,Math.abs(moveLayout.getTop()-y))<40){
			Intent data = new Intent(this, MFSelectActivity.class);
			data.putExtra("extra_select_support_create", true);
			data.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
			startActivityForResult(data, 0);
			return;
		}
		if(dragFromPosition != newPosition) {
			Task generatedTask = (Task)adapter.getItem(newPosition);
			long ret = generatedTask.orderNum;
			//上面
			if(newPosition == dragRange[0]) {
				Object backItem = adapter.getItem(newPosition + 1);
				if(backItem instanceof Task) {
					generatedTask.orderNum = ((Task) backItem).orderNum + 100000L;
				}
			}else if(newPosition > dragRange[0]) {
				//下面
				if(newPosition + 1 >= dragRange[1] + 1) {
					Object frontItem = adapter.getItem(newPosition - 1);
					if(frontItem instanceof Task){
						generatedTask.orderNum = ((Task) frontItem).orderNum / 2;
					}
				} else {
					//中间
					Object frontItem = adapter.getItem(newPosition - 1);
					Object backItem = adapter.getItem(newPosition + 1);
					if(frontItem instanceof Task && backItem instanceof Task){
						generatedTask.orderNum = (((Task) frontItem).orderNum + ((Task) backItem).orderNum) / 2;
					}
				}
			}
			if(ret != generatedTask.orderNum){
				TaskSdkManager.getInstance().getTaskDao().updateTaskSort(generatedTask.uid, generatedTask.orderNum);
			}
		}
	}

	/**
	 * While dragging, a point within 40 dp of the move bar always accepts; otherwise the target
	 * must be an incomplete task inside the current group.
	 */
	@Override
	public boolean canDragTo(int oldPostion, int newPosition, int y) {
		refreshMoveTarget(y);
		if(isDragging && DensityUtil.pxToDp(this,Math.abs(moveLayout.getTop()-y))<40){
			return true;
		}
		if (newPosition < dragRange[0] || newPosition > dragRange[1]) {
			return false;
		}
		Object item = adapter.getItem(newPosition);
		if (!(item instanceof Task)) {
			return false;
		}
		return !((Task) item).isComplete; // 已完成任务不可拖动
	}
	/**
	 * Position where the drag began; onDragViewStart sets it and uses it to find the group bounds.
	 */
	int dragFromPosition;
	/**
	 * Drop position, read again after the picker returns to find which task to move.
	 */
	int dropPosition;
	/**
	 * Inclusive first and last positions of the dragged task's group.
	 */
	int[] dragRange = new int[2];
	/**
	 * True between onDragViewPrepared and onDragViewEnd; canDragTo accepts move-bar drops only
	 * while it is set.
	 */
	boolean isDragging;
	/**
	 * Request 0 is the manifest picker from onDragViewEnd. The picked manifest is kept before
	 * moveTask is sent, so onTaskWrite action 6 can use it when the reply arrives.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode){
			case 0:
				this.targetManifest = data.getParcelableExtra("extra_manifest");
				if(this.targetManifest != null){
					Object item = adapter.getItem(dropPosition);
					if (item instanceof Task) {
						Task task = (Task) item;
						TaskSdkManager.getInstance().getTaskDao().moveTask(task.uid, this.targetManifest.uid);
					}
				}
				break;
		}
	}

	/**
	 * The add button opens task creation in mode 3 with this smart manifest, request code 2.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.ts_common_global_add_btn) {
			Intent intent = new Intent(this, TaskCreateActivity.class);
			intent.putExtra("extra_task_create_type", 3);
			intent.putExtra("extra_smart_manifest", smartManifest);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onMfRelationAdd(int callId, ReturnData<MfMemRelation> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			refreshTaskList();
		} else {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	@Override
	public void onMfRelationRemove(int callId, ReturnData<MfMemRelation> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			refreshTaskList();
		} else {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * Relation updates need no change to this list.
	 */
	@Override
	public void onMfRelationUpdate(int callId, ReturnData<UpdateReturnValue<long[]>> data) {

	}

	@Override
	public void onMfStringLoad(int callId, ReturnData<String> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			refreshTaskList();
		} else {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * A positive count turns off further paging and re-queries; a zero count is logged as a
	 * failure too.
	 */
	@Override
	public void onIntCountResult(int callId, ReturnData<Integer> data) {
		AppLog.info(logTag, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk() && data.getFirstData() > 0) {
			hasMoreData = false;
			refreshTaskList();
		} else {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}

	/**
	 * Adds one unread mark to a listed task; replies for tasks not on screen and notices the user
	 * made on another client are skipped.
	 */
	@Override
	public void onNotifyFetch(int callId, ReturnData<Notify> data) {
		AppLog.info(logTag, "callId = %d, result = %s", callId, data);
		if (!data.isOk()) {
			return;
		}
		Notify notify = data.getFirstData();
		Task task = adapter.findTask(notify.taskUid);
		if (task == null) {
			AppLog.info(logTag, "notify task uid = %s not in list", notify.taskUid);
			return;
		}

		if (notify.isFromMe()) {
			//自己在其他端产生的通知，不计入未读
			AppLog.info(logTag, "ignore notify from myself in other client");
			return;
		}

		int count = task.getUnread() + 1;
		Map<String, Integer> map = new HashMap<String, Integer>(0);
		map.put(task.getLocalID(), count);
		AppLog.info(logTag, "id = %s, unread = %d", notify.getLocalID(), count);
		adapter.updateUnread(map);
	}
	/**
	 * Clears the unread count stored under the returned tag id.
	 */
	@Override
	public void onNotifyTagLoad(int callId, ReturnData<String> data) {
		AppLog.info(logTag, "callId = %d, result = %s", callId, data);
		if (!data.isOk()) {
			AppLog.error(logTag, "failed callId = %d, result = %s", callId, data);
			return ;
		}

		String tagId = data.getFirstData();
		Map<String, Integer> map = new HashMap<String, Integer>(0);
		map.put(tagId, 0);
		adapter.updateUnread(map);
	}
	@Override
	public void onNotifyTagCountLoad(int callId, ReturnData<Map<String, Integer>> data) {

	}
	@Override
	public void onNotifyCountMapResult(int callId, ReturnData<Map<String, Integer>> data) {
		AppLog.info(logTag, "callId = %d, result = %s", callId, data);
		if(!data.isOk()) {
			return ;
		}
		adapter.updateUnread(data.getFirstData());
	}

	/**
	 * Reports no current Manifest; this screen is driven by smartManifest instead.
	 */
	@Override
	public Manifest getCurrentManifest() {
		return null;
	}
	@Override
	public void refreshTaskList() {
		// viewType 1 pages completed tasks 20 at a time. A reload clears the list and starts
		// again from the first page. The other views query by the smart rule.
		// orderByType 6 uses the two-level query, which is answered in onTopCategoryMap.
		if(smartManifest.viewType == 1) {
			selectedTaskUid = null;
			adapter.clear();
			if(smartManifest.orderByType == 6) {
				TaskSdkManager.getInstance().getSmartFilterDao().deleteSmartFilterByType(20, selectedTaskUid);
			} else {
				TaskSdkManager.getInstance().getSmartFilterDao().deleteSmartFilterByType(20, selectedTaskUid);
			}
			// This screen has no completed divider (categoryHeader stays null), so the reply only
			// hides the footer.
			needRefresh = true;
		} else if(smartManifest.viewType == 2) {
			// The flag is set on the rule read here, while the query below reads getSmartRule
			// again; it reaches the query only when both calls return the same rule object.
			SmartFilterRule tempRule = smartManifest.getSmartRule();
			tempRule.isMyTask = true;
			if(smartManifest.orderByType == 6) {
				TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilter(smartManifest.getSmartRule(), 0, 0, 0);
			} else {
				TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilter(smartManifest.getSmartRule(), 0, 0, 0);
			}
		} else {
			if(smartManifest.orderByType == 6) {
				TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilter(smartManifest.getSmartRule(), 0, 0, 0);
			} else {
				TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilter(smartManifest.getSmartRule(), 0, 0, 0);
			}
		}
		// Nothing is returned; the results arrive later in the category callbacks above.
		AppLog.debug(logTag, "begin refresh data...");
	}
}
