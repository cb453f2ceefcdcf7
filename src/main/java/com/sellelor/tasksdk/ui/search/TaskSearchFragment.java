/*
 * Fragment for the search screen: it lists the tasks that match the keyword held by its host
 * GlobalSearchActivity, loads further pages as the user scrolls, and offers a multi-select bottom
 * bar that tags, completes, moves, copies or archives the chosen tasks. Requests go through
 * TaskSdkManager and return asynchronously through the callback interfaces this class implements.
 * The call id of each request is stored in a field (searchCallId, copyCallId, tagCallId,
 * manifestCreateCallId), and the matching callback drops answers whose id differs. Move and copy
 * first open MFSelectActivity and complete in onActivityResult, reading the positions still held
 * in adapter.selectedPositions. For that reason the selection must survive until the picker
 * returns.
 */
package com.sellelor.tasksdk.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTaskComparator;
import com.sellelor.tasksdk.ui.manifest.MFCreateActivity;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListAdapter;
import com.sellelor.tasksdk.ui.tasklist.TaskListListeners;
import com.sellelor.tasksdk.ui.view.NameInputDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.DeviceUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class TaskSearchFragment extends Fragment implements View.OnClickListener,
		MfCallbacks.MfSingleCallback, IntCallbacks.IntCountCallback, TaskCallbacks.BatchOperateCallback, TaskCallbacks.TaskCopyCallback,
		TaskCallbacks.TaskListener, CategoryCallbacks.CategoryDataCallback, CategoryCallbacks.CategoryMapCallback,
		TaskRelevanceCallbacks.TaskRelevanceInfoCallback, TaskListListeners.OnItemCheckListener {
	
	/**
	 * Log tag used by every AppLog call in this class.
	 */
	private static final String TAG = "TaskSearchFragment";
	
	protected Context context;
	protected TaskListAdapter adapter;
	/**
	 * While true, a row tap toggles its checkbox instead of opening the task, and checkbox changes
	 * edit the selection instead of completing the task.
	 */
	protected boolean multiSelectMode;
	protected boolean autoRefresh = false;
	/**
	 * Call ids returned by completeTask and reopenTask in updateCompleteState.
	 */
	protected int completeCallId;
	protected int uncompleteCallId;
	protected View bottomBar;
	protected int startPage = 1;
	protected int refreshCallId;
	/**
	 * Holds the reverse flag last passed to showGrouped; a category map query sets it to 5.
	 */
	protected int sortType = 0;
	
	private ImageView tagIcon;
	private TextView tagText;
	private ImageView completeIcon;
	private TextView completeText;
	private ImageView moveIcon;
	private TextView moveText;
	private ImageView copyIcon;
	private TextView copyText;
	private ImageView deleteIcon;
	private TextView deleteText;
	private ListView listView;
	private View loadingFooter;
	private View tagLayout;
	private View doneLayout;
	private View moveLayout;
	private View copyLayout;
	private View deleteLayout;
	
	private RelativeLayout createArea;
	private LinearLayout multiSelectArea;
	private ImageView createHelpIcon;
	
	/**
	 * Next page number to request. search sets it to 1, each non-empty flat or synced page
	 * increments it, and hiding the tab sets it to 0.
	 */
	private int pageIndex;
	/**
	 * Recomputed on every scroll; true when the last visible row is the last row the ListView
	 * holds, the footer included.
	 */
	private boolean atListEnd;
	/**
	 * True when a page has just arrived non-empty, so more may exist. The idle-scroll handler
	 * clears it before sending the next request, so one scroll sends only one request.
	 */
	private boolean loading;
	/**
	 * Id of the latest search or page request; results with any other id are ignored, so answers
	 * for a replaced keyword are discarded.
	 */
	private int searchCallId;
	private int copyCallId;
	private int tagCallId;
	private int manifestCreateCallId;
	/**
	 * Last keyword searched; search() returns early when asked for the same keyword again.
	 */
	private String keyword;
	/**
	 * Read from the arguments. It is passed to the flat filter calls and decides whether a tag
	 * search uses updateSmartFilterName or querySmartFilter.
	 */
	private boolean searchCompleted = true;
	/**
	 * True when the keyword starts with "#" and ends with a space; paging then passes the last
	 * task's uid instead of a page number.
	 */
	private boolean tagSearch = false;
	
	/**
	 * The flag is stored under "SEARCH_IS_COMPLETE", the key loadArguments reads in onCreate. A
	 * null argument fails when putBoolean unboxes it.
	 */
	public static TaskSearchFragment newInstance(Boolean searchCompleted) {
		Bundle args = new Bundle();
		args.putBoolean("SEARCH_IS_COMPLETE", searchCompleted);
		TaskSearchFragment taskSearchFragment = new TaskSearchFragment();
		taskSearchFragment.setArguments(args);
		return taskSearchFragment;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			// On becoming visible, the keyword typed in the host activity is searched again, so
			// switching tabs shows results for the same text.
			GlobalSearchActivity searchActivity = (GlobalSearchActivity) getActivity();
			if (searchActivity != null) {
				String k = searchActivity.getKeyword();
				if (!TextUtils.isEmpty(k)) {
					search(k);
				}
			}
		} else {
			if (multiSelectMode) {
				exitMultiSelect();
			}
			if (adapter !=null) {
				adapter.clear();
			}
			// Clearing keyword is needed because search() skips a keyword equal to the stored one;
			// without it, returning to this tab with the same text would leave the list empty.
			pageIndex = 0;
			keyword = "";
			loading = false;
			atListEnd = false;
			// A zero id makes late results from the abandoned search fail the id check in the
			// result callbacks.
			searchCallId = 0;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cached context is set to null in onDetach, so later use of it needs the fragment
		// attached.
		context = getActivity();
		loadArguments();
	}
	
	public void loadArguments() {
		Bundle args = getArguments();
		if (args != null) {
			searchCompleted = args.getBoolean("SEARCH_IS_COMPLETE");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ts_search_task, container, false);
		// The list and bottom bar are built before search() runs, because search and its callbacks
		// use adapter and loadingFooter.
		initListView(view);
		initBottomBar(view);
		// Listeners are added here and removed in onDetach.
		registerListeners();
		
		GlobalSearchActivity searchActivity = (GlobalSearchActivity) getActivity();
		if (searchActivity != null) {
			String k = searchActivity.getKeyword();
			if (!TextUtils.isEmpty(k)) {
				search(k);
			}
		}
		
		return view;
	}
	
	private void initListView(View view) {
		this.listView = (ListView) view.findViewById(R.id.ts_common_list_view);
		loadingFooter = View.inflate(context, R.layout.ts_list_bottom_loading, null);
		// The footer is added before bindAdapter sets the adapter, the order older ListView
		// versions require. Passing false as isSelectable makes the footer row unclickable.
		listView.addFooterView(loadingFooter, null, false);
		loadingFooter.setVisibility(View.GONE);
		bindAdapter(new TaskListAdapter(getActivity(), R.layout.ts_common_task_item, 0));
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 5, visible 10, total 15 gives 5 + 10 == 15, so the end is
				// reached.
				atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
			}
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is fetched only when the list end is showing and the last answer left
				// loading true. The footer shows at once, but the request waits until scrolling
				// stops.
				if (atListEnd && loading) {
					loadingFooter.setVisibility(View.VISIBLE);
					if (scrollState == SCROLL_STATE_IDLE) {
						// Cleared before requesting, so repeated idle events send no second
						// request; the result callback sets it true again if the page is
						// non-empty.
						loading = false;
						if (!TextUtils.isEmpty(keyword)) {
							if (tagSearch) {
								// Tag searches page by the uid of the last adapter row, so this
								// cast expects that row to be a Task.
								Task task = (Task) adapter.getItem(adapter.getCount() - 1);
								searchByTag(task.uid);
							} else {
								loadNextPage();
							}
						} else {
							// With no keyword there is nothing to load, so the footer is hidden
							// again.
							loadingFooter.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (multiSelectMode) {
					// The selection itself changes through the checkbox's listener, not here.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
					checkBox.setChecked(!checkBox.isChecked());
					return;
				}
				
				// List positions count header rows, so they are subtracted to get the adapter
				// index.
				int index = position - listView.getHeaderViewsCount();
				Object item = adapter.getItem(index);
				Task task = item instanceof Task ? (Task) item : null;
				if (task != null) {
					Intent intent = new Intent(context, TaskContentActivity.class);
					intent.putExtra("extra_task_uid", task.uid);
					// Tasks with isOnlyMe open with the edit flag false and the only-me flag true.
					if (task.isOnlyMe) {
						intent.putExtra("task_attention_edit_config", false);
						intent.putExtra("task_attention_only_me_config", true);
					}
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * The create area (enter multi-select, create, help) and the multi-select area (quit) swap
	 * visibility. The five batch actions in the bottom bar all route to onClick(View).
	 */
	private void initBottomBar(View view) {
		this.createArea = (RelativeLayout) view.findViewById(R.id.ts_search_create_area);
		this.multiSelectArea = (LinearLayout) view.findViewById(R.id.ts_search_multiselect_area);
		
		TextView multiSelectEnterTxt = (TextView) createArea.findViewById(R.id.ts_search_multiselect_enter);
		multiSelectEnterTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				enterMultiSelect();
			}
		});
		
		TextView quitMultiSelectTxt = (TextView) multiSelectArea.findViewById(R.id.ts_search_multiselect_quit);
		quitMultiSelectTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exitMultiSelect();
			}
		});
		
		TextView createTaskTxt = (TextView) createArea.findViewById(R.id.ts_search_create);
		createTaskTxt.setOnClickListener(this);
		
		this.createHelpIcon = (ImageView) createArea.findViewById(R.id.ts_search_create_help);
		createHelpIcon.setOnClickListener(this);
		
		
		this.tagIcon = (ImageView) view.findViewById(R.id.iv_batch_tag);
		this.tagText = (TextView) view.findViewById(R.id.tv_batch_tag);
		this.completeIcon = (ImageView) view.findViewById(R.id.iv_batch_complete);
		this.completeText = (TextView) view.findViewById(R.id.tv_batch_complete);
		this.moveIcon = (ImageView) view.findViewById(R.id.iv_batch_move);
		this.moveText = (TextView) view.findViewById(R.id.tv_batch_move);
		this.copyIcon = (ImageView) view.findViewById(R.id.iv_batch_copy);
		this.copyText = (TextView) view.findViewById(R.id.tv_batch_copy);
		this.deleteIcon = (ImageView) view.findViewById(R.id.iv_batch_delete);
		this.deleteText = (TextView) view.findViewById(R.id.tv_batch_delete);
		
		this.bottomBar = view.findViewById(R.id.bottom_bar);
		this.tagLayout = bottomBar.findViewById(R.id.ll_tag);
		this.doneLayout = bottomBar.findViewById(R.id.ll_done);
		this.moveLayout = bottomBar.findViewById(R.id.ll_move);
		this.copyLayout = bottomBar.findViewById(R.id.ll_copy);
		this.deleteLayout = bottomBar.findViewById(R.id.ll_delete);
		tagLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		moveLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}
	
	protected void registerListeners() {
		// Registration lets the SDK deliver results to this fragment's callback methods until
		// unregisterListeners runs in onDetach.
		TaskSdkManager.getInstance().addCallbackListener(this);
		TaskSdkManager.getInstance().addCallbackListener(this);
		TaskSdkManager.getInstance().addCallbackListener(this);
		TaskSdkManager.getInstance().addCallbackListener(this);
	}
	
	protected void unregisterListeners() {
		TaskSdkManager.getInstance().removeCallbackListener(this);
		TaskSdkManager.getInstance().removeCallbackListener(this);
		TaskSdkManager.getInstance().removeCallbackListener(this);
		TaskSdkManager.getInstance().removeCallbackListener(this);
	}
	
	private void bindAdapter(TaskListAdapter adapter) {
		this.adapter = adapter;
		// The adapter reports checkbox and star changes back through onCheckChanged and
		// onCheckStateChanged.
		this.adapter.setCheckListener(this);
		// Completed tasks are shown in search results; the map callbacks switch this off.
		this.adapter.setShowCompleted(true);
		listView.setAdapter(this.adapter);
	}
	
	/**
	 * Leaves multi-select, locks the search field through the host, and restores the create area.
	 */
	protected void exitMultiSelect() {
		GlobalSearchActivity searchActivity = (GlobalSearchActivity) getActivity();
		if (searchActivity != null) {
			searchActivity.setSearchEditable(false);
		}
		multiSelectMode = false;
		this.adapter.editMode = false;
		// The selection is cleared before notifyDataSetChanged, so the rows redraw unchecked.
		this.adapter.selectedPositions.clear();
		this.adapter.notifyDataSetChanged();
		createArea.setVisibility(View.VISIBLE);
		multiSelectArea.setVisibility(View.GONE);
	}
	
	/**
	 * Unlocks the search field through the host and shows the quit area instead of the create
	 * area.
	 */
	private void enterMultiSelect() {
		GlobalSearchActivity searchActivity = (GlobalSearchActivity) getActivity();
		if (searchActivity != null) {
			searchActivity.setSearchEditable(true);
		}
		multiSelectMode = true;
		this.adapter.editMode = true;
		this.adapter.notifyDataSetChanged();
		createArea.setVisibility(View.GONE);
		multiSelectArea.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		// Each batch action turns adapter.selectedPositions, the adapter indexes recorded in
		// onCheckChanged, into an array of task uids with getItem.
		int id = view.getId();
		
		if (id == R.id.ll_tag) {
			if (!this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
				}
				showAddTagDialog(uidArray);
			}
		} else if (id == R.id.ll_done) {
			if (!this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
				}
				TaskSdkManager.getInstance().getTaskDao().completeTasks(uidArray);
			}
		} else if (id == R.id.ll_move) {
			if (!this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
				}
				
				// Request code 1 is finished in onActivityResult. getManifest() returns null here,
				// so the picker receives a null current manifest.
				Intent intent = new Intent(getContext(), MFSelectActivity.class);
				intent.putExtra("extra_action", 0);
				intent.putExtra("extra_select_support_create", true);
				intent.putExtra("extra_manifest", getManifest());
				intent.putExtra("extra_task_id_array", uidArray);
				startActivityForResult(intent, 1);
			}
		} else if (id == R.id.ll_copy) {
			if (!this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				// Each selected task counts once: relevance first, then complete, else normal.
				// Example: one relevance task that is also complete, one complete task and one
				// open task give relevance 1, complete 1 and normal 1.
				int relevanceNum = 0;
				int completeNum = 0;
				int normalNum = 0;
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
					if (task.isRelevance) {
						relevanceNum++;
					} else if (task.isComplete) {
						completeNum++;
					} else {
						normalNum++;
					}
				}
				
				Intent intent = new Intent(getContext(), MFSelectActivity.class);
				intent.putExtra("extra_action", 1);
				intent.putExtra("extra_select_support_create", true);
				intent.putExtra("extra_manifest", getManifest());
				intent.putExtra("extra_task_id_array", uidArray);
				intent.putExtra("task_copy_data_type", (byte)5);
				intent.putExtra("task_normal_num", normalNum);
				intent.putExtra("task_relevance_num", relevanceNum);
				intent.putExtra("task_complete_num", completeNum);
				// Request code 3 is finished in onActivityResult, which starts the copy.
				startActivityForResult(intent, 3);
			}
		} else if (id == R.id.ll_delete) {
			// One selected task picks the singular message and more than one the plural. The uid
			// array is built only when the user confirms, from the selection at that moment.
			final int taskCount = this.adapter.selectedPositions.size();
			if (taskCount > 0) {
				DialogHelper.showAlertWithButtonStyle("",
						getString(taskCount == 1 ? R.string.ts_task_list_delete : R.string.ts_task_list_delete_more),
						getString(R.string.ts_common_confirm),
						getString(R.string.ts_common_cancel),
						R.color.base_text_color_ok_blue,
						R.color.base_text_color_greyish,
						getContext(),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String[] uidArray = new String[adapter.selectedPositions.size()];
								for (int i = 0; i < uidArray.length; i++) {
									Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
									uidArray[i] = task.uid;
								}
								TaskSdkManager.getInstance().getTaskDao().archiveTasks(uidArray);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						},
						true);
			}
		} else if (id == R.id.ts_search_create) {
			// Only Task rows are collected, so category headers in grouped results are skipped.
			if (adapter.getItems().isEmpty()) {
				return;
			}
			List<String> taskUidList = new ArrayList<>();
			for (int i = 0; i < adapter.getItems().size(); i++) {
				Object data = adapter.getItem(i);
				if (data instanceof Task) {
					taskUidList.add(((Task) data).uid);
				}
			}
			String[] taskUidArr = new String[taskUidList.size()];
			int i = 0;
			for (String taskUid : taskUidList) {
				taskUidArr[i] = taskUid;
				i++;
			}
			Intent intent = new Intent(getContext(), MFCreateActivity.class);
			intent.putExtra("extra_task_id_array", taskUidArr);
			intent.putExtra("extra_action_after_create", 2);
			// Request code 0: a successful result finishes the search activity in
			// onActivityResult.
			startActivityForResult(intent, 0);
		} else if (id == R.id.ts_search_create_help) {
			// The popup is anchored to the help icon.
			DialogHelper.showHelpPopup(getContext(), createHelpIcon, getString(R.string.ts_common_search_create_task_help), 5);
		}
	}
	
	/**
	 * Asks for a tag name and tags every given task with it, keeping the call id for onTaskTag.
	 */
	private void showAddTagDialog(final String[] uidArray) {
		NameInputDialog dialog = new NameInputDialog(context,
				getString(R.string.ts_task_tag_add),
				new NameInputDialog.OnInputListener() {
					@Override
					public void onInputResult(View v, String text) {
						// The name is wrapped into the same form search() treats as a tag keyword.
						// Example: "work" becomes "#work ".
						String tagName = "#" + text + " ";
						tagCallId = TaskSdkManager.getInstance().getTaskDao().addTagToTasks(uidArray, tagName);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
					}
				});
		dialog.show();
	}
	
	@Override
	public void onTaskTag(int callId, ReturnData<Integer> data) {
		AppLog.info(TAG, "callId = %d, errorCode: %d", callId, data.getCode());
		// A count callback from a tag operation another screen started is ignored.
		if (tagCallId != callId) {
			return;
		}
		tagCallId = 0;
		
		if (!data.isOk()) {
			return;
		}
		
		exitMultiSelect();
		int failedCount = data.getFirstData();
		if (failedCount > 0) {
			ToastUtils.showResultToast(context, context.getString(R.string.ts_add_task_tag_failed, 100, failedCount), false);
		}
	}
	
	/**
	 * Rebuilds grouped results. Items are walked in order: each Category starts a new list, and
	 * following tasks join it until the next Category. Example: [CatA, t1, t2, CatB, t3] gives
	 * CatA with [t1, t2] and CatB with [t3]. Tasks before the first Category are dropped because
	 * tasks is still null. Each group is sorted by MFTaskComparator with the reverse value, then
	 * the adapter is cleared and refilled from the map.
	 */
	private void showGrouped(int sortByField, int reverse) {
		if (adapter.getItems().isEmpty()) {
			return;
		}
		
		sortType = reverse;
		
		List<Task> tasks = null;
		Map<Category, List<Task>> taskMap = new HashMap<>();
		
		for (int i = 0; i < adapter.getItems().size(); i++) {
			Object t = adapter.getItems().get(i);
			if (t instanceof Category) {
				tasks = new ArrayList<>(3);
				taskMap.put((Category) t, tasks);
			} else if (tasks != null) {
				tasks.add((Task) adapter.getItems().get(i));
			}
		}
		
		for (Category category : taskMap.keySet()) {
			List<Task> taskListInMf = taskMap.get(category);
			Collections.sort(taskListInMf, new MFTaskComparator(reverse));
		}
		
		adapter.clear();
		adapter.addCategoryTasks(taskMap);
	}
	
	@Override
	public void onBatchOperate(int callId, ReturnData<BatchReturnValue> data) {
		AppLog.info(TAG, "callId = %d, errorCode: %d", callId, data.getCode());
		if (data.isOk()) {
			byte action = data.getFirstData().action;
			if (action == 6) {
				
			} else if (action == 20) {
				// For action 20 each listed uid found in the adapter is removed.
				if (data.getFirstData().uidArr != null) {
					for (String uid : data.getFirstData().uidArr) {
						Task task = adapter.findTask(uid);
						if (task != null) {
							adapter.getItems().remove(task);
						}
					}
					// The selection is cleared because removing rows shifts the positions it
					// holds.
					adapter.selectedPositions.clear();
					adapter.notifyDataSetChanged();
				}
			}
			
			exitMultiSelect();
		} else {
			AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}
	
	@Override
	public void onTaskCopy(int callId, ReturnData<CopyOperateReturnValue> data) {
		AppLog.info(TAG, "callId = %d, errorCode: %d", callId, data.getCode());
		
		if (copyCallId != callId) {
			return;
		}
		
		copyCallId = 0;
		
		if (data.isOk()) {
			if (data.getFirstData().isRelevance) {
				if (data.getFirstData().uidArr != null) {
					for (String uid : data.getFirstData().uidArr) {
						Task task = adapter.findTask(uid);
						if (task != null) {
							task.isRelevance = true;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			ToastUtils.showResultToast(
					context,
					context.getString(R.string.ts_task_multi_copy_result,
							data.getFirstData().newMfName, data.getFirstData().uidArr.length),
					false);
			exitMultiSelect();
		} else {
			AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		}
	}
	
	@Override
	public void onTaskWrite(int callId, ReturnData<UpdateReturnValue> data) {
		AppLog.info(TAG, "callId = %d, result: %s", callId, data);
		if (!data.isOk() || data.getFirstData() == null) {
			return;
		}
		
		UpdateReturnValue updateDataInfo = data.getFirstData();
		byte action = updateDataInfo.action;
		if (action == 11) {
			// For action 11 the value is read as a Long and stored as executorId; for action 67 it
			// is read as an Integer and stored as completePercent.
			long executorId = (Long) updateDataInfo.value;
			Task task = adapter.findTask(updateDataInfo.uid);
			if (task != null && task.executorId != executorId) {
				task.executorId = executorId;
				adapter.notifyDataSetChanged();
			}
		} else if (action == 67) {
			int completionPercent = (Integer) updateDataInfo.value;
			Task task = adapter.findTask(updateDataInfo.uid);
			if (task != null && task.completePercent != completionPercent) {
				task.completePercent = completionPercent;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The local flag is set before the request, so the row already shows the new state. Calling
	 * with the current state sends nothing, which keeps repeated checkbox events from sending
	 * duplicate requests.
	 */
	protected void updateCompleteState(int position, boolean completed) {
		Task task = (Task) this.adapter.getItem(position);
		if (task.isComplete != completed) {
			task.isComplete = completed;
			if (task.isComplete) {
				this.completeCallId = TaskSdkManager.getInstance().getTaskDao().completeTask(task.uid);
			} else {
				this.uncompleteCallId = TaskSdkManager.getInstance().getTaskDao().reopenTask(task.uid);
			}
		}
	}
	
	@Override
	public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
		if (multiSelectMode) {
			if (isChecked) {
				if (!this.adapter.selectedPositions.contains(position)) {
					this.adapter.selectedPositions.add(position);
				}
			} else {
				// Integer.valueOf makes remove() delete the stored value; with a bare int it would
				// remove by index. Example: selection [3, 7] and position 3 leave [7].
				this.adapter.selectedPositions.remove(Integer.valueOf(position));
			}
			
			// The bar is enabled for any non-empty selection. The loop then disables only the
			// complete action if any selected task is already complete.
			updateBottomBar(!this.adapter.selectedPositions.isEmpty());
			// 选中的任务中有已完成的任务时，不可以标为完成
			for (Integer selectedIndex : this.adapter.selectedPositions) {
				Object t = this.adapter.getItem(selectedIndex);
				if (t == null)
					continue;
				
				if (!(t instanceof Task)) {
					continue;
				}
				Task task = (Task) t;
				if (task.isComplete) {
					this.completeIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
					this.completeText.setAlpha(0.5f);
					this.doneLayout.setEnabled(false);
					break;
				}
			}
		} else {
			updateCompleteState(position, isChecked);
		}
	}
	
	@Override
	public void onCheckStateChanged(CompoundButton buttonView, boolean isChecked, int position) {
		Task task = (Task) this.adapter.getItem(position);
		if (task != null && task.isStar != isChecked) {
			task.isStar = isChecked;
			TaskSdkManager.getInstance().getTaskDao().updateTaskStar(task.uid, isChecked);
		}
	}
	
	@Override
	public void onTaskArchive(int callId, ReturnData<String> data) {
		AppLog.debug(TAG, "callId = %d, result = %s", callId, data);
		if (!data.isOk()) {
			ToastUtils.showToast(getContext(), getString(R.string.ts_err_common_operate_failed));
			AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
		} else {
			String uid = data.getFirstData();
			if (adapter.removeTask(uid) == null) {
				AppLog.info(TAG, "onTaskDelete->not found task by uid: %s", uid);
			}
		}
	}
	
	@Override
	public void onTaskUnarchive(int callId, ReturnData<Task> data) {
		AppLog.info(TAG, "callId = %d, errorCode: %d", callId, data.getCode());
		if (!data.isOk()) {
			ToastUtils.showToast(getContext(), getString(R.string.ts_err_common_operate_failed));
			AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
			return;
		} else {
			if (!data.getFirstData().isComplete) {
				onTaskCreate(callId, data);
				refreshList();
			} else {
				onTaskCreate(callId, data);
				refreshList();
			}
		}
	}
	
	@Override
	public void onMfSingleLoad(int callId, ReturnData<Manifest> data) {
		AppLog.info(TAG, "mfCreateCallId: %d, result: %s", callId, data);
		if (callId != manifestCreateCallId) {
			return;
		}
		
		if (!data.isOk()) {
			ErrorHandler.showErrorToast(getContext(), data.getCode());
			return;
		}
		openTaskList(data.getFirstData());
	}
	
	/**
	 * The search activity is finished after the list opens, so going back does not return to the
	 * search.
	 */
	private void openTaskList(Manifest targetMf) {
		//start tasklist activity
		Intent intent = new Intent(getContext(), TaskListActivity.class);
		intent.putExtra("extra_manifest", targetMf);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 0) {
			getActivity().finish();
		} else if (requestCode == 1) {
			Manifest targetMf = data.getParcelableExtra("extra_manifest");
			// A move is sent when the target differs from the current manifest or when there is no
			// current manifest. Because getManifest() returns null, any non-null target with a
			// non-empty selection is moved.
			if (((targetMf != null && getManifest() != null && !targetMf.uid.equals(getManifest().uid))
					|| (targetMf != null && getManifest() == null)) && !this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
				}
				TaskSdkManager.getInstance().getTaskDao().moveTasksToManifest(uidArray, targetMf.uid);
			}
			exitMultiSelect();
		} else if (requestCode == 3) {
			Manifest targetMf = data.getParcelableExtra("extra_manifest");
			// The picker's choices for including members and relevance are passed straight to
			// copyTasksToManifest, whose answer arrives in onTaskCopy.
			boolean isCopySubTask = data.getBooleanExtra("task_copy_include_member", false);
			boolean isRelevance = data.getBooleanExtra("task_copy_relevance", false);
			if (targetMf != null && !this.adapter.selectedPositions.isEmpty()) {
				String[] uidArray = new String[this.adapter.selectedPositions.size()];
				for (int i = 0; i < uidArray.length; i++) {
					Task task = (Task) this.adapter.getItem(this.adapter.selectedPositions.get(i));
					uidArray[i] = task.uid;
				}
				copyCallId = TaskSdkManager.getInstance().getTaskDao().copyTasksToManifest(uidArray, targetMf.uid, isCopySubTask, isRelevance);
			}
			exitMultiSelect();
		}
	}
	
	/**
	 * One switch for all five actions: icons change between normal and disabled drawables, labels
	 * between alpha 1.0 and 0.5, and the layouts are enabled or disabled.
	 */
	private void updateBottomBar(boolean enable) {
		this.tagIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_tag : R.drawable.ts_tasklist_bottom_tag_disable);
		this.completeIcon
				.setImageResource(enable ? R.drawable.ts_tasklist_bottom_complete : R.drawable.ts_tasklist_bottom_complete_disable);
		this.moveIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_move : R.drawable.ts_tasklist_bottom_move_disable);
		this.copyIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_copy : R.drawable.ts_tasklist_bottom_copy_disable);
		this.deleteIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_delete : R.drawable.ts_tasklist_bottom_delete_disable);
		
		this.tagText.setAlpha(enable ? 1.0f : 0.5f);
		this.completeText.setAlpha(enable ? 1.0f : 0.5f);
		this.moveText.setAlpha(enable ? 1.0f : 0.5f);
		this.copyText.setAlpha(enable ? 1.0f : 0.5f);
		this.deleteText.setAlpha(enable ? 1.0f : 0.5f);
		
		this.tagLayout.setEnabled(enable);
		this.doneLayout.setEnabled(enable);
		this.moveLayout.setEnabled(enable);
		this.copyLayout.setEnabled(enable);
		this.deleteLayout.setEnabled(enable);
	}
	
	/**
	 * Starts a new search unless the tab is hidden or the keyword equals the last one. A keyword
	 * starting with "#" and ending with a space runs as a tag search on the trimmed text: "#work "
	 * searches "#work", while "#work" runs as plain text. An empty keyword clears the list and
	 * stops paging.
	 */
	public void search(String keyword) {
		if (!getUserVisibleHint()) {
			return;
		}
		if (keyword.equals(this.keyword)) {
			return;
		}
		if (adapter != null) {
			this.adapter.clear();
		}
		pageIndex = 1;
		this.keyword = keyword;
		if (!TextUtils.isEmpty(this.keyword)) {
			
			if (this.keyword.startsWith("#") && this.keyword.endsWith(" ")) {
				tagSearch = true;
				if (searchCompleted) {
					searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterName(this.keyword.trim(), 10, null);
				} else {
					searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().querySmartFilter(this.keyword.trim());
				}
			} else {
				tagSearch = false;
				searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterFlag(keyword, pageIndex, 10, searchCompleted);
			}
		} else {
			searchCallId = 0;
			this.adapter.clear();
			loadingFooter.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests the page at pageIndex, which the previous result callback already advanced.
	 */
	private void loadNextPage() {
		searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterFlag(keyword, pageIndex, 10, searchCompleted);
	}
	
	/**
	 * Continues a tag search after the given task uid, ten items at a time.
	 */
	private void searchByTag(String uid) {
		searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterName(keyword.trim(), 10, uid);
	}
	
	/**
	 * Shows the search guide at most once per user: the preference is written right after the
	 * dialog is shown. The keyboard is hidden first so the dialog is not covered.
	 */
	private void showFirstUseGuide() {
		final boolean alreadyShownGuide = UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_search");
		if (!alreadyShownGuide) {
			ViewHelper.hideSoftInput(getContext(), listView);
			UserFirstUseDialog dialog = new UserFirstUseDialog(getContext(),
					DeviceUtil2.isChineseLanguage() ? R.drawable.ts_search_firstuse_help : R.drawable.ts_search_firstuse_help_en,
					getString(R.string.ts_firstuse_search_title),
					getString(R.string.ts_firstuse_search_msg),
					getString(R.string.ts_common_got_it), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			});
			dialog.show();
			UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_search", true);
		}
	}
	
	@Override
	public void onCategoryTaskList(int callId, ReturnData<List<Task>> data) {
		AppLog.info(TAG, "callId = %d, result = %s", callId, data);
		if (callId != searchCallId) {
			return;
		}
		
		if (data.isOk()) {
			adapter.setShowCompleted(true);
			if (data.getFirstData() != null) {
				adapter.addItems(data.getFirstData());
			}
			if (data.getFirstData() != null && !data.getFirstData().isEmpty()) {
				showFirstUseGuide();
			}
			if (data.getFirstData() == null || data.getFirstData().isEmpty()) {
				loading = false;
			} else {
				pageIndex++;
				loading = true;
			}
			loadingFooter.setVisibility(View.GONE);
		} else {
			AppLog.info(TAG, "failed callId = %d, result = %s", callId, data);
			ErrorHandler.showErrorToast(context, data.getCode());
		}
	}
	
	@Override
	public void onCategoryMapQuery(int callId, ReturnData<Map<Category, List<Task>>> data) {
		AppLog.info(TAG, "callId = %d, errorCode: %d", callId, data.getCode());
		if (callId != searchCallId) {
			return;
		}
		loading = false;
		if (data.isOk()) {
			adapter.setShowCompleted(false);
			adapter.addCategoryTasks(data.getFirstData());
			if (!data.getFirstData().isEmpty()) {
				showFirstUseGuide();
			}
			sortType = 5;
			showGrouped(0, 5);
		} else {
			if (data.getCode() == 604) {
				ToastUtils.showToast(getContext(), getString(R.string.ts_task_list_toto_no_error));
			} else {
				ToastUtils.showToast(getContext(), getString(R.string.ts_common_query_fail_msg));
				AppLog.error(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
			}
		}
	}
	
	@Override
	public void onCategoryMapSync(int callId, ReturnData<Map<Category, List<Task>>> data) {
		AppLog.info(TAG, "callId = %d, result = %s", callId, data);
		if (callId != searchCallId) {
			return;
		}
		
		if (data.isOk()) {
			adapter.setShowCompleted(false);
			adapter.appendCategoryTasks(data.getFirstData());
			if (!data.getFirstData().isEmpty()) {
				showFirstUseGuide();
			}
			if (data.getFirstData() != null && !data.getFirstData().isEmpty()) {
				pageIndex++;
				loading = true;
			}
			loadingFooter.setVisibility(View.GONE);
		} else {
			if (data.getCode() == 604) {
				loading = false;
				loadingFooter.setVisibility(View.GONE);
			} else {
				loadingFooter.setVisibility(View.GONE);
				AppLog.warn(TAG, "failed callId = %d, result = %s", callId, data);
			}
		}
	}
	
	/**
	 * The remaining callbacks are required by the implemented interfaces and do nothing on this
	 * screen.
	 */
	@Override
	public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> data) {
	
	}
	
	@Override
	public void onTaskDetail(int callId, ReturnData<Task> data) {
	}
	
	@Override
	public void onTaskReopen(int callId, ReturnData<Task> data) {
	}
	
	@Override
	public void onIntCountResult(int callId, ReturnData<Integer> data) {
	
	}
	
	@Override
	public void onManifestList(int callId, ReturnData<List<Manifest>> data) {
	
	}
	
	@Override
	public void onMemberList(int callId, ReturnData<List<Member>> data) {
	
	}
	
	@Override
	public void onTaskCreate(int callId, ReturnData<Task> data) {
	
	}
	
	@Override
	public void onTaskUpdate(int callId, ReturnData<Task> data) {
	
	}
	
	@Override
	public void onTagQueryResult(int callId, ReturnData<List<Tag>> data) {

		
	}
	
	@Override
	public void onTaskDelete(int callId, ReturnData<String> data) {
	
	}
	
	@Override
	public void onTaskUndoDelete(int callId, ReturnData<Task> data) {
	
	}
	
	@Override
	public void onDetach() {
		AppLog.info(TAG, "onDetach");
		unregisterListeners();
		context = null;
		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Requests the flat page at the current pageIndex again; its id replaces searchCallId, so only
	 * that answer is applied.
	 */
	private void refreshList() {
		this.searchCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterFlag(keyword, pageIndex, 10, searchCompleted);
		AppLog.debug(TAG, "begin refresh data...");
	}
	
	/**
	 * The search screen is not bound to a manifest, so this returns null for the move and copy
	 * flows.
	 */
	private Manifest getManifest() {
		return null;
	}
	
}
