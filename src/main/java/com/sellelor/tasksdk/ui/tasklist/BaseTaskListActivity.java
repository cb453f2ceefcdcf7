/*
 * Shared base for task-list screens. It sets up a toolbar, a sliding and draggable list backed by
 * TaskListAdapter, a load-more footer, a batch bottom bar and a move-target area, and leaves
 * getCurrentManifest, refreshTaskList and the menu and load hooks to subclasses. Checkbox, swipe
 * and bottom-bar events send requests to the task DAO from TaskSdkManager. The results come back
 * later through the SDK callback methods, which patch the adapter's item list in place and call
 * notifyDataSetChanged. onTaskTag and onTaskCopy compare the call id they receive with the one
 * stored when the request was sent, so they ignore other requests' results. Edit mode is kept both
 * in this class and in the adapter, and the selection lives in adapter.selectedPositions, which
 * the batch actions and activity results read back by position.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTaskComparator;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.view.NameInputDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.yydcdut.sdlv.DragListView;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.List;

public abstract class BaseTaskListActivity extends BaseActivity implements View.OnClickListener, IntCallbacks.IntCountCallback, TaskCallbacks.BatchOperateCallback,
        TaskCallbacks.TaskCopyCallback, TaskCallbacks.TaskListener, TaskRelevanceCallbacks.TaskRelevanceInfoCallback,
        TaskListListeners.OnItemCheckListener, DragListView.OnDragListener, SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnListItemLongClickListener, SlideAndDragListView.OnListScrollListener,
        SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener {
    /**
     * Simple name of the concrete subclass, so log lines from each list screen carry their own
     * tag.
     */
    protected final String logTag = getClass().getSimpleName();
    protected Context context;
    protected Toolbar toolbar;
    protected ImageView titleLoadingIcon;
    protected AnimationDrawable titleLoadingAnimation;
    protected TextView titleText;
    protected TextView subtitleText;
    protected ImageView titleSettingIcon;
    protected LinearLayout titleLayout;
    protected Menu optionsMenu;
    protected RelativeLayout emptyListArea;
    protected TextView emptyListTitle;
    protected SlideAndDragListView listView;
    protected View loadingFooter;
    protected TaskListAdapter adapter;
    protected View globalAddButton;
    protected View bottomBar;

    protected View tagButton;
    protected ImageView tagIcon;
    protected TextView tagLabel;
    protected View doneButton;
    protected ImageView doneIcon;
    protected TextView doneLabel;
    protected View moveButton;
    protected ImageView moveIcon;
    protected TextView moveLabel;
    protected View copyButton;
    protected ImageView copyIcon;
    protected TextView copyLabel;
    protected View deleteButton;
    protected ImageView deleteIcon;
    protected TextView deleteLabel;
    protected View moveLayout;
    protected TextView moveTargetButton;
    /**
     * Subclasses switch this through setLoadMoreEnabled; onScrollStateChanged only starts a
     * load-more while it is true.
     */
    private boolean loadMoreEnabled = true;

    /**
     * Call ids returned by the task DAO; uncompleteCallId, completeCallId and pendingCallId are
     * assigned in this class when reopen, complete and archive requests are sent.
     */
    protected int uncompleteCallId;
    protected int completeCallId;
    protected int pendingCallId;
    protected int tempCallId;

    /**
     * Id of the pending batch copy, set in onActivityResult and reset to 0 by onTaskCopy; only a
     * callback carrying the same id is handled.
     */
    private int copyCallId;

    /**
     * Id of the pending batch tag request, set by showTagInputDialog and reset to 0 by onTaskTag
     * once its result is matched.
     */
    protected int tagCallId;

    /**
     * Divider row kept in the adapter's item list ahead of the first completed task; sortTasks and
     * moveCategoryHeader remove and reinsert it and may write its catTitle, so it needs to be set
     * before either runs.
     */
    protected Category categoryHeader;

    /**
     * True while the batch bottom bar is shown; exitEditMode clears it together with
     * adapter.editMode, and onCheckChanged uses it to choose between selecting a row and
     * completing a task.
     */
    protected boolean editMode;
    /**
     * When true, exitEditMode and setDragMode show the global add button again; it starts false,
     * so the button stays hidden after initViews.
     */
    protected boolean addButtonEnabled = false;
    protected boolean canSort;
    /**
     * Gates load-more in onScrollStateChanged; sortTasks and moveCategoryHeader clear it once the
     * divider becomes the last row, and onTaskReopen skips completed tasks while it is false.
     */
    protected boolean hasMoreData;
    /**
     * While true, rows cannot slide and the adapter is read-only; set by setDragMode.
     */
    protected boolean dragMode;
    protected boolean hasPermissionEdit;
    /**
     * Passed by value to TaskListAdapter once, when initViews builds it; setSortOrder later
     * changes only this field and not the adapter already built.
     */
    protected int sortOrder = 1;
    /**
     * Order used by resetSort; it goes to MFTaskComparator the same way as the order argument of
     * sortTasks.
     */
    protected int defaultSortOrder = 0;
    /**
     * The order the rows are sorted in now, as MFTaskComparator takes it (1 deadline, 2 executor,
     * 4 star). Set by the subclasses' sort menus.
     */
    protected int sortType;

    /**
     * The content view is set first because initToolbar and initViews look up views inside it.
     * Views are found before registerCallbacks, so an SDK result that arrives after registration
     * already finds the list and adapter in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_list);
        this.context = this;
        initToolbar();
        initViews();
        registerCallbacks();
        AppLog.info(logTag, "onCreate");
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);

        titleLoadingIcon = (ImageView) toolbar.findViewById(R.id.ts_common_title_loading_iv);
        titleLoadingAnimation = (AnimationDrawable) titleLoadingIcon.getBackground();
        titleText = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        subtitleText = (TextView) toolbar.findViewById(R.id.ts_common_subtitle_tv);
        titleLayout = (LinearLayout) toolbar.findViewById(R.id.ts_common_title_lv);
        titleSettingIcon = (ImageView) toolbar.findViewById(R.id.ts_common_title_setting_iv);
        // 设置标题栏左上角图标事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During batch editing a tap on the navigation icon only leaves edit mode; outside
                // it the tap behaves like the back key.
                if (editMode) {
                    exitEditMode();
                } else {
                    onBackPressed();
                }
            }
        });
        // 设置标题栏右上角menu点击事件
        toolbar.inflateMenu(R.menu.ts_tasklist_more);
        // Every click is reported as consumed by returning true, including ids that match none of
        // the three branches.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.ts_tasklist_more_icon) {
                    onMoreMenuClick();
                } else if (item.getItemId() == R.id.ts_tasklist_sort_icon) {
                    onSortClick();
                } else if (item.getItemId() == R.id.ts_tasklist_cancel_edit_btn) {
                    exitEditMode();
                }
                return true;
            }
        });
    }

    /**
     * Looks up the empty-state views, the list, the batch bottom bar with its five buttons and the
     * move area, and attaches this activity as the listener for list events and bottom-bar clicks.
     */
    private void initViews() {
        emptyListArea = (RelativeLayout) findViewById(R.id.ts_common_empty_list_area);
        emptyListTitle = (TextView) findViewById(R.id.ts_common_empty_list_title);
        // init list
        listView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
        listView.setOnListItemClickListener(this);
        listView.setOnListScrollListener(this);
        listView.setOnListItemLongClickListener(this);

        // setup loading footer
        loadingFooter = getLayoutInflater().inflate(R.layout.ts_list_bottom_loading, null);
        // The footer starts hidden; onScrollStateChanged treats a visible footer as a load already
        // in progress.
        loadingFooter.setVisibility(View.GONE);

        // setup content adapter
        TaskListAdapter taskAdapter = new TaskListAdapter(this, R.layout.ts_common_task_item, sortOrder);
        // setupAdapter also adds the footer and hooks up the swipe menu and drag listener, so it
        // has to run after listView and loadingFooter are set above.
        setupAdapter(taskAdapter);

        globalAddButton = findViewById(R.id.ts_common_global_add_btn);
        globalAddButton.setOnClickListener(this);
        globalAddButton.setVisibility(View.GONE);

        tagIcon = (ImageView) findViewById(R.id.iv_batch_tag);
        tagLabel = (TextView) findViewById(R.id.tv_batch_tag);
        doneIcon = (ImageView) findViewById(R.id.iv_batch_complete);
        doneLabel = (TextView) findViewById(R.id.tv_batch_complete);
        moveIcon = (ImageView) findViewById(R.id.iv_batch_move);
        moveLabel = (TextView) findViewById(R.id.tv_batch_move);
        copyIcon = (ImageView) findViewById(R.id.iv_batch_copy);
        copyLabel = (TextView) findViewById(R.id.tv_batch_copy);

        deleteIcon = (ImageView) findViewById(R.id.iv_batch_delete);
        deleteLabel = (TextView) findViewById(R.id.tv_batch_delete);
        // 批量选择底部栏
        bottomBar = findViewById(R.id.bottom_bar);

        tagButton = bottomBar.findViewById(R.id.ll_tag);
        doneButton = bottomBar.findViewById(R.id.ll_done);
        moveButton = bottomBar.findViewById(R.id.ll_move);
        copyButton = bottomBar.findViewById(R.id.ll_copy);
        deleteButton = bottomBar.findViewById(R.id.ll_delete);
        tagButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 移动任务区域
        moveLayout = findViewById(R.id.move_layout);
        moveTargetButton = (TextView) findViewById(R.id.ts_task_move_target_btn);
    }

    /**
     * Registers this activity with the shared TaskSdkManager so its callback methods receive DAO
     * results; unregisterCallbacks, run from onDestroy, makes the matching remove calls.
     */
    protected void registerCallbacks() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    protected void unregisterCallbacks() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * Hook for the toolbar's more item; the base only logs a warning, so subclasses that show the
     * item override it.
     */
    protected void onMoreMenuClick() {
        AppLog.warn(logTag, "unimplemented method");
    }

    /**
     * Hook for the toolbar's sort item; like onMoreMenuClick it only logs in the base class.
     */
    protected void onSortClick() {
        AppLog.warn(logTag, "unimplemented method");
    }

    private void setupAdapter(TaskListAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setCheckListener(this);

        // setup swipe menu
        setupSwipeMenu();
        // The footer is added before setAdapter because ListView on older Android versions rejects
        // footers added after an adapter is set. The drag listener is handed the list returned by
        // adapter.getItems().
        listView.addFooterView(loadingFooter, null, false);
        listView.setAdapter(this.adapter);
        listView.setOnMenuItemClickListener(this);
        listView.setOnSlideListener(this);
        listView.setOnDragListener(this, this.adapter.getItems());
    }

    /**
     * 显示移动目标layout的边框
     *
     * @param y 最新y坐标
     */
    protected void refreshMoveTarget(int y) {
        // A non-positive y is not a usable drag position, so the target keeps whatever background
        // it has.
        if (y <= 0) {
            return;
        }
        // 与目标layout顶部的距离小于40dp时，认为已拖到移动目标上
        if (DensityUtil.pxToDp(this, Math.abs(moveLayout.getTop() - y)) < 40) {
            // Math.abs makes the test symmetric, so a drag point 60px above or below the move
            // area's top gives the same result; if those 60px convert to 30dp the target is drawn
            // selected, otherwise the normal background comes back.
            moveTargetButton.setBackgroundResource(R.drawable.ts_task_move_bg_selected);
        } else {
            moveTargetButton.setBackgroundResource(R.drawable.ts_task_move_bg_normal);
        }
    }

    private void setupSwipeMenu() {
        // delete item
        com.yydcdut.sdlv.Menu deleteItem = new com.yydcdut.sdlv.Menu(true, false, 2);
        // Registers four menus with the list: two delete menus and two spacers, told apart by the
        // last constructor argument (2, 3, 1, 0). This first delete item is 70dp wide on a red
        // corner background, and the second is 80dp on a solid color. Both open in direction -1,
        // which onMenuItemClick answers by archiving the row's task. The text color -1 is opaque
        // white as an ARGB int.
        deleteItem.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setIcon(getResources().getDrawable(R.drawable.ts_common_delete_icon))
                .setBackground(getResources().getDrawable(R.drawable.ts_common_delete_red_corner_bg))
                .setText(getString(R.string.ts_common_delete)).setTextColor(-1).setTextSize(11).setWidth(DensityUtil.dip2px(this, 70))
                .setDirection(-1).build());
        com.yydcdut.sdlv.Menu deleteItem2 = new com.yydcdut.sdlv.Menu(true, false, 3);
        deleteItem2.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setIcon(getResources().getDrawable(R.drawable.ts_common_delete_icon))
                .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_expire_num_color)))
                .setText(getString(R.string.ts_common_delete)).setTextColor(-1).setTextSize(11).setWidth(DensityUtil.dip2px(this, 80))
                .setDirection(-1).build());
        // spacer
        com.yydcdut.sdlv.Menu spacer1 = new com.yydcdut.sdlv.Menu(false, false, 1);
        // The spacer menus hold one zero-width item each, so they open nothing visible.
        com.yydcdut.sdlv.MenuItem.Builder builder = new com.yydcdut.sdlv.MenuItem.Builder();
        builder.setWidth(0);
        spacer1.addItem(builder.build());
        com.yydcdut.sdlv.Menu spacer2 = new com.yydcdut.sdlv.Menu(false, false, 0);
        spacer2.addItem(builder.build());

        listView.setMenu(deleteItem, deleteItem2, spacer1, spacer2);
    }

    /**
     * The selection is cleared before notifyDataSetChanged, so rows redraw unchecked. The title
     * comes back from the title view's tag, which must hold the saved title, since String.valueOf
     * turns a missing tag into the text "null". invalidateOptionsMenu makes onPrepareOptionsMenu
     * show the more icon again.
     */
    protected void exitEditMode() {
        adapter.editMode = editMode = false;
        adapter.selectedPositions.clear();
        adapter.notifyDataSetChanged();
        titleText.setText(String.valueOf(titleText.getTag(R.id.ts_common_old_value_tag)));
        bottomBar.setVisibility(View.GONE);
        if (addButtonEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        // Each batch action first turns adapter.selectedPositions into an array of task uids in
        // selection order; with an empty selection the tag, done, copy and move buttons do
        // nothing, and delete shows no dialog.
        if (v.getId() == R.id.ll_tag) {
            // 批量给选中任务添加标签
            if (!adapter.selectedPositions.isEmpty()) {
                String[] uids = new String[adapter.selectedPositions.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                    uids[i] = task.uid;
                }
                showTagInputDialog(uids);
            }
        } else if (v.getId() == R.id.ll_done) {
            // 设置任务为完成态
            if (!adapter.selectedPositions.isEmpty()) {
                final String[] uids = new String[adapter.selectedPositions.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                    uids[i] = task.uid;
                }
                // The returned call id is not stored, so this result is not matched against the
                // request.
                TaskSdkManager.getInstance().getTaskDao().completeTasks(uids);
            }
        } else if (v.getId() == R.id.ll_copy) {
            // 显示计划选择界面，用户选择目标计划或者新建计划
            if (!adapter.selectedPositions.isEmpty()) {
                // Each selected task counts in exactly one bucket, checked in this order: a task
                // that is both isRelevance and complete counts only as relevance. Example: one
                // related, two complete and one open task send relevance 1, complete 2 and normal
                // 1.
                String[] uids = new String[adapter.selectedPositions.size()];
                int relevanceCount = 0;
                int completeCount = 0;
                int normalCount = 0;
                for (int i = 0; i < uids.length; i++) {
                    Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                    uids[i] = task.uid;
                    if (task.isRelevance) {
                        relevanceCount++;
                    } else if (task.isComplete) {
                        completeCount++;
                    } else {
                        normalCount++;
                    }
                }
                Intent intent = new Intent(BaseTaskListActivity.this, MFSelectActivity.class);
                intent.putExtra("extra_action", 1);
                intent.putExtra("extra_select_support_create", true);    // 是否支持创建新计划
                intent.putExtra("extra_manifest", getCurrentManifest());   // 用户正在查看的任务列表所属的计划
                intent.putExtra("extra_task_id_array", uids);
                intent.putExtra("task_copy_data_type", (byte) 5);
                intent.putExtra("task_normal_num", normalCount);
                intent.putExtra("task_relevance_num", relevanceCount);
                intent.putExtra("task_complete_num", completeCount);
                // Request code 3 routes the picked manifest to the copy branch of
                // onActivityResult, which rebuilds the uid array from the selection still held by
                // the adapter.
                startActivityForResult(intent, 3);
            }
        } else if (v.getId() == R.id.ll_move) {
            // 显示计划选择界面，用户选择目标计划或者新建计划
            if (!adapter.selectedPositions.isEmpty()) {
                String[] uids = new String[adapter.selectedPositions.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                    uids[i] = task.uid;
                }
                Intent intent = new Intent(BaseTaskListActivity.this, MFSelectActivity.class);
                intent.putExtra("extra_action", 0);
                intent.putExtra("extra_select_support_create", true);    // 是否支持创建新计划
                intent.putExtra("extra_manifest", getCurrentManifest());   // 用户正在查看的任务列表所属的计划
                intent.putExtra("extra_task_id_array", uids);
                // Request code 1 routes the picked manifest to the move branch of
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.ll_delete) {
            // The dialog picks the singular or plural message by the number selected; the uid
            // array is built only when the user confirms, from the selection at that moment.
            int size = adapter.selectedPositions.size();
            if (size > 0) {
                DialogHelper.showAlertWithButtonStyle("", getString(size == 1 ? R.string.ts_task_list_delete : R.string.ts_task_list_delete_more), getString(R.string.ts_common_confirm), getString(R.string.ts_common_cancel), R.color.base_text_color_ok_blue, R.color.base_text_color_greyish, this, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 确认删除选中任务
                        final String[] uids = new String[adapter.selectedPositions.size()];
                        for (int i = 0; i < uids.length; i++) {
                            Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                            uids[i] = task.uid;
                        }
                        // All selected tasks are archived in one batch call, whose id is not kept.
                        TaskSdkManager.getInstance().getTaskDao().archiveTasks(uids);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消删除选中任务
                    }
                }, true);
            }
        }
    }

    /**
     * The entered name is wrapped as "#" + name + " ", so input work becomes "#work ", and the
     * request id goes into tagCallId for onTaskTag to match. The cancel button's listener does
     * nothing, so tagCallId is left unchanged.
     */
    private void showTagInputDialog(final String[] uids) {
        NameInputDialog tagInputDialog = new NameInputDialog(this, getString(R.string.ts_task_tag_add), new NameInputDialog
                .OnInputListener() {
            @Override
            public void onInputResult(View catalog, String inputName) {
                String tagName = "#" + inputName + " ";
                tagCallId = TaskSdkManager.getInstance().getTaskDao().addTagToTasks(uids, tagName);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tagInputDialog.show();
    }

    @Override
    public void onTaskTag(int callId, final ReturnData<Integer> result) {
        // Only the result of the latest tag request from this screen is handled, and tagCallId is
        // reset to 0 right after the match, so a second delivery of the same id is ignored. On
        // failure the screen stays in edit mode; on success it leaves edit mode, reports failed
        // tasks and reloads the list.
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // 忽略非本界面发起的标签操作回调
        if (tagCallId != callId) {
            return;
        }
        tagCallId = 0;
        if (!result.isOk()) {
            return;
        }
        // 批量给任务添加标签的回调
        exitEditMode();
        Integer failedCount = result.getFirstData();
        // 存在失败的情况，显示给用户看
        if (failedCount > 0) {
            // The toast appears only when at least one task failed; the list is reloaded either
            // way.
            ToastUtils.showResultToast(context, context.getString(R.string.ts_add_task_tag_failed, 100, failedCount), false);
        }
        refreshTaskList();
    }

    /**
     * Title given to the divider when it ends the list; subclasses can override it.
     */
    protected String getCompleteDividerText() {
        return getString(R.string.ts_task_list_toto_done_msg);
    }

    protected void resetSort() {
        sortTasks(defaultSortOrder);
    }

    /**
     * Takes the divider out, sorts the remaining rows with MFTaskComparator, then puts the divider
     * just before the first completed task. Example: sorted rows [B open, C open, A done] put A at
     * index 2, and the divider is inserted there, giving [B, C, divider, A]. With no completed
     * task and shouldShowHeader true, the divider is appended last, gets the completed title, and
     * hasMoreData is cleared, which stops load-more.
     */
    protected void sortTasks(int order) {
        // 尝试获取分割头在列表中的位置
        int originIndex = adapter.getItems().indexOf(categoryHeader);
        if (originIndex != -1) {
            // 将分割头从当前位置移除
            adapter.getItems().remove(originIndex);
        }
        // 对任务列表按最新的排序方法进行排序
        Collections.sort(adapter.getItems(), new MFTaskComparator(order));
        // The Task cast in the loop relies on the divider having been removed above.
        boolean foundComplete = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            Task task = (Task) adapter.getItems().get(i);
            if (task.isComplete) {
                // 完成的任务添加分割头
                adapter.getItems().add(i, categoryHeader);
                foundComplete = true;
                break;
            }
        }
        if (!foundComplete && shouldShowHeader()) {
            adapter.getItems().add(categoryHeader);
            categoryHeader.catTitle = getCompleteDividerText();
            hasMoreData = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 移动CategoryHeader的位置
     *
     * @param step  前后移动的偏移值
     * @param order 排序规则
     */
    protected void moveCategoryHeader(int step, int order) {
        // 尝试获取分割头在列表中的位置
        int originIndex = adapter.getItems().indexOf(categoryHeader);
        // Unlike sortTasks, this does not search for the first completed task: the divider goes
        // back at its old index plus step, clamped at 0. Example: old index 5 with step -1 inserts
        // it at 4; a divider that was not in the list (index -1) with step 0 gives -1, clamped to
        // 0, so it goes first.
        if (originIndex != -1) {
            // 将分割头从当前位置移除
            adapter.getItems().remove(originIndex);
        }
        // 对任务列表按最新的排序方法进行排序
        Collections.sort(adapter.getItems(), new MFTaskComparator(order));
        // 若允许显示分割头，则将分割头按偏移值移动
        if (shouldShowHeader()) {
            int index = originIndex + step;
            if (index < 0) {
                index = 0;
            }
            adapter.getItems().add(index, categoryHeader);

            // 如果分割头后面没有数据了，就需要把加载更多那一行去掉
            if (index == adapter.getCount() - 1) {
                // Example: with 6 rows after the insertion, index 5 means the divider is last; its
                // title switches to the completed text and hasMoreData is cleared, so scrolling to
                // the end no longer loads more.
                categoryHeader.catTitle = getCompleteDividerText();
                hasMoreData = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Subclasses return false to keep the divider out of the list; the base class always shows it.
     */
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    public void onBatchOperate(int callId, final ReturnData<BatchReturnValue> result) {
        // No call id is matched, so batch results for requests sent elsewhere also update this
        // list. Edit mode is left after every successful batch, including actions that remove
        // nothing.
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // A failed batch keeps edit mode and the current selection, so the user can retry.
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        byte type = result.getFirstData().action;
        // 这两类批量操作会把任务移出当前列表
        if (type == 6 || type == 20) {
            // Each returned uid that is not found in this list is skipped.
            if (result.getFirstData().uidArr != null) {
                String[] uids = result.getFirstData().uidArr;
                for (String uid : uids) {
                    Task task = adapter.findTask(uid);
                    if (task != null) {
                        adapter.getItems().remove(task);
                    }
                }
                // The selection is cleared because removing rows shifts the positions it refers
                // to.
                adapter.selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        }
        exitEditMode();
    }

    @Override
    public void onTaskCopy(int callId, final ReturnData<CopyOperateReturnValue> result) {
        // When the copy kept relations, the source tasks still in this list are flagged
        // isRelevance so their rows redraw with that state. The toast reports the target manifest
        // name and the copied count, 0 when uidArr is null.
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // 忽略非本界面发起的副本操作回调
        if (copyCallId != callId) {
            return;
        }
        copyCallId = 0; //回调后重置

        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        if (result.getFirstData().isRelevance && result.getFirstData().uidArr != null) {
            String[] uids = result.getFirstData().uidArr;
            for (String uid : uids) {
                Task task = adapter.findTask(uid);
                if (task != null) {
                    task.isRelevance = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils.showResultToast(context, context.getString(R.string.ts_task_multi_copy_result, result.getFirstData().newMfName, result.getFirstData()
                .uidArr == null ? 0 : result.getFirstData().uidArr.length), false);
        exitEditMode();
    }

    @Override
    public void onTaskWrite(int callId, final ReturnData<UpdateReturnValue> result) {
        // Patches one field of one row in place instead of reloading the list; actions other than
        // 11 and 67 are ignored.
        AppLog.info(logTag, "callId = %d, result: %s", callId, result);
        if (!result.isOk()) {
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        final UpdateReturnValue updateReturnValue = result.getFirstData();
        switch (updateReturnValue.action) {
            // The value cast must match the action: a Long for 11 and an Integer for 67, or a
            // ClassCastException is thrown. Each case redraws only when the value really changed.
            case 11:
                // 执行人变更
                long executorId = (Long) updateReturnValue.value;
                Task task = adapter.findTask(updateReturnValue.uid);
                if (task != null && task.executorId != executorId) {
                    task.executorId = executorId;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 67:
                // 完成进度变更
                int percent = (Integer) updateReturnValue.value;
                Task task2 = adapter.findTask(updateReturnValue.uid);
                if (task2 != null && task2.completePercent != percent) {
                    task2.completePercent = percent;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more icon is hidden during batch editing; the cancel item is hidden in both modes,
        // and edit mode is left through the navigation icon instead.
        menu.findItem(R.id.ts_tasklist_more_icon).setVisible(!editMode);
        menu.findItem(R.id.ts_tasklist_cancel_edit_btn).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is kept in optionsMenu for later use by subclasses.
        getMenuInflater().inflate(R.menu.ts_tasklist_more, menu);
        this.optionsMenu = menu;
        return true;
    }

    /**
     * Empty handlers for SDK callbacks this screen does not react to; subclasses override the ones
     * they need.
     */
    @Override
    public void onTaskDelete(int callId, final ReturnData<String> result) {
    }

    @Override
    public void onTaskDetail(int callId, final ReturnData<Task> result) {
    }

    @Override
    public void onTaskUpdate(int callId, final ReturnData<Task> result) {
    }

    @Override
    public void onTaskUnarchive(int callId, final ReturnData<Task> result) {
    }

    @Override
    public void onTaskReopen(int callId, final ReturnData<Task> result) {
        // No call id is matched, so reopen results for any request reach this list. A task that is
        // now open is passed to onTaskCreate and the list is reloaded; a task still marked
        // complete gets the same treatment only while hasMoreData is true, otherwise nothing
        // happens.
        AppLog.info(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOk()) {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        if (!result.getFirstData().isComplete) {
            onTaskCreate(callId, result);
            refreshTaskList();
            return;
        }
        if (!hasMoreData) {
            return;
        }
        onTaskCreate(callId, result);
        refreshTaskList();
    }

    @Override
    public void onTagQueryResult(int callId, final ReturnData<List<Tag>> result) {
    }

    @Override
    public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of the picker, leaves edit
        // mode and the selection as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3: {
                // 副本 目标计划 弹出界面的选中任务回调
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                // Two flags from the picker, whether to include members and whether to keep
                // relations, both false when the extra is absent.
                boolean member = data.getBooleanExtra("task_copy_include_member", false);
                boolean reserveRelevance = data.getBooleanExtra("task_copy_relevance", false);
                if (manifest != null && !adapter.selectedPositions.isEmpty()) {
                    String[] uids = new String[adapter.selectedPositions.size()];
                    for (int i = 0; i < uids.length; i++) {
                        Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                        uids[i] = task.uid;
                    }
                    // Only this copy request's id is stored, which lets onTaskCopy ignore other
                    // copy results.
                    copyCallId = TaskSdkManager.getInstance().getTaskDao().copyTasksToManifest(uids, manifest.uid, member, reserveRelevance);

                }
                // Edit mode, and with it the selection, is left at once, before the copy result
                // arrives.
                exitEditMode();
            }
            break;
            case 1: {
                // 移动 目标计划 弹出界面的选中任务回调
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                // Tasks are moved only to a different manifest: either the picked uid differs from
                // the current one, or there is no current manifest. Example: current A and picked
                // A sends nothing; picked B, or no current manifest, sends the move.
                if ((manifest != null && getCurrentManifest() != null && !manifest.uid.equals(getCurrentManifest().uid)) || (manifest != null &&
                        getCurrentManifest() == null)) {
                    if (!adapter.selectedPositions.isEmpty()) {
                        String[] uids = new String[adapter.selectedPositions.size()];
                        for (int i = 0; i < uids.length; i++) {
                            Task task = (Task) adapter.getItem(adapter.selectedPositions.get(i));
                            uids[i] = task.uid;
                        }
                        // 批量移动计划内 多个任务的操作接口
                        TaskSdkManager.getInstance().getTaskDao().moveTasksToManifest(uids, manifest.uid);
                    }
                }
                // Edit mode is left in every case, even when no move was sent.
                exitEditMode();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called with the index of the last adapter row when the user stops at the footer; subclasses
     * load the next page and call finishLoadMore when done.
     */
    protected void onLoadMore(int lastItemPosition) {
    }

    protected void hideLoadingFooter() {
        loadingFooter.setVisibility(View.GONE);
    }

    /**
     * Lets subclasses show or hide the footer directly; a visible footer blocks further load-more
     * triggers.
     */
    protected void showLoadingFooter(boolean show) {
        loadingFooter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a load-more: the footer goes, so the next scroll to the end can load again.
     */
    protected void finishLoadMore() {
        hideLoadingFooter();
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    protected void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    /**
     * The add button shows only outside drag mode and only if enabled, and the adapter becomes
     * read-only while dragging.
     */
    public void setDragMode(boolean enter) {
        dragMode = enter;
        boolean showAddBtn = !dragMode && addButtonEnabled;
        globalAddButton.setVisibility(showAddBtn ? View.VISIBLE : View.GONE);
        // 设置项目adapter的拖动功能
        if (adapter != null) {
            adapter.setReadOnly(dragMode);
        }

        // Any call with enter false, even one made when drag mode was never on, can show the
        // relevance guide, and it shows at most once per user. The flag is stored right after the
        // first dialog is shown, not when it is closed, so a guide left halfway still counts as
        // seen.
        if (!dragMode && !UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_relevance")) {
            // The first dialog's next button opens the second page; the other buttons on both
            // pages only close their dialog.
            new UserFirstUseDialog(BaseTaskListActivity.this, R.drawable.ts_firstuse_relevance_first, getString(R.string.ts_firstuse_relevance_title), getString(R.string.ts_firstuse_relevance_msg), getString(R.string.ts_firstuse_next_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserFirstUseDialog(context, R.drawable.ts_firstuse_relevance_second, getString(R.string.ts_firstuse_relevance_second_title), getString(R.string.ts_firstuse_relevance_second_msg), getString(R.string.ts_common_got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    }).show();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            }).show();
            UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_relevance", true);
        }
    }

    /**
     * Manifest the visible list belongs to, or null; the copy and move pickers receive it, and the
     * move branch of onActivityResult compares uids with it.
     */
    public abstract Manifest getCurrentManifest();

    /**
     * Called after a successful tag result and after reopen results to reload the rows.
     */
    protected abstract void refreshTaskList();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // view.getCount includes the footer, so lastItemPosition is the footer's own position and
        // the test passes only once the footer is in view. Example: 20 adapter rows plus the
        // footer give a count of 21; it fires when position 20 is the last visible one, and
        // onLoadMore gets 19.
        int lastVisiblePosition = view.getLastVisiblePosition();
        int lastItemPosition = view.getCount() - 1;
        // 允许加载更多 && 还有数据可加载 && 滚动到最后一行 && 没有正在显示的加载更多
        if (loadMoreEnabled && hasMoreData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisiblePosition == lastItemPosition && loadingFooter.getVisibility() !=
                View.VISIBLE) {
            // Showing the footer before the call blocks a second trigger until finishLoadMore
            // hides it.
            loadingFooter.setVisibility(View.VISIBLE);
            // 触发加载更多
            onLoadMore(adapter.getCount() - 1);
        }
    }

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
    }

    @Override
    public boolean canSlide(View view, View slideView, int position, int direction) {
        // 拖动模式下禁止侧滑
        if (dragMode) {
            return false;
        }
        // Rows that are not tasks, such as the divider, never open a swipe menu.
        if (!(adapter.getItem(position) instanceof Task)) {
            return false;
        }
        return true;
    }

    /**
     * Acts only when the requested state differs from the row's, so repeated checkbox events send
     * a single request. The local flag changes before the request is sent, so the row shows the
     * new state at once, and the id goes to completeCallId or uncompleteCallId.
     */
    protected void setTaskComplete(int position, boolean isComplete) {
        Object item = adapter.getItem(position);
        if (item instanceof Task && ((Task) item).isComplete != isComplete) {
            Task task = (Task) item;
            task.isComplete = isComplete;
            if (task.isComplete) {
                completeCallId = TaskSdkManager.getInstance().getTaskDao().completeTask(task.uid);
            } else {
                uncompleteCallId = TaskSdkManager.getInstance().getTaskDao().reopenTask(task.uid);
            }
        }
    }

    /**
     * Called from onMenuItemClick for the delete direction; the row must hold a Task for the cast
     * to succeed, and the archive id is kept in pendingCallId.
     */
    protected void queryPendingCallId(int position) {
        Task task = (Task) adapter.getItem(position);
        if (task != null) {
            pendingCallId = TaskSdkManager.getInstance().getTaskDao().archiveTask(task.uid);
        }
    }

    /**
     * Changes only this field; the adapter keeps the order it was built with.
     */
    protected void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Direction -1 is the delete menu set up in setupSwipeMenu and archives the row's task.
     * Direction 1 toggles completion: a complete task is reopened directly, leaving its local flag
     * unchanged, while an open one goes through setTaskComplete, which also updates the flag.
     */
    @Override
    public int onMenuItemClick(View parentView, int position, int itemPosition, int direction) {
        // -1 为删除菜单方向，1 为完成菜单方向
        if (direction == -1) {
            queryPendingCallId(position);
        } else if (direction == 1) {
            Object item = adapter.getItem(position);
            if (item instanceof Task) {
                Task task = (Task) item;
                if (task.isComplete) {
                    uncompleteCallId = TaskSdkManager.getInstance().getTaskDao().reopenTask(task.uid);
                } else {
                    setTaskComplete(position, true);
                }
            }
        }
        return 1;
    }

    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
        // In edit mode a checkbox toggles the row's membership in the selection; duplicates are
        // avoided by the contains check.
        if (editMode) {
            if (isChecked) {
                if (!adapter.selectedPositions.contains(position)) {
                    adapter.selectedPositions.add(position);
                }
            } else {
                // The cast to Integer makes List.remove delete the matching value; with a plain
                // int it would remove the element at that index.
                adapter.selectedPositions.remove((Integer) position);
            }
            // Any selection enables the whole bar, which re-enables done as well; the loop below
            // then disables done if any selected task is complete. Example: selecting an open task
            // and then a complete one enables all five buttons and then greys out done.
            updateBottomBarState(!adapter.selectedPositions.isEmpty());
            for (Integer selectedPosition : adapter.selectedPositions) {
                Object item = adapter.getItem(selectedPosition);
                // 判断是否是用户选中的项目
                if (item instanceof Task && ((Task) item).isComplete) {
                    // 如果用户选中的任务中有已经完成的任务，则禁用完成状态操作按钮
                    doneIcon.setImageResource(R.drawable.ts_tasklist_bottom_complete_disable);
                    doneLabel.setAlpha(0.5f);
                    doneButton.setEnabled(false);
                    break;
                }
            }
        } else {
            // Outside edit mode the checkbox completes or reopens the task instead.
            setTaskComplete(position, isChecked);
        }
    }

    @Override
    public void onCheckStateChanged(CompoundButton buttonView, boolean isChecked, int position) {
        // Star toggle: the local flag is updated and the request sent only when the state actually
        // changes; the request id is not kept.
        Task task = (Task) adapter.getItem(position);
        if (task != null && task.isStar != isChecked) {
            task.isStar = isChecked;
            TaskSdkManager.getInstance().getTaskDao().updateTaskStar(task.uid, isChecked);
        }
    }

    @Override
    public void onTaskArchive(int callId, final ReturnData<String> result) {
        // Handles archive results from any request: the task with the returned uid is removed from
        // this list, and a uid not found here is only logged. Failures show a generic error toast
        // and change nothing.
        AppLog.debug(logTag, "callId = %d, result = %s", callId, result);

        if (!result.isOk()) {
            ToastUtils.showToast(this, getString(R.string.ts_err_common_operate_failed));
            AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        String uid = result.getFirstData();
        Task removedTask = adapter.removeTask(uid);
        if (removedTask == null) {
            AppLog.info(logTag, "onTaskDelete->not found task by uid: %s", uid);
            return;
        }
        if (callId == pendingCallId) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onListItemLongClick(View view, int position) {
    }

    /**
     * 更新底部批量操作栏按钮的可用状态
     */
    private void updateBottomBarState(final boolean enable) {
        // Enabled and disabled states differ in icon, label alpha (1.0 or 0.5) and clickability,
        // and all five buttons are set together.
        tagIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_tag : R.drawable.ts_tasklist_bottom_tag_disable);
        doneIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_complete : R.drawable.ts_tasklist_bottom_complete_disable);
        moveIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_move : R.drawable.ts_tasklist_bottom_move_disable);
        copyIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_copy : R.drawable.ts_tasklist_bottom_copy_disable);
        deleteIcon.setImageResource(enable ? R.drawable.ts_tasklist_bottom_delete : R.drawable.ts_tasklist_bottom_delete_disable);
        tagLabel.setAlpha(enable ? 1.0f : 0.5f);
        doneLabel.setAlpha(enable ? 1.0f : 0.5f);
        moveLabel.setAlpha(enable ? 1.0f : 0.5f);
        copyLabel.setAlpha(enable ? 1.0f : 0.5f);
        deleteLabel.setAlpha(enable ? 1.0f : 0.5f);
        tagButton.setEnabled(enable);
        doneButton.setEnabled(enable);
        moveButton.setEnabled(enable);
        copyButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
    }

    /**
     * Sends the order of every row to the DAO, using local ids rather than uids. Slot i of the
     * array matches row i, so slots for rows that are not tasks, such as the divider, stay null.
     * An empty list sends nothing.
     */
    void saveTaskOrder() {
        if (adapter.getItems().isEmpty()) {
            return;
        }

        String[] allUids = new String[adapter.getItems().size()];
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object item = adapter.getItems().get(i);
            if (item instanceof Task) {
                Task task = (Task) item;
                allUids[i] = task.getLocalID();
            }
        }
        TaskSdkManager.getInstance().getTaskDao().updateTasksOrder(allUids, 0);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(logTag, "onDestroy");
        super.onDestroy();
        // Unregistering pairs with registerCallbacks in onCreate, so the SDK stops calling into
        // this activity once it is destroyed.
        context = null;
        // 解注册回调接口
        unregisterCallbacks();
    }
}
